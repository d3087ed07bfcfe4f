/*
 * Lists the user's submitted feedback reports in a vertical RecyclerView and opens the detail
 * screen for a tapped report. initData builds the list and its adapter. Each onResume fetches the
 * list again through HttpAction, shows the loading dialog meanwhile, and on success swaps in the
 * returned list and redraws. The adapter reads the dataList field on every call, so replacing the
 * field is all a refresh needs. A tap passes the chosen Feedback to Activity_CustomerService_IM as
 * JSON under the extra "data".
 */
package com.drasalin.hiboy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.base.util.AndroidUtil;
import com.base.util.ResourceUtil;
import com.drasalin.hiboy.R;
import com.drasalin.hiboy.main.activity.MyBaseActivity;
import com.drasalin.hiboy.main.data.bean.Feedback;
import com.drasalin.hiboy.main.net.HttpAction;
import com.drasalin.hiboy.main.net.HttpResponseListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class Activity_CustomerService extends MyBaseActivity {

    public RecyclerView.Adapter mAdapter;
    RecyclerView mRecyclerView;
    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnBack) {
                finish();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(Activity_CustomerService.this, R.layout.activity_customer_service);
    }

    @Override
    protected void setActionBar() {
        // The right-hand action bar image is given an icon but made invisible, so it keeps its
        // space without showing.
        ImageView imageView = findViewById(R.id.imgRight);
        imageView.setImageResource(R.drawable.t);
        imageView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {
        initRcView();
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btnBack).setOnClickListener(mOnClick);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume reloads the list each time the screen comes back to the front, such
        // as on return from the detail screen.
        getData();
    }

    /**
     * Starts empty so the adapter reports zero rows until the first response arrives.
     */
    List<Feedback> dataList = new ArrayList<>();

    void getData() {
        getLoading().show("");
        HttpAction.getInstance().feedbackList(new HttpResponseListener() {
            @Override
            public void doResponseSuccess(int action, Object obj) {
                // The response object is cast to a list of Feedback and replaces the old list
                // rather than being merged into it.
                dataList = (List<Feedback>) obj;
                // notifyDataSetChanged must run on the main thread, so it goes through
                // runOnUiThread whatever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
                getLoading().dismiss();
            }

            @Override
            public void doResponseFalse(int action, String errorMsg) {
                getLoading().dismiss();
                HttpAction.decode(errorMsg);
            }
        }, 0);
    }

    void initRcView() {
        mRecyclerView = findViewById(R.id.rv);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new RecordAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                recyclerView.canScrollVertically(1);
            }
        });
    }

    class RecordAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        /**
         * The date pattern is the timeFormat1 string, a space and AndroidUtil.getPointInTime(),
         * built once when the adapter is created.
         */
        SimpleDateFormat sdf = new SimpleDateFormat(Activity_CustomerService.this.getString(R.string.timeFormat1) + " " + AndroidUtil.getPointInTime());

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_customer_service_feedback_adapter, parent, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Holder h = (Holder) holder;
            // The bound position is stored as the row's tag so the shared onClick can find which
            // report was tapped.
            h.itemView.setTag(position);
            h.itemView.setOnClickListener(this);
            Feedback r = dataList.get(position);
            h.textTitle.setText(r.getReportTitle());
            h.textContent.setText(r.getReportBody());
            h.textTime.setText(sdf.format(r.getCreatedTime()));
            // A true report status shows a green badge, a false one a red badge.
            h.viewState.setBackground(ResourceUtil.getDrawable(r.getReportStatus() ?
                    R.drawable.a_radius_bg_green : R.drawable.a_radius_bg_red));
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public void onClick(View v) {
            // The tag is the position from the last bind, used as an index into the current
            // dataList.
            int position = (int) v.getTag();// 显示详情
            Feedback r = dataList.get(position);
            startNewActivity(new Intent().putExtra("data", JSON.toJSONString(r)), Activity_CustomerService_IM.class);
        }

        class Holder extends RecyclerView.ViewHolder {

            public TextView textTitle;
            public TextView textContent;
            public TextView textTime;
            View viewState;

            public Holder(View itemView) {
                super(itemView);
                textTitle = itemView.findViewById(R.id.textTitle);
                textContent = itemView.findViewById(R.id.textContent);
                textTime = itemView.findViewById(R.id.textTime);
                viewState = itemView.findViewById(R.id.viewState);
            }
        }
    }
}
