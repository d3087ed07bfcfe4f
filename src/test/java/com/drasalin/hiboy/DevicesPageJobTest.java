/*
 * Tests the devices page of MainActivity and the server side of renaming and deleting a scooter.
 * Each test first sets up the account and its scooters through the back end's internal endpoints
 * with post. It then drives the UI and checks the navigation destination, list rows, visibility
 * and alerts. newScooter derives a MAC address and broadcast name from the nano clock so scooters
 * from earlier tests do not clash. bind registers a scooter and then names it. Tests that need the
 * list fetched again pause and resume their ActivityController.
 */
package com.drasalin.hiboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.drasalin.hiboy.activity.Activity_EditText;
import com.drasalin.hiboy.activity.external.Activity_Login;
import com.drasalin.hiboy.activity.home.MainActivity;
import com.drasalin.hiboy.main.data.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/** Job 5 (devices page) and the server parts of job 9 (rename and delete a scooter on the tools page). */
public class DevicesPageJobTest extends AppTestCase {

    @Test
    public void devicesPageListsTheUsersScootersAndATapSelectsOne() throws Exception {
        loginNewUser();
        grantLocation();
        // buildActivity with setup is used instead of launch so the controller is kept for the
        // later pause and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = controller.get();
        // A fresh MainActivity opens on the devices destination.
        assertEquals(R.id.nav_devices, destination(main));
        AdapterViewFlipper flipper = main.findViewById(R.id.imageDevices);
        TextView noDevices = main.findViewById(R.id.textNoDevices);
        // The loading dialog closing marks the end of the first list fetch, so the empty-state
        // checks below see the final state.
        waitFor(() -> !main.getLoading().isShowing());
        // An account with no scooters shows the no-devices text and a flipping picture.
        assertEquals(View.VISIBLE, noDevices.getVisibility());
        assertTrue(flipper.isFlipping());

        BackendServer.Scooter scooter = newScooter();
        bind(scooter, "Blue one");
        // Pausing and resuming makes the page fetch the list again after the scooter was bound on
        // the server.
        controller.pause().resume();
        RecyclerView rv = main.findViewById(R.id.rv);
        waitFor(() -> rv.getChildCount() == 1);
        assertEquals(View.GONE, noDevices.getVisibility());
        assertEquals(View.GONE, flipper.getVisibility());
        assertEquals("Blue one", ((TextView) rv.getChildAt(0).findViewById(R.id.textDeviceName)).getText().toString());

        rv.getChildAt(0).performClick();
        waitFor(() -> destination(main) == R.id.nav_home);
        // currentDevice is private and read by reflection; its MAC must be the tapped scooter's.
        assertEquals(scooter.mac, ((com.drasalin.hiboy.bean.HiboyDeviceBean) field(main, "currentDevice")).getMac());
    }

    @Test
    public void toolsPageRenamesAndDeletesTheScooterOnTheServer() throws Exception {
        loginNewUser();
        grantLocation();
        // The old name is set on the server so the edit screen can be checked for it.
        bind(newScooter(), "Old name");
        MainActivity main = launch(MainActivity.class, new Intent());
        RecyclerView rv = main.findViewById(R.id.rv);
        waitFor(() -> rv.getChildCount() == 1);
        rv.getChildAt(0).performClick();
        openToolsPage(main);

        main.findViewById(R.id.btnModifyDeviceName).performClick();
        Activity_EditText edit = next(main, Activity_EditText.class);
        EditText text = edit.findViewById(R.id.editText);
        // The edit screen opens filled with the scooter's current name.
        assertEquals("Old name", text.getText().toString());
        text.setText("New name");
        edit.findViewById(R.id.btnSubmit).performClick();
        waitFor(edit::isFinishing);
        main.findViewById(R.id.btnMenu1).performClick();
        // Waiting for the loading dialog as well as the destination ensures the list shown was
        // fetched after the rename.
        waitFor(() -> destination(main) == R.id.nav_devices && !main.getLoading().isShowing());
        RecyclerView renamed = main.findViewById(R.id.rv);
        waitFor(() -> renamed.getChildCount() == 1);
        assertEquals("New name", ((TextView) renamed.getChildAt(0).findViewById(R.id.textDeviceName)).getText().toString());

        renamed.getChildAt(0).performClick();
        openToolsPage(main);
        main.findViewById(R.id.btnDeleteDevice).performClick();
        waitFor(() -> destination(main) == R.id.nav_devices && !main.getLoading().isShowing());
        RecyclerView list = main.findViewById(R.id.rv);
        // The adapter's count is checked, not child views, so the data itself must be empty.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.textNoDevices).getVisibility());
        assertEquals("Scooter removed", lastAlert());
    }

    @Test
    public void settingsNeedAChosenScooterAndADroppedLoginEmptiesTheListThenButtonsOpenLogin() throws Exception {
        loginNewUser();
        bind(newScooter(), "Mine");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = controller.get();
        // One scooter is listed, but none has been tapped, so none is chosen yet.
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.rv)).getChildCount() == 1);
        main.findViewById(R.id.btnMenu3).performClick();
        waitFor(() -> destination(main) == R.id.nav_setUp);
        // With no chosen scooter, device settings only alerts and stays on the account page.
        main.findViewById(R.id.deviceSetting).performClick();
        assertEquals("Please choose a scooter first", lastAlert());
        assertEquals(R.id.nav_setUp, destination(main));

        main.findViewById(R.id.btnMenu1).performClick();
        waitFor(() -> destination(main) == R.id.nav_devices && !main.getLoading().isShowing());
        RecyclerView list = main.findViewById(R.id.rv);
        waitFor(() -> list.getChildCount() == 1);
        post("/internal/delUser", "");   // the account is deleted elsewhere: this login's token stops working
        // The resume fetches with the dead token, which the app answers by logging out and
        // clearing the list.
        controller.pause().resume();
        // All three conditions are waited for together, since the alert, logout and list clearing
        // may finish at different times.
        waitFor(() -> !DataManager.isLogin() && list.getAdapter().getItemCount() == 0 && !main.getLoading().isShowing());
        assertEquals("This account no longer exists, please log in again", lastAlert());
        assertEquals(View.VISIBLE, main.findViewById(R.id.textNoDevices).getVisibility());
        // Without a login, the account tab opens the login screen instead of navigating, so
        // MainActivity stays on devices.
        main.findViewById(R.id.btnMenu3).performClick();
        next(main, Activity_Login.class);
        assertEquals(R.id.nav_devices, destination(main));
    }

    /** From the home page: menu 3 (account page), then its device settings row. */
    static void openToolsPage(MainActivity main) {
        // A scooter must already have been tapped, so the flow starts from the home destination.
        waitFor(() -> destination(main) == R.id.nav_home);
        main.findViewById(R.id.btnMenu3).performClick();
        waitFor(() -> destination(main) == R.id.nav_setUp);
        main.findViewById(R.id.deviceSetting).performClick();
        waitFor(() -> destination(main) == R.id.nav_tools);
    }

    /** A phone where the user already allowed location and nearby devices (the permission screen never answers here). */
    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    static int destination(MainActivity main) {
        return Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    /** A scooter no account holds yet, added to the stand-in's table (the stand-in lives across tests). */
    static BackendServer.Scooter newScooter() {
        // The low 24 bits of the nano clock become the MAC's last three bytes and the name's
        // number, e.g. n = 0x12ABCD gives C0:11:22:12:AB:CD and Hi_01_1223629; n is at most
        // 16777215, so n % 10000000 always fits seven digits.
        long n = System.nanoTime() & 0xFFFFFF;
        return BackendServer.addScooter(String.format("C0:11:22:%02X:%02X:%02X", n >> 16, (n >> 8) & 0xFF, n & 0xFF),
                String.format("Hi_01_%07d", n % 10000000), "12345");
    }

    /** Binds the scooter to the logged-in user through the stand-in and names it; returns its deviceId. */
    static String bind(BackendServer.Scooter scooter, String name) throws Exception {
        // regDevice's result field is the new deviceId, used by modiDevice below.
        String id = JSONObject.parseObject(post("/internal/regDevice", "mac=" + scooter.mac + "&boardcast=" + scooter.boardcast))
                .getString("result");
        // Only spaces are encoded, as + for the form body, so names passed here should hold only
        // letters, digits and spaces.
        post("/internal/modiDevice", "deviceId=" + id + "&deviceType=0&deviceName=" + name.replace(" ", "+"));
        return id;
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so the field must be declared
        // there and not in a superclass.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
