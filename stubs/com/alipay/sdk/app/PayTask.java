// Stand-in for Alipay's app-payment SDK (com.alipay.sdk.app.PayTask), which is not available
// here. Billing stand-in: no payment ever goes through; every order answers resultStatus "4000"
// (payment failed), so the user stays unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "支付服务不可用");
        result.put("result", "");
        return result;
    }
}
