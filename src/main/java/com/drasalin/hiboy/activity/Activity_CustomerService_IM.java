/*
 * Shows the message thread of one feedback report and lets the user send replies or close the
 * report. The report comes from the "data" intent extra. onResume reloads the whole thread with
 * tag -1, and a sent reply goes out with tag 2. One shared listener, mHttpResponseListener, tells
 * the two apart by requestTag and updates dataList, which RecordAdapter reads directly. Each
 * change to that list is followed by notifyDataSetChanged on the UI thread. Closing the report
 * goes through a confirmation dialog, and the screen finishes only when the server accepts it.
 */
package com.drasalin.hiboy.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.base.util.AndroidUtil;
import com.drasalin.hiboy.R;
import com.drasalin.hiboy.dialog.DialogListener;
import com.drasalin.hiboy.dialog.Dialog_A_Confirmation;
import com.drasalin.hiboy.main.activity.MyBaseActivity;
import com.drasalin.hiboy.main.data.DataManager;
import com.drasalin.hiboy.main.data.bean.Feedback;
import com.drasalin.hiboy.main.data.bean.FeedbackIM;
import com.drasalin.hiboy.main.net.HttpAction;
import com.drasalin.hiboy.main.net.HttpResponseListener;
import com.drasalin.hiboy.main.util.ImageLoaderUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Activity_CustomerService_IM extends MyBaseActivity {
	
	/**
	 * Reply input; it must already be found when initData runs, because initData moves the cursor
	 * in it and opens the keyboard.
	 */
	EditText editContent;
	
	/**
	 * Report parsed in initData; its report id keys every request made here, so it must be set
	 * before any click or resume fires a request.
	 */
	Feedback feedback;
	
	public RecyclerView.Adapter mAdapter;
	RecyclerView mRecyclerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(this, R.layout.activity_customer_service_im);
	}
	
	@Override
	protected void initView() {
		editContent = findViewById(R.id.editContent);
	}

	@Override
	protected void setActionBar() {
		
	}

	@Override
	protected void initData() {
		// Both the title and every later getReportId call assume the "data" extra held a
		// serialized report.
		feedback = JSONObject.parseObject(getIntent().getStringExtra("data"), Feedback.class);
		TextView mTextView = findViewById(R.id.textActionBarTitle);
		mTextView.setText(feedback.getReportTitle());
		// The list must exist before any response arrives, since both success branches use
		// mAdapter and mRecyclerView; the first list request is only sent from onResume, which the
		// lifecycle runs after onCreate.
		initRcView();

		AndroidUtil.lastEditText(editContent);
		AndroidUtil.showInput(mContext, 0);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.btnBack).setOnClickListener(mOnClick);
		findViewById(R.id.btnSubmit).setOnClickListener(mOnClick);
		findViewById(R.id.btnFinish).setOnClickListener(mOnClick);
	}
	
	View.OnClickListener mOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btnBack:
				Activity_CustomerService_IM.this.finish();
				break;
			case R.id.btnSubmit:
				// Only an exactly empty string is skipped, so whitespace-only text is still sent.
				String content = editContent.getText().toString();
				if (!"".equals(content)) {
					// The spinner is dismissed in both the success and the failure path of
					// mHttpResponseListener.
					getLoading().show("");
					FeedbackIM im = new FeedbackIM();
					im.setReplyBody(content);
					// Device clock in milliseconds since the epoch, not a server time.
					im.setCreatedTime(new Date().getTime());
					// A false reply type is drawn on the left with the current user's avatar in
					// onBindViewHolder.
					im.setReplyType(false);
					// The sent message is staged in dataListSend, not shown yet. It only joins
					// dataList when the tag-2 response succeeds; on failure it is dropped.
					dataListSend.add(im);
					// Tag 2 routes the reply to the send branch of mHttpResponseListener. The text
					// is cleared when the server confirms it, so a failed message can be sent again.
					HttpAction.getInstance().newFeedbackIM(mHttpResponseListener, 2, feedback.getReportId(), content);
				}
				break;
			case R.id.btnFinish:
				// Only onConfirm sends the close request; cancelling leaves the thread open and
				// sends nothing.
				new Dialog_A_Confirmation(mContext, new DialogListener() {
					@Override
					public void onConfirm(Integer requestTag, Object data) {
						getLoading().show("");
						// A separate listener with tag 0 keeps this request out of the -1/2
						// branches of the shared listener; on failure the screen stays open.
						HttpAction.getInstance().feedbackIMFinish(new HttpResponseListener() {
							@Override
							public void doResponseSuccess(int requestTag, Object data) {
								getLoading().dismiss();
								Activity_CustomerService_IM.this.finish();
							}
							@Override
							public void doResponseFalse(int requestTag, String jsonResult) {
								HttpAction.decode(jsonResult);
								getLoading().dismiss();
							}
						}, 0, feedback.getReportId());
					}
					@Override
					public void onCancel(Integer requestTag) {
					}
				}).show(R.string.confirmFinishFeedback1, R.string.confirmFinishFeedback2, null);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to the screen refetches the thread and shows
		// replies that arrived meanwhile.
		getData();
	}

	void getData() {
		getLoading().show("");
		// Tag -1 selects the branch that replaces dataList with the server's list.
		HttpAction.getInstance().feedbackIMList(mHttpResponseListener, -1, feedback.getReportId());
	}

	/**
	 * The adapter reads this field on every call, so replacing the reference (tag -1) and
	 * appending to it (tag 2) are both seen after a notify.
	 */
	List<FeedbackIM> dataList = new ArrayList<>();
	List<FeedbackIM> dataListSend = new ArrayList<>();
	/**
	 * Shared by the list and send requests; requestTag decides which list is touched, and the
	 * spinner is dismissed for any tag.
	 */
	HttpResponseListener mHttpResponseListener = new HttpResponseListener() {
		@Override
		public void doResponseSuccess(int requestTag, Object data) {
			if (requestTag == -1) {
				// Unchecked cast: assumes HttpAction delivers the list response as a List of
				// FeedbackIM.
				dataList = (List<FeedbackIM>) data;
				// Views are touched only inside runOnUiThread because this callback is not assumed
				// to run on the UI thread.
				Activity_CustomerService_IM.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAdapter.notifyDataSetChanged();
						mRecyclerView.getLayoutManager().scrollToPosition(dataList.size() - 1);
					}
				});
			} else if (requestTag == 2) {
				// Staged messages join the visible list only now, after the server confirmed the
				// send.
				dataList.addAll(dataListSend);
				dataListSend.clear();
				Activity_CustomerService_IM.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						editContent.setText("");
						mAdapter.notifyDataSetChanged();
						// The check runs before the new item is laid out, so it reports whether
						// the user was already at the bottom; only then does it jump to the newest
						// message, leaving a user who scrolled up where they were.
						if (!mRecyclerView.canScrollVertically(1)) {
							mRecyclerView.getLayoutManager().scrollToPosition(dataList.size() - 1);
						}
					}
				});
			}
			getLoading().dismiss();
		}
		@Override
		public void doResponseFalse(int requestTag, String jsonResult) {
			if (requestTag == 2) {
				// A failed send drops the staged message, but the input text is kept, so pressing
				// submit again resends it.
				dataListSend.clear();
			}
			getLoading().dismiss();
			HttpAction.decode(jsonResult);
		}
	};

	void initRcView() {
		mRecyclerView = findViewById(R.id.rv);
		// Vertical and not reversed: index 0 is at the top and the last index, the newest message,
		// is at the bottom.
		LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(manager);
		//设置适配器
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

	/**
	 * Binds dataList items to rows; each row holds both a left and a right bubble and shows only
	 * one of them.
	 */
	class RecordAdapter extends RecyclerView.Adapter implements View.OnClickListener {
		SimpleDateFormat sdf;
		public RecordAdapter() {
			sdf = new SimpleDateFormat(getString(R.string.timeFormat1)+ " " + AndroidUtil.getPointInTime());
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_customer_service_im_adapter, parent, false);
			return new Holder(itemView);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			Holder mHolder = (Holder) holder;
			mHolder.itemView.setTag(position);
			mHolder.itemView.setOnClickListener(this);

			FeedbackIM data = dataList.get(position);
			// True means a reply from the other side: right bubble with the app logo. False means
			// the user's own message: left bubble with the user's avatar.
			if (data.getReplyType()) {
				mHolder.textContentRight.setText(data.getReplyBody());
				mHolder.viewLeft.setVisibility(View.GONE);
				mHolder.viewRight.setVisibility(View.VISIBLE);
				ImageLoaderUtils.loadFeedbackIMIcon("drawable://" + R.drawable.logo2, mHolder.imageIcon);
			} else {
				mHolder.textContentLeft.setText(data.getReplyBody());
				mHolder.viewLeft.setVisibility(View.VISIBLE);
				mHolder.viewRight.setVisibility(View.GONE);
				ImageLoaderUtils.loadFeedbackIMIcon(DataManager.getCurrentUser().getAvater(), mHolder.imageIcon);
			}
		}

		@Override
		public int getItemCount() {
			return dataList.size();
		}

		@Override
		public void onClick(View view) {
		}
		/**
		 * Caches the row's subviews once per inflated view so binding does no lookups.
		 */
		class Holder extends RecyclerView.ViewHolder {

			ImageView imageIcon;
			public TextView textContentLeft;
			public TextView textContentRight;
			View viewLeft;
			View viewRight;

			public Holder(View itemView) {
				super(itemView);
				imageIcon = itemView.findViewById(R.id.imageIcon);
				textContentLeft = itemView.findViewById(R.id.textContentLeft);
				textContentRight = itemView.findViewById(R.id.textContentRight);
				viewLeft = itemView.findViewById(R.id.viewLeft);
				viewRight = itemView.findViewById(R.id.viewRight);
			}

		}
	}
	
}
