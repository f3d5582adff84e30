/*
 * Collects feedback text and shows a timed confirmation. A blank entry shows a prompt. Otherwise a
 * loading dialog shows for 700 ms, then the field is cleared and a success toast appears.
 */
package com.quaneren.phonelocation.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.yxxinglin.xzid414301.R;

import utils.ToastUtils;

public class FeedbackActivity extends BaseActivity {
    private EditText feedbackEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate has already run initViews, so the title and back button are applied after
        // the views are set up.
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        showBackButton();
    }

    @Override
    protected void initViews() {
        feedbackEdit = (EditText) findViewById(R.id.etContent);
        findViewById(R.id.tvConfirm).setOnClickListener((view) -> onConfirmClick(view));
        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void onConfirmClick(View view) {
        // Trimming makes input of only spaces count as empty.
        if (feedbackEdit.getText().toString().trim().equals("")) {
            ToastUtils.show(currentActivity, "请输入你的意见反馈");
            return;
        }
        showLoading();
        // The Handler is created on the main thread, so onSubmitSuccess runs there 700 ms later
        // and can touch the views.
        new Handler().postDelayed(this::onSubmitSuccess, 700);
    }

    private void onSubmitSuccess() {
        dismissProgressDialog();
        feedbackEdit.setText("");
        ToastUtils.show(currentActivity, "提交成功");
    }
}
