/*
 * Robolectric tests that launch one screen at a time with the AppTestCase helpers and check where
 * it goes next, what it shows or what result it finishes with. Timed behaviour is driven by moving
 * the main looper's clock forward by hand, so delayed posts run only when idleFor reaches them.
 */
package com.drasalin.hiboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.drasalin.hiboy.activity.Activity_About;
import com.drasalin.hiboy.activity.device.Activity_DeviceAdd;
import com.drasalin.hiboy.activity.device.Activity_Tips;
import com.drasalin.hiboy.activity.external.Activity_Login;
import com.drasalin.hiboy.activity.external.Activity_start;
import com.drasalin.hiboy.activity.home.MainActivity;
import com.drasalin.hiboy.main.data.DataManager;

import org.junit.Test;

import java.time.Duration;

/** Job 1 (start) and job 18 (the small screens). */
public class StartJobTest extends AppTestCase {

    @Test
    public void splashOpensLoginAfterTwoSeconds() {
        Activity splash = launch(Activity_start.class, new Intent());
        // Waiting 1900 ms and then 200 ms more brackets the splash delay: nothing may have started
        // at 1.9 s, and the login screen must have started by 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Activity login = next(splash, Activity_Login.class);
        assertTrue(splash.isFinishing());
        assertNotNull(login.findViewById(R.id.btnLogin));
    }

    @Test
    public void savedLoginGoesOnToTheDevicesPage() throws Exception {
        // The saved login must exist and DataManager must be initialised before the login screen
        // is created, because the test expects that screen to hand over to MainActivity with no
        // click.
        loginNewUser();
        DataManager.init();
        Activity login = launch(Activity_Login.class, new Intent());
        MainActivity main = next(login, MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(R.id.nav_devices, androidx.navigation.Navigation.findNavController(main, R.id.nav_host_fragment)
                .getCurrentDestination().getId());
    }

    @Test
    public void aboutShowsTheVersion() {
        Activity about = launch(Activity_About.class, new Intent());
        String version = ((TextView) about.findViewById(R.id.version)).getText().toString();
        // For a version code of 12 the text must end in ":12"; the text itself is passed as the
        // assertion message, so a failure shows what was displayed.
        assertTrue(version, version.endsWith(":" + BuildConfig.VERSION_CODE));
    }

    @Test
    public void tipsGoesBack() {
        Activity tips = launch(Activity_Tips.class, new Intent());
        tips.findViewById(R.id.btnBack).performClick();
        assertTrue(tips.isFinishing());
    }

    @Test
    public void deviceAddReturnsAFifteenCharacterSerialAndAlertsAShorterOne() {
        Activity add = launch(Activity_DeviceAdd.class, new Intent());
        EditText sn = add.findViewById(R.id.editSnCode);
        // Fourteen digits, one short of fifteen, must raise the alert and leave the screen open.
        sn.setText("12345678901234");
        add.findViewById(R.id.btnSubmit).performClick();
        assertEquals("15 bit snCode", lastAlert());
        assertTrue(!add.isFinishing());

        // Exactly fifteen digits finishes the screen with RESULT_OK and puts the serial in the
        // snCode extra.
        sn.setText("123456789012345");
        add.findViewById(R.id.btnSubmit).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("123456789012345", shadowOf(add).getResultIntent().getStringExtra("snCode"));
    }
}
