/*
 * Exercises the feedback screens: writing new feedback, the list with its state colours, and a
 * reply thread. Tests drive the activities and compare them with server data read back through
 * internal endpoints, reportList and report/replyList. newFeedback creates a report on the server
 * so thread tests start from existing feedback, and backend.staffReply adds a staff answer. The
 * tests expect a green state background for open feedback and red once the user closes the thread.
 * They also expect blank input and replies to closed feedback to be refused without adding rows.
 */
package com.drasalin.hiboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.drasalin.hiboy.activity.Activity_CustomerService;
import com.drasalin.hiboy.activity.Activity_CustomerService_Add;
import com.drasalin.hiboy.activity.Activity_CustomerService_IM;
import com.drasalin.hiboy.activity.home.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 14: feedback from the account page (new, list, thread). */
public class FeedbackJobTest extends AppTestCase {

    @Test
    public void newFeedbackIsSentWithItsTypeAndListedAsOpen() throws Exception {
        loginNewUser();
        MainActivity main = AccountPageJobsTest.openAccountPage(launch(MainActivity.class, new Intent()));
        main.findViewById(R.id.userFeedback).performClick();
        // next returns the activity started from the account page's feedback row.
        Activity add = next(main, Activity_CustomerService_Add.class);
        ((Spinner) add.findViewById(R.id.editFeedbackType)).setSelection(1);   // "App problem"
        ((EditText) add.findViewById(R.id.editFeedbackTitle)).setText("Crash");
        ((EditText) add.findViewById(R.id.editFeedbackContent)).setText("It closes on start");
        // Idling the main looper runs queued work, such as the spinner's selection callback,
        // before submit reads the form.
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.btnSubmit).performClick();
        waitFor(add::isFinishing);
        assertEquals("Submitted", lastAlert());
        // The newest report is read back from the server to check the type that was actually sent.
        JSONObject sent = JSONObject.parseObject(post("/internal/reportList", "")).getJSONObject("result").getJSONArray("list").getJSONObject(0);
        // Spinner position 1 is expected to be sent as reportType 2.
        assertEquals(2, sent.getIntValue("reportType"));

        main.findViewById(R.id.userFeedbackList).performClick();
        Activity list = next(main, Activity_CustomerService.class);
        RecyclerView rv = list.findViewById(R.id.rv);
        waitFor(() -> rv.getChildCount() == 1);
        View row = rv.getChildAt(0);
        assertEquals("Crash", ((TextView) row.findViewById(R.id.textTitle)).getText().toString());
        assertEquals("It closes on start", ((TextView) row.findViewById(R.id.textContent)).getText().toString());
        // A green state background marks feedback that is still open.
        assertEquals(R.drawable.a_radius_bg_green, shadowOf(row.findViewById(R.id.viewState).getBackground()).getCreatedFromResId());
    }

    @Test
    public void threadShowsRepliesSendsOneAndClosesAfterConfirm() throws Exception {
        loginNewUser();
        // newFeedback sets the body to the title plus squeak, shown below as the thread's first
        // message.
        String id = newFeedback("Brakes");
        backend.staffReply(id, "Which model?");
        // The list's controller is kept so it can be paused and resumed after the thread closes.
        ActivityController<Activity_CustomerService> listController =
                Robolectric.buildActivity(Activity_CustomerService.class, new Intent()).setup();
        Activity list = listController.get();
        RecyclerView rows = list.findViewById(R.id.rv);
        waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        Activity_CustomerService_IM im = next(list, Activity_CustomerService_IM.class);
        assertEquals("Brakes", ((TextView) im.findViewById(R.id.textActionBarTitle)).getText().toString());
        RecyclerView thread = im.findViewById(R.id.rv);
        // Two rows: the user's original message and the staff reply.
        waitFor(() -> thread.getChildCount() == 2);
        // The user's own message sits in the left text view, the staff reply in the right one with
        // the left view hidden.
        assertEquals("Brakes squeak", ((TextView) thread.getChildAt(0).findViewById(R.id.textContentLeft)).getText().toString());
        assertEquals("Which model?", ((TextView) thread.getChildAt(1).findViewById(R.id.textContentRight)).getText().toString());
        assertEquals(View.GONE, thread.getChildAt(1).findViewById(R.id.viewLeft).getVisibility());

        // a send the server refuses (a blank reply) keeps its text and is not shown, then or with the next one
        EditText input = im.findViewById(R.id.editContent);
        input.setText(" ");
        im.findViewById(R.id.btnSubmit).performClick();
        // Both the error alert and the loading dialog closing are waited for, so the checks below
        // see the finished refusal.
        waitFor(() -> im.getString(R.string.error10013).equals(lastAlert()) && !im.getLoading().isShowing());
        assertEquals(" ", input.getText().toString());
        // The adapter still holds two items, so the refused blank reply was never added.
        assertEquals(2, thread.getAdapter().getItemCount());
        input.setText("The S2");
        im.findViewById(R.id.btnSubmit).performClick();
        // Exactly three rows after the valid send shows the refused blank reply was not added
        // along with it.
        waitFor(() -> thread.getChildCount() == 3);
        assertEquals("The S2", ((TextView) thread.getChildAt(2).findViewById(R.id.textContentLeft)).getText().toString());
        // The server holds three items too, matching the three rows shown.
        assertEquals(3, JSONObject.parseObject(post("/internal/report/replyList", "reportId=" + id))
                .getJSONObject("result").getJSONArray("list").size());

        im.findViewById(R.id.btnFinish).performClick();
        // Cancel in the confirm dialog leaves the thread open.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertFalse(im.isFinishing());
        im.findViewById(R.id.btnFinish).performClick();
        // Confirm closes the feedback, and the thread screen then finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        waitFor(im::isFinishing);
        // Resuming the list makes it fetch again, so the row can show its new closed state.
        listController.pause().resume();
        // A red state background marks closed feedback.
        waitFor(() -> !list.isFinishing() && rows.getChildCount() == 1 && shadowOf(rows.getChildAt(0).findViewById(R.id.viewState)
                .getBackground()).getCreatedFromResId() == R.drawable.a_radius_bg_red);
    }

    @Test
    public void blankFeedbackAndBlankRepliesAreIgnoredAndAClosedThreadRefusesReplies() throws Exception {
        loginNewUser();
        Activity add = launch(Activity_CustomerService_Add.class, new Intent());
        EditText title = add.findViewById(R.id.editFeedbackTitle);
        EditText content = add.findViewById(R.id.editFeedbackContent);
        title.setText("Title only");
        content.setText("   ");
        add.findViewById(R.id.btnSubmit).performClick();
        title.setText(" ");
        content.setText("Text only");
        add.findViewById(R.id.btnSubmit).performClick();
        // Neither half-blank form may submit: the screen stays open and no loading dialog shows.
        assertFalse(add.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The server confirms that nothing was created.
        assertEquals(0, JSONObject.parseObject(post("/internal/reportList", "")).getJSONObject("result").getJSONArray("list").size());

        String id = newFeedback("Closed");
        // delReport closes the report on the server before the thread opens.
        post("/internal/delReport", "reportId=" + id);
        // The thread gets the report's JSON in the data extra.
        Activity_CustomerService_IM im = launch(Activity_CustomerService_IM.class, new Intent().putExtra("data",
                JSONObject.parseObject(post("/internal/reportList", "")).getJSONObject("result").getJSONArray("list").getString(0)));
        RecyclerView thread = im.findViewById(R.id.rv);
        waitFor(() -> thread.getChildCount() == 1);
        // Tapping send with an empty box sends nothing, so the loading dialog never appears.
        im.findViewById(R.id.btnSubmit).performClick();
        assertFalse(im.getLoading().isShowing());
        ((EditText) im.findViewById(R.id.editContent)).setText("Hello?");
        im.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> !im.getLoading().isShowing());
        assertEquals("This feedback is already closed", lastAlert());
        // The refused reply adds no row, leaving only the original message.
        assertEquals(1, thread.getAdapter().getItemCount());
    }

    /** Feedback made through the stand-in for a test that starts later in the job; returns its reportId. */
    private static String newFeedback(String title) throws Exception {
        // The title goes into the form body unencoded and the + decodes to a space, so "Brakes"
        // gives the body "Brakes squeak"; titles must be single plain words.
        return JSONObject.parseObject(post("/internal/createReport", "reportType=1&reportTitle=" + title + "&reportBody=" + title + "+squeak"))
                .getJSONObject("result").getString("reportId");
    }
}
