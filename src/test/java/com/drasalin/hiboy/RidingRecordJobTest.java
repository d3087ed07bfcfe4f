/*
 * Opens the riding record list for a freshly bound scooter and checks the rows, opening a record
 * on the map screen, and cancelled and confirmed deletion. It also checks the empty state and the
 * alert for a record already deleted elsewhere. Records are seeded and read back through the
 * backend's internal posts, so the list the app shows is compared with what the server holds.
 */
package com.drasalin.hiboy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.drasalin.hiboy.activity.device.Activity_Riding_Record;
import com.drasalin.hiboy.activity.device.Activity_Riding_Record_2;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 15: riding records of a scooter (Activity_Riding_Record with extra deviceId). */
public class RidingRecordJobTest extends AppTestCase {

    @Test
    public void recordsAreListedOpenedAndDeletedAfterConfirm() throws Exception {
        loginNewUser();
        String deviceId = DevicesPageJobTest.bind(DevicesPageJobTest.newScooter(), "R");
        // The ride lasts 90 seconds, which the row shows as 01:30, minutes and seconds.
        ride(deviceId, "113.9", "22.5", 90);
        Activity records = launch(Activity_Riding_Record.class, new Intent().putExtra("deviceId", deviceId));
        RecyclerView rv = records.findViewById(R.id.rv);
        waitFor(() -> rv.getChildCount() == 1);
        View row = rv.getChildAt(0);
        assertEquals("01:30", ((TextView) row.findViewById(R.id.textSpendTime)).getText().toString());
        assertEquals(View.GONE, records.findViewById(R.id.textNorecords).getVisibility());

        row.findViewById(R.id.ridingRecord).performClick();
        // next returns the activity started from the records page. Its extras carry the record's
        // coordinates.
        Activity map = next(records, Activity_Riding_Record_2.class);
        assertEquals("113.9", map.getIntent().getStringExtra("lon"));
        assertEquals("22.5", map.getIntent().getStringExtra("lat"));

        row.findViewById(R.id.btnDeleteRecord).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        // Cancelling leaves the server's list at one record.
        assertEquals(1, records().size());
        row.findViewById(R.id.btnDeleteRecord).performClick();
        confirmDelete();
        // After confirming, the list hides and the no records text shows only once the delete has
        // finished.
        waitFor(() -> records.findViewById(R.id.textNorecords).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rv.getVisibility());
        assertEquals(0, records().size());
    }

    @Test
    public void noRecordsShowsItsTextAndDeletingARecordAlreadyGoneIsAlerted() throws Exception {
        loginNewUser();
        String deviceId = DevicesPageJobTest.bind(DevicesPageJobTest.newScooter(), "R");
        Activity empty = launch(Activity_Riding_Record.class, new Intent().putExtra("deviceId", deviceId));
        waitFor(() -> empty.findViewById(R.id.textNorecords).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.rv).getVisibility());

        String recordId = ride(deviceId, "1", "2", 60);
        Activity records = launch(Activity_Riding_Record.class, new Intent().putExtra("deviceId", deviceId));
        RecyclerView rv = records.findViewById(R.id.rv);
        waitFor(() -> rv.getChildCount() == 1);
        // The record is deleted on the server first, so the app's own delete is answered with the
        // alert and the row stays.
        post("/internal/device/delRidingRecord", "deviceId=" + deviceId + "&recordId=" + recordId);
        rv.getChildAt(0).findViewById(R.id.btnDeleteRecord).performClick();
        confirmDelete();
        waitFor(() -> "No such riding record".equals(lastAlert()));
        assertEquals(1, rv.getChildCount());
    }

    /** The chooser's one row ("Delete") confirms. */
    private static void confirmDelete() {
        LinearLayout rows = ShadowDialog.getLatestDialog().findViewById(R.id.buttonLinearLayout);
        // The chooser's first row must read Delete before it is tapped, so a changed chooser fails
        // here instead of tapping something else.
        assertEquals("Delete", ((TextView) rows.getChildAt(0).findViewById(R.id.text)).getText().toString());
        rows.getChildAt(0).performClick();
    }

    private static String ride(String deviceId, String lon, String lat, int seconds) throws Exception {
        // The returned id is the new record's, which the second test uses to delete it on the
        // server.
        return JSONObject.parseObject(post("/internal/device/ridingRecord",
                "deviceId=" + deviceId + "&lon=" + lon + "&lat=" + lat + "&seconds=" + seconds)).getString("result");
    }

    private static com.alibaba.fastjson.JSONArray records() throws Exception {
        return JSONObject.parseObject(post("/internal/device/getRidingRecord", "")).getJSONObject("result").getJSONArray("list");
    }
}
