/*
 * Lets the user submit a new feedback report with a title, a content body and a problem type
 * chosen from a spinner. initView fills the spinner with three localized labels and registers the
 * selection listener, which turns the picked position into the numeric problemType sent to the
 * server. On submit the trimmed title and content are checked, then HttpAction.newFeedback is
 * called. Success shows a confirmation and closes the screen; failure passes the error text to
 * HttpAction.decode.
 */
package com.drasalin.hiboy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.base.util.StringUtil;
import com.drasalin.hiboy.R;
import com.drasalin.hiboy.main.activity.MyBaseActivity;
import com.drasalin.hiboy.main.net.HttpAction;
import com.drasalin.hiboy.main.net.HttpResponseListener;

public class Activity_CustomerService_Add extends MyBaseActivity {

    Spinner editFeedbackType;
    EditText editFeedbackContent, editFeedbackTitle;
    ArrayAdapter<String> adapter;
    /**
     * Static, so it is shared by every instance and rebuilt from resources each time initView
     * runs.
     */
    private static String[] feedbackTypes;
    /**
     * Holds 0 until the selection listener assigns a value.
     */
    int problemType;

    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnBack) {
                finish();
            } else if (id == R.id.btnSubmit) {
                String content = editFeedbackContent.getText().toString().trim();
                String title = editFeedbackTitle.getText().toString().trim();
                // If either field is empty after trimming, the click does nothing and no request
                // is sent.
                if (StringUtil.isEmptyString(content) || StringUtil.isEmptyString(title)) {
                    return;
                }
                getLoading().show("");
                HttpAction.getInstance().newFeedback(new HttpResponseListener() {
                    @Override
                    public void doResponseSuccess(int action, Object obj) {
                        getLoading().dismiss();
                        alert(R.string.submitSuccess);
                        // The screen closes only after success; on failure it stays open with the
                        // entered text, so the user can submit again.
                        finish();
                    }

                    @Override
                    public void doResponseFalse(int action, String errorMsg) {
                        getLoading().dismiss();
                        HttpAction.decode(errorMsg);
                    }
                }, 0, title, problemType, content);
            }
        }
    };

    AdapterView.OnItemSelectedListener mOnSelect = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Spinner positions do not match type codes: the first label sends 1, the second sends
            // 2 and the third sends 0.
            switch (position) {
                case 0:
                    problemType = 1;
                    break;
                case 1:
                    problemType = 2;
                    break;
                case 2:
                    problemType = 0;
                    break;
                case 3:
                    problemType = 3;
                    break;
                case 4:
                    problemType = 5;
                    break;
                case 5:
                    problemType = 6;
                    break;
                case 6:
                    problemType = 7;
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(Activity_CustomerService_Add.this, R.layout.activity_customer_service_add);
    }

    @Override
    protected void setActionBar() {

    }

    @Override
    protected void initView() {
        feedbackTypes = new String[] {
                getStr(R.string.F1),
                getStr(R.string.F2),
                getStr(R.string.F3),
        };
        editFeedbackType = findViewById(R.id.editFeedbackType);
        editFeedbackContent = findViewById(R.id.editFeedbackContent);
        editFeedbackTitle = findViewById(R.id.editFeedbackTitle);
        // The adapter holds only the three labels, so positions run from 0 to 2.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, feedbackTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        editFeedbackType.setAdapter(adapter);
        editFeedbackType.setOnItemSelectedListener(mOnSelect);
    }

    @Override
    protected void setListener() {
        // Both buttons share mOnClick, which tells them apart by view id.
        findViewById(R.id.btnBack).setOnClickListener(mOnClick);
        findViewById(R.id.btnSubmit).setOnClickListener(mOnClick);
    }

    @Override
    protected void initData() {

    }
}
