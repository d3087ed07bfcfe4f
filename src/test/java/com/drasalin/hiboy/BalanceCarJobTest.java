/*
 * Exercises a balance car linked to the test's Scooter. It covers the remote-drive screen's
 * forward and stop touches, which move the reported control values between 177 and 127, and how
 * that screen behaves when torn down or started with no link. It also covers the tools page's
 * colour, mode and Activity_SetPDeviceCommon pages, each checked through the scooter's state and
 * the app's last alert. After every settings page, back() waits for a further 0xA3 frame and
 * settles, so the main screen is redrawn from fresh state before the next step.
 */
package com.drasalin.hiboy;

import static com.drasalin.hiboy.HomeControlsJobTest.openTools;
import static com.drasalin.hiboy.HomeControlsJobTest.scooterBound;
import static com.drasalin.hiboy.HomeControlsJobTest.settle;
import static com.drasalin.hiboy.HomeControlsJobTest.text;
import static com.drasalin.hiboy.ScooterSettingsJobTest.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.drasalin.hiboy.activity.Activity_Control_PDevice;
import com.drasalin.hiboy.activity.Activity_SetColor;
import com.drasalin.hiboy.activity.Activity_SetMode;
import com.drasalin.hiboy.activity.Activity_SetPDeviceCommon;
import com.drasalin.hiboy.activity.home.MainActivity;
import com.drasalin.hiboy.main.bluetooth.BluetoothUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import scooter.Scooter;

/**
 * Job 10: a balance car's remote drive from the home page, and its settings from a tools page without the scooter-only
 * rows; the remote drive's stop rules, and the settings pages once the link is down.
 */
public class BalanceCarJobTest extends AppTestCase {

    @Test
    public void homeOpensRemoteDriveAndToolsPageSetsColourAngleBalanceSensitivitySportLimitMode() throws Exception {
        // Starts the board at angle 10 and sensetive 5 so the pages' opening values and the
        // one-step changes can be checked.
        Scooter s = scooterBound("Hi_P_", "Board", st -> {
            st.angle = 10;
            st.sensetive = 5;
        });
        MainActivity main = HomeControlsJobTest.homeLinked(s, "Board");
        main.findViewById(R.id.imageDeviceControl).performClick();
        Activity drive = next(main, Activity_Control_PDevice.class);
        // One ACTION_DOWN event is reused for both buttons, since the press alone must act.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        drive.findViewById(R.id.imageForward).dispatchTouchEvent(down);
        // Forward moves X to 177 and leaves Y at 127.
        waitFor(() -> s.state().controlX == 177 && s.state().controlY == 127);
        drive.findViewById(R.id.imageStop).dispatchTouchEvent(down);
        // Stop returns both axes to 127.
        waitFor(() -> s.state().controlX == 127 && s.state().controlY == 127);
        drive.finish();

        openTools(main);

        main.findViewById(R.id.lightColor).performClick();
        Activity_SetColor color = next(main, Activity_SetColor.class);
        color.findViewById(R.id.btnYellow).performClick();
        // Yellow is stored on the scooter as colour 1.
        waitFor(() -> s.state().lightColor == 1);
        assertEquals(main.getString(R.string.changeTo) + " " + main.getString(R.string.color), lastAlert());
        back(color, s);
        // After Back and a fresh ping, the tools page's swatch must show the yellow resource
        // colour.
        waitFor(() -> ((ColorDrawable) main.findViewById(R.id.lightColor2).getBackground()).getColor()
                == main.getColor(R.color.baseYellow));

        // Each common page opens showing label:value with the scooter's current value, here 10.
        Activity angle = common(main, R.id.angle, R.string.tiltAngle, 10);
        angle.findViewById(R.id.imageIncrease).performClick();
        // One increase step: 10 becomes 11.
        waitFor(() -> s.state().angle == 11);
        assertEquals(main.getString(R.string.tiltAngle) + ":11", text(angle.findViewById(R.id.textShown)));
        back(angle, s);

        Activity balance = common(main, R.id.twoWheel, R.string.twoWheel, 0);
        drag(balance.findViewById(R.id.seekBarCommon), 50);
        // Dragging the seek bar to 50 must set twoWheel to 128.
        waitFor(() -> s.state().twoWheel == 128);
        back(balance, s);

        Activity sensitivity = common(main, R.id.sensetive, R.string.sensetive, 5);
        sensitivity.findViewById(R.id.imageDecrease).performClick();
        // One decrease step: 5 becomes 4.
        waitFor(() -> s.state().sensetive == 4);
        back(sensitivity, s);

        Activity sport = common(main, R.id.sportSetting, R.string.sportSetting, 0);
        sport.findViewById(R.id.imageIncrease).performClick();
        waitFor(() -> s.state().sportModeSet == 1);
        back(sport, s);
        // The earlier pages' values must still hold after the later pages, so no page sent back an
        // older value.
        assertTrue(s.state().angle == 11 && s.state().twoWheel == 128 && s.state().sensetive == 4
                && s.state().lightColor == 1);

        main.findViewById(R.id.SpeedLimtModelayout).performClick();
        Activity_SetMode mode = next(main, Activity_SetMode.class);
        mode.findViewById(R.id.btnRed).performClick();
        // The red button selects mode 2, and the limit row then shows mode2's text.
        waitFor(() -> s.state().mode == 2);
        assertEquals(main.getString(R.string.changeTo) + " " + main.getString(R.string.mode2), lastAlert());
        back(mode, s);
        waitFor(() -> main.getString(R.string.mode2).equals(text(main.findViewById(R.id.textLimit))));
        for (int row : new int[]{R.id.btnSweetSwitch, R.id.seekBarControlSpeed, R.id.btnSweetSwitchZeroStart}) {
            assertFalse(main.findViewById(row).isShown());   // the scooter-only rows, after the pings' redraws
        }
    }

    @Test
    public void remoteDriveStopsWhenTheFingerLiftsOrTheScreenGoesAndNeverHoldsTheScreen() throws Exception {
        Scooter s = scooterBound("Hi_P_", "Board", st -> { });
        MainActivity main = HomeControlsJobTest.homeLinked(s, "Board");
        main.findViewById(R.id.imageDeviceControl).performClick();
        // Built through a controller so the drive screen can later be paused, stopped and
        // destroyed while a touch is held.
        ActivityController<Activity_Control_PDevice> controller =
                Robolectric.buildActivity(Activity_Control_PDevice.class, shadowOf(main).getNextStartedActivity()).setup();
        View forward = controller.get().findViewById(R.id.imageForward);
        touch(forward, MotionEvent.ACTION_DOWN);
        waitFor(() -> s.state().controlX == 177);
        // Lifting the finger alone must bring X back to 127.
        touch(forward, MotionEvent.ACTION_UP);
        waitFor(() -> s.state().controlX == 127);

        // held when the screen goes: the drive stops, and the stop ends
        touch(forward, MotionEvent.ACTION_DOWN);
        waitFor(() -> s.state().controlX == 177);
        // Tearing the screen down in the middle of a press must still bring X back to 127.
        controller.pause().stop().destroy();
        waitFor(() -> s.state().controlX == 127);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The 0xA4 count is sampled after 2 s. A further second of looper time plus settle must
        // add none.
        int sent = s.count(0xA4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertEquals(sent, s.count(0xA4));

        // the stop and the Back button return at once; the neutral value follows
        main.findViewById(R.id.imageDeviceControl).performClick();
        Activity drive = next(main, Activity_Control_PDevice.class);
        touch(drive.findViewById(R.id.imageForward), MotionEvent.ACTION_DOWN);
        waitFor(() -> s.state().controlX == 177);
        touch(drive.findViewById(R.id.imageStop), MotionEvent.ACTION_DOWN);
        // Stop and Back must each return within 0.5 s of wall time, so neither blocks the main
        // thread; X reaching 127 is awaited only afterwards.
        long start = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.nanoTime() - start < 500_000_000L);
        start = System.nanoTime();
        drive.findViewById(R.id.btnBack).performClick();
        assertTrue(System.nanoTime() - start < 500_000_000L);
        assertTrue(drive.isFinishing());
        waitFor(() -> s.state().controlX == 127);
    }

    @Test
    public void remoteDriveStopGivesUpWhileTheLinkIsDown() {
        Scooter.resetApp();
        // Launched with no link, after resetApp.
        Activity drive = launch(Activity_Control_PDevice.class, new Intent());
        touch(drive.findViewById(R.id.imageStop), MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After 5 s nothing is left scheduled on the main looper, so the stop gave up rather than
        // retrying.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void colourAndModePagesCloseWithoutSendingOnceTheLinkIsDown() throws Exception {
        Scooter s = scooterBound("Hi_P_", "Board", st -> { });
        MainActivity main = HomeControlsJobTest.homeLinked(s, "Board");
        openTools(main);
        main.findViewById(R.id.lightColor).performClick();
        Activity blue = next(main, Activity_SetColor.class);
        main.findViewById(R.id.lightColor).performClick();
        Activity purple = next(main, Activity_SetColor.class);
        main.findViewById(R.id.SpeedLimtModelayout).performClick();
        Activity mode = next(main, Activity_SetMode.class);
        // Two colour pages and a mode page were opened while linked; only now is the link dropped.
        s.setInRange(false);
        // Waits until the app itself reports the link as down.
        waitFor(() -> !BluetoothUtil.getInstance().isConnect());
        blue.findViewById(R.id.btnBlue).performClick();
        purple.findViewById(R.id.btnPurple).performClick();
        mode.findViewById(R.id.btnBlue).performClick();
        // Every page must close on its button even though nothing could be sent.
        assertTrue(blue.isFinishing() && purple.isFinishing() && mode.isFinishing());
        // String.valueOf turns a missing alert into "null", which passes; a changeTo alert would
        // claim a change that was never sent.
        assertFalse(String.valueOf(lastAlert()).startsWith(main.getString(R.string.changeTo)));
    }

    /** A touch at the middle of the view, delivered through its window as a finger's is. */
    private static void touch(View view, int action) {
        // Idles first so the view is laid out and its position and size are real.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The coordinates are window coordinates, so the root view routes the event to whatever
        // view lies under the centre.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f,
                at[1] + view.getHeight() / 2f, 0));
    }

    /** Opens that tools-page row's Activity_SetPDeviceCommon and checks it shows the scooter's value. */
    private static Activity common(MainActivity main, int row, int label, int value) {
        main.findViewById(row).performClick();
        Activity page = next(main, Activity_SetPDeviceCommon.class);
        // Fails if the page shows another label or value.
        assertEquals(main.getString(label) + ":" + value, text(page.findViewById(R.id.textShown)));
        return page;
    }

    /** The page's Back; then the home screen's state is fed again by the next ping. */
    private static void back(Activity page, Scooter s) {
        page.findViewById(R.id.btnBack).performClick();
        assertTrue(page.isFinishing());
        // Counts before the wait so that only a 0xA3 frame arriving after Back satisfies it.
        int pings = s.count(0xA3);
        waitFor(() -> s.count(0xA3) > pings);
        settle();
    }
}
