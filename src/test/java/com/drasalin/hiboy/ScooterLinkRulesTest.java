/*
 * Feeds a linked scooter frames that break its checks and expects each one to be logged as
 * onUnknownError and ignored. A good frame must then update the battery text. The file also checks
 * that a scooter whose password differs from the server's is refused both when added and when
 * opened from the devices page. Finally, a scan with Bluetooth off has to go through the enable
 * prompt.
 */
package com.drasalin.hiboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.drasalin.hiboy.activity.home.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import backend.BackendServer;
import scooter.Scooter;

/** The link rules jobs 6 and 7 rest on: frame checks and a refused connection password. */
public class ScooterLinkRulesTest extends AppTestCase {

    @Test
    public void framesFailingTheChecksAreDroppedAndReported() throws Exception {
        loginNewUser();
        BackendServer.Scooter entry = Scooter.newEntry("Hi_01_");
        DashboardJobTest.bind(entry);
        Scooter scooter = Scooter.inRange(entry);
        MainActivity main = DashboardJobTest.openHome();
        waitFor(() -> "80 %".equals(DashboardJobTest.text(main, R.id.textCurrentBattery)));

        // The 33 in this frame is the battery value the page shows once the good frame is sent.
        byte[] good = Scooter.frame(0xF0, 0, 0, 33, 1, 100, 0, 0, 25, 0, 5, 0, 4, 210, 0);
        byte[] badSum = good.clone();
        // Raising the byte before the last breaks the sum. noEnd instead zeroes the last byte.
        badSum[good.length - 2]++;
        byte[] noEnd = good.clone();
        noEnd[good.length - 1] = 0;
        // This frame has only its first values, too few for a status frame.
        byte[] shortLive = Scooter.frame(0xF0, 0, 0, 33);
        for (byte[] bad : new byte[][]{badSum, noEnd, shortLive}) scooter.sendRaw(bad);
        shadowOf(Looper.getMainLooper()).idle();
        // There is one onUnknownError log line per bad frame, and the battery text keeps its
        // earlier 80 %.
        assertEquals(3, unknownErrors());
        assertEquals("80 %", DashboardJobTest.text(main, R.id.textCurrentBattery));

        scooter.sendRaw(good);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("33 %", DashboardJobTest.text(main, R.id.textCurrentBattery));
        assertEquals(3, unknownErrors());
    }

    @Test
    public void refusedPasswordIsAlertedAndDropsTheLink() throws Exception {
        loginNewUser();
        BackendServer.Scooter entry = Scooter.newEntry("Hi_01_");
        Scooter scooter = Scooter.inRange(entry);
        scooter.state().password = "99999";   // changed on the scooter, the server still has 12345
        MainActivity main = launch(MainActivity.class, new android.content.Intent());

        // adding it: alerted, not registered
        AddScooterJobTest.addDevice(main);
        waitFor(() -> AddScooterJobTest.row(main, entry.boardcast) != null);
        AddScooterJobTest.row(main, entry.boardcast).performClick();
        waitFor(() -> main.getString(R.string.deviceConnectPasswordError).equals(lastAlert()));
        waitFor(() -> !scooter.isLinked());
        // The refused device was not registered, so the server's device list must not hold its
        // mac.
        assertFalse(post("/internal/getDevice", "").contains(entry.mac));

        // the home page of a bound scooter: connection alerted as failed, link dropped, no ping
        DashboardJobTest.bind(entry);
        main.findViewById(R.id.btnMenu1).performClick();
        DashboardJobTest.tapFirstDevice(main);
        // The wait needs two 0xF5 frames and the connectFail alert together, and no 0xA3 frame may
        // follow.
        waitFor(() -> scooter.count(0xF5) == 2 && main.getString(R.string.connectFail).equals(lastAlert()));
        waitFor(() -> !scooter.isLinked());
        assertEquals(0, scooter.count(0xA3));
    }

    @Test
    public void bluetoothOffIsTurnedOnThroughThePromptThenTheScanRuns() throws Exception {
        loginNewUser();
        BackendServer.Scooter entry = Scooter.newEntry("Hi_01_");
        Scooter.inRange(entry);
        // Bluetooth starts off, so the scan only runs after acceptEnableRequest accepts the
        // prompt.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity main = launch(MainActivity.class, new android.content.Intent());
        AddScooterJobTest.addDevice(main);
        Scooter.acceptEnableRequest(main);
        waitFor(() -> AddScooterJobTest.row(main, entry.boardcast) != null);
    }

    private static int unknownErrors() {
        // Counts the log items ShadowLog has collected whose message is exactly onUnknownError.
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ("onUnknownError".equals(item.msg)) n++;
        }
        return n;
    }
}
