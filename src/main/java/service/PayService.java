/*
 * Runs the purchase flow off the main thread and reports outcomes through EventBus rather than
 * return values. loadProducts fetches the catalogue. pay records the activity in PayDao, creates
 * the order on the network thread, then branches by pay type: WeChat requests are sent from the UI
 * thread, while Alipay makes its blocking call on the network thread using the activity that
 * PayDao holds. pay must therefore set that activity before aliPay reads it.
 */
package service;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.quaneren.phonelocation.bean.eventbus.PayEvent;
import com.quaneren.phonelocation.net.PayDao;
import com.quaneren.phonelocation.net.net.AppExecutors;
import com.quaneren.phonelocation.net.net.BaseDto;
import com.quaneren.phonelocation.net.net.CacheUtils;
import com.quaneren.phonelocation.net.net.DataResponse;
import com.quaneren.phonelocation.net.net.HttpUtils;
import com.quaneren.phonelocation.net.net.common.CommonApiService;
import com.quaneren.phonelocation.net.net.common.dto.CreateOrderDto;
import com.quaneren.phonelocation.net.net.common.vo.OrderVO;
import com.quaneren.phonelocation.net.net.common.vo.ProductVO;
import com.quaneren.phonelocation.net.net.constants.PayTypeEnum;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Products and payment. The outcome of a payment reaches the pay screen as PayEvent: success
 * carries the order number whose status the screen then polls.
 */
public class PayService {

    private static CommonApiService service() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    /**
     * Posts the products as List&lt;ProductVO&gt;; an empty list when the request failed.
     */
    public static void loadProducts() {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<List<ProductVO>> response = service().products(new BaseDto());
            // A failed request and a server with no products both reach subscribers as an empty
            // list, so subscribers cannot tell the two apart.
            if (response != null && response.success() && response.getData() != null) {
                EventBus.getDefault().post(response.getData());
            } else {
                EventBus.getDefault().post(new ArrayList<ProductVO>());
            }
        });
    }

    /**
     * Creates the order on the server, then hands it to WeChat or Alipay.
     */
    public static void pay(Activity activity, ProductVO product, PayTypeEnum payType, String phone) {
        // Stored before the background task starts because aliPay, running on the network thread,
        // takes the activity from PayDao rather than from this parameter.
        PayDao.getInstance().setActivity(activity);
        AppExecutors.runNetworkIO(() -> {
            DataResponse<OrderVO> response = service().createOrder(new CreateOrderDto(product.getId(), payType, phone));
            // No response at all gets a fixed retry message; a response the server marked failed,
            // or one without an order, passes the server's own message on.
            if (response == null) {
                EventBus.getDefault().post(new PayEvent().setSucceed(false).setMsg("请求失败，请重试"));
            } else if (!response.success() || response.getData() == null) {
                EventBus.getDefault().post(new PayEvent().setSucceed(false).setMsg(response.getMessage()));
            } else if (payType == PayTypeEnum.WXPAY_APP) {
                // The WeChat SDK call is moved to the UI thread, while Alipay stays on this
                // network thread because payV2 blocks until the user finishes.
                activity.runOnUiThread(() -> wxPay(activity, response.getData()));
            } else {
                aliPay(response.getData());
            }
        });
    }

    /**
     * WeChat answers through WXPayEntryActivity, which posts PayEvent; the order number travels
     * in extData.
     */
    private static void wxPay(Activity activity, OrderVO order) {
        // An empty app id is used when the login config lacks wxappId.
        String appId = CacheUtils.getLoginData().getConfig("wxappId", "");
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = order.getPayParam("partnerId");
        req.prepayId = order.getPayParam("prepayId");
        req.nonceStr = order.getPayParam("nonceStr");
        req.timeStamp = order.getPayParam("timeStamp");
        req.packageValue = order.getPayParam("packageValue");
        req.sign = order.getPayParam("sign");
        req.extData = order.getOrderNo();
        // Only a refused send is reported here; success and cancellation come later from
        // WXPayEntryActivity.
        if (!api.sendReq(req)) {
            EventBus.getDefault().post(new PayEvent().setSucceed(false).setMsg("支付失败"));
        }
    }

    /**
     * Blocks until Alipay answers; resultStatus 9000 means paid, 6001 cancelled.
     */
    private static void aliPay(OrderVO order) {
        PayTask payTask = new PayTask(PayDao.getInstance().getActivity());
        Map<String, String> result = payTask.payV2(order.getPayParam("orderInfo"), true);
        String resultStatus = result.get("resultStatus");
        // Any status other than 9000 or 6001, including a missing one, is reported as a plain
        // payment failure.
        if ("9000".equals(resultStatus)) {
            EventBus.getDefault().post(new PayEvent().setSucceed(true).setOrderNo(order.getOrderNo()));
        } else if ("6001".equals(resultStatus)) {
            EventBus.getDefault().post(new PayEvent().setSucceed(false).setMsg("已取消"));
        } else {
            EventBus.getDefault().post(new PayEvent().setSucceed(false).setMsg("支付失败"));
        }
    }
}
