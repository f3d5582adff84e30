package com.quaneren.phonelocation.activity;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quaneren.phonelocation.MainActivity;
import com.quaneren.phonelocation.net.LoginResponseBean;
import com.quaneren.phonelocation.net.net.CacheUtils;
import com.quaneren.phonelocation.util.SharePreferenceUtils;
import com.yxxinglin.xzid414301.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import api.AccountApi;

import utils.NetworkUtils;
import utils.ToastUtils;
import utils.ValidateUtils;

public class LoginActivity extends BaseActivity {

    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView loginButton;
    private TextView registerButton;
    private TextView agreementText;
    private CheckBox protocolCheckBox;
    private String userName;
    private String password;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        EventBus.getDefault().register(this);
        setTitle("登录");
        initLoginViews();
        fillSavedAccount();
    }

    /**
     * Prefills the stored account and logs in automatically when both name and password are saved,
     * still subject to the checks in attemptLogin.
     */
    private void fillSavedAccount() {
        userName = CacheUtils.getUserPassword().getUserName();
        password = CacheUtils.getUserPassword().getPassword();
        accountEdit.setText(userName);
        passwordEdit.setText(password);
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            attemptLogin();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loginEventBus(LoginResponseBean responseBean) {
        // Result code "0" means success; any other code with a head shows the server message. A
        // reply without a head only dismisses the dialog.
        if (responseBean.getHead() != null &&
                "0".equals(responseBean.getHead().getResultCode())) {
            // The agreement screen is shown first until the "is_read_protocol" flag is set; this
            // login screen is closed either way.
            boolean read = (Boolean) SharePreferenceUtils.get("is_read_protocol", Boolean.FALSE);
            if (!read) {
                startActivity(new Intent(this, AgreementAndPrivacyActivity.class));
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        } else if (responseBean.getHead() != null) {
            ToastUtils.show(this, responseBean.getHead().getResultMsg());

            // Only this exact server message clears the password field, so the user retypes it.
            if ("用户名或密码错误".equals(responseBean.getHead().getResultMsg())) {
                passwordEdit.setText(null);
            }
        }
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initLoginViews() {
        accountEdit = (EditText) findViewById(R.id.account_edt);
        passwordEdit = (EditText) findViewById(R.id.pwd_edt);
        loginButton = (TextView) findViewById(R.id.ivLogin);
        registerButton = (TextView) findViewById(R.id.tvRight);

        protocolCheckBox = (CheckBox) findViewById(R.id.cb_protocol);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        //同意《用户协议》和《隐私政策》
        agreementText = (TextView) findViewById(R.id.tvAgreement);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("登录即表示您已阅读并同意《用户协议》和《隐私政策》");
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
        // Span offsets index the fixed sentence above: 12 to 18 covers 《用户协议》, 19 to the end
        // covers 《隐私政策》. Changing the text requires changing these offsets.
        ssb.setSpan(agreementSpan, 12, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(privacySpan, 19, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(ssb);

        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTheme)), 12, 18,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The colour span from 9 also tints the words before and between the two titles.
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTheme)), 9, ssb.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //使协议文字的链接可以点击
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(ssb);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.ivLogin) {
            attemptLogin();
        } else if (id == R.id.tvRight) {
            startActivity(new Intent(this, RegisterActivity.class));
        } else if (id == R.id.tvProtocol) {
            startActivity(new Intent(this, ProtocolActivity.class));
        }
    }

    /**
     * 尝试登录
     */
    private void attemptLogin() {
        // Checks run in order and stop at the first failure: network, agreement box, empty fields,
        // length, then format.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "请链接网络");
            return;
        }
        if (!protocolCheckBox.isChecked()) {
            ToastUtils.show(this, "请您勾选已阅读并同意《用户协议》和《隐私政策》");
            return;
        }
        // Store values at the time of the login attempt.
        userName = accountEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        // Validate the entered user name and password.
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.show(this, getString(R.string.username_null));
            return;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.show(this, getString(R.string.password_null));
            return;
        } else if (userName.length() < 6) {
            ToastUtils.show(this, getString(R.string.username_length_fail));
            return;
        } else if (password.length() < 6) {
            ToastUtils.show(this, getString(R.string.password_length_fail));
            return;
        } else if (password.length() > 16) {
            ToastUtils.show(this, getString(R.string.confirm_password_max_length_fail));
        } else if (!ValidateUtils.isPhoneNumber(userName)) {
            ToastUtils.show(this, getString(R.string.username_input_fail));
            return;
        } else if (ValidateUtils.isIllegalPassword(password)) {
            ToastUtils.show(this, getString(R.string.password_input_fail));
            return;
        } else {
            // 登录提交到服务器验证
            performLogin();
        }
    }

    private void performLogin() {
        // Shows the loading dialog before the request; loginEventBus dismisses it when the reply
        // arrives.
        showLoading();
        AccountApi.login(userName, password);
    }
}
