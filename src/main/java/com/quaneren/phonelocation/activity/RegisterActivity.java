/*
 * Registers a phone-number account, with an SMS code only when the server config asks for one. On
 * start it checks the network and requests the config. The ConfigEvent sets needVerificationCode
 * and shows or hides the code row. Registration validates the form in a fixed order and calls one
 * of two UserService methods, and a RegisterResponseBean event reports the result. Sending a code
 * first checks the phone number and disables the button. A SendSMSEvent then starts a 90 s
 * countdown or re-enables the button. Subscribers are registered in initViews and removed in
 * onDestroy.
 */
package com.quaneren.phonelocation.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaneren.phonelocation.bean.eventbus.ConfigEvent;
import com.quaneren.phonelocation.bean.eventbus.SendSMSEvent;
import com.quaneren.phonelocation.net.RegisterResponseBean;
import com.quaneren.phonelocation.net.net.common.dto.SendSmsCodeDto;
import com.quaneren.phonelocation.wiget.XEditText;
import com.yxxinglin.xzid414301.R;

import de.greenrobot.event.ThreadMode;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import service.UserService;

import utils.ValidateUtils;
import utils.NetworkUtils;
import utils.LoadingDialog;
import utils.ToastUtils;

public class RegisterActivity extends BaseActivity {

    /**
     * Filled from the inputs only when validateAndRegister runs, then read by doRegister.
     */
    private String phone;

    private String password;

    private String confirmPassword;

    /**
     * Updated on every change to the code field. It is null until the user types in it.
     */
    private String smsCode;

    private ProgressDialog registerProgressDialog;
    private LoadingDialog loadingDialog;

    private XEditText pwdEdit, accountEdit, confirmPwdEdit;

    private TextView loginButton, registerButton, agreementText, getSmsCodeButton;

    private EditText smsCodeEdit;

    private CheckBox protocolCheckBox;

    /**
     * With no network only a toast is shown; the config is never requested, so no code is required
     * and the code row stays hidden.
     */
    private void checkNetworkAndInit() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "无法连接网络，请退出重新进入。");
        } else {
            showLoading();
            UserService.requestConfig();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    /**
     * 初始化布局
     */
    private void bindViews() {
        accountEdit = findViewById(R.id.account_edt);
        pwdEdit = findViewById(R.id.pwd_edt);
        confirmPwdEdit = findViewById(R.id.con_edt);
        loginButton = findViewById(R.id.tvLogin);
        registerButton = findViewById(R.id.tvRegister);
        TextView protocolText = findViewById(R.id.tvProtocol);
        protocolCheckBox = findViewById(R.id.cb_protocol);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // Hidden until loadConfigsEvent learns whether a code is required.
        findViewById(R.id.llVerificationCode).setVisibility(View.GONE);
        smsCodeEdit = findViewById(R.id.etSmsCode);
        getSmsCodeButton = findViewById(R.id.tvGetSmsCode);
        getSmsCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(accountEdit.getText().toString().trim())) {
                    Toast.makeText(currentActivity, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!ValidateUtils.isPhoneNumber(accountEdit.getText().toString().trim())) {
                    ToastUtils.show(currentActivity, getString(R.string.username_input_fail));
                    return;
                }
                // Disabled so repeated taps cannot request more codes. It is re-enabled by a
                // failed SendSMSEvent, by the countdown finishing, or by loadConfigsEvent.
                getSmsCodeButton.setEnabled(false);
                UserService.sendSmsCode(new SendSmsCodeDto(accountEdit.getText().toString().trim()));
            }
        });
        smsCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                smsCode = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        agreementText = findViewById(R.id.tvAgreement);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("注册即表示您已阅读并同意《用户协议》和《隐私政策》");
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(currentActivity, AgreementActivity.class));
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(currentActivity, ProtocolActivity.class));
            }
        };
        // In the 25-character text, indices 12 to 18 (end exclusive) cover 《用户协议》 and 19 to the
        // end cover 《隐私政策》. Editing the sentence means recounting these offsets.
        builder.setSpan(agreementSpan, 12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacySpan, 19, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreementText.setText(builder);

        // The second colour span starts at index 9, so it also covers the three characters before
        // 《用户协议》.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTheme)), 12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTheme)), 9, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the clickable spans would not receive taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        // The builder is set again so the TextView shows the colour spans added after the first
        // setText.
        agreementText.setText(builder);

    }

    /**
     * 验证输入，通过后请求注册
     */
    private void validateAndRegister() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "请链接网络");
            return;
        }
        if (!protocolCheckBox.isChecked()) {
            ToastUtils.show(this, "请您勾选已阅读并同意《用户协议》和《隐私政策》");
            return;
        }
        phone = accountEdit.getText().toString().trim();
        password = pwdEdit.getText().toString().trim();
        confirmPassword = confirmPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(this, getString(R.string.username_null));
            accountEdit.setError(getString(R.string.username_null));
            return;
        }
        // A code is required only when the config said so. It must be exactly 4 characters, so
        // "1234" passes and "12345" is rejected.
        if (needVerificationCode) {
            if (TextUtils.isEmpty(smsCode)) {
                ToastUtils.show(this, "请输入验证码");
                return;
            } else if (!TextUtils.isEmpty(smsCode) && smsCode.length() != 4) {
                // 验证码长度为4位，如果不是4位的就不予注册
                ToastUtils.show(this, "验证码错误");
                return;
            }
        }
        if (TextUtils.isEmpty(password)) {
            pwdEdit.setError(getString(R.string.password_null));
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            confirmPwdEdit.setError(getString(R.string.confirm_password_fail));
            return;
        }
        // Both passwords must be 6–16 characters after trimming.
        if (password.length() < 6) {
            pwdEdit.setError(getString(R.string.password_length_fail));
            return;
        }
        if (password.length() > 16) {
            pwdEdit.setError(getString(R.string.confirm_password_max_length_fail));
            return;
        }
        if (confirmPassword.length() < 6) {
            confirmPwdEdit.setError(getString(R.string.confirm_password_min_length_fail));
            return;
        }
        if (confirmPassword.length() > 16) {
            confirmPwdEdit.setError(getString(R.string.confirm_password_max_length_fail));
            return;
        }
        if (!ValidateUtils.isPhoneNumber(phone)) {
            ToastUtils.show(this, getString(R.string.username_input_fail));
            return;
        }

        if (ValidateUtils.isIllegalPassword(password)) {
            ToastUtils.show(this, getString(R.string.password_input_fail));
            return;
        }

        if (ValidateUtils.isIllegalPassword(confirmPassword)) {
            ToastUtils.show(this, getString(R.string.confirm_password_only_input_fail));
            return;
        }
        if (!confirmPassword.equals(password)) {
            ToastUtils.show(this, getString(R.string.password_compare_fail));
            return;
        }
        doRegister();
    }

    /**
     * 请求注册
     */
    private void doRegister() {
        // Two dialogs are shown here, and registerEventBus dismisses both.
        loadingDialog = LoadingDialog.show(this);
        registerProgressDialog.show();
        if (needVerificationCode) {
            UserService.registerWithCode(phone, password, smsCode);
        } else {
            UserService.register(phone, password);
        }
    }

    @Override
    protected void initViews() {
        EventBus.getDefault().register(this);
        setTitle("注册");
        showBackButton();
        // Created before bindViews so doRegister always has a dialog to show.
        registerProgressDialog = new ProgressDialog(this);
        registerProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        bindViews();
        checkNetworkAndInit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRegister:
                validateAndRegister();
                break;
            case R.id.tvLogin:
                finish();
                break;
            case R.id.tvProtocol:
                startActivity(new Intent(this, AgreementActivity.class));
                break;
        }
    }

    /**
     * 90 s countdown ticking each second.
     */
    CountDownTimer smsCountDown = new CountDownTimer(90 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            getSmsCodeButton.setEnabled(false);
            getSmsCodeButton.setText((millisUntilFinished / 1000) + "秒后重发");
        }

        @Override
        public void onFinish() {
            getSmsCodeButton.setEnabled(true);
            getSmsCodeButton.setText("发送验证码");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so no tick reaches the button after the screen is gone.
        smsCountDown.cancel();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void registerEventBus(RegisterResponseBean responseBean) {
        registerProgressDialog.dismiss();
        loadingDialog.dismiss();
        if ("0".equals(responseBean.getHead().getResultCode())) {
            ToastUtils.show(this, "注册成功!");
            finish();
        } else {
            ToastUtils.show(this, responseBean.getHead().getResultMsg());
        }
    }

    /**
     * 从服务器获取的配置：是否需要验证码
     */
    private boolean needVerificationCode;

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loadConfigsEvent(ConfigEvent configEvent) {
        dismissProgressDialog();
        if (configEvent != null) {
            needVerificationCode = configEvent.isNeedVerificationCode();
        }
        getSmsCodeButton.setEnabled(true);
        findViewById(R.id.llVerificationCode).setVisibility(needVerificationCode ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void sendSMSEvent(SendSMSEvent sendSMSEvent) {
        if (sendSMSEvent != null) {
            if (sendSMSEvent.isSuccess()) {
                smsCountDown.start();
            } else {
                getSmsCodeButton.setEnabled(true);
                if (!TextUtils.isEmpty(sendSMSEvent.getMsg())) {
                    Toast.makeText(RegisterActivity.this, "" + sendSMSEvent.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            getSmsCodeButton.setEnabled(true);
        }
    }

}
