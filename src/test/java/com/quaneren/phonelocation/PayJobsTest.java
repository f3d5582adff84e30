/*
 * Exercises the pay screen against the test server. openPay logs an account in and waits until the
 * product grid is filled. The tests then check the grid, which pay buttons the login config shows,
 * and that starting a payment creates a server order without making the user paid. They also check
 * how WXPayEntryActivity's answers reach the pay screen, and that the order is polled until it is
 * paid. Paid state is read through ValidateUtils.isPaid, and orders through the server's per-user
 * order list.
 */
package com.quaneren.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quaneren.phonelocation.activity.PayActivity;
import com.quaneren.phonelocation.adapter.ProductAdapter;
import com.solrelix.dingwei.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.yxxinglin.xzid414301.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.TestPayments;
import utils.ValidateUtils;

public class PayJobsTest extends AppTest {

    private static final String USER = "13900000002";

    /** Logs in, opens the pay screen and waits for the server's products. */
    private PayActivity openPay() {
        registerAndLogin(USER, "abc123");
        PayActivity pay = start(PayActivity.class);
        RecyclerView grid = pay.findViewById(R.id.recycler);
        // Products arrive from the server asynchronously, so the test waits until the adapter
        // holds at least one item.
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        // The grid is laid out so that getChildAt returns the item views the tests read.
        layout();
        return pay;
    }

    /** Creates an order through the app: Alipay's stand-in answers unpaid. */
    private static void payWithAlipay(PayActivity pay) {
        pay.findViewById(R.id.btnAliPay).performClick();
        // Returning after the failure toast means the order request has already been answered, so
        // the order can be counted.
        waitForToast("支付失败");
    }

    @Test
    public void productsShownAndAlipayLeavesUserUnpaid() {
        PayActivity pay = openPay();
        RecyclerView grid = pay.findViewById(R.id.recycler);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());
        // Before any click, the product with id 1 is the selected one.
        assertEquals(1, ((ProductAdapter) grid.getAdapter()).getSelectedProduct().getId());
        assertEquals("9.9", text(grid.getChildAt(0), R.id.tvMoney));
        assertEquals("1个月", text(grid.getChildAt(0), R.id.tvTime));
        assertEquals("1年", text(grid.getChildAt(1), R.id.tvTime));
        assertEquals("永久会员", text(grid.getChildAt(2), R.id.tvTime));
        // The default config shows only the Alipay button.
        assertEquals(View.GONE, pay.findViewById(R.id.btnWxPay).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.btnAliPay).getVisibility());

        payWithAlipay(pay);
        // Exactly one order exists for this user, even though the payment failed.
        assertEquals(1, server.getOrderNumbers(USER).size());
        assertFalse(ValidateUtils.isPaid());
    }

    @Test
    public void payChannelsFollowLoginConfig() {
        // Config is set before openPay because openPay logs in, and the buttons follow the config
        // received at that login.
        server.setConfig("wxappId", "wx0123456789");
        server.setConfig("disableAlipay", "true");
        PayActivity pay = openPay();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.btnWxPay).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.btnAliPay).getVisibility());

        // WeChat is not installed: the request is refused and the user stays unpaid
        pay.findViewById(R.id.btnWxPay).performClick();
        waitForToast("支付失败");
        // The WeChat attempt still creates its order on the server.
        assertEquals(1, server.getOrderNumbers(USER).size());
        assertFalse(ValidateUtils.isPaid());
    }

    @Test
    public void paidOrderIsPolledUntilPaidThenVipOpens() {
        PayActivity pay = openPay();
        payWithAlipay(pay);
        List<String> orders = server.getOrderNumbers(USER);
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        // extData carries the order number, which ties the WeChat answer to the order the app
        // polls.
        paid.extData = orders.get(0);
        WXPayEntryActivity wx = start(WXPayEntryActivity.class);
        wx.onResp(paid);
        // The entry activity finishes as soon as it has passed the answer on.
        assertTrue(wx.isFinishing());

        // still pending: polling goes on and nothing is granted
        settle();
        assertFalse(ValidateUtils.isPaid());
        assertTrue(TestPayments.markOrderPaid(server, orders.get(0)));
        // The success alert appears only after polling has seen the paid order; isPaid turns true
        // at the same point.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "开通成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertTrue(ValidateUtils.isPaid());
        // Confirming the success alert closes the pay screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void wechatCancelAndFailureReachPayScreen() {
        // The pay screen must be open to receive the entry activity's answers; its reference is
        // not needed.
        openPay();
        WXPayEntryActivity wx = start(WXPayEntryActivity.class);
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        wx.onResp(resp);
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());
        // The same PayResp is reused: cancel toasts "已取消" and a communication error toasts "支付失败".
        resp.errCode = BaseResp.ErrCode.ERR_COMM;
        wx.onResp(resp);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ValidateUtils.isPaid());
    }
}
