/*
 * Subclasses supply a layout id and an initViews step, which onCreate runs in a fixed order;
 * onDestroy undoes the registrations made there. Friend requests form a shared queue.
 * pendingRequests is walked by currentIndex and paged by pageIndex and totalPages.
 * handledUserNames collects the users already answered, so their later requests are answered with
 * the same choice and no dialog is shown. Each dialog answer sends the decision through FriendApi
 * and then moves the walk forward.
 */
package com.quaneren.phonelocation.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaneren.phonelocation.MyApplication;
import com.quaneren.phonelocation.bean.FriendRequestStatusEnum;
import com.quaneren.phonelocation.bean.JPushBean;
import com.quaneren.phonelocation.bean.eventbus.RequestFriendEvent;
import com.quaneren.phonelocation.net.net.common.dto.FriendListDto;
import com.quaneren.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.yxxinglin.xzid414301.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.dialog.DialogUtils;

import api.FriendApi;

import utils.AppConfig;

import push.PushManager;

/**
 * Base screen: it inflates the layout, registers with MyApplication and PushManager, and handles
 * friend-request dialogs and its own progress dialog.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, PushManager.PushListener {
    /**
     * Each screen has its own dialog, built on its own window. Its onDestroy dismisses it and
     * drops it.
     */
    private ProgressDialog progressDialog;

    /**
     * The context given to dialogs and toasts by this class and its subclasses; onCreate sets it
     * to this.
     */
    protected Activity currentActivity;
    private LinearLayout backLayout;
    private TextView titleView;
    /**
     * This class never assigns it, so processPendingRequests does nothing until a subclass fills
     * it.
     */
    protected List<JPushBean> pendingRequests;
    /**
     * Index in pendingRequests of the next request to answer; every answer, manual or automatic,
     * adds one.
     */
    protected int currentIndex = 0;

    /**
     * Inflated in onCreate before the toolbar lookups, so the toolbar ids must be in this layout
     * for a title or back button to appear.
     */
    protected abstract int getLayoutId();

    /**
     * Runs last in onCreate, after the content view and toolbar exist, so subclasses can call
     * setTitle and showBackButton from here.
     */
    protected abstract void initViews();

    /**
     * An empty default, so subclasses that register this as a click listener override it.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        MyApplication.addActivity(this);
        PushManager.getInstance().addListener(this);
        currentActivity = this;
        // The toolbar must be set up before initViews, or titles set in initViews would be written
        // before titleView exists and lost.
        initToolbar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog while its window still exists, then drops the reference so it is
        // not reused.
        releaseProgressDialog();
        MyApplication.removeActivity(this);
        PushManager.getInstance().removeListener(this);
    }

    /**
     * Each toolbar view is optional; a layout without toolbar, backlayout or toolbar_title simply
     * skips that part.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The ActionBar title is cleared so only the toolbar_title text is shown.
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
        }

        backLayout = (LinearLayout) findViewById(R.id.backlayout);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        if (titleView != null) {
            // The app name is the default title until a subclass calls setTitle.
            titleView.setText(AppConfig.getAppName());
        }

        if (backLayout != null) {
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * 设置toolbar后退按钮可见
     *
     */
    public void showBackButton() {
        if (backLayout != null) {
            backLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes to the custom title view instead of the Activity title, and does nothing when the
     * layout has no toolbar_title.
     */
    @Override
    public void setTitle(CharSequence titleName) {
        if (titleView != null) {
            titleView.setText(titleName);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }

    /**
     * After this, the next showProgressDialog builds a new dialog.
     */
    protected void releaseProgressDialog() {
        dismissProgressDialog();
        progressDialog = null;
    }

    /**
     * Reuses this screen's dialog when one exists.
     */
    protected void showProgressDialog(String title, String msg, boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);
        // A dialog already on screen just gets its new title and message, with no second show.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void showLoading() {
        // Cancelable, so the back key closes the loading dialog.
        this.showProgressDialog("", "加载中...", true);
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Null pushes are ignored; any other push opens a dialog at once, whatever the state of
     * pendingRequests.
     */
    @Override
    public void onFriendRequest(JPushBean jPushBean) {
        if (jPushBean != null) {
            showFriendRequestDialog(jPushBean);
        }
    }

    /**
     * Number of pages in the friend-request list; fetching stops after page totalPages - 1.
     */
    protected int totalPages = 0;
    /**
     * Names of users already answered in this walk; it is cleared once the last page is finished.
     */
    protected List<String> handledUserNames;
    protected int pageIndex = 0;

    public BaseActivity() {
        handledUserNames = new ArrayList<>();
    }

    /**
     * For example, with three pending requests and currentIndex 1: if the user at index 1 is in
     * handledUserNames, the request is answered with isAccept, the index becomes 2 and the method
     * calls itself. If index 2 is a new user, a dialog opens, and its answer calls back in. When
     * the index reaches the list size, the next page is fetched or the walk ends.
     */
    public void processPendingRequests(boolean isAccept) {
        if (pendingRequests == null) {
            return;
        }
        if (pendingRequests.size() <= currentIndex) {
            // For example, pageIndex 0 and totalPages 3 allow a fetch; pageIndex 2 ends the walk.
            if (pageIndex < (totalPages - 1)) {
                FriendListDto friendListDto = new FriendListDto();
                // The post-increment sends the current pageIndex, then advances it.
                friendListDto.setPageIndex(pageIndex++);
                FriendApi.requestFriendRequestList(friendListDto);
            } else {
                // The walk is over, so names are forgotten and later requests from the same users
                // get a dialog again.
                handledUserNames.clear();
            }
        } else {
            JPushBean jPushBean = pendingRequests.get(currentIndex);
            //是否有相同的
            if (handledUserNames.contains(jPushBean.getUserName())) {
                ProcessRequestFriendDto processRequestFriend = new ProcessRequestFriendDto();
                processRequestFriend.setRequestId(jPushBean.getId());
                processRequestFriend.setAccept(isAccept);
                FriendApi.processRequestFriend(processRequestFriend);
                currentIndex++;
                // Recursion continues through each run of already-answered users until it reaches
                // a new user or the end of the list.
                processPendingRequests(isAccept);
            } else {
                showFriendRequestDialog(jPushBean);
            }
        }
    }


    /**
     * Both buttons do the same steps and differ only in the accept flag. The user name is recorded
     * before the walk moves on, so later requests from that user are answered automatically.
     */
    public void showFriendRequestDialog(final JPushBean friendRequest) {
        new DialogUtils.DialogBuilder(currentActivity, "请求好友提示", friendRequest.getUserName() + "\t请求添加您为好友，同意后对方将获取你的位置",
                "同意").setCancelText("拒绝").setCallback(new DialogUtils.DialogCallback() {
            @Override
            public void onCancel() {
                ProcessRequestFriendDto processRequestFriend = new ProcessRequestFriendDto();
                processRequestFriend.setRequestId(friendRequest.getId());
                processRequestFriend.setAccept(false);
                FriendApi.processRequestFriend(processRequestFriend);
                handledUserNames.add(friendRequest.getUserName());
                currentIndex++;
                processPendingRequests(false);
            }

            @Override
            public void onConfirm() {
                ProcessRequestFriendDto processRequestFriend = new ProcessRequestFriendDto();
                processRequestFriend.setRequestId(friendRequest.getId());
                processRequestFriend.setAccept(true);
                FriendApi.processRequestFriend(processRequestFriend);
                handledUserNames.add(friendRequest.getUserName());
                currentIndex++;
                processPendingRequests(true);
            }

        }).show(false);
    }

    /**
     * An accept posts a RequestFriendEvent and shows a notice, a denial only shows a notice, and
     * any other status shows nothing.
     */
    @Override
    public void onFriendRequestResult(JPushBean jPushBean) {
        if (jPushBean != null) {
            if (jPushBean.getRequestStatus() == FriendRequestStatusEnum.ACCEPT) {
                EventBus.getDefault().post(new RequestFriendEvent());
                new DialogUtils.DialogBuilder(
                        currentActivity,
                        "温馨提示",
                        jPushBean.getOtherUserName() + "\t" + "通过了您的好友请求！"
                        , "我知道了"
                ).show(false);
            } else if (jPushBean.getRequestStatus() == FriendRequestStatusEnum.DENIED) {
                new DialogUtils.DialogBuilder(
                        currentActivity,
                        "温馨提示",
                        jPushBean.getOtherUserName() + "\t" + "拒绝您的好友请求！"
                        , "我知道了"
                ).show(false);
            }
        }
    }

    /**
     * The keyboard is hidden only when a focused view with a window token exists; any exception is
     * printed and not rethrown.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
            if (imm.isActive() && this.getCurrentFocus() != null) {
                if (this.getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
