/*
 * Drives the scooter rename screen through Robolectric. Each test reaches Activity_DeviceRename,
 * picks a simulated in-range scooter from the scan list, types a model code and taps connect. It
 * then checks what that scooter received and advertises, and which alert the app showed. The pick
 * and row helpers find the scan row by its textDeviceType text and tap it. serialService reads a
 * number from the service at the hiboy.serial system property. The slow-service test points that
 * property at a delayed local HTTP server and restores it in finally.
 */
package com.drasalin.hiboy;

import static com.drasalin.hiboy.HomeControlsJobTest.destination;
import static com.drasalin.hiboy.HomeControlsJobTest.settle;
import static com.drasalin.hiboy.HomeControlsJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.drasalin.hiboy.activity.device.Activity_DeviceRename;
import com.drasalin.hiboy.activity.home.MainActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;
import scooter.Scooter;

/** Job 16: Bluetooth rename from the account page; a slow serial service is waited for; an unknown model code is alerted. */
public class BluetoothRenameJobTest extends AppTestCase {

    @Test
    public void renameSendsTheSerialServicesNumberAndTheScooterAdvertisesItsNewName() throws Exception {
        // A logged-in account is needed because the rename screen is reached here from the account
        // tab of MainActivity.
        loginNewUser();
        BackendServer.Scooter entry = Scooter.newEntry("Hi_01_");
        entry.password = "hb123";   // the rename tool's password
        Scooter s = Scooter.inRange(entry);
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.btnMenu3).performClick();
        waitFor(() -> destination(main) == R.id.nav_setUp);
        main.findViewById(R.id.btnChangeBleName).performClick();
        Activity_DeviceRename rename = next(main, Activity_DeviceRename.class);

        // pick also asserts that tapping the row alerts the scooter's name, so the scan must have
        // found this scooter before connect is tapped.
        pick(rename, entry.boardcast);
        // the phone has a notification sound (the app rings it on success)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rename,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(500, 0));
        ((EditText) rename.findViewById(R.id.editType)).setText(" zxys2-pro129 ");
        rename.findViewById(R.id.btnConnect).performClick();
        // The wait ends once the scooter has counted exactly one 0xA7 command, the rename write
        // this test expects.
        waitFor(() -> s.count(0xA7) == 1);
        // The name is passed as the assertion message so a failure shows what the scooter actually
        // advertises.
        assertTrue(s.name(), s.name().matches("Hi_02_\\d+"));
        assertEquals(s.name(), entry.boardcast);
        // The digits after the new prefix are the number the app fetched, e.g. a name of
        // Hi_02_1000 gives 1000.
        long sent = Long.parseLong(s.name().substring("Hi_02_".length()));
        // Each GET /getMac hands out the next number, so a fresh read must return the sent number
        // plus one, e.g. 1001 after 1000.
        assertEquals(sent + 1, Long.parseLong(serialService()));
        assertEquals(main.getString(R.string.success), lastAlert());
        // The rename screen finishes itself after a success.
        waitFor(rename::isFinishing);
    }

    @Test
    public void renameWaitsForASlowSerialService() throws Exception {
        BackendServer.Scooter entry = Scooter.newEntry("Hi_01_");
        entry.password = "hb123";
        Scooter s = Scooter.inRange(entry);
        // Port 0 lets the system pick a free port, read back below through getAddress().getPort().
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler sleeps 2.5 seconds before answering with a fixed number, so the app's
        // request has to outlast a slow reply.
        slow.createContext("/getMac", ex -> {
            try {
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                // The interruption is wrapped in an IOException because that is the only checked
                // exception the handler may throw.
                throw new IOException(e);
            }
            byte[] number = "7654321".getBytes(StandardCharsets.UTF_8);
            // The declared length is the exact byte count of the body written next.
            ex.sendResponseHeaders(200, number.length);
            ex.getResponseBody().write(number);
            ex.close();
        });
        slow.start();
        // The current address is kept so finally can put it back.
        String serial = System.getProperty("hiboy.serial");
        // The address is switched before the rename screen is launched.
        System.setProperty("hiboy.serial", "http://127.0.0.1:" + slow.getAddress().getPort());
        try {
            Activity rename = launch(Activity_DeviceRename.class, new Intent());
            pick(rename, entry.boardcast);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rename,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(500, 0));
            ((EditText) rename.findViewById(R.id.editType)).setText("ZXYS2-PRO129");
            rename.findViewById(R.id.btnConnect).performClick();
            // The wait also ends on a fail alert, so a timeout in the app stops the wait and the
            // next assertion reports the wrong name instead of hanging.
            waitFor(() -> s.count(0xA7) == 1 || rename.getString(R.string.fail).equals(lastAlert()));
            // The exact number from the slow server proves the app waited for the delayed reply
            // rather than giving up.
            assertEquals("Hi_02_7654321", s.name());
        } finally {
            // Restored even when an assertion fails, so later tests reach the usual serial
            // service.
            System.setProperty("hiboy.serial", serial);
            // A delay of 0 stops the server without waiting for open exchanges.
            slow.stop(0);
        }
    }

    @Test
    public void renameNeedsAPickedScooterAndAKnownModelCode() throws Exception {
        BackendServer.Scooter entry = Scooter.newEntry("Hi_01_");
        Scooter s = Scooter.inRange(entry);
        Activity rename = launch(Activity_DeviceRename.class, new Intent());
        // Connect is tapped before any scooter is picked.
        rename.findViewById(R.id.btnConnect).performClick();
        assertEquals(rename.getString(R.string.selectDevice), lastAlert());

        pick(rename, entry.boardcast);
        ((EditText) rename.findViewById(R.id.editType)).setText("ZXYUNKNOWN1");
        rename.findViewById(R.id.btnConnect).performClick();
        assertEquals(rename.getString(R.string.noDevices), lastAlert());
        // settle lets queued work run, so a command sent late would still show up in the checks
        // below.
        settle();
        // The unknown code must leave the scooter unlinked, with no commands received and its
        // original name.
        assertFalse(s.isLinked());
        assertEquals(0, s.received().size());
        assertEquals(entry.boardcast, s.name());
    }

    /** Search again, then tap the scooter's row. */
    private static void pick(Activity rename, String name) {
        // Search again restarts the scan so the row list reflects the scooters now in range.
        rename.findViewById(R.id.btnSearchAgain).performClick();
        waitFor(() -> row(rename, name) != null);
        row(rename, name).performClick();
        assertEquals(name, lastAlert());
    }

    /**
     * Only rows the RecyclerView currently has as child views are searched; null means no such row
     * is laid out yet.
     */
    private static View row(Activity rename, String name) {
        RecyclerView rv = rename.findViewById(R.id.rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // name.equals(...) keeps a row whose text is null from throwing.
            if (name.equals(text(rv.getChildAt(i).findViewById(R.id.textDeviceType)))) return rv.getChildAt(i);
        }
        return null;
    }

    /** The serial service's next number (each GET /getMac hands out the next one). */
    private static String serialService() throws Exception {
        // try-with-resources closes the stream; trim drops surrounding whitespace such as a
        // trailing newline.
        try (InputStream in = new URL(System.getProperty("hiboy.serial") + "/getMac").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }
}
