/*
 * Splash screen. It shows the app name, version and icon, then sends the user to MainActivity or
 * LoginActivity. On first run, SDK setup waits until the protocol dialog is accepted, and that
 * acceptance is stored in preferences. After setup, cached credentials start a background login
 * whose outcome arrives as an AutoLoginEvent on EventBus. Without credentials, the code goes
 * straight to the login path. Either way, navigation runs through delayed handler messages timed
 * from startTime, so the splash stays up at least about 1500 ms.
 */
package com.quaneren.phonelocation.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gta.utils.thirdParty.jPush.JPushManager;
import com.quaneren.phonelocation.MainActivity;
import com.quaneren.phonelocation.MyApplication;
import com.quaneren.phonelocation.bean.eventbus.AutoLoginEvent;
import com.quaneren.phonelocation.net.net.CacheUtils;
import com.quaneren.phonelocation.util.SharePreferenceUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.yxxinglin.xzid414301.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import login.LoginManager;

import app.dialog.ProtocolDialog;

import utils.AppConfig;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Set in initSdkAndNavigate after the SDKs start, so their setup time does not count toward
     * the 1500 ms minimum.
     */
    private long startTime = 0l;

    /**
     * The Handler is created with the activity on the main thread, so handleMessage runs there.
     * what 0 always opens login. what 1 opens the main screen only when msg.obj is a successful
     * AutoLoginEvent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                    finish();
                    break;
                case 1:
                    AutoLoginEvent autoLoginEvent = (AutoLoginEvent) msg.obj;
                    if (autoLoginEvent != null && autoLoginEvent.isSuccess()) {
                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Starts the crash-report, map, push and analytics SDKs. It then either begins the auto-login
     * or schedules the move to login. It runs only after the protocol is accepted, now or on an
     * earlier launch.
     */
    private void initSdkAndNavigate() {
        // 实例化BUGLY
        CrashReport.initCrashReport(MyApplication.getInstance().getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        MyApplication.getInstance().initBaiduMap();
        // 初始化JPUSH
        JPushManager.getInstance().init(MyApplication.getInstance().getApplicationContext(), MainActivity.class);
        JPushManager.getInstance().setEnabled(true);

        UMConfigure.init(getApplicationContext(), AppConfig.getMetaString("UMENG_APPKEY"), AppConfig.getMetaString("APP_MARKET"), UMConfigure.DEVICE_TYPE_PHONE, null);

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setProcessEvent(true);
        UMConfigure.setLogEnabled(false);

        startTime = System.currentTimeMillis();
        String name = CacheUtils.getUserPassword().getUserName();
        String password = CacheUtils.getUserPassword().getPassword();
        // Both name and password must be non-empty. On this path nothing is scheduled here, and
        // navigation waits for an AutoLoginEvent to reach loginEventBus.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)) {
            // 自动登录
            LoginManager.login(name, password);
        } else {
            // Waits out the rest of the 1500 ms splash, never less than 0.
            long sleep = 1500 - (System.currentTimeMillis() - startTime);
            // Removing any pending message 0 first keeps a repeated call from opening
            // LoginActivity twice.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, sleep < 0 ? 0 : sleep);
        }
    }

    /**
     * Agreeing stores the flag before initialising, so later launches skip the dialog. Disagreeing
     * closes the splash without storing anything.
     */
    private void showProtocolDialog() {
        new ProtocolDialog(this)
                .setListener(new ProtocolDialog.ProtocolListener() {
                    @Override
                    public void onAgree() {
                        SharePreferenceUtils.put("is_read_protocol", true);
                        initSdkAndNavigate();
                    }

                    @Override
                    public void onDisagree() {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Registers with EventBus before onCreate starts the login, so an AutoLoginEvent posted in
     * reply is not missed.
     */
    protected void initViews() {
        EventBus.getDefault().register(this);

        TextView tvName = (TextView) findViewById(R.id.tvName);
        tvName.setText(AppConfig.getAppName());
        TextView tvVersionName = (TextView) findViewById(R.id.tvVersionName);
        tvVersionName.setText("V" + AppConfig.getVersionName());

        ImageView iconView = (ImageView) findViewById(R.id.ivIcon);
        iconView.setImageResource(AppConfig.getPackageInfo().applicationInfo.icon);
    }

    /**
     * Delivered on the main thread. Example: if the event arrives 400 ms after startTime, the
     * navigation is delayed by 1100 ms. If it arrives after 2000 ms, the negative value is clamped
     * to 0.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loginEventBus(AutoLoginEvent autoLoginEvent) {
        long sleep = 1500 - (System.currentTimeMillis() - startTime);
        // A second event replaces any pending one, so only the last result decides where to go.
        handler.removeMessages(1);

        Message message = new Message();
        message.what = 1;
        message.obj = autoLoginEvent;
        // 延时消息
        handler.sendMessageDelayed(message, sleep < 0 ? 0 : sleep);
    }

    /**
     * Left empty so that Back cannot leave the splash before navigation.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flags must be set before setContentView takes effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initViews();

        // The flag is written only in onAgree. Until the user agrees once, each launch shows the
        // dialog again.
        if (!(boolean) SharePreferenceUtils.get("is_read_protocol", false)) {
            showProtocolDialog();
        } else {
            initSdkAndNavigate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters and drops pending navigation, so that nothing reaches this destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
    }
}
