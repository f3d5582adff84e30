/*
 * Drives the login, register, welcome and privacy screens under Robolectric against the server and
 * helpers inherited from AppTest. The tests assert the toasts, field errors, stored credentials
 * and next screen that each action produces. The helpers here fill the form fields, click and
 * capture the resulting toast, read field errors, cut the network for one check and verify the
 * agreement links. Several tests prove the order of a screen's checks by correcting one input at a
 * time and asserting that only the next message appears.
 */
package com.quaneren.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quaneren.phonelocation.activity.AgreementActivity;
import com.quaneren.phonelocation.activity.AgreementAndPrivacyActivity;
import com.quaneren.phonelocation.activity.LoginActivity;
import com.quaneren.phonelocation.activity.ProtocolActivity;
import com.quaneren.phonelocation.activity.RegisterActivity;
import com.quaneren.phonelocation.activity.WelcomeActivity;
import com.quaneren.phonelocation.net.net.CacheUtils;
import com.quaneren.phonelocation.util.SharePreferenceUtils;
import com.yxxinglin.xzid414301.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class AccountJobsTest extends AppTest {

    private static final String PHONE = "13800138000";

    /**
     * A null confirm leaves the confirm field untouched, as the login-screen calls do.
     */
    private static void type(Activity a, String account, String pw, String confirm) {
        ((EditText) a.findViewById(R.id.account_edt)).setText(account);
        ((EditText) a.findViewById(R.id.pwd_edt)).setText(pw);
        if (confirm != null) {
            ((EditText) a.findViewById(R.id.con_edt)).setText(confirm);
        }
    }

    /** Clicks and gives the toast the click showed, or null. */
    private static String toastOf(Activity a, int id) {
        // Clearing first keeps a toast left from an earlier step from being read as this click's
        // answer.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Returns the inline error set on the field, or null when it has none.
     */
    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * Saves the active network, clears it so the screen sees no connection while check runs, then
     * puts the same network back for the rest of the test.
     */
    private static void networkOff(Activity a, Runnable check) {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo info = ((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        cm.setActiveNetworkInfo(null);
        check.run();
        cm.setActiveNetworkInfo(info);
    }

    private static void assertSpansOpen(Activity a, int textId) {
        Spanned text = (Spanned) ((TextView) a.findViewById(textId)).getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two links are expected: the first must cover 《用户协议》 and open AgreementActivity,
        // the second must cover 《隐私政策》 and open ProtocolActivity.
        assertEquals(2, spans.length);
        String[] pages = {AgreementActivity.class.getName(), ProtocolActivity.class.getName()};
        String[] titles = {"《用户协议》", "《隐私政策》"};
        for (int i = 0; i < 2; i++) {
            assertEquals(titles[i], text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString());
            spans[i].onClick(a.findViewById(textId));
            assertEquals(pages[i], started(a));
        }
    }

    @Test
    public void registerWithVerificationCodeCreatesAccount() {
        // With the server asking for a code, the register screen must show the code row once its
        // config request returns.
        server.setConfig("needVerificationCode", "true");
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.tvRight).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        RegisterActivity a = start(RegisterActivity.class, intent);
        waitFor(() -> a.findViewById(R.id.llVerificationCode).getVisibility() == View.VISIBLE);

        TextView send = a.findViewById(R.id.tvGetSmsCode);
        assertEquals("请输入手机号码", toastOf(a, R.id.tvGetSmsCode));
        type(a, "12345678901", "", null);
        // Eleven digits that start with 12 fail the phone format check.
        assertEquals("请输入正确的手机号码", toastOf(a, R.id.tvGetSmsCode));
        type(a, PHONE, "abc123", "abc123");
        send.performClick();
        assertFalse(send.isEnabled());
        // Sending disables the button and starts a 90-second countdown shown in its text.
        waitFor(() -> "90秒后重发".equals(send.getText().toString()));
        String code = server.getLastSmsCode(PHONE);
        assertNotNull(code);
        // One second of main-looper time moves the countdown from 90 to 89.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("89秒后重发", send.getText().toString());

        ((CheckBox) a.findViewById(R.id.cb_protocol)).setChecked(true);
        assertEquals("请输入验证码", toastOf(a, R.id.tvRegister));
        ((EditText) a.findViewById(R.id.etSmsCode)).setText("12");
        // A code other than the one the server issued is refused.
        assertEquals("验证码错误", toastOf(a, R.id.tvRegister));
        ((EditText) a.findViewById(R.id.etSmsCode)).setText(code);
        a.findViewById(R.id.tvRegister).performClick();
        waitForToast("注册成功!");
        assertTrue(a.isFinishing());
        // Logging in with the new credentials shows that the account exists on the server.
        login(PHONE, "abc123");

        // The remaining 89 seconds, 90 in all, end the countdown: the text returns to its idle
        // label and the button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
        assertEquals("发送验证码", send.getText().toString());
        assertTrue(send.isEnabled());
    }

    @Test
    public void registerChecksEachGiveTheirMessageAndTakenNumberShowsServerMessage() {
        RegisterActivity a = start(RegisterActivity.class);
        settle();
        // Without setConfig the code row stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.llVerificationCode).getVisibility());
        // Connectivity is checked first, before the agreement box and before any field.
        networkOff(a, () -> assertEquals("请链接网络", toastOf(a, R.id.tvRegister)));
        assertEquals("请您勾选已阅读并同意《用户协议》和《隐私政策》", toastOf(a, R.id.tvRegister));
        ((CheckBox) a.findViewById(R.id.cb_protocol)).setChecked(true);
        assertEquals("请输入手机号码", toastOf(a, R.id.tvRegister));
        assertEquals("请输入手机号码", error(a, R.id.account_edt));

        type(a, "2380", "", "");
        // An empty password yields only a field error, with no toast.
        assertNull(toastOf(a, R.id.tvRegister));
        assertEquals("请输入密码", error(a, R.id.pwd_edt));
        type(a, "2380", "12345", "");
        a.findViewById(R.id.tvRegister).performClick();
        assertEquals("请再次输入密码", error(a, R.id.con_edt));
        type(a, "2380", "12345", "12345");
        a.findViewById(R.id.tvRegister).performClick();
        // Five characters fail the six-character minimum, which is checked only after both
        // password fields are filled.
        assertEquals("密码长度不能少于6位", error(a, R.id.pwd_edt));
        // abc_12 passes the length check, so the short confirm value is reported next; the
        // underscore is rejected only at a later step.
        type(a, "2380", "abc_12", "12345");
        a.findViewById(R.id.tvRegister).performClick();
        assertEquals("确认密码长度不能少于6位", error(a, R.id.con_edt));
        type(a, "2380", "abc_12", "abc_13");
        // With both passwords six characters long, the bad phone number is reported next, before
        // the character and match checks.
        assertEquals("请输入正确的手机号码", toastOf(a, R.id.tvRegister));
        type(a, PHONE, "abc_12", "abc_13");
        assertEquals("密码只能由字母和数字组成", toastOf(a, R.id.tvRegister));
        type(a, PHONE, "abc123", "abc_13");
        assertEquals("确认密码只能由字母和数字组成", toastOf(a, R.id.tvRegister));
        type(a, PHONE, "abc123", "abc124");
        // Both passwords are valid but different, and the mismatch check runs last.
        assertEquals("两次输入的密码不一致", toastOf(a, R.id.tvRegister));

        // Registering the number beforehand makes the server refuse it; the server's message is
        // shown and the screen stays open.
        register(PHONE, "other1");
        type(a, PHONE, "abc123", "abc123");
        a.findViewById(R.id.tvRegister).performClick();
        waitForToast("该手机号已注册");
        assertFalse(a.isFinishing());
        // Every dialog shown during the request must be closed after the failure.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
    }

    @Test
    public void loginStoresCredentialsAndOpensPrivacyFirstThenMain() {
        register(PHONE, "abc123");
        LoginActivity a = start(LoginActivity.class);
        assertSpansOpen(a, R.id.tvAgreement);
        type(a, PHONE, "abc123", null);
        ((CheckBox) a.findViewById(R.id.cb_protocol)).setChecked(true);
        a.findViewById(R.id.ivLogin).performClick();
        waitFor(a::isFinishing);
        // Without the is_read_protocol flag, a successful login goes to the privacy screen first.
        assertEquals(AgreementAndPrivacyActivity.class.getName(), started(a));
        // Both the typed credentials and the server's login data with its token are cached.
        assertEquals(PHONE, CacheUtils.getUserPassword().getUserName());
        assertEquals("abc123", CacheUtils.getUserPassword().getPassword());
        assertEquals(PHONE, CacheUtils.getLoginData().getUserName());
        assertNotNull(CacheUtils.getLoginData().getToken());

        SharePreferenceUtils.put("is_read_protocol", true);
        LoginActivity b = start(LoginActivity.class);
        // The account field is prefilled from the stored credentials.
        assertEquals(PHONE, ((EditText) b.findViewById(R.id.account_edt)).getText().toString());
        ((CheckBox) b.findViewById(R.id.cb_protocol)).setChecked(true);
        b.findViewById(R.id.ivLogin).performClick();
        waitFor(b::isFinishing);
        // With the flag set, the same login goes straight to MainActivity.
        assertEquals(MainActivity.class.getName(), started(b));
    }

    @Test
    public void loginChecksRunInOrderAndWrongPasswordIsCleared() {
        register(PHONE, "abc123");
        LoginActivity a = start(LoginActivity.class);
        networkOff(a, () -> assertEquals("请链接网络", toastOf(a, R.id.ivLogin)));
        assertEquals("请您勾选已阅读并同意《用户协议》和《隐私政策》", toastOf(a, R.id.ivLogin));
        ((CheckBox) a.findViewById(R.id.cb_protocol)).setChecked(true);
        // Each row passes one more check than the row before, so the expected message proves the
        // order: phone present, password present, phone length, password length, phone format,
        // password characters.
        String[][] cases = {
                {"", "", "请输入手机号码"},
                {"13800", "", "请输入密码"},
                {"13800", "12345", "账号长度不能少于6位"},
                {"23800138000", "12345", "密码长度不能少于6位"},
                {"23800138000", "abc_12", "请输入正确的手机号码"},
                {PHONE, "abc_12", "密码只能由字母和数字组成"},
        };
        for (String[] c : cases) {
            type(a, c[0], c[1], null);
            assertEquals(c[0] + "/" + c[1], c[2], toastOf(a, R.id.ivLogin));
        }
        type(a, PHONE, "wrong1", null);
        a.findViewById(R.id.ivLogin).performClick();
        waitForToast("用户名或密码错误");
        // A rejected login clears the password field, keeps the screen open and stores no
        // credentials.
        assertEquals("", ((EditText) a.findViewById(R.id.pwd_edt)).getText().toString());
        assertFalse(a.isFinishing());
        assertNull(CacheUtils.getUserPassword().getUserName());
    }

    @Test
    public void autoLoginOpensMainOrLoginWhenItFails() {
        registerAndLogin(PHONE, "abc123");
        SharePreferenceUtils.put("is_read_protocol", true);
        // Stored valid credentials and the read flag send the welcome screen to MainActivity.
        assertEquals(MainActivity.class.getName(), welcomeRoute());
        CacheUtils.setUserNamePassword(PHONE, "wrong1");
        // A stored wrong password makes the automatic login fail, and the welcome screen falls
        // back to LoginActivity.
        assertEquals(LoginActivity.class.getName(), welcomeRoute());
    }

    private String welcomeRoute() {
        WelcomeActivity w = start(WelcomeActivity.class);
        waitFor(() -> {
            // Each poll advances the main looper by 100 ms so the welcome screen's delayed steps
            // can run before finishing is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return w.isFinishing();
        });
        return started(w);
    }

    @Test
    public void privacyConfirmStoresFlagAndOpensMainCancelCloses() {
        AgreementAndPrivacyActivity cancel = start(AgreementAndPrivacyActivity.class);
        cancel.findViewById(R.id.bt_cancel).performClick();
        assertTrue(cancel.isFinishing());
        // Cancel closes the screen without opening another and leaves the flag unset.
        assertNull(started(cancel));
        assertEquals(false, SharePreferenceUtils.get("is_read_protocol", false));

        AgreementAndPrivacyActivity a = start(AgreementAndPrivacyActivity.class);
        a.findViewById(R.id.bt_ok).performClick();
        // Confirm stores the flag, opens MainActivity and finishes.
        assertEquals(true, SharePreferenceUtils.get("is_read_protocol", false));
        assertEquals(MainActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }
}
