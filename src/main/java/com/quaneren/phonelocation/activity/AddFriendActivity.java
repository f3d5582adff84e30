/*
 * Screen for sending a follow request to another phone number. The number can be prefilled by
 * start, and tapping the add button checks it and then sends the request through FriendApi. The
 * reply arrives as an ApiResponse event on the EventBus. This screen subscribes between initViews
 * and onDestroy and handles the event on the main thread.
 */
package com.quaneren.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.quaneren.phonelocation.net.net.ApiResponse;
import com.quaneren.phonelocation.net.net.CacheUtils;
import com.quaneren.phonelocation.net.net.common.dto.RequestFriendDto;
import com.quaneren.phonelocation.util.SharePreferenceUtils;
import com.yxxinglin.xzid414301.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import app.dialog.DialogUtils;

import api.FriendApi;

import utils.ValidateUtils;
import utils.ToastUtils;

/**
 * 添加关注
 */
public class AddFriendActivity extends BaseActivity {

    private AppCompatEditText nameEdit;
    private AppCompatEditText phoneEdit;

    /**
     * The phone may be null or empty, which leaves the field blank.
     */
    public static void start(Context context, String phone) {
        Intent intent = new Intent(context, AddFriendActivity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_friend;
    }

    @Override
    protected void initViews() {
        EventBus.getDefault().register(this);
        setTitle("添加朋友");
        showBackButton();
        String phone = getIntent().getStringExtra("phone");
        phoneEdit = findViewById(R.id.etPhone);
        nameEdit = findViewById(R.id.etName);
        phoneEdit.setText(phone);
        // With a number already filled in, focus moves to the remark field.
        if (!TextUtils.isEmpty(phone)) {
            nameEdit.requestFocus();
        }
        findViewById(R.id.tvAddFriend).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvAddFriend:
                // The account name is the phone number. It must be non-empty, pass isPhoneNumber,
                // and differ from the logged-in user's name. The checks run in that order, and
                // each failure shows a toast and returns.
                String userName = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    ToastUtils.show(this, "请输入关注对象的手机号码");
                    return;
                }
                else if(!ValidateUtils.isPhoneNumber(userName)){
                    ToastUtils.show(this, "用户名只能输入手机号码");
                    return;
                }
                if(userName.equals(CacheUtils.getLoginData().getUserName())) {
                    ToastUtils.show(this, "不能添加自己为好友");
                    return;
                }
                // Unpaid users are sent to PayActivity and no request is made.
                if(!ValidateUtils.isPaid()) {
                    currentActivity.startActivity(new Intent(currentActivity, PayActivity.class));
                    return;
                }
                // The remark is trimmed and may be empty.
                FriendApi.addFriend(new RequestFriendDto().setOtherUserName(userName).setFriendRemark(nameEdit.getText().toString().trim()));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every ApiResponse posted to the default bus while this screen is registered.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(ApiResponse response) {
        // Sets a per-account flag to true on every response, whether or not it succeeded. The flag
        // is keyed by "firstFree" plus the logged-in user name.
        SharePreferenceUtils.put("firstFree" + CacheUtils.getLoginData().getUserName(), true);
        // Code 101 means the other number has not registered; a dialog explains this, and the
        // screen stays open.
        if (response.getCode() == 101) {
            new DialogUtils.DialogBuilder(currentActivity, "温馨提示", "添加关注后才能定位，请先让对方下载安装，并注册本APP软件", "知道了").show(true);
        } else {
            // For other codes, a success shows a fixed text and a failure shows the server
            // message. The screen closes only on success.
            Toast.makeText(currentActivity, response.success() ? "发送请求成功" : response.getMessage(), Toast.LENGTH_LONG).show();
            hideKeyboard();
            if (response.success()) {
                finish();
            }
        }
    }

}
