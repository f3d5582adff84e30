/*
 * Shows the privacy policy in a WebView with JavaScript and DOM storage on. The page URL carries
 * the app name and company name, and a bridge built from AppConfig values is exposed to the page
 * as "DuanZiObject". onCreate sets the title and back button, then builds the page.
 */
package com.quaneren.phonelocation.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.yxxinglin.xzid414301.R;

import utils.AppConfig;

public class ProtocolActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_protocol;
    }

    @Override
    protected void initViews() {
        WebView webView = findViewById(R.id.webView);
        WebSettings webSet = webView.getSettings();
        // The bridge is added before loadUrl so page scripts can reach it as soon as the page
        // runs.
        webView.addJavascriptInterface(new AgreementActivity.AppInfoBridge(this, AppConfig.getAppName(),
                AppConfig.getMetaString("COMPANY_NAME"), AppConfig.getMetaString("CUSTOMER_SERVICE_QQ")), "DuanZiObject");
        //自适应布局
        webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置加载进来的页面自适应手机屏幕
        webSet.setLoadWithOverviewMode(true);
        //启动数据库
        webSet.setDatabaseEnabled(true);
        //启动地理定位
        webSet.setGeolocationEnabled(true);
        webSet.setJavaScriptEnabled(true);
        webSet.setDomStorageEnabled(true);
        // The app name goes into query parameter n and the company name into gs, joined as plain
        // text.
        webView.loadUrl("https://docs.example/privacy.html?n="+AppConfig.getAppName()+"&gs="+
                AppConfig.getMetaString("COMPANY_NAME"));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("隐私政策");
        showBackButton();
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // After finishing on the home arrow, control still falls through to the superclass
        // handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                //返回上一个页面
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
