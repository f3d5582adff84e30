/*
 * Shows a privacy policy web page and records whether the user accepts it. Accepting saves the
 * is_read_protocol flag, opens MainActivity and closes this screen; cancelling only closes it.
 * Before the page loads, the WebView gets a JavaScript bridge that carries the app name, company
 * name and customer-service QQ.
 */
package com.quaneren.phonelocation.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.quaneren.phonelocation.MainActivity;
import com.quaneren.phonelocation.util.SharePreferenceUtils;
import com.yxxinglin.xzid414301.R;

import utils.AppConfig;

public class AgreementAndPrivacyActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_useragreement_protocol;
    }

    @Override
    protected void initViews() {
        setTitle("隐私政策");
        ((Button) findViewById(R.id.bt_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before MainActivity starts, so it is already saved when the
                // next screen reads preferences.
                SharePreferenceUtils.put("is_read_protocol", true);
                startActivity(new Intent(AgreementAndPrivacyActivity.this, MainActivity.class));
                finish();
            }

        });
        findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();

        // The bridge must be registered before loadUrl, because Android exposes an added interface
        // only to pages loaded after the call.
        webView.addJavascriptInterface(
                new AgreementActivity.AppInfoBridge(
                        AgreementAndPrivacyActivity.this,
                        AppConfig.getAppName(),
                        AppConfig.getMetaString("COMPANY_NAME"),
                        AppConfig.getMetaString("CUSTOMER_SERVICE_QQ")
                ),
                "DuanZiObject"
        );
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);// 启用地理定位
        // JavaScript must be on for the page to reach the DuanZiObject bridge.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The query parameters n and gs carry the app name and the company name.
        String url = "https://www.policyhost.example/privacy.html" + "?" + "n=" + AppConfig.getAppName() + "&gs=" + AppConfig.getMetaString("COMPANY_NAME");
        webView.loadUrl(url);
    }


}
