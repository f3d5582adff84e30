/*
 * Shows the user's friends in a two-column grid that loads more on pull-up and reloads on
 * pull-down, and puts prompts in front of adding a friend or viewing a friend's location. Friend
 * pages are requested through FriendApi and arrive later as a PagedList EventBus event. The
 * pageIndex and currentMode values set before each request decide whether that page replaces the
 * adapter's list or is appended to it. Tapping a friend runs a background share check, then either
 * opens the location screen from a cached reply or offers to send a location request, whose
 * outcome returns as a RequestLocationEvent.
 */
package com.quaneren.phonelocation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.AddFriendDialog;
import app.dialog.AddHintDialog;
import app.dialog.DialogUtils;
import app.phonelocation.lookup.AppSwitches;

import com.baidu.panosdk.plugin.indoor.util.ScreenUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quaneren.phonelocation.activity.AddFriendActivity;
import com.quaneren.phonelocation.activity.LocationActivity;
import com.quaneren.phonelocation.activity.PayActivity;
import com.quaneren.phonelocation.adapter.FriendAdapter;
import com.quaneren.phonelocation.bean.eventbus.ReplyAskForFriendLocationMsg;
import com.quaneren.phonelocation.bean.eventbus.RequestFriendEvent;
import com.quaneren.phonelocation.bean.eventbus.RequestLocationEvent;
import com.quaneren.phonelocation.net.net.DataResponse;
import com.quaneren.phonelocation.net.net.HttpUtils;
import com.quaneren.phonelocation.net.net.PagedList;
import com.quaneren.phonelocation.net.net.common.CommonApiService;
import com.quaneren.phonelocation.net.net.common.dto.FriendListDto;
import com.quaneren.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.quaneren.phonelocation.net.net.common.vo.UserVO;
import com.quaneren.phonelocation.wiget.SpaceItemDecoration;
import com.yxxinglin.xzid414301.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import cache.ReplyCache;

import api.FriendApi;
import api.LocationApi;

import utils.AppConfig;
import utils.ToastUtils;
import utils.ValidateUtils;

public class FriendFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FriendAdapter friendAdapter;
    private View emptyTipView;
    private LinearLayout addContainer;

    /**
     * Zero-based page to request next: refresh resets it to 0 and load more adds one.
     */
    private int pageIndex = 0;
    /**
     * refreshMode and loadMoreMode are fixed selectors, and currentMode records which one the next
     * page result should follow. It starts as refresh, so the first load replaces the list.
     */
    private int refreshMode = 0;
    private int loadMoreMode = 1;
    private int currentMode = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend, container, false);
        // The fragment registers here and unregisters in onDestroyView, so a view made again
        // registers once more.
        EventBus.getDefault().register(this);
        initViews(view);
        // The first request uses page 0 in refresh mode, so its result fills the empty adapter.
        loadFriendList();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Lets an action wait until the user confirms the privacy notice, or runs it at once when no
     * notice is shown.
     */
    interface PrivacyCallback {
        void onAgreed();
    }

    /**
     * Runs only when the server reports that the friend shares their location.
     */
    interface LocationCheckCallback {
        void onAllowed();
    }

    /**
     * Any posted RequestFriendEvent restarts the list from the first page.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshFriend(RequestFriendEvent friendEvent) {
        reloadFriends();
    }

    // ========== 初始化 ==========

    public void initViews(View view) {
        ((TextView) view.findViewById(R.id.toolbar_title)).setText("朋友");
        emptyTipView = view.findViewById(R.id.tvNoFriendTip);
        recyclerView = view.findViewById(R.id.recycler);
        addContainer = view.findViewById(R.id.addContainer);
        refreshLayout = view.findViewById(R.id.swipeToLoadLayout);

        friendAdapter = new FriendAdapter(getContext());
        friendAdapter.setClickListener(this::onFriendClick);
        recyclerView.setAdapter(friendAdapter);
        // The SpaceItemDecoration below gets the same span count of 2, with 5dp spacing both ways.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));

        int offset = ScreenUtils.dip2px(5, context);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2, offset, offset));

        // Both views go to onClick, which ignores which view was tapped.
        addContainer.setOnClickListener(this);
        view.findViewById(R.id.addFriend).setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        // A phoneNumber argument starts the add-friend flow as soon as the views are ready.
        if (getArguments() != null) {
            String phoneNumber = getArguments().getString("phoneNumber");
            if (!TextUtils.isEmpty(phoneNumber)) {
                addFriendByPhone(phoneNumber);
            }
        }
    }

    // ========== 朋友列表操作 ==========

    public void reloadFriends() {
        // The mode is set before the request because friendEventBus reads it when the page
        // arrives.
        currentMode = refreshMode;
        pageIndex = 0;
        loadFriendList();
    }

    private void loadFriendList() {
        // The progress dialog is dismissed in friendEventBus when the page event arrives.
        showProgressDialog();
        FriendApi.requestFriendList(new FriendListDto().setPageIndex(pageIndex));
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void friendEventBus(PagedList<UserVO> userVOS) {
        dismissProgressDialog();
        // With 3 total pages, pages 0 and 1 keep load more on and page 2 turns it off. A null
        // result closes the dialog but leaves the list and the refresh indicators untouched.
        if (userVOS != null) {
            // Another page exists only while pageIndex is below the last index.
            refreshLayout.setEnableLoadMore(pageIndex < userVOS.getTotalPages() - 1);
            if (currentMode == refreshMode) {
                // Refresh replaces the whole list with this page.
                friendAdapter.setUsers(userVOS.getContent());
                refreshLayout.finishRefresh();
            } else {
                // Only the appended range is notified, so the rows already shown are not rebound.
                int oldSize = friendAdapter.getUsers().size();
                friendAdapter.getUsers().addAll(userVOS.getContent());
                int newSize = friendAdapter.getUsers().size();
                friendAdapter.notifyItemRangeInserted(oldSize, newSize - oldSize);
                refreshLayout.finishLoadMore();
            }
            // The empty tip checks the merged count, so an empty appended page does not show it
            // while earlier rows remain.
            emptyTipView.setVisibility(friendAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void onFriendClick(UserVO userVO) {
        // The location step runs only after the server confirms that sharing is on.
        checkSharedThenRun(userVO.getUserName(), () -> requestFriendLocation(userVO));
    }

    private void requestFriendLocation(UserVO userVO) {
        viewFriendLocation(userVO.getUserName());
    }

    // ========== 分享权限检查 ==========

    private void checkSharedThenRun(String userName, LocationCheckCallback callback) {
        showProgressDialog();
        // The synchronous service call runs on a new thread. Its result goes back through
        // runOnUiThreadIfAttached, so the dialog and callback are handled on the main thread.
        new Thread(() -> checkLocationShared(userName, callback)).start();
    }

    private void checkLocationShared(String userName, LocationCheckCallback callback) {
        DataResponse response = HttpUtils.getInstance()
                .getService(CommonApiService.class)
                .isUserLocationShared(new IsUserLocationSharedDto(userName));
        runOnUiThreadIfAttached(() -> handleLocationShareResponse(response, callback));
    }

    private void handleLocationShareResponse(DataResponse response, LocationCheckCallback callback) {
        dismissProgressDialog();
        // A null response gets a generic retry toast, and a failed one shows the server message.
        // On success the data is cast to boolean: true runs the callback, and false shows that the
        // friend has turned off location and track sharing.
        if (response == null) {
            ToastUtils.show(getActivity(), "请求失败，请重试");
        } else if (!response.success()) {
            ToastUtils.show(getActivity(), response.getMessage());
        } else if ((boolean) response.getData()) {
            callback.onAllowed();
        } else {
            new DialogUtils.DialogBuilder(context, "无法查询数据", "对方已关闭定位和运动轨迹分享", "知道了")
                    .show(false);
        }
    }

    // ========== 添加好友 ==========

    private void tryAddFriend() {
        // Unpaid users go to PayActivity. Paid users open AddFriendActivity with an empty string.
        if (!ValidateUtils.isPaid()) {
            startActivity(new Intent(getActivity(), PayActivity.class));
        } else {
            AddFriendActivity.start(context, "");
        }
    }

    public void addFriendByPhone(String phoneNumber) {
        // AppSwitches decides whether the usage notice is shown first. Cancelling it ends the flow
        // without adding anyone.
        if (AppSwitches.shouldShowAddFriendTip()) {
            new AddHintDialog(context)
                    .setOkText("去添加")
                    .setCancelText("取消")
                    .setMessageText("1、本软件适用于分享位置和守护家人朋友安全\n" +
                                    " 2、本软件获取好友位置需先添加为好友，对方同意后您才能获取对方的位置、轨迹信息，" +
                                    "若一方关闭软件后将无法获取位置 \n3、用户不得使用该软件非法获取他人隐私")
                    .setListener(new AddHintDialog.HintDialogListener() {
                        public void onOk() {
                            showAddFriendDialog(phoneNumber);
                        }
                        public void onCancel() {
                        }
                    })
                    .show();
        } else {
            showAddFriendDialog(phoneNumber);
        }
    }

    private void showAddFriendDialog(String phoneNumber) {
        new AddFriendDialog(getActivity(), phoneNumber)
                .setRequestCallback(new AddFriendDialog.FriendRequestCallback() {
                    // The success callback shows that the friend has not registered the app. Its
                    // cancel button, labelled as sharing, calls AppConfig.shareApp.
                    public void onSuccess() {
                        new AddHintDialog(context)
                                .setOkText("知道了")
                                .setCancelText("分享本软件")
                                .setMessageText("您的好友尚未安装注册本软件，无法添加好友！")
                                .setListener(new AddHintDialog.HintDialogListener() {
                                    public void onCancel() {
                                        AppConfig.shareApp(getActivity());
                                    }
                                    public void onOk() {
                                    }
                                })
                                .show();
                    }
                })
                .show();
    }

    // ========== 事件处理 ==========

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestLocationEvent(RequestLocationEvent locationEvent) {
        // This receives the result of LocationApi.askForLocation and toasts either a sent
        // confirmation or the returned message.
        if (locationEvent.success()) {
            ToastUtils.show(getActivity(), "已发送请求");
        } else {
            ToastUtils.show(getActivity(), locationEvent.getMessage());
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        reloadFriends();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page advances before the request, so the handler appends that page to the list.
        currentMode = loadMoreMode;
        pageIndex += 1;
        loadFriendList();
    }

    public void viewFriendLocation(String userName) {
        // ReplyCache holds replies to earlier location requests. The first reply from this friend
        // is removed, so it is used once, and it opens LocationActivity directly.
        if (ReplyCache.list.size() != 0) {
            for (int i = 0; i < ReplyCache.list.size(); i++) {
                ReplyAskForFriendLocationMsg reply = ReplyCache.list.get(i);
                if (reply.getFriendUserName().equals(userName)) {
                    ReplyCache.list.remove(reply);
                    LocationActivity.start(context, userName);
                    return;
                }
            }
        }
        // When there is no cached reply, confirming sends a location request for userName with 0.
        // The reply is then awaited as an event.
        new DialogUtils.DialogBuilder(context, "温馨提示",
                "查看好友位置需征求对方同意才能查看，是否发送请求信息", "发送")
                .setCancelText("取消").centerContent()
                .setCallback(new DialogUtils.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        LocationApi.askForLocation(userName, 0);
                    }
                })
                .show(false);
    }

    @Override
    public void onClick(View v) {
        // Every click leads to tryAddFriend, after the privacy notice when one is shown.
        checkPrivacyThen(this::tryAddFriend);
    }

    private void checkPrivacyThen(PrivacyCallback callback) {
        // This uses the same switch as addFriendByPhone. On confirm, the builder's own onConfirm
        // runs before the callback. When the switch is off, the callback runs at once.
        if (AppSwitches.shouldShowAddFriendTip()) {
            DialogUtils.DialogBuilder builder = new DialogUtils.DialogBuilder(context, "温馨提示",
                    "1、本软件适用于分享位置和守护家人朋友安全\n " +
                    "2、本软件获取好友位置需先添加为好友，对方同意后您才能获取对方的位置、轨迹信息，若一方关闭软件后将无法获取位置\n " +
                    "3、用户不得使用该软件非法获取他人隐私", "确定");
            builder.setCancelText("取消").setCallback(new DialogUtils.DialogCallback() {
                @Override
                public void onConfirm() {
                    super.onConfirm();
                    callback.onAgreed();
                }
            }).show(false);
        } else {
            callback.onAgreed();
        }
    }
}
