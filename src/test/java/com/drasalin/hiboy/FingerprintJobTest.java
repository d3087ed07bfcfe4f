/*
 * Tests the finger settings page, reached from the tools page of a linked scooter. It registers
 * the prompt sound with the media shadow and records every MediaPlayer the app creates. This lets
 * the add dialog's prompt playback and player release be checked alongside the enrol command 0xA6
 * and the scooter's finger count. The last steps take the scooter out of and back into range, then
 * tap sync and wait for a relink and a new 0xF5 command.
 */
package com.drasalin.hiboy;

import static com.drasalin.hiboy.HomeControlsJobTest.destination;
import static com.drasalin.hiboy.HomeControlsJobTest.openTools;
import static com.drasalin.hiboy.HomeControlsJobTest.scooterBound;
import static com.drasalin.hiboy.HomeControlsJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.drasalin.hiboy.activity.home.MainActivity;
import com.drasalin.hiboy.dialog.Dialog_Add_Finger;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import scooter.Scooter;

/** Job 11: the finger page (tools page -> finger settings): add a fingerprint (the dialog's buttons close it), and sync reconnects. */
public class FingerprintJobTest extends AppTestCase {

    @Test
    public void addShowsTheDialogPlaysThePromptAndEnrolsThenSyncReconnects() throws Exception {
        Scooter s = scooterBound("Hi_01_", "S2", st -> { });
        MainActivity main = HomeControlsJobTest.homeLinked(s, "S2");
        openTools(main);
        main.findViewById(R.id.btnFingerSetting).performClick();
        waitFor(() -> destination(main) == R.id.nav_finger);

        // the phone's media stack knows the prompt's sound file
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + main.getPackageName() + "/"
                + R.raw.press_finger), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener keeps every created player's shadow in creation order, so players.get(0) is
        // the first prompt.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        main.findViewById(R.id.btnAddFinger).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof Dialog_Add_Finger && dialog.isShowing());
        assertEquals(main.getString(R.string.pressFinger), text(dialog.findViewById(R.id.text)));
        // The first add creates one player, started on the prompt resource, and sends one 0xA6
        // command at once.
        assertEquals(1, players.size());
        assertEquals(R.raw.press_finger, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(1, s.count(0xA6));
        // Enrolment is finished when the scooter reports one finger and the has-finger state.
        waitFor(() -> s.state().fingers == 1 && s.state().hasFinger);
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertFalse(dialog.isShowing());

        // a second add plays the prompt on a new player; the first one is released
        main.findViewById(R.id.btnAddFinger).performClick();
        // The second add makes a second player and leaves the first in END, the state after
        // release.
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        waitFor(() -> s.state().fingers == 2);
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        s.setInRange(false);
        waitFor(() -> !s.isLinked());
        s.setInRange(true);
        // The count is taken before tapping sync so the wait needs a 0xF5 command sent after the
        // tap.
        int checks = s.count(0xF5);
        main.findViewById(R.id.btnSyncFinger).performClick();
        // Sync must relink the scooter and stay on the finger page.
        waitFor(() -> s.isLinked() && s.count(0xF5) > checks && destination(main) == R.id.nav_finger);
    }
}
