/*
 * Lists a device's riding records fetched from the server and lets the user open or delete each
 * one. initData calls getRecordList, which parses the JSON array into dataList, switches between
 * the empty-state text and the RecyclerView, then builds the adapter and wires up the list.
 * Tapping a row opens Activity_Riding_Record_2 with that record's lon and lat. Tapping its delete
 * icon asks for confirmation, deletes the record remotely, and calls updateRecordList to refetch
 * and notify the existing adapter. Every request sends the deviceId intent extra.
 */
package com.drasalin.hiboy.activity.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.base.util.DensityUtil;
import com.drasalin.hiboy.R;
import com.drasalin.hiboy.bean.RidingRecord;
import com.drasalin.hiboy.dialog.DialogListener;
import com.drasalin.hiboy.dialog.Dialog_A_TextChooser;
import com.drasalin.hiboy.main.activity.MyBaseActivity;
import com.drasalin.hiboy.main.net.HttpAction;
import com.drasalin.hiboy.main.net.HttpResponseListener;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Activity_Riding_Record extends MyBaseActivity {

    RecyclerView rv;
    MyRidingRecordAdapter mRidingRecordAdapter;
    View.OnClickListener mOnClick = view -> {
        if (view.getId() == R.id.btnBack) finish();
    };@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(this, R.layout.activity_riding_record);
    }
    /**
     * The list is replaced whole by each successful fetch rather than changed in place. The
     * adapter reads this field directly, so reassigning it before notifyDataSetChanged is enough
     * to show new data.
     */
    List<RidingRecord> dataList = new ArrayList<>();
    @Override
    protected void initData() {
        // This is only the first load. Later refreshes go through updateRecordList, so the adapter
        // and its spacing decoration are created once.
        getRecordList();
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btnBack).setOnClickListener(mOnClick);
    }

    @Override
    protected void initView() {

    }
    LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);
    /**
     * Initial load: shows the loading dialog and fetches records for the deviceId extra under
     * request code 1111. On success it creates the adapter and calls initRcView to attach it to
     * the RecyclerView.
     */
    void getRecordList() {
        getLoading().show("");
        HttpAction.getInstance().getRidingRecord(new HttpResponseListener() {
            @Override
            public void doResponseSuccess(int requestCode, Object resultEntity) {
                // The work is posted to the UI thread because it changes view visibility and
                // attaches the adapter.
                runOnUiThread(() -> {
                    dataList = JSONArray.parseArray(resultEntity.toString(), RidingRecord.class);
                    // A null or empty parse result shows textNorecords and hides the list;
                    // getItemCount also treats null as zero rows.
                    if (dataList==null||dataList.isEmpty()){
                        findViewById(R.id.textNorecords).setVisibility(View.VISIBLE);
                        findViewById(R.id.rv).setVisibility(View.GONE);
                    }else{
                        findViewById(R.id.textNorecords).setVisibility(View.GONE);
                        findViewById(R.id.rv).setVisibility(View.VISIBLE);
                    }
                    mRidingRecordAdapter = new MyRidingRecordAdapter();
                    mRidingRecordAdapter.initRcView();
                    getLoading().dismiss();
                });
            }

            @Override
            public void doResponseFalse(int requestCode, String errorEntity) {
                getLoading().dismiss();
                // On failure the loading dialog closes and the error text goes to
                // HttpAction.decode; the list is left as it was.
                HttpAction.decode(errorEntity);
            }
        },1111,getIntent().getStringExtra("deviceId"));
    }

    /**
     * Refresh after a delete: same request as getRecordList, but it reuses the existing adapter.
     * getRecordList must therefore have succeeded first, or mRidingRecordAdapter is null. This
     * method does not show the loading dialog; the delete confirmation already did, and this
     * method dismisses it.
     */
    void updateRecordList() {
        HttpAction.getInstance().getRidingRecord(new HttpResponseListener() {
            @Override
            public void doResponseSuccess(int requestCode, Object resultEntity) {
                runOnUiThread(() -> {
                    dataList = JSONArray.parseArray(resultEntity.toString(), RidingRecord.class);
                    if (dataList==null||dataList.isEmpty()){
                        findViewById(R.id.textNorecords).setVisibility(View.VISIBLE);
                        findViewById(R.id.rv).setVisibility(View.GONE);
                    }else{
                        findViewById(R.id.textNorecords).setVisibility(View.GONE);
                        findViewById(R.id.rv).setVisibility(View.VISIBLE);
                    }
                    // A full rebind is needed because the whole list object was replaced;
                    // rebinding also reassigns the position tags.
                    mRidingRecordAdapter.notifyDataSetChanged();

                    getLoading().dismiss();
                });
            }

            @Override
            public void doResponseFalse(int requestCode, String errorEntity) {
                getLoading().dismiss();
                HttpAction.decode(errorEntity);
            }
        },1111,getIntent().getStringExtra("deviceId"));
    }
    /**
     * Formats seconds as mm:ss below one hour and HH:mm:ss from one hour up, capped at 99:59:59.
     * For 75, minute is 1 with 15 left over, giving "01:15". For 3725, 62 minutes gives hour 1 and
     * minute 2, and seconds are 3725-3600-120=5, giving "01:02:05". 360000 is 100 hours and
     * returns the cap. Zero or negative input returns "00:00".
     */
    public static String secToTime(int second) {
        String timeStr = "00:00";
        if (second <= 0) {
            return timeStr;
        } else {
            int minute = second / 60;
            if (minute < 60) {
                int sencond = second % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(sencond);
            } else {
                int hour = minute / 60;
                if (hour > 99) {
                    return "99:59:59";
                } else {
                    minute = minute % 60;
                    int second1 = second - hour * 3600 - minute * 60;
                    timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second1);
                }
            }

            return timeStr;
        }
    }

    /**
     * Pads 0 to 9 with a leading zero (7 becomes "07"); negatives and values of 10 or more come
     * back as plain digits.
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    @Override
    protected void setActionBar() {

    }
    /**
     * Binds dataList to rows. One click listener serves the row and the delete icon of every
     * holder, and finds the record through the position stored in the clicked view's tag.
     */
    class MyRidingRecordAdapter extends RecyclerView.Adapter{
        int optPosition = 0;
        /**
         * Gives rv its layout manager, 20dp spacing, this adapter and a 2000 fling-velocity cap.
         * getRecordList calls it once per fetch, and each call adds another spacing decoration.
         */
        void initRcView(){
            rv = findViewById(R.id.rv);
            rv.setLayoutManager(mLinearLayoutManager);
            rv.addItemDecoration(new SpacesItemDecoration(DensityUtil.dp2px(getContext(),20)));
            rv.setAdapter(this);
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                }
            });
            //滑动惯性
            setMaxFlingVelocity(rv,2000);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_activity_riding_record,parent,false);
            return new Holder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            Holder myHolder = (Holder)holder;
            RidingRecord ridingRecord = dataList.get(position);
            // The tags hold the bind-time position so adapterClick can index dataList.
            myHolder.ridingRecord.setTag(position);
            myHolder.btnDeleteRecord.setTag(position);
            // timeSpend is divided by 1000 before formatting, so it is treated as milliseconds:
            // 75000 shows as 01:15.
            myHolder.textSpendTime.setText(secToTime((int) (ridingRecord.getTimeSpend() / 1000)));
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            myHolder.textUpdateTime.setText(sdf.format(ridingRecord.getCreatedTime()));
        }

        @Override
        public int getItemCount() {
            return dataList == null ? 0 : dataList.size();
        }
        class Holder extends RecyclerView.ViewHolder{
            TextView textSpendTime,textUpdateTime;
            ImageView btnDeleteRecord;
            View ridingRecord;
            public Holder(@NonNull View itemView) {
                super(itemView);
                textSpendTime = itemView.findViewById(R.id.textSpendTime);
                textUpdateTime = itemView.findViewById(R.id.textUpdateTime);
                ridingRecord = itemView.findViewById(R.id.ridingRecord);
                btnDeleteRecord = itemView.findViewById(R.id.btnDeleteRecord);
                ridingRecord.setOnClickListener(adapterClick);
                btnDeleteRecord.setOnClickListener(adapterClick);
            }
        }
        /**
         * A row tap opens the detail screen with the record's coordinates. A delete tap opens a
         * one-option chooser; confirming it sends the delete with the record id and deviceId under
         * request code 111.
         */
        View.OnClickListener adapterClick = view -> {
            int id = view.getId();
            if (id == R.id.ridingRecord) {
                RidingRecord ridingRecord = dataList.get((Integer) view.getTag());
                startNewActivity(new Intent().putExtra("lon",ridingRecord.getLon()).putExtra("lat",ridingRecord.getLat()),Activity_Riding_Record_2.class);
            } else if (id == R.id.btnDeleteRecord) {
                RidingRecord ridingRecord = dataList.get((Integer) view.getTag());
                List<String> data = Arrays.asList(getString(R.string.sure));
                new Dialog_A_TextChooser(mContext, new DialogListener() {
                    @Override
                    public void onConfirm(Integer position, Object value) {
                        getLoading().show("");
                        HttpAction.getInstance().deleteRidingRecord(new HttpResponseListener() {
                            @Override
                            public void doResponseSuccess(int requestCode, Object resultEntity) {
                                // Success leaves the loading dialog open; updateRecordList
                                // dismisses it once the refetched list is shown.
                                updateRecordList();
                            }

                            @Override
                            public void doResponseFalse(int requestCode, String errorEntity) {
                                HttpAction.decode(errorEntity);
                                getLoading().dismiss();
                            }
                        },111,ridingRecord.getRecordId(),getIntent().getStringExtra("deviceId"));
                    }

                    @Override
                    public void onCancel(Integer position) {

                    }
                }).show(data);
            }
        };
    }
    /**
     * Adds space on the left, right and bottom of every item, and on top of the first item only.
     * Neighbouring items are therefore separated by a single space, not two.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = space;
            }
        }
    }
    /**
     * Caps fling speed by writing the value into RecyclerView's private mMaxFlingVelocity field
     * through reflection. The field is looked up on the runtime class. Any exception, such as the
     * field not existing there, is printed and leaves the default speed.
     */
    public static void setMaxFlingVelocity(RecyclerView recyclerView,  int velocity) {
        try {
            Field field = recyclerView.getClass().getDeclaredField("mMaxFlingVelocity");
            field.setAccessible(true);
            field.set(recyclerView, velocity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
