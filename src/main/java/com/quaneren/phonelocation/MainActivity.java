/*
 * Hosts the app's three bottom tabs for location, friends and profile, and reacts to
 * friend-related bus events by showing dialogs. initTabs builds one tab view per title, tagging
 * each with its index. switchTab recolours the old and new tab views and calls showFragment, which
 * lazily adds or reveals one fragment per tab and toggles the matching toolbar item. Bus handlers
 * show friend-request dialogs, incoming location requests from friends and friends' replies,
 * sending the user's answers over the network executor. onResume ensures that a tab is always
 * shown, so tab 0 appears first.
 */
package com.quaneren.phonelocation;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaneren.phonelocation.activity.AddFriendActivity;
import com.quaneren.phonelocation.activity.BaseActivity;
import com.quaneren.phonelocation.activity.LocationActivity;
import com.quaneren.phonelocation.activity.PayActivity;
import com.quaneren.phonelocation.activity.SafeHelpActivity;
import com.quaneren.phonelocation.bean.JPushBean;
import com.quaneren.phonelocation.bean.eventbus.AskFriendLocationEvent;
import com.quaneren.phonelocation.bean.eventbus.ReplyAskForFriendLocationMsg;
import com.quaneren.phonelocation.bean.eventbus.RequestListEvent;
import com.quaneren.phonelocation.bean.eventbus.TokenEvent;
import com.quaneren.phonelocation.bean.eventbus.UpdataAskFriendLocationEvent;
import com.quaneren.phonelocation.fragment.FriendFragment;
import com.quaneren.phonelocation.fragment.HomeFragment;
import com.quaneren.phonelocation.fragment.SettingFragment;
import com.quaneren.phonelocation.net.net.AppExecutors;
import com.quaneren.phonelocation.net.net.HttpUtils;
import com.quaneren.phonelocation.net.net.common.CommonApiService;
import com.quaneren.phonelocation.net.net.common.dto.FriendListDto;
import com.quaneren.phonelocation.net.net.common.dto.ReplyAskForFriendLocationDto;
import com.yxxinglin.xzid414301.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import app.dialog.DialogUtils;
import event.EventBusRegistrar;
import cache.ReplyCache;
import api.FriendApi;
import utils.ValidateUtils;

import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Rebuilt in every showFragment call; it holds only the transaction currently being built.
     */
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    /**
     * The titles, selected icons and default icons are parallel arrays indexed by tab number 0 to
     * 2; their lengths must stay equal.
     */
    private String[] tabTitles = new String[]{"位置", "朋友", "我的"};
    private int[] selectedIcons = new int[]{R.drawable.ic_menu1_selected, R.drawable.ic_menu2_selected, R.drawable.ic_menu3_selected};
    private int[] defaultIcons = new int[]{R.drawable.ic_menu1_default, R.drawable.ic_menu2_default, R.drawable.ic_menu3_default};
    /**
     * -1 means no tab has been shown yet; onResume maps that to tab 0, and switchTab skips
     * resetting the old tab's colours while it is -1.
     */
    private int currentTab = -1;
    private MenuItem menuAdd, menuPublish, menuNumber;

    private HomeFragment homeFragment;
    private FriendFragment friendFragment;
    private SettingFragment settingFragment;

    /**
     * Hides every menu item and every fragment already created, so showFragment only has to reveal
     * the one for the chosen tab.
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (menuAdd != null) menuAdd.setVisible(false);
        if (menuPublish != null) menuPublish.setVisible(false);
        if(menuNumber != null) menuNumber.setVisible(false);
        if (homeFragment != null) fragmentTransaction.hide(homeFragment);
        if (friendFragment != null) fragmentTransaction.hide(friendFragment);
        if (settingFragment != null) fragmentTransaction.hide(settingFragment);
    }

    private LinearLayout bottomLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
    }

    private void initTabs() {
        fragmentManager = this.getSupportFragmentManager();
        // Tab views are added in title order, so child index i of bottomLayout is tab i; switchTab
        // relies on that when it uses getChildAt(tab).
        int size = tabTitles.length;
        for (int i = 0;i<size;i++){
            View view = View.inflate(this, R.layout.tab_item, null);
            // Zero width with weight 1 makes each tab take an equal share of the bar's width.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            ((ImageView) view.findViewById(R.id.itemImage)).setImageResource(defaultIcons[i]);
            ((TextView) view.findViewById(R.id.itemText)).setText(tabTitles[i]);
            bottomLayout.addView(view, layoutParams);
            // The tag holds the tab index that onTabClick reads back as an int.
            view.setTag(i);
            view.setOnClickListener(this::onTabClick);
        }
    }

    private void selectTab(int tab) {
        switchTab(tab);
    }

    private void onTabClick(final View view) {
        int tag = (int) view.getTag();
        // Tab 1 goes through homeFragment.withLocationPermission, which may run selectTab later or
        // not at all; homeFragment is already non-null here because the first onResume shows tab
        // 0, which creates it.
        if (tag==1){
            // the home fragment decides when the friend tab may be shown
            homeFragment.withLocationPermission(() -> selectTab(tag));
        }else {
            switchTab(tag);
        }
    }

    private void switchTab(final int tab) {
        // Prevents a second transaction and redundant recolouring, for example when onResume
        // re-selects the tab that is already showing.
        if (currentTab==tab){
            return;
        }
        ((ImageView) bottomLayout.getChildAt(tab).findViewById(R.id.itemImage)).setImageResource(selectedIcons[tab]);
        ((TextView) bottomLayout.getChildAt(tab).findViewById(R.id.itemText)).setTextColor(getResources().getColor(R.color.colorPrimary));
        // The currentTab >= 0 test skips the reset on the first switch from -1. Example: going
        // from tab 0 to tab 2 colours view 2 as selected and puts the default icon and grey colour
        // back on view 0.
        if (tab!=currentTab&&currentTab>=0&&currentTab<tabTitles.length){
            ((ImageView) bottomLayout.getChildAt(currentTab).findViewById(R.id.itemImage)).setImageResource(defaultIcons[currentTab]);
            ((TextView) bottomLayout.getChildAt(currentTab).findViewById(R.id.itemText)).setTextColor(getResources().getColor(R.color.color_a5a5a5));
        }

        showFragment(tab);
        // Updated only after showFragment, so the equality check above always compares against the
        // tab that was shown last.
        currentTab = tab;
    }

    private void showFragment(final int tab) {
        transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        // Titles come from the same array as the tab labels, so the toolbar always matches the
        // label of the selected tab.
        setTitle(tabTitles[tab]);
        switch (tab){
            case 0://首页
                // Each fragment is added once, on the first visit to its tab, and only shown or
                // hidden afterwards, so its state survives tab changes.
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.fragment_container, homeFragment);
                } else {
                    transaction.show(homeFragment);
                }
                // Menu items are null until onCreateOptionsMenu runs, so the first switch from
                // onResume may leave them hidden until the next switch.
                if(menuNumber != null) menuNumber.setVisible(true);
                break;
            case 1://朋友
                if (friendFragment == null) {
                    friendFragment = new FriendFragment();
                    transaction.add(R.id.fragment_container, friendFragment);
                } else {
                    transaction.show(friendFragment);
                }
                if (menuAdd != null) menuAdd.setVisible(true);
                break;
            case 2://设置
                if (settingFragment == null) {
                    settingFragment = new SettingFragment();
                    transaction.add(R.id.fragment_container, settingFragment);
                } else {
                    transaction.show(settingFragment);
                }
                break;
        }
        // Commits even after the activity's state has been saved; the change may then be lost
        // instead of causing an IllegalStateException.
        transaction.commitAllowingStateLoss();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestListEvent(RequestListEvent event){
        // Null events and empty or null lists leave any list already being shown untouched.
        if (event == null){
            return;
        }
        List<JPushBean> list = event.getjPushBeanList();
        if(list != null && list.size() > 0){
            // Each new non-empty list replaces the pending one and restarts at its first item and
            // at page 0, with the total page count taken from the event.
            pendingRequests = list;
            currentIndex = 0;
            pageIndex = 0;
            totalPages = event.getTotalPage();
            showFriendRequestDialog(pendingRequests.get(currentIndex));
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void tokenEvent(TokenEvent event){
        Toast.makeText(this,"登录失效，请退出重新登录！",Toast.LENGTH_SHORT).show();
    }

    /**
     * PostThread delivers on the thread that posted. Events posted from a worker thread arrive
     * wrapped in UpdataAskFriendLocationEvent, and reposting that content from the main thread
     * makes this handler, and its dialogs, run there. Priority 1 places it ahead of subscribers
     * with a lower priority.
     */
    @Subscribe(priority = 1,threadMode = ThreadMode.PostThread)
    public void onAskFriendEvent(AskFriendLocationEvent event){
        if (event != null){
            ReplyAskForFriendLocationMsg msg = event.getLocationMsg();
            // The same message type carries both a friend's request for this user's location and a
            // friend's answer to this user's request; isReply chooses the dialog.
            if (event.isReply()){
                showReplyResultDialog(msg);
            } else {
                showAskFriendDialog(msg);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUpdataThreadAskFriendEvent(UpdataAskFriendLocationEvent event){
        if (event != null){
            // Posts the wrapped event again from the main thread, which is where this MainThread
            // handler runs.
            EventBus.getDefault().post(event.getEvent());
        }
    }

    private void showAskFriendDialog(final ReplyAskForFriendLocationMsg msg){
        // Both buttons send the friend's name and the original request code; only the agreement
        // flag differs, true for allow and false for refuse.
        new DialogUtils.DialogBuilder(currentActivity, "位置查看提示", msg.getFriendUserName()+ " 好友征求获取一次您的位置，是否允许","允许").setCancelText("拒绝").setCallback(new DialogUtils.DialogCallback() {
            @Override
            public void onCancel() {
                ReplyAskForFriendLocationDto replyDto = new ReplyAskForFriendLocationDto(msg.getFriendUserName(), msg.getRequestCode(), false);
                // The network call is sent to the network executor so it does not run on the main
                // thread that handles dialog clicks.
                AppExecutors.runNetworkIO(() -> sendReply(replyDto));
            }

            @Override
            public void onConfirm() {
                ReplyAskForFriendLocationDto replyDto = new ReplyAskForFriendLocationDto(msg.getFriendUserName(), msg.getRequestCode(), true);
                AppExecutors.runNetworkIO(() -> sendReply(replyDto));
            }

            private void sendReply(ReplyAskForFriendLocationDto replyDto) {
                HttpUtils.getInstance().getService(CommonApiService.class).replyAskForFriendLocation(replyDto);
            }
        }).show(false);
    }

    private void showReplyResultDialog(final ReplyAskForFriendLocationMsg msg){
        // When the friend agreed, only the "view now" button removes the message from
        // ReplyCache.list and opens the friend's location, so choosing "later" keeps it cached.
        if (msg.getAgreement()) {
            new DialogUtils.DialogBuilder(currentActivity, "温馨提示", msg.getFriendUserName() + " 同意您的查看他的位置，您可查看他的位置信息一次", "立即查看").setCancelText("稍后查看").useTipStyle().setCallback(new DialogUtils.DialogCallback() {
                @Override
                public void onConfirm() {
                    ReplyCache.list.remove(msg);
                    LocationActivity.start(currentActivity, msg.getFriendUserName());
                }
            }).show(false);
        } else {
            // A refusal gets a plain acknowledgement dialog with no callback, so nothing is
            // removed from the cache.
            new DialogUtils.DialogBuilder(currentActivity, "温馨提示", msg.getFriendUserName() + " 拒绝您的查看他的位置，您可再次征求查看他的位置信息", "知道了").useTipStyle().show(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the default bus so events posted after destruction do not reach this
        // activity.
        EventBus.getDefault().unregister(this);
        if (homeFragment!=null)homeFragment = null;
        if (friendFragment!=null)friendFragment = null;
        if (settingFragment!=null)settingFragment = null;
    }

    @Override
    public void onBackPressed() {
        // Moves the task to the background instead of finishing, so the activity and its fragments
        // stay alive.
        Toast.makeText(this,"后台运行中",Toast.LENGTH_SHORT).show();
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        initViews();
        initTabs();

        try {
            // Looks up the payment callback activity under this app's package name; if it is
            // missing, a dialog that outside touches cannot close reports it.
            Class.forName(getPackageName() + ".wxapi.WXPayEntryActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            AlertDialog dialog = new AlertDialog.Builder(this).setMessage("还未添加微信支付WXPayEntryActivity").create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        EventBusRegistrar.register(this);

        // Fetches the friend request list 2000 ms after creation, using the current pageIndex.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FriendApi.requestFriendRequestList(new FriendListDto()
                        .setPageIndex(pageIndex));
            }
        },2000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        // Keeps the items so showFragment and hideFragments can toggle them; switchTab returns
        // early for a tab that is already showing, so these start with the menu resource's own
        // visibility.
        menuAdd = menu.findItem(R.id.menu_add);
        menuNumber = menu.findItem(R.id.menu_number);
        menuPublish = menu.findItem(R.id.menu_publish);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add:
                // Adding a friend first requires payment; unpaid users are sent to the payment
                // screen instead.
                if (!ValidateUtils.isPaid()){
                    startActivity(new Intent(this, PayActivity.class));
                }else {
                    AddFriendActivity.start(this,"");
                }
                break;
            case R.id.menu_number:
                startActivity(new Intent(this, SafeHelpActivity.class));
                break;
            case R.id.menu_publish:
                Toast.makeText(this,"该功能暂未开放，敬请期待",Toast.LENGTH_SHORT).show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the last tab on return, or shows tab 0 the first time; the early return in
        // switchTab makes repeated resumes cheap.
        switchTab(currentTab == -1 ? 0 : currentTab);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
