/*
 * Shows the bundled user agreement page in a WebView with JavaScript on. It exposes the app name,
 * company name and customer-service QQ to the page through AppInfoBridge under the name
 * "DuanZiObject". The OK button and the back button close the screen.
 */
package com.quaneren.phonelocation.activity;

import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.yxxinglin.xzid414301.R;

import utils.AppConfig;

/**
 * 使用协议接口
 */
public class AgreementActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_protocol;
    }

    @Override
    protected void initViews() {
        showBackButton();
        setTitle("用户使用协议");
        Button okBtn = (Button) findViewById(R.id.bt_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // Added before loadUrl, so scripts on the page can call it as soon as it loads.
        webView.addJavascriptInterface(
                new AppInfoBridge(this, AppConfig.getAppName(), AppConfig.getMetaString("COMPANY_NAME"), AppConfig.getMetaString("CUSTOMER_SERVICE_QQ")),
                "DuanZiObject");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.loadUrl("file:///android_asset/user_agreement.html");
    }

    public static class AppInfoBridge {

        private String companyName;
        private String customerQq;
        private String appName;

        public AppInfoBridge(Context context, String appName, String companyName, String customerQq) {
            this.appName = appName;
            this.companyName = companyName;
            this.customerQq = customerQq;
        }

        @JavascriptInterface
        public String getAppName() {
            return appName;
        }

        @JavascriptInterface
        public String getCompanyName() {
            return companyName;
        }

        /**
         * Page script calls it by this method name, so renaming it breaks the page.
         */
        @JavascriptInterface
        public String getKeFuQQ() {
            return customerQq;
        }
    }
}
