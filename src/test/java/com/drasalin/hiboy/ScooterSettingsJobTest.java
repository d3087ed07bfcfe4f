/*
 * Links a scooter, opens its tools page through the account page and changes each setting. For
 * each change it waits first for the scooter's state and then for the page to show it. settle
 * separates the taps so none falls inside the app's repeat guard. A second test taps the two
 * upgrade buttons, checks which screen each one starts, and checks that the link drops. drag
 * replaces a finger drag, and checked reads a switch that has no readable state.
 */
package com.drasalin.hiboy;

import static com.drasalin.hiboy.HomeControlsJobTest.destination;
import static com.drasalin.hiboy.HomeControlsJobTest.openTools;
import static com.drasalin.hiboy.HomeControlsJobTest.scooterBound;
import static com.drasalin.hiboy.HomeControlsJobTest.settle;
import static com.drasalin.hiboy.HomeControlsJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import com.alibaba.fastjson.JSONObject;
import com.drasalin.hiboy.activity.device.BT_Activity_ControllerOTA;
import com.drasalin.hiboy.activity.device.BT_Activity_OTA;
import com.drasalin.hiboy.activity.home.MainActivity;
import com.drasalin.hiboy.dialog.Dialog_A_Confirmation;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import scooter.Scooter;

/** Job 9 on the scooter: the tools page's speed sliders, zero start, cruise switch, unit, mode and reset. */
public class ScooterSettingsJobTest extends AppTestCase {

    @Test
    public void toolsPageSetsSpeedsZeroStartCruiseUnitModeAndResets() throws Exception {
        // Bit 3 is set at the start; it is the bit the cruise switch clears below, so the switch
        // starts checked.
        Scooter s = scooterBound("Hi_09_", "MAX PRO", st -> st.flags = 1 << 3);
        MainActivity main = HomeControlsJobTest.homeLinked(s, "MAX PRO");
        openTools(main);
        // The page is only ready once the scooter's maximum speed has been read and shown.
        waitFor(() -> "25 km/h".equals(text(main.findViewById(R.id.textSpeedMax1))));

        drag(main.findViewById(R.id.seekBarControlSpeed), 40);          // 40 % of 35 km/h
        // The scooter's value is checked before the label, so a label that changes without a
        // command being sent still fails.
        waitFor(() -> s.state().max1 == 14);
        waitFor(() -> "14 km/h".equals(text(main.findViewById(R.id.textSpeedMax1))));

        settle();
        drag(main.findViewById(R.id.seekBarComfortSpeed), 50);          // Eco: 50 % of 18 km/h
        waitFor(() -> s.state().max2 == 9);
        waitFor(() -> "9 km/h".equals(text(main.findViewById(R.id.textSpeedMax2))));

        settle();
        main.findViewById(R.id.btnSweetSwitchZeroStart).performClick();
        waitFor(() -> s.state().flag(2));
        waitFor(() -> checked(main.findViewById(R.id.btnSweetSwitchZeroStart)));

        settle();
        assertTrue(checked(main.findViewById(R.id.btnSweetSwitch)));
        main.findViewById(R.id.btnSweetSwitch).performClick();          // turning cruise off asks nothing
        // Turning cruise off must not open a confirmation, unlike turning it on from the home
        // page.
        assertFalse(ShadowDialog.getLatestDialog() instanceof Dialog_A_Confirmation);
        waitFor(() -> !s.state().flag(3));
        waitFor(() -> !checked(main.findViewById(R.id.btnSweetSwitch)));

        settle();
        main.findViewById(R.id.textUnit).performClick();
        // The unit tap sets flag 1, and the label then reads mi.
        waitFor(() -> s.state().flag(1));
        waitFor(() -> "mi".equals(text(main.findViewById(R.id.textUnit))));
        settle();
        drag(main.findViewById(R.id.seekBarControlSpeed), 100);         // 22 mi/h goes to the scooter as 35 km/h
        waitFor(() -> s.state().max1 == 35);

        settle();
        main.findViewById(R.id.textMode).performClick();
        waitFor(() -> s.state().mode == 1);
        waitFor(() -> main.getString(R.string.mode1).equals(text(main.findViewById(R.id.textMode))));

        main.findViewById(R.id.btnResetDevice).performClick();
        // Reset brings back mode 0, max1 25 and all flags clear. Exactly one 0xA5 frame is sent
        // for it.
        waitFor(() -> s.state().mode == 0 && s.state().max1 == 25 && s.state().flags == 0);
        waitFor(() -> "25 km/h".equals(text(main.findViewById(R.id.textSpeedMax1)))
                && main.getString(R.string.mode0).equals(text(main.findViewById(R.id.textMode))));
        assertEquals(1, s.count(0xA5));

        // Back goes from the tools page to the account page, and from there to the scooter's home page
        main.findViewById(R.id.btnBack).performClick();
        assertEquals(R.id.nav_setUp, destination(main));
        main.findViewById(R.id.btnBack).performClick();
        assertEquals(R.id.nav_home, destination(main));
    }

    /** Job 20: the upgrade buttons drop the link and hand the scooter to the upgrade screens (which cannot open). */
    @Test
    public void upgradeButtonsHandTheScooterToTheUpgradeScreens() throws Exception {
        Scooter s = scooterBound("Hi_01_", "S2", st -> { });
        MainActivity main = HomeControlsJobTest.homeLinked(s, "S2");
        openTools(main);
        main.findViewById(R.id.btnDeviceUpgrade).performClick();
        // getNextStartedActivity returns the started intent without opening it. The device extra
        // is JSON that holds the scooter's mac.
        android.content.Intent ota = shadowOf(main).getNextStartedActivity();
        assertEquals(BT_Activity_OTA.class.getName(), ota.getComponent().getClassName());
        assertEquals(s.mac(), JSONObject.parseObject(ota.getStringExtra("device")).getString("mac"));
        waitFor(() -> !s.isLinked());
        main.findViewById(R.id.btnControllerUpgrade).performClick();
        // The controller button starts its own upgrade screen. The link had already dropped after
        // the first button.
        assertEquals(BT_Activity_ControllerOTA.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The user drags the slider to that position and lifts the finger. */
    static void drag(SeekBar bar, int progress) {
        // setProgress does not end a touch, so the stop callback is called directly, as lifting
        // the finger would do.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** SweetSwitch shows its state only by drawing; read it back for the check. */
    static boolean checked(Object sweetSwitch) {
        try {
            // Reads the switch's private checked field by reflection. If the field is missing, the
            // test fails with an AssertionError.
            java.lang.reflect.Field f = sweetSwitch.getClass().getDeclaredField("checked");
            f.setAccessible(true);
            return f.getBoolean(sweetSwitch);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
