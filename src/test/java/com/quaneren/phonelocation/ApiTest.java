package com.quaneren.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quaneren.phonelocation.bean.JPushBean;
import com.quaneren.phonelocation.bean.eventbus.AutoLoginEvent;
import com.quaneren.phonelocation.bean.eventbus.ConfigEvent;
import com.quaneren.phonelocation.bean.eventbus.DialogRequestFriendEvent;
import com.quaneren.phonelocation.bean.eventbus.PayEvent;
import com.quaneren.phonelocation.bean.eventbus.RequestFriendEvent;
import com.quaneren.phonelocation.bean.eventbus.RequestListEvent;
import com.quaneren.phonelocation.bean.eventbus.RequestLocationEvent;
import com.quaneren.phonelocation.bean.eventbus.SendSMSEvent;
import com.quaneren.phonelocation.bean.eventbus.TokenEvent;
import com.quaneren.phonelocation.net.LoginResponseBean;
import com.quaneren.phonelocation.net.RegisterResponseBean;
import com.quaneren.phonelocation.net.net.ApiHomeQueryIsFriendResponse;
import com.quaneren.phonelocation.net.net.CacheUtils;
import com.quaneren.phonelocation.net.net.PagedList;
import com.quaneren.phonelocation.net.net.common.dto.AddLocationDto;
import com.quaneren.phonelocation.net.net.common.dto.FriendListDto;
import com.quaneren.phonelocation.net.net.common.dto.LastLocationDto;
import com.quaneren.phonelocation.net.net.common.dto.OrderStatusDto;
import com.quaneren.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.quaneren.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.quaneren.phonelocation.net.net.common.dto.RequestFriendDto;
import com.quaneren.phonelocation.net.net.common.dto.SendSmsCodeDto;
import com.quaneren.phonelocation.net.net.common.vo.LocationHistory;
import com.quaneren.phonelocation.net.net.common.vo.OrderVO;
import com.quaneren.phonelocation.net.net.common.vo.ProductVO;
import com.quaneren.phonelocation.net.net.common.vo.UserVO;
import com.quaneren.phonelocation.net.net.constants.PayTypeEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import api.AccountApi;
import api.FriendApi;
import api.LocationApi;
import api.QueryClient;
import backend.BackendServer;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import login.LoginManager;
import service.PayService;
import service.UserService;
import utils.TimeUtils;

public class ApiTest extends AppTest {

    private static final String A = "13800000001", B = "13800000002", NOBODY = "13800000009";

    /** Collects everything posted on EventBus. */
    public static class Events {
        final List<Object> list = new CopyOnWriteArrayList<>();

        @Subscribe(threadMode = ThreadMode.PostThread)
        public void on(Object event) {
            list.add(event);
        }
    }

    private final Events events = new Events();

    @Before
    public void subscribe() {
        EventBus.getDefault().register(events);
    }

    @After
    public void unsubscribe() {
        EventBus.getDefault().unregister(events);
    }

    /** Waits for the first posted event of the type and takes it. */
    @SuppressWarnings("unchecked")
    private <T> T next(Class<T> type) {
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Object e : events.list) {
                if (type.isInstance(e)) {
                    found[0] = e;
                    return events.list.remove(e);
                }
            }
            return false;
        });
        return (T) found[0];
    }

    @Test
    public void loginAnswersTheServersResultAndKeepsTheSession() {
        register(A, "pw");
        AccountApi.login(A, "wrong");
        LoginResponseBean bad = next(LoginResponseBean.class);
        assertEquals("1", bad.getHead().getResultCode());
        assertEquals("用户名或密码错误", bad.getHead().getResultMsg());
        assertNull(CacheUtils.getUserPassword().getUserName());

        server.setConfig("wxappId", "wx42");
        AccountApi.login(A, "pw");
        assertEquals("0", next(LoginResponseBean.class).getHead().getResultCode());
        assertEquals(A, CacheUtils.getUserPassword().getUserName());
        assertEquals("pw", CacheUtils.getUserPassword().getPassword());
        assertEquals(A, CacheUtils.getLoginData().getUserName());
        assertEquals("wx42", CacheUtils.getLoginData().getConfig("wxappId", ""));
        assertTrue(CacheUtils.getLoginData().getUserFeatures().isEmpty());

        LoginManager.login(A, "wrong");
        AutoLoginEvent auto = next(AutoLoginEvent.class);
        assertFalse(auto.isSuccess());
        assertEquals("用户名或密码错误", auto.getMsg());
        LoginManager.login(A, "pw");
        assertTrue(next(AutoLoginEvent.class).isSuccess());
    }

    @Test
    public void registerFollowsTheServersConfigAndSmsCode() {
        UserService.requestConfig();
        assertFalse(next(ConfigEvent.class).isNeedVerificationCode());
        server.setConfig("needVerificationCode", "true");
        UserService.requestConfig();
        assertTrue(next(ConfigEvent.class).isNeedVerificationCode());

        UserService.sendSmsCode(new SendSmsCodeDto(A));
        assertTrue(next(SendSMSEvent.class).isSuccess());
        UserService.registerWithCode(A, "pw", "x");
        assertEquals("验证码错误", next(RegisterResponseBean.class).getHead().getResultMsg());
        UserService.registerWithCode(A, "pw", server.getLastSmsCode(A));
        assertEquals("0", next(RegisterResponseBean.class).getHead().getResultCode());
        login(A, "pw");

        server.setConfig("needVerificationCode", "false");
        UserService.register(A, "pw2");
        RegisterResponseBean taken = next(RegisterResponseBean.class);
        assertEquals("1", taken.getHead().getResultCode());
        assertEquals("该手机号已注册", taken.getHead().getResultMsg());
    }

    @Test
    public void friendRequestAcceptedMakesBothFriends() {
        register(B, "pw");
        registerAndLogin(A, "pw");
        FriendApi.requestFriend(new RequestFriendDto().setOtherUserName(NOBODY));
        assertEquals(101, next(ApiHomeQueryIsFriendResponse.class).getCode());
        FriendApi.requestFriend(new RequestFriendDto().setOtherUserName(B));
        assertEquals(0, next(ApiHomeQueryIsFriendResponse.class).getCode());
        FriendApi.sendFriendRequest(new RequestFriendDto().setOtherUserName(B).setFriendRemark("小B"));
        assertTrue(next(DialogRequestFriendEvent.class).isSucces());

        login(B, "pw");
        FriendApi.getFriendList(new FriendListDto().setPageIndex(0));
        RequestListEvent pending = next(RequestListEvent.class);
        assertEquals(1, pending.getTotalPage());
        JPushBean request = pending.getjPushBeanList().get(0);
        assertEquals(A, request.getUserName());
        ProcessRequestFriendDto accept = new ProcessRequestFriendDto();
        accept.setRequestId(request.getId());
        accept.setAccept(true);
        FriendApi.processRequestFriend(accept);
        next(RequestFriendEvent.class);
        FriendApi.getFriendList(new FriendListDto().setPageIndex(0));
        assertTrue(next(RequestListEvent.class).getjPushBeanList().isEmpty());
        FriendApi.requestFriendList(new FriendListDto().setPageIndex(0));
        assertEquals(A, ((UserVO) next(PagedList.class).getContent().get(0)).getUserName());

        login(A, "pw");
        FriendApi.requestFriendList(new FriendListDto().setPageIndex(0));
        UserVO friend = (UserVO) next(PagedList.class).getContent().get(0);
        assertEquals(B, friend.getUserName());
        assertEquals("小B", friend.getFriendRemark());
        FriendApi.requestFriend(new RequestFriendDto().setOtherUserName(B));
        assertEquals(102, next(ApiHomeQueryIsFriendResponse.class).getCode());
    }

    @Test
    public void friendSeesLastLocationHistoryByDayAndCanAsk() {
        register(A, "pw");
        registerAndLogin(B, "pw");
        login(A, "pw");
        api().requestFriend(new RequestFriendDto().setOtherUserName(B));
        login(B, "pw");
        ProcessRequestFriendDto accept = new ProcessRequestFriendDto();
        accept.setRequestId(api().friendRequestList(new FriendListDto()).getData().getContent().get(0).getId());
        accept.setAccept(true);
        api().processRequestFriend(accept);

        server.addLocation(B, 31.2, 121.4, "上海市", System.currentTimeMillis() - 86400000L);
        LocationApi.addLocation(new AddLocationDto().setLatituide(39.9).setLogituide(116.4).setAddress("北京市"));
        waitFor(() -> "北京市".equals(api().lastLocation(new LastLocationDto()).getData().getAddress()));

        login(A, "pw");
        LocationApi.getLastLocation(new LastLocationDto().setOtherUserName(B));
        LocationHistory last = next(LocationHistory.class);
        assertEquals(39.9, last.getLatituide(), 1e-9);
        assertEquals(116.4, last.getLogituide(), 1e-9);
        assertEquals(B, last.getUserName());

        QueryLocationHistoryDto day = new QueryLocationHistoryDto();
        day.setOtherUserName(B);
        day.setDay(TimeUtils.getDateByOffset(-1));
        QueryClient.queryLocationHistory(day);
        List<?> yesterday = next(ArrayList.class);
        assertEquals(1, yesterday.size());
        assertEquals("上海市", ((LocationHistory) yesterday.get(0)).getAddress());
        day.setDay(TimeUtils.getDateByOffset(0));
        QueryClient.queryLocationHistory(day);
        assertEquals("北京市", ((LocationHistory) next(ArrayList.class).get(0)).getAddress());

        LocationApi.askForLocation(B, 1);
        assertTrue(next(RequestLocationEvent.class).success());
        register(NOBODY, "pw");
        LocationApi.askForLocation(NOBODY, 1);
        RequestLocationEvent refused = next(RequestLocationEvent.class);
        assertFalse(refused.success());
        assertEquals("对方不是您的好友", refused.getMessage());
    }

    @Test
    public void alipayOrderFailsAndStaysPending() {
        registerAndLogin(A, "pw");
        PayService.loadProducts();
        List<?> products = next(ArrayList.class);
        assertEquals(3, products.size());
        ProductVO month = (ProductVO) products.get(0);
        assertEquals("9.9", month.getPrice().toPlainString());

        Activity activity = Robolectric.setupActivity(Activity.class);
        PayService.pay(activity, month, PayTypeEnum.ALIPAY_APP, A);
        PayEvent paid = next(PayEvent.class);
        assertFalse(paid.isSucceed());
        assertEquals("支付失败", paid.getMsg());
        List<String> orders = server.getOrderNumbers(A);
        assertEquals(1, orders.size());
        assertEquals(OrderVO.PayStatusEnum.PENDING,
                api().orderStatus(new OrderStatusDto(orders.get(0))).getData().getPayStatus());
    }

    @Test
    public void callWithAnInvalidSessionPostsTokenEvent() throws Exception {
        registerAndLogin(A, "pw");
        // a restarted server no longer knows the stored session
        int port = server.getPort();
        server.stop();
        server = new BackendServer(port);
        server.start();
        LocationApi.getLastLocation(new LastLocationDto().setOtherUserName(B));
        next(TokenEvent.class);
        assertEquals(0, next(LocationHistory.class).getLatituide(), 0);
    }
}
