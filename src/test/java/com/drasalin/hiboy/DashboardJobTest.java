package com.drasalin.hiboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drasalin.hiboy.activity.home.MainActivity;
import com.drasalin.hiboy.bean.HiboyDeviceBean;

import org.junit.Test;

import java.time.Duration;

import backend.BackendServer;
import scooter.Scooter;

/** Job 7: the home page of the selected scooter, and switching from a linked scooter to another (job 5). */
public class DashboardJobTest extends AppTestCase {

    @Test
    public void connectsShowsLiveValuesUploadsStatusAndDisconnects() throws Exception {
        loginNewUser();
        BackendServer.Scooter entry = Scooter.newEntry("Hi_01_");
        String deviceId = bind(entry);
        Scooter scooter = Scooter.inRange(entry);
        MainActivity main = openHome();

        waitFor(scooter::isLinked);
        // 80 % is the battery a scooter shows unless its setup changes it.
        waitFor(() -> "80 %".equals(text(main, R.id.textCurrentBattery)));
        int pings = scooter.count(0xA3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds of looper time must bring at least three pings.
        assertTrue(scooter.count(0xA3) - pings >= 3);

        scooter.setRiding(true);
        // The riding time is compared as a string. "00:03" < text holds once the time passes 3 s,
        // as long as both stay in the mm:ss form.
        waitFor(() -> !"0.0".equals(text(main, R.id.textCurrentSpeed)) && !"0.0".equals(text(main, R.id.textSubJounery))
                && "00:03".compareTo(text(main, R.id.textRidingTime)) < 0);
        // A minute of riding on the wall clock, which the upload check reads: the status goes up on the next tick.
        java.lang.reflect.Field lastTime = MainActivity.class.getDeclaredField("lastTime");
        lastTime.setAccessible(true);
        lastTime.setLong(main, lastTime.getLong(main) - 60000);
        waitFor(() -> backend.lastStatus(deviceId) != null);
        assertEquals("true", backend.lastStatus(deviceId).get("isOnline"));
        scooter.state().flags |= 2;   // miles: 15-17 km/h is shown as about 9-11 mi/h
        waitFor(() -> (main.getString(R.string.unitMile) + "/h").equals(text(main, R.id.textCurrentUnit2))
                && Double.parseDouble(text(main, R.id.textCurrentSpeed)) < 11);

        main.findViewById(R.id.imageBluetooth).performClick();
        // Tapping the Bluetooth icon must upload the offline status before the link is reported
        // down.
        waitFor(() -> "false".equals(backend.lastStatus(deviceId).get("isOnline")));
        assertTrue(!scooter.isLinked());
    }

    @Test
    public void switchingScootersUploadsTheOldOneOfflineUnderItsOwnIdAndLinksTheNewOne() throws Exception {
        // A's battery of 61 differs from B's 80, so the uploaded power proves the offline status
        // came from A.
        Scooter a = HomeControlsJobTest.scooterBound("Hi_01_", "A", st -> st.battery = 61);
        Scooter b = HomeControlsJobTest.scooterBound("Hi_01_", "B", st -> { });
        MainActivity main = HomeControlsJobTest.homeLinked(a, "A");
        String idA = ((HiboyDeviceBean) DevicesPageJobTest.field(main, "currentDevice")).getDeviceId();

        HomeControlsJobTest.switchTo(main, b, "B");   // devices page, tap B: B is linked and its 80 % shown
        assertFalse(a.isLinked());
        assertEquals("false", backend.lastStatus(idA).get("isOnline"));
        assertEquals("61", backend.lastStatus(idA).get("power"));
        // The newly linked scooter has no status upload yet.
        assertNull(backend.lastStatus(((HiboyDeviceBean) DevicesPageJobTest.field(main, "currentDevice")).getDeviceId()));
    }

    /** Binds the scooter to the logged-in account (setup through the back end). */
    static String bind(BackendServer.Scooter entry) throws Exception {
        // The back end's "result" field carries the new device's id.
        return JSONObject.parseObject(post("/internal/regDevice", "mac=" + entry.mac + "&boardcast=" + entry.boardcast))
                .getString("result");
    }

    /** Devices page -> tap the account's first scooter -> home page. */
    static MainActivity openHome() {
        MainActivity main = launch(MainActivity.class, new Intent());
        tapFirstDevice(main);
        return main;
    }

    /** Waits for the devices page's list, taps its first scooter, waits for the home page. */
    static void tapFirstDevice(MainActivity main) {
        waitFor(() -> {
            ViewGroup list = main.findViewById(R.id.rv);
            // The test waits for viewState inside the first row, not just for the row itself, so
            // the row is bound before it is tapped.
            return list != null && list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.viewState) != null;
        });
        ((ViewGroup) main.findViewById(R.id.rv)).getChildAt(0).performClick();
        waitFor(() -> main.findViewById(R.id.textCurrentBattery) != null);
    }

    static String text(MainActivity main, int id) {
        TextView view = main.findViewById(id);
        // The result is null when the view is not in the current layout.
        return view == null ? null : view.getText().toString();
    }
}
