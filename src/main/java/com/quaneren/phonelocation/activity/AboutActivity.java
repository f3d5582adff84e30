/*
 * About screen that shows the app icon, name and version, opens the user agreement and privacy
 * screens, and shows a customer-service QQ number that is copied to the clipboard when tapped. The
 * values come from AppConfig metadata and the package manager.
 */
package com.quaneren.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yxxinglin.xzid414301.R;

import utils.ClipboardUtils;
import utils.AppConfig;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity {

    private void onBackClick(View v) {
        finish();
    }

    private void onUserAgreementClick(View v) {
        startActivity(new Intent(currentActivity, AgreementActivity.class));
    }

    private void onPrivacyPolicyClick(View v) {
        startActivity(new Intent(currentActivity, ProtocolActivity.class));
    }

    private void onQqClick(String qq, View v) {
        ClipboardUtils.copy(currentActivity, qq);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViews() {
        TextView versionNameView = (TextView) findViewById(R.id.tvVersionName);
        ImageView ivIcon = (ImageView) findViewById(R.id.ivIcon);
        // The icon is the application's own launcher icon resource, taken from its package info.
        ivIcon.setImageResource(AppConfig.getPackageInfo().applicationInfo.icon);
        TextView appNameView = (TextView) findViewById(R.id.tvAppName);
        appNameView.setText(AppConfig.getAppName());
        findViewById(R.id.ivReturn).setOnClickListener(v -> onBackClick(v));
        findViewById(R.id.llUserAgreement).setOnClickListener(v -> onUserAgreementClick(v));
        findViewById(R.id.llPrivacyPolicy).setOnClickListener(v -> onPrivacyPolicyClick(v));
        final String qq = AppConfig.getMetaString("CUSTOMER_SERVICE_QQ");
        ((TextView) findViewById(R.id.tvQQ)).setText(qq);
        // Hidden when the metadata value is null or only whitespace; the click listener is still
        // attached.
        findViewById(R.id.tvQQ).setVisibility(qq != null && !qq.trim().equals("") ? View.VISIBLE : View.GONE);
        findViewById(R.id.tvQQ).setOnClickListener(v -> onQqClick(qq, v));
        // A failed version lookup is only logged, leaving the version view with its layout text.
        try {
            versionNameView.setText("V " + getVersionName(this, getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flags of 0 request no extra package data, since only versionName is read. A missing package
     * throws PackageManager.NameNotFoundException.
     */
    private String getVersionName(Context context, String pkName) throws Exception {
        PackageManager pm = context.getPackageManager();
        return pm.getPackageInfo(pkName, 0).versionName;
    }
}
