/*
 * Settings screen that shows the user's name, lets the user toggle whether their location is
 * shared, and routes taps to the agreement, about, privacy, feedback, sign-out and
 * account-deletion actions. Each network call follows one pattern: a UI-thread method shows a
 * progress dialog where needed and starts a new Thread, the worker makes a blocking call through
 * HttpUtils and CommonApiService, and a result handler is posted back to update the views. The
 * locationShared field is the shared state: it is loaded when the views are built, flipped after a
 * successful update, and read by the switch tap to choose between turning sharing off after
 * confirmation or turning it on directly.
 */
package com.quaneren.phonelocation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaneren.phonelocation.MyApplication;
import com.quaneren.phonelocation.activity.AboutActivity;
import com.quaneren.phonelocation.activity.AgreementActivity;
import com.quaneren.phonelocation.activity.FeedbackActivity;
import com.quaneren.phonelocation.activity.LoginActivity;
import com.quaneren.phonelocation.activity.ProtocolActivity;
import com.quaneren.phonelocation.net.net.ApiResponse;
import com.quaneren.phonelocation.net.net.CacheUtils;
import com.quaneren.phonelocation.net.net.DataResponse;
import com.quaneren.phonelocation.net.net.HttpUtils;
import com.quaneren.phonelocation.net.net.common.CommonApiService;
import com.quaneren.phonelocation.net.net.common.dto.DeleteUserBySelfDto;
import com.quaneren.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.quaneren.phonelocation.net.net.common.dto.SetSharingLocationDto;
import com.quaneren.phonelocation.util.SharePreferenceUtils;
import com.yxxinglin.xzid414301.R;

import app.dialog.DialogUtils;
import app.dialog.PasswordDialog;

import location.LocationHelper;

import utils.ToastUtils;

/**
 * 设置界面
 */

public class SettingFragment extends BaseFragment {

    private ImageView trackSwitchImage;
    private TextView locationStatusText;
    private AppCompatCheckBox saveHistoryCheckBox;
    private View protocolView;
    private View aboutView;
    private View logoutButton;
    /**
     * Last known sharing state from the server. It stays false until the first fetch succeeds, and
     * refreshShareViews derives both the switch icon and the status text from it.
     */
    private boolean locationShared;

    /**
     * Called from onCreateView each time the view is inflated. It finds the views, registers this
     * fragment as click handler for the five ids handled in onClick, and starts the share-status
     * fetch, so a progress dialog appears every time the view is created.
     */
    public void initViews(View parentView) {
        trackSwitchImage = (ImageView) parentView.findViewById(R.id.ivTrackSwitch);
        locationStatusText = (TextView) parentView.findViewById(R.id.tvLocationStatus);
        saveHistoryCheckBox = (AppCompatCheckBox) parentView.findViewById(R.id.radioButton);
        protocolView = parentView.findViewById(R.id.protocolRelative);
        aboutView = parentView.findViewById(R.id.aboutRelative);
        logoutButton = parentView.findViewById(R.id.btLogout);

        protocolView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        parentView.findViewById(R.id.tvPrivacy).setOnClickListener(this);
        parentView.findViewById(R.id.tvFeedback).setOnClickListener(this);
        ((TextView) parentView.findViewById(R.id.tvName)).setText(CacheUtils.getUserPassword().getUserName());

        fetchLocationShareStatus();
        // Account deletion is wired separately from btLogout, which only signs out and makes no
        // server call.
        parentView.findViewById(R.id.rl_logout_user).setOnClickListener(v -> onDeleteAccountClick(v));
        saveHistoryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is written at once under the is_save_history preference key.
                SharePreferenceUtils.put("is_save_history", isChecked);
            }
        });
        parentView.findViewById(R.id.ivTrackSwitch).setOnClickListener(v -> onTrackSwitchClick(v));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the ids registered with this fragment in initViews reach this switch; the track
        // switch and account deletion use their own lambdas.
        switch (v.getId()) {
            case R.id.protocolRelative:
                startActivity(new Intent(context, AgreementActivity.class));
                break;
            case R.id.aboutRelative:
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.btLogout:
                showLogoutDialog();
                break;
            case R.id.tvPrivacy:
                startActivity(new Intent(context, ProtocolActivity.class));
                break;
            case R.id.tvFeedback:
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            default:
                break;
        }
    }

    private void onDeleteAccountClick(View v) {
        showDeleteAccountDialog();
    }

    /**
     * Turning sharing off asks for confirmation first, because friends then lose sight of the
     * location; turning it on sends the request at once. In both branches the requested value is
     * the opposite of locationShared.
     */
    private void onTrackSwitchClick(View v) {
        if (locationShared) {
            new DialogUtils.DialogBuilder(context, "温馨提示", "是否关闭共享数据？\n关闭后，你的好友将不能查看你的位置信息", "是")
                    .setCancelText("否")
                    .setCallback(new DialogUtils.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            updateLocationShare(false);
                        }
                    })
                    .show(true);
        } else {
            updateLocationShare(true);
        }
    }

    /**
     * Runs on the UI thread. A failure leaves the password dialog open so the user can try again;
     * only success dismisses it and then signs out. A failure with a null or empty message, e.g.
     * "", falls back to the generic retry text.
     */
    private void onDeleteAccountResult(ApiResponse response, PasswordDialog dialog) {
        String message = "请求失败，请重试";
        if (response == null) {
            ToastUtils.show(context, message, Toast.LENGTH_SHORT);
            return;
        }
        if (!response.success()) {
            String errorMsg = response.getMessage();
            ToastUtils.show(context, TextUtils.isEmpty(errorMsg) ? message : errorMsg, Toast.LENGTH_SHORT);
            return;
        }
        ToastUtils.show(context, "注销成功，该账号已永久删除！", Toast.LENGTH_SHORT);
        dialog.dismiss();
        logout();
    }

    private void requestDeleteAccount(String account, PasswordDialog dialog) {
        // The string from the password dialog is sent as the only field of the delete request.
        DeleteUserBySelfDto dto = new DeleteUserBySelfDto(account);
        ApiResponse response = HttpUtils.getInstance()
                .getService(CommonApiService.class)
                .deleteUserBySelf(dto);
        // The blocking request runs on a worker thread, so the result is posted back to the UI
        // thread, unless the fragment was left while the call ran.
        runOnUiThreadIfAttached(() -> onDeleteAccountResult(response, dialog));
    }

    /**
     * Dismisses the progress dialog shown by fetchLocationShareStatus whatever the outcome. On
     * success the data is cast to Boolean and becomes the new sharing state.
     */
    private void onLocationSharedLoaded(DataResponse dataResponse) {
        dismissProgressDialog();
        if (dataResponse == null) {
            ToastUtils.show(getActivity(), "请求失败，请重试");
            return;
        }
        if (!dataResponse.success()) {
            ToastUtils.show(getActivity(), dataResponse.getMessage());
            return;
        }
        locationShared = (Boolean) dataResponse.getData();
        refreshShareViews();
    }

    private void requestLocationShared() {
        // The share query takes the user name from the login data, while the name label in
        // initViews reads it from the cached user/password pair.
        String account = CacheUtils.getLoginData().getUserName();

        IsUserLocationSharedDto dto = new IsUserLocationSharedDto(account);
        DataResponse dataResponse = HttpUtils.getInstance()
                .getService(CommonApiService.class)
                .isUserLocationShared(dto);
        runOnUiThreadIfAttached(() -> onLocationSharedLoaded(dataResponse));
    }

    /**
     * Flips the flag instead of reading the response. This matches the request, because
     * onTrackSwitchClick always asks for the opposite of the current state. On failure the flag
     * and the views stay as they were.
     */
    private void onShareLocationResult(ApiResponse response) {
        dismissProgressDialog();
        if (response == null) {
            ToastUtils.show(getActivity(), "请求失败，请重试");
            return;
        }
        if (!response.success()) {
            ToastUtils.show(getActivity(), response.getMessage());
            return;
        }
        locationShared = !locationShared;
        refreshShareViews();
    }

    private void requestShareLocation(boolean canShare) {
        // The request carries only the flag, with no account name.
        SetSharingLocationDto dto = new SetSharingLocationDto(canShare);
        ApiResponse response = HttpUtils.getInstance()
                .getService(CommonApiService.class)
                .setShareMyLocation(dto);
        runOnUiThreadIfAttached(() -> onShareLocationResult(response));
    }

    /**
     * Sign-out order: all activities are finished, the cached credentials become empty strings,
     * the stored latitude and longitude are zeroed and the address cleared, save_time is removed
     * and IS_FIRST_SAVE is reset to true, and then the login screen is started from this
     * fragment's context.
     */
    private void logout() {
        MyApplication.finishAllActivities();
        CacheUtils.setUserNamePassword("", "");
        LocationHelper locationHelper = new LocationHelper(context);
        locationHelper.setLatitude(0);
        locationHelper.setLongitude(0);
        locationHelper.setAddress("");
        SharePreferenceUtils.remove("save_time");
        SharePreferenceUtils.put("IS_FIRST_SAVE", true);
        startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Runs in two steps: a warning dialog, then on confirm a PasswordDialog whose listener hands
     * its account string and itself to deleteAccountAsync, so that the result handler can dismiss
     * it.
     */
    private void showDeleteAccountDialog() {
        new DialogUtils.DialogBuilder(context,
                "温馨提示",
                "账号注销后，该账号的所有相关信息将被删除，不能再恢复，请您严谨操作！",
                "注销")
                .setCancelText("取消")
                .setCallback(new DialogUtils.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        super.onConfirm();
                        new PasswordDialog(context)
                                .setListener((account, dialog) -> requestDelete(account, dialog))
                                .show();
                    }

                    private void requestDelete(String account, PasswordDialog dialog) {
                        deleteAccountAsync(account, dialog);
                    }
                })
                .show(false);
    }

    private void showLogoutDialog() {
        new DialogUtils.DialogBuilder(context, "退出", "是否退出登录", "是")
                .setCancelText("否")
                .setCallback(new DialogUtils.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        logout();
                    }

                    // Cancelling does nothing; the user stays signed in.
                    @Override
                    public void onCancel() {
                    }
                })
                .show(false);
    }

    /**
     * Unlike the share calls, no progress dialog is shown here, and onDeleteAccountResult
     * dismisses none.
     */
    private void deleteAccountAsync(String account, PasswordDialog dialog) {
        new Thread(() -> requestDeleteAccount(account, dialog)).start();
    }

    private void fetchLocationShareStatus() {
        // Shown on the UI thread before the worker starts; onLocationSharedLoaded dismisses it.
        showProgressDialog();
        new Thread(() -> requestLocationShared()).start();
    }

    private void updateLocationShare(boolean canShare) {
        // onShareLocationResult dismisses the dialog shown here, on success or failure.
        showProgressDialog();
        new Thread(() -> requestShareLocation(canShare)).start();
    }

    private void refreshShareViews() {
        // Icon and text are both recomputed from locationShared, so after any handler calls this
        // they match the field.
        trackSwitchImage.setImageResource(locationShared
                ? R.drawable.ic_switch_check
                : R.drawable.ic_switch_default);
        locationStatusText.setText(locationShared
                ? "（位置可被查看）"
                : "（位置不被查看）");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; initViews wires the view before it is returned.
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        initViews(view);
        return view;
    }
}
