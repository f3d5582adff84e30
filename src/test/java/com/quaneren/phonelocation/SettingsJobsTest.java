/*
 * Tests the settings tab of the main screen and the pages it leads to, against the test server. It
 * covers the location-sharing switch with its confirm dialog and the save-history checkbox kept in
 * shared preferences. It also covers logout and account deletion with what each clears, requests
 * still waiting when the fragment is removed, and the about, feedback, agreement and privacy
 * pages. openSettings logs USER in, opens the third tab and waits until the sharing status text is
 * filled, which means the first flag answer has arrived. status reads that flag from the screen
 * and sharedOnServer reads it from the server.
 */
package com.quaneren.phonelocation;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gta.utils.thirdParty.jPush.JPushManager;
import com.quaneren.phonelocation.activity.AboutActivity;
import com.quaneren.phonelocation.activity.AgreementActivity;
import com.quaneren.phonelocation.activity.AgreementAndPrivacyActivity;
import com.quaneren.phonelocation.activity.FeedbackActivity;
import com.quaneren.phonelocation.activity.LoginActivity;
import com.quaneren.phonelocation.activity.ProtocolActivity;
import com.quaneren.phonelocation.fragment.SettingFragment;
import com.quaneren.phonelocation.net.net.CacheUtils;
import com.quaneren.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.quaneren.phonelocation.net.net.common.dto.RequestFriendDto;
import com.quaneren.phonelocation.util.SharePreferenceUtils;
import com.yxxinglin.xzid414301.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.dialog.PasswordDialog;
import location.LocationHelper;
import login.LoginManager;

public class SettingsJobsTest extends AppTest {

    private static final String USER = "13800000001";

    /** Logs in, opens the app's main screen and its third tab, and waits for the sharing flag. */
    private MainActivity openSettings() {
        registerAndLogin(USER, "abc123");
        MainActivity main = start(MainActivity.class);
        ((LinearLayout) main.findViewById(R.id.bottom_layout)).getChildAt(2).performClick();
        // The status text stays empty until the fragment has received the sharing flag from the
        // server.
        waitFor(() -> !status(main).isEmpty());
        return main;
    }

    private static String status(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvLocationStatus)).getText().toString();
    }

    private static boolean sharedOnServer() {
        // This asks the server directly, bypassing the screen, so the two views of the flag can be
        // compared.
        return api().isUserLocationShared(new IsUserLocationSharedDto(USER)).getData();
    }

    @Test
    public void locationSharingSwitchAndSaveHistoryBox() {
        MainActivity main = openSettings();
        assertEquals(USER, ((TextView) main.findViewById(R.id.tvName)).getText().toString());
        // A new account starts with its location shared.
        assertEquals("（位置可被查看）", status(main));

        // turning off asks first; the flag flips once the server has it
        main.findViewById(R.id.ivTrackSwitch).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(message(ask).startsWith("是否关闭共享数据？"));
        // While the confirm dialog is open, nothing has been sent: the server still reports
        // sharing.
        assertTrue(sharedOnServer());
        press(BUTTON_POSITIVE);
        // The status text changes only after the server has accepted the change.
        waitFor(() -> status(main).equals("（位置不被查看）"));
        assertFalse(sharedOnServer());

        // turning on is sent at once
        main.findViewById(R.id.ivTrackSwitch).performClick();
        waitFor(() -> status(main).equals("（位置可被查看）"));
        assertTrue(sharedOnServer());

        CheckBox box = main.findViewById(R.id.radioButton);
        box.performClick();
        // Each click stores the box's new state under is_save_history. The read uses the opposite
        // value as its default, so it matches only if the click actually wrote the key. For
        // example, if the box ends up checked, the default is false and true comes back only when
        // true was stored.
        assertEquals(box.isChecked(), SharePreferenceUtils.get("is_save_history", !box.isChecked()));
        box.performClick();
        assertEquals(box.isChecked(), SharePreferenceUtils.get("is_save_history", !box.isChecked()));

        // without the server's success the flag stays
        server.stop();
        main.findViewById(R.id.ivTrackSwitch).performClick();
        press(BUTTON_POSITIVE);
        waitForToast("请求失败，请重试");
        // The failed request leaves the status text unchanged.
        assertEquals("（位置可被查看）", status(main));
    }

    @Test
    public void logoutClosesEverythingAndOpensLogin() {
        // The second account is registered first so that it can log in after openSettings and send
        // USER a request. USER then logs back in, which leaves a friend request pending for USER.
        register("13800000002", "abc123");
        MainActivity main = openSettings();
        login("13800000002", "abc123");
        api().requestFriend(new RequestFriendDto().setOtherUserName(USER));
        login(USER, "abc123");
        // The about screen is opened so the test can check that logout finishes activities besides
        // MainActivity.
        AboutActivity about = start(AboutActivity.class);
        // The coordinates, address, save_time and IS_FIRST_SAVE are given non-default values so
        // their reset after logout can be seen.
        LocationHelper point = new LocationHelper(main);
        point.setLatitude(30.5);
        point.setLongitude(114.3);
        point.setAddress("武汉");
        SharePreferenceUtils.put("save_time", 123L);
        SharePreferenceUtils.put("IS_FIRST_SAVE", false);

        main.findViewById(R.id.btLogout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否退出登录", message(dialog));
        press(BUTTON_POSITIVE);

        assertTrue(main.isFinishing());
        assertTrue(about.isFinishing());
        // The cached user name and password are both emptied.
        assertEquals("", CacheUtils.getUserPassword().getUserName());
        assertEquals("", CacheUtils.getUserPassword().getPassword());
        assertEquals(0.0, point.getLatitude(), 0);
        assertEquals(0.0, point.getLongitude(), 0);
        assertEquals("", SharePreferenceUtils.get("location_address", "?"));
        // save_time reads back as its default -1, so the stored 123 is gone.
        assertEquals(-1L, SharePreferenceUtils.get("save_time", -1L));
        // IS_FIRST_SAVE reads true even though the default passed is false, so logout wrote true
        // back.
        assertEquals(true, SharePreferenceUtils.get("IS_FIRST_SAVE", false));
        assertEquals(LoginActivity.class.getName(), started(main));
        // the logged-out account's friend request is not fetched
        JPushManager.getInstance().init(main, MainActivity.class);
        JPushManager.getInstance().pollNow();
        settle();
        assertEquals("是否退出登录", message(alert()));
    }

    @Test
    public void deleteAccountChecksPasswordThenLogsOut() {
        MainActivity main = openSettings();
        main.findViewById(R.id.rl_logout_user).performClick();
        // Confirming the first dialog opens the PasswordDialog, where the password is typed.
        press(BUTTON_POSITIVE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PasswordDialog);
        EditText password = dialog.findViewById(R.id.etName);

        dialog.findViewById(R.id.tvConfirm).performClick();
        // An empty password is refused on the device with a toast.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        password.setText("wrong1");
        dialog.findViewById(R.id.tvConfirm).performClick();
        // A wrong password is answered by the server: the dialog stays open and the main screen
        // stays.
        waitForToast("密码错误");
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());

        password.setText("abc123");
        dialog.findViewById(R.id.tvConfirm).performClick();
        // On success the dialog closes, MainActivity finishes and the login screen starts.
        waitForToast("注销成功，该账号已永久删除！");
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), started(main));
        // The deleted account can no longer log in with its old password.
        assertEquals("用户名或密码错误", LoginManager.requestLogin(USER, "abc123").getMessage());
    }

    @Test
    public void settingsLeftWhileItsRequestsWaitForTheServer() {
        registerAndLogin(USER, "abc123");
        MainActivity main = start(MainActivity.class);
        // The block leaves the share-flag request, the switch change and the account deletion
        // waiting for the server. It then removes the SettingFragment before any answer comes. The
        // test passes only if crashesWhileServerHeld returns an empty result.
        assertTrue(crashesWhileServerHeld(() -> {
            // the tab asks for the share flag, the switch is tapped and the account delete is sent
            ((LinearLayout) main.findViewById(R.id.bottom_layout)).getChildAt(2).performClick();
            // Idling commits the tab switch, so the fragment's views exist before they are
            // clicked.
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.ivTrackSwitch).performClick();
            main.findViewById(R.id.rl_logout_user).performClick();
            press(BUTTON_POSITIVE);
            Dialog password = ShadowDialog.getLatestDialog();
            ((EditText) password.findViewById(R.id.etName)).setText("abc123");
            password.findViewById(R.id.tvConfirm).performClick();
            // commitNow removes the fragment synchronously, before the held answers can arrive.
            main.getSupportFragmentManager().beginTransaction().remove(
                    main.getSupportFragmentManager().getFragments().stream()
                            .filter(f -> f instanceof SettingFragment).findFirst().get()).commitNow();
        }).isEmpty());
    }

    @Test
    public void aboutShowsAppAndCopiesQq() {
        // The about screen needs no login.
        AboutActivity about = start(AboutActivity.class);
        assertEquals("V 1.0.0", ((TextView) about.findViewById(R.id.tvVersionName)).getText().toString());
        assertEquals("好友定位", ((TextView) about.findViewById(R.id.tvAppName)).getText().toString());
        TextView qq = about.findViewById(R.id.tvQQ);
        assertEquals(View.VISIBLE, qq.getVisibility());
        // Clicking the contact line puts its number into the clipboard as the first clip item.
        qq.performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("800000000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        about.findViewById(R.id.llUserAgreement).performClick();
        // The user-agreement row opens AgreementActivity and the privacy row opens
        // ProtocolActivity.
        assertEquals(AgreementActivity.class.getName(), started(about));
        about.findViewById(R.id.llPrivacyPolicy).performClick();
        assertEquals(ProtocolActivity.class.getName(), started(about));
    }

    @Test
    public void feedbackNeedsTextThenReportsSuccessAfterDelay() {
        FeedbackActivity feedback = start(FeedbackActivity.class);
        EditText content = feedback.findViewById(R.id.etContent);
        // Text of blanks only is refused like empty text.
        content.setText("   ");
        feedback.findViewById(R.id.tvConfirm).performClick();
        assertEquals("请输入你的意见反馈", ShadowToast.getTextOfLatestToast());

        content.setText("地图加载慢");
        feedback.findViewById(R.id.tvConfirm).performClick();
        // Right after submit, the text is still in the field.
        assertEquals("地图加载慢", content.getText().toString());
        // Within 700 ms the delayed success toast shows and the field is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", content.getText().toString());
    }

    @Test
    public void agreementAndPrivacyPagesLoad() throws Exception {
        AgreementActivity agreement = start(AgreementActivity.class);
        WebView web = agreement.findViewById(R.id.webView);
        assertEquals("file:///android_asset/user_agreement.html", shadowOf(web).getLastLoadedUrl());
        // The agreement page must exist in the app's assets; open throws if it does not.
        agreement.getAssets().open("user_agreement.html").close();
        // The page reads the app name, company name and contact number through the JavaScript
        // interface registered under this name.
        AgreementActivity.AppInfoBridge bridge = (AgreementActivity.AppInfoBridge) shadowOf(web).getJavascriptInterface("DuanZiObject");
        assertEquals("好友定位", bridge.getAppName());
        assertEquals("定位科技有限公司", bridge.getCompanyName());
        assertEquals("800000000", bridge.getKeFuQQ());

        ProtocolActivity protocol = start(ProtocolActivity.class);
        // The protocol page is remote, with the app and company names passed as the n and gs query
        // parameters.
        assertEquals("https://docs.example/privacy.html?n=好友定位&gs=定位科技有限公司",
                shadowOf((WebView) protocol.findViewById(R.id.webView)).getLastLoadedUrl());
        // The privacy screen loads a page from a different host, using the same n and gs
        // parameters.
        AgreementAndPrivacyActivity privacy = start(AgreementAndPrivacyActivity.class);
        assertEquals("https://www.policyhost.example/privacy.html?n=好友定位&gs=定位科技有限公司",
                shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
