/*
 * Drives the home page of a linked scooter through its icon taps and checks both the scooter's
 * state and the icon drawn, then checks the refusals and the mode cycle of each product.
 * scooterBound logs in on first use, registers a scooter with the backend and names it. homeLinked
 * or switchTo then picks the scooter from the devices list through pick, which waits until the
 * link is up and a status frame has reached the home page. settle has to run between setting taps,
 * or a tap falls inside the app's guard window. Other test classes reuse these helpers.
 */
package com.drasalin.hiboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.drasalin.hiboy.activity.home.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.Consumer;

import backend.BackendServer;
import scooter.Scooter;

/** Job 8 (home page controls), then the rules they rest on: light refused while locked, mode cycling per product. */
public class HomeControlsJobTest extends AppTestCase {

    @Test
    public void homeIconsSetLightCruiseUnitModeAndLockDropsTheLink() throws Exception {
        // Starting in mode 1 means the single mode tap below should move it to 2, following the 1
        // -> 2 -> 1 cycle.
        Scooter s = scooterBound("Hi_01_", "S2", st -> st.mode = 1);
        MainActivity main = homeLinked(s, "S2");
        assertFalse(main.findViewById(R.id.imageDeviceControl).isShown());   // the balance car's remote drive
        main.findViewById(R.id.imageLight).performClick();
        // The tap only sends a request and the change arrives asynchronously, so the test polls
        // the scooter's state before it checks the icon.
        waitFor(() -> s.state().flag(5));
        assertEquals(R.drawable.kkk2, image(main, R.id.imageLight));

        settle();
        main.findViewById(R.id.imageCruiseControl).performClick();
        // Turning cruise on asks first, so flag 3 has to stay clear until the dialog's confirm
        // button is pressed.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.cruiseControlTip2), text(ask.findViewById(R.id.textTitle)));
        assertFalse(s.state().flag(3));
        ask.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> s.state().flag(3));
        assertEquals(R.drawable.k2, image(main, R.id.imageCruiseControl));

        settle();
        main.findViewById(R.id.textCurrentSpeed).performClick();
        waitFor(() -> s.state().flag(1));
        assertEquals("mi/h", text(main.findViewById(R.id.textCurrentUnit2)));

        settle();
        main.findViewById(R.id.imageModelControl).performClick();
        waitFor(() -> s.state().mode == 2);
        assertEquals(R.drawable.kk, image(main, R.id.imageModelControl));

        settle();
        // Locking sets flag 0 while the link is still up, then the link drops and the Bluetooth
        // icon shows the unlinked drawable.
        main.findViewById(R.id.imageLock).performClick();
        waitFor(() -> s.state().flag(0));
        assertEquals(R.drawable.kkkk2, image(main, R.id.imageLock));
        assertTrue(s.isLinked());
        waitFor(() -> !s.isLinked());
        assertEquals(R.drawable.kkkkk, image(main, R.id.imageBluetooth));
    }

    @Test
    public void lightIsRefusedWhileLockedAndModeCyclesPerProduct() throws Exception {
        // flags = 1 sets bit 0, the same bit the first test's lock tap sets, so this S2 starts out
        // locked.
        Scooter s2 = scooterBound("Hi_01_", "S2", st -> {
            st.flags = 1;
            st.mode = 2;
        });
        Scooter maxPro = scooterBound("Hi_09_", "MAX PRO", st -> st.mode = 2);
        Scooter jp = scooterBound("Hi_0C_", "JP", st -> st.mode = 1);
        MainActivity main = homeLinked(s2, "S2");

        main.findViewById(R.id.imageLight).performClick();
        assertEquals(main.getString(R.string.lockTip), lastAlert());
        settle();
        // No 0xA0 frame reached the scooter, so the refusal happens in the app before anything is
        // sent.
        assertEquals(0, s2.count(0xA0));
        assertFalse(s2.state().flag(5));

        main.findViewById(R.id.imageModelControl).performClick();   // most products: 1 -> 2 -> 1
        waitFor(() -> s2.state().mode == 1);

        // All three scooters are bound to one account, and switchTo goes back to the devices page
        // through menu 1 to link the next one.
        switchTo(main, maxPro, "MAX PRO");
        main.findViewById(R.id.imageModelControl).performClick();   // MAX PRO and kin: 0 -> 1 -> 2 -> 0
        waitFor(() -> maxPro.state().mode == 0);

        switchTo(main, jp, "JP");
        main.findViewById(R.id.imageModelControl).performClick();   // Max Pro JP: 0 -> 1 -> 0
        waitFor(() -> jp.state().mode == 0);
    }

    /**
     * Logs in once (the first call in a test), adds a new scooter of that name prefix to the stand-ins, sets its
     * state, binds it to the account under that name and puts it in range.
     */
    static Scooter scooterBound(String prefix, String name, Consumer<Scooter.State> state) throws Exception {
        if (!com.drasalin.hiboy.main.data.DataManager.isLogin()) loginNewUser();
        BackendServer.Scooter entry = Scooter.newEntry(prefix);
        Scooter s = Scooter.inRange(entry);
        state.accept(s.state());
        // The backend's id for the registered mac is needed to rename the device, so the two posts
        // must run in this order.
        String id = JSONObject.parseObject(post("/internal/regDevice", "mac=" + entry.mac + "&boardcast=" + entry.boardcast))
                .getString("result");
        // Spaces become plus signs in the form body, so "MAX PRO" is sent as MAX+PRO.
        post("/internal/modiDevice", "deviceId=" + id + "&deviceType=0&deviceName=" + name.replace(" ", "+"));
        return s;
    }

    /** Opens the app, taps that scooter on the devices page and waits until the home page shows its frames. */
    static MainActivity homeLinked(Scooter s, String name) {
        MainActivity main = launch(MainActivity.class, new Intent());
        pick(main, s, name);
        return main;
    }

    static void switchTo(MainActivity main, Scooter s, String name) {
        main.findViewById(R.id.btnMenu1).performClick();
        pick(main, s, name);
    }

    private static void pick(MainActivity main, Scooter s, String name) {
        waitFor(() -> row(main, name) != null);
        row(main, name).performClick();
        // Counting before the tap makes the wait need at least one new 0xA3 frame, so pings from
        // an earlier link don't count.
        int pings = s.count(0xA3);
        // The battery text must equal the scooter's own battery value plus " %". This shows that a
        // status frame was parsed and shown.
        waitFor(() -> s.isLinked() && s.count(0xA3) > pings && destination(main) == R.id.nav_home
                && (s.state().battery + " %").equals(text(main.findViewById(R.id.textCurrentBattery))));
        settle();
    }

    private static android.view.View row(MainActivity main, String name) {
        RecyclerView rv = main.findViewById(R.id.rv);
        // Only attached child rows are searched, and a page without the list gives null instead of
        // failing.
        for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
            if (name.equals(text(rv.getChildAt(i).findViewById(R.id.textDeviceName)))) return rv.getChildAt(i);
        }
        return null;
    }

    /** From the home page: menu 3 (account page), then its device settings row. */
    static void openTools(MainActivity main) {
        main.findViewById(R.id.btnMenu3).performClick();
        waitFor(() -> destination(main) == R.id.nav_setUp);
        main.findViewById(R.id.deviceSetting).performClick();
        waitFor(() -> destination(main) == R.id.nav_tools);
    }

    static int destination(MainActivity main) {
        return Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    /** Lets the app's 300 ms guard against repeated setting taps pass. */
    static void settle() {
        // Both clocks move past the 300 ms window. The looper's scheduled time is idled 350 ms and
        // the thread also sleeps 350 ms of real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        try {
            Thread.sleep(350);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static int image(Activity a, int id) {
        // Icons are compared by the resource id the drawable was created from, not by their
        // pixels.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String text(android.view.View v) {
        // A missing view gives null, so equals on a literal returns false instead of throwing.
        return v == null ? null : ((TextView) v).getText().toString();
    }
}
