/*
 * Adds a scooter through the Bluetooth scan page opened from the toolbar's Add device item. One
 * test taps a scanned row and checks that the scooter, the back end and DataManager all record it.
 * The other lets the scan run out and expects the tips screen.
 */
package com.drasalin.hiboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.Navigation;

import com.drasalin.hiboy.activity.device.Activity_Tips;
import com.drasalin.hiboy.activity.home.MainActivity;
import com.drasalin.hiboy.main.data.DataManager;

import org.junit.Test;

import java.time.Duration;

import backend.BackendServer;
import scooter.Scooter;

/** Job 6: add a scooter from the menu's Add device (Bluetooth page). */
public class AddScooterJobTest extends AppTestCase {

    @Test
    public void scanTapChecksPasswordRegistersAndSelects() throws Exception {
        loginNewUser();
        BackendServer.Scooter entry = Scooter.newEntry("Hi_01_");
        Scooter scooter = Scooter.inRange(entry);
        MainActivity main = launch(MainActivity.class, new Intent());
        addDevice(main);
        // Rows appear as scan results arrive, so the test waits for the one showing the entry's
        // broadcast name.
        waitFor(() -> row(main, entry.boardcast) != null);
        row(main, entry.boardcast).performClick();

        waitFor(() -> main.getString(R.string.deviceInitSuccess).equals(lastAlert()));
        assertTrue(scooter.count(0xF5) > 0);
        String devices = post("/internal/getDevice", "");
        // The device list must hold the scooter's MAC under the name S2; on failure the message
        // prints the whole answer.
        assertTrue(devices, devices.contains(entry.mac) && devices.contains("\"deviceName\":\"S2\""));
        // The last device in DataManager is awaited separately from the alert.
        waitFor(() -> entry.mac.equals(DataManager.getLastDevice().getMac()));
        assertEquals(R.id.nav_home, destination(main));
    }

    @Test
    public void nothingFoundInSixteenSecondsOpensTips() throws Exception {
        loginNewUser();
        Scooter.resetApp();
        Scooter.phoneReady();
        MainActivity main = launch(MainActivity.class, new Intent());
        addDevice(main);
        // At 14 s, still short of the 16 s limit, no screen may have been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertNull(shadowOf(main).peekNextStartedActivity());
        // Three more seconds reach 17 s, past the limit. Activity_Tips must then start exactly
        // once, and no LE scan callback may remain registered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        next(main, Activity_Tips.class);
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    static void addDevice(MainActivity main) {
        // The item exists only once the toolbar's menu is inflated, so the test waits for it
        // before firing it.
        waitFor(() -> ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionAddDevice) != null);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.actionAddDevice, 0);
        waitFor(() -> destination(main) == R.id.nav_bluetooth);
    }

    static int destination(MainActivity main) {
        // The id of the navigation graph's current destination in the main host fragment.
        return Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    /** The scan list's row showing that name, or null. */
    static View row(MainActivity main, String name) {
        ViewGroup list = main.findViewById(R.id.rv);
        // Returns null while the list view is not there yet, so callers can poll with waitFor.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.textBluetoothName);
            if (text != null && name.equals(text.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }
}
