/*
 * Receives payment results from the WeChat SDK and rebroadcasts them on the event bus as PayEvent
 * objects, then closes itself. onCreate builds the API with the app id cached from login and hands
 * it the launching intent; onNewIntent does the same for a later intent. onResp turns a pay-type
 * response into a success event carrying the order number, a cancelled event or a failure event.
 */
package com.solrelix.dingwei.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quaneren.phonelocation.bean.eventbus.PayEvent;
import com.quaneren.phonelocation.net.net.CacheUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yxxinglin.xzid414301.R;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wechatpay_result);
        
    	// The app id is read from the cached login configuration with "" as the fallback.
    	api = WXAPIFactory.createWXAPI(this, CacheUtils.getLoginData().getConfig("wxappId",""));
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replacing the stored intent keeps getIntent in step with the intent being handled.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
            Log.d("WXPayEntryActivity", "onPayReq, errCode = " + req.getType());
	}

	@Override
	public void onResp(BaseResp resp) {
            Log.d("WXPayEntryActivity", "onPayFinish, errCode = "
					+ resp.errCode + resp.errStr+resp.openId+"transaction="+resp.transaction);

			// Responses of other types post no event, but the screen still closes below.
			if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
				switch (resp.errCode){
					case BaseResp.ErrCode.ERR_OK:
						// The order number comes from the pay response's extData, which assumes
						// every pay-type response is a PayResp.
						EventBus.getDefault().post(new PayEvent().setSucceed(true).setOrderNo(((PayResp)resp).extData));
						break;
					case BaseResp.ErrCode.ERR_USER_CANCEL:
						EventBus.getDefault().post(new PayEvent().setSucceed(false).setMsg("已取消"));
						break;
					default:
						EventBus.getDefault().post(new PayEvent().setSucceed(false).setMsg("支付失败"));
						break;
				}
			}

		// Closes after every response, whatever its type or result.
		finish();
	}
}
