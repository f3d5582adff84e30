/*
 * Shows the purchasable products and takes a payment for the chosen one, then waits for the server
 * to confirm it. Products arrive as a List<ProductVO> event after PayService.loadProducts(), and
 * the first product is preselected. A pay click hands the product, channel and phone text to
 * PayService.pay. A successful PayEvent starts a background loop that polls the order status. That
 * loop posts a PayResultEvent, and the main thread shows it in a dialog that closes the screen.
 * pollingFlag is the only state shared between the main thread and the polling thread.
 */
package com.quaneren.phonelocation.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.panosdk.plugin.indoor.util.ScreenUtils;
import com.quaneren.phonelocation.adapter.ProductAdapter;
import com.quaneren.phonelocation.bean.eventbus.PayEvent;
import com.quaneren.phonelocation.bean.eventbus.PayResultEvent;
import com.quaneren.phonelocation.net.PayDao;
import com.quaneren.phonelocation.net.net.AppExecutors;
import com.quaneren.phonelocation.net.net.BaseDto;
import com.quaneren.phonelocation.net.net.CacheUtils;
import com.quaneren.phonelocation.net.net.DataResponse;
import com.quaneren.phonelocation.net.net.HttpUtils;
import com.quaneren.phonelocation.net.net.common.CommonApiService;
import com.quaneren.phonelocation.net.net.common.dto.OrderStatusDto;
import com.quaneren.phonelocation.net.net.common.vo.LoginVO;
import com.quaneren.phonelocation.net.net.common.vo.OrderVO;
import com.quaneren.phonelocation.net.net.common.vo.ProductVO;
import com.quaneren.phonelocation.net.net.common.vo.UserFeatureVO;
import com.quaneren.phonelocation.net.net.constants.PayTypeEnum;
import com.quaneren.phonelocation.wiget.SpaceItemDecoration;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.yxxinglin.xzid414301.R;

import de.greenrobot.event.ThreadMode;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import service.PayService;

import utils.NetworkUtils;

public class PayActivity extends BaseActivity implements IWXAPIEventHandler {

    private RecyclerView recyclerView;

    private ProductAdapter productAdapter;

    private Button payButton;

    private AppCompatCheckBox aliyCheckBox, wechatCheckBox;

    private AppCompatEditText phoneEdit;

    /**
     * 是否选中了阿里支付
     */
    private boolean isAliPay;

    private View aliPayButton, wxPayButton;

    /**
     * Written by startOrderPolling on the main thread and cleared by the polling thread when it
     * sees a final status. It is atomic so each thread sees the other's writes.
     */
    private AtomicBoolean pollingFlag = new AtomicBoolean(false);

    /**
     * Called only from payEvent after an order has been created. The dialog stays up until
     * payResultEvent dismisses it, and the poll runs off the main thread because its requests
     * block.
     */
    private void startOrderPolling(String orderNo) {
        showProgressDialog("温馨提示", "正在同步支付数据,请稍后...", false);
        pollingFlag.set(true);
        AppExecutors.runNetworkIO(() -> pollOrderStatus(orderNo));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    protected void initViews() {
        // Registered first so the product-list, PayEvent and PayResultEvent subscribers are live
        // before initData triggers any of them. onDestroy unregisters.
        EventBus.getDefault().register(this);
        recyclerView = findViewById(R.id.recycler);
        payButton = findViewById(R.id.pay_btn);
        aliyCheckBox = findViewById(R.id.cbAliy);
        phoneEdit = findViewById(R.id.etPhone);
        wechatCheckBox = findViewById(R.id.cbWechat);
        aliPayButton = findViewById(R.id.btnAliPay);
        wxPayButton = findViewById(R.id.btnWxPay);
        payButton.setOnClickListener(this);
        aliyCheckBox.setOnClickListener(this);
        wechatCheckBox.setOnClickListener(this);
        aliPayButton.setOnClickListener(this);
        wxPayButton.setOnClickListener(this);
        findViewById(R.id.ivReturn).setOnClickListener(this);
        reserved();
        // The adapter must exist before initData starts loading, because vipEventBus uses
        // productAdapter without a null check.
        setupProductList();
        updatePayChannels();
        initData();
    }

    /**
     * Called again by the retry button in showInitError. Each call should end in one vipEventBus
     * delivery.
     */
    private void initData() {
        showLoading();
        PayService.loadProducts();
    }

    private void setupProductList() {
        productAdapter = new ProductAdapter(this);
        recyclerView.setAdapter(productAdapter);
        // The grid has three columns, and the decoration below uses the same count with 15dp
        // spacing converted to pixels.
        recyclerView.setLayoutManager(new GridLayoutManager(currentActivity, 3));
        int margin = ScreenUtils.dip2px(15, currentActivity);
        recyclerView.addItemDecoration(new SpaceItemDecoration(3, margin, margin));
    }

    /**
     * 更新支付渠道
     */
    private void updatePayChannels() {
        //判断是否开启微信支付权限
        String appid = CacheUtils.getLoginData().getConfig("wxappId", "");
        // An empty or missing wxappId hides the WeChat button. Alipay stays visible unless the
        // config sets disableAlipay to true.
        wxPayButton.setVisibility(TextUtils.isEmpty(appid) ? View.GONE : View.VISIBLE);
        //判断是否开启阿里支付权限
        boolean disableAlipay = CacheUtils.getLoginData().getConfigBoolean("disableAlipay", false);
        aliPayButton.setVisibility(disableAlipay ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs on a network IO thread and loops while pollingFlag is set. PENDING sleeps 3 s before
     * the next request, so an order paid on the third check takes about 6 s of sleep plus request
     * time. PAID, CLOSED and REFUNDED clear the flag and post one PayResultEvent. The MainThread
     * subscriber receives that event on the UI thread.
     */
    private void pollOrderStatus(String orderNo) {
        CommonApiService service = HttpUtils.getInstance().getService(CommonApiService.class);
        while (pollingFlag.get()) {
            //轮询支付状态
            DataResponse<OrderVO> response = service.orderStatus(new OrderStatusDto(orderNo));
            if (response.success()) {
                switch (response.getData().getPayStatus()) {
                    case PENDING:
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            // An interrupt only cuts the sleep short; polling continues while the
                            // flag is set.
                            e.printStackTrace();
                        }
                        break;
                    case PAID:
                        // The flag is cleared before the feature request, so the loop ends after
                        // this pass even if that request fails.
                        pollingFlag.set(false);
                        //请求用户所有权限数据
                        DataResponse<List<UserFeatureVO>> userFeaturesResponse = service.userFeatures(new BaseDto());
                        if (userFeaturesResponse.success()) {
                            // Replaces the cached user features with the server's list so the
                            // newly bought feature is available without logging in again.
                            LoginVO loginData = CacheUtils.getLoginData();
                            loginData.setUserFeatures(userFeaturesResponse.getData());
                            CacheUtils.setLoginData(loginData);
                            EventBus.getDefault().post(new PayResultEvent().setSuccess(true));
                        } else {
                            EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("支付成功,获取信息出错,请重启软件"));
                        }
                        break;
                    case CLOSED:
                        pollingFlag.set(false);
                        //已取消
                        EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("交易已关闭"));
                        break;
                    case REFUNDED:
                        pollingFlag.set(false);
                        EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("已退款"));
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The two checkboxes act as a radio pair; clicking either checks it and unchecks the
        // other. They do not change isAliPay. pay_btn pays with the current isAliPay, which starts
        // false and so means WXPAY_APP until btnAliPay has been clicked.
        switch (v.getId()) {
            case R.id.pay_btn:
                submitPayment();
                break;
            case R.id.cbAliy:
                aliyCheckBox.setChecked(true);
                wechatCheckBox.setChecked(false);
                break;
            case R.id.cbWechat:
                wechatCheckBox.setChecked(true);
                aliyCheckBox.setChecked(false);
                break;
            case R.id.btnAliPay:
                isAliPay = true;
                submitPayment();
                break;
            case R.id.btnWxPay:
                isAliPay = false;
                submitPayment();
                break;
            case R.id.ivReturn:
                finish();
                break;
        }
    }

    /**
     * Stops with a toast when there is no network or no selected product. Otherwise it passes the
     * trimmed phone text, which may be empty, to PayService.pay.
     */
    private void submitPayment() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        PayTypeEnum payTypeEnum = isAliPay ? PayTypeEnum.ALIPAY_APP : PayTypeEnum.WXPAY_APP;
        if (productAdapter != null && productAdapter.getSelectedProduct() != null) {
            PayService.pay(this, productAdapter.getSelectedProduct(), payTypeEnum, phoneEdit.getText().toString().trim());
        } else {
            Toast.makeText(currentActivity, "请选择商品", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Delivers the product list on the main thread. A non-empty list makes the pay button
     * clickable, marks the first item as selected and checked, then hands the list to the adapter.
     * A null or empty list disables paying and offers a retry dialog.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void vipEventBus(List<ProductVO> list) {
        if (list != null && list.size() > 0) {
            payButton.setClickable(true);
            productAdapter.setSelectedProduct(list.get(0));
            productAdapter.getSelectedProduct().setChecked(true);
            updateProducts(list);
        } else {
            payButton.setClickable(false);
            showInitError();
        }
        dismissProgressDialog();
    }

    private void updateProducts(List<ProductVO> list) {
        if (productAdapter != null) {
            productAdapter.setProducts(list);
        }
    }

    private void showInitError() {
        payButton.setClickable(false);
        // The dialog ignores outside touches, but it stays cancelable by the back key; retry
        // reloads the products.
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle("提示").setMessage("初始化数据失败，请重试！").setCancelable(true)
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        initData();
                    }
                }).create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    @Override
    public void onDestroy() {
        // Passes null to PayDao's setActivity before teardown so PayDao no longer holds this
        // activity.
        PayDao.getInstance().setActivity(null);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both WeChat callbacks are empty; the outcome comes from polling the order status.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

    }

    /**
     * A success carries the order number used for polling. A failure only shows its message, and
     * no polling starts.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payEvent(PayEvent event) {
        if (event.isSucceed()) {
            startOrderPolling(event.getOrderNo());
        } else {
            Toast.makeText(currentActivity, event.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payResultEvent(PayResultEvent event) {
        dismissProgressDialog();
        if (event != null) {
            if (event.isSuccess()) {
                showResultDialog("提示", "开通成功");
            } else {
                showResultDialog("提示", event.getResult());
            }
        } else {
            showResultDialog("提示", "数据同步失败，请重新登录或联系客服");
        }
    }

    /**
     * The dialog cannot be cancelled. Its only button sets RESULT_OK and finishes, for failure
     * messages as well as success.
     */
    private void showResultDialog(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }).show();
    }

    /**
     * 暂无用
     */
    private void reserved() {
    }

}
