/*
 * Drives MainActivity under Robolectric through helpers inherited from AppTest. Each test
 * registers and logs in an account, starts the activity, and clicks bottom tabs or toolbar menu
 * items. It then checks which fragment is visible, how the selected tab is marked, which activity
 * starts next, and which dialogs and toasts appear. Before checking work the activity has posted
 * to the main looper, each test idles that looper, either fully or for a set time. assertSelected
 * and shown only read the screen; they change nothing.
 */
package com.quaneren.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaneren.phonelocation.activity.AddFriendActivity;
import com.quaneren.phonelocation.activity.PayActivity;
import com.quaneren.phonelocation.activity.SafeHelpActivity;
import com.quaneren.phonelocation.fragment.FriendFragment;
import com.quaneren.phonelocation.fragment.SettingFragment;
import com.quaneren.phonelocation.net.net.common.dto.RequestFriendDto;
import com.yxxinglin.xzid414301.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MainScreenTest extends AppTest {

    private static final String PHONE = "13800138000";

    /** Asserts which tab shows as selected: its selected icon and colour, the others default. */
    private static void assertSelected(MainActivity a, int tab) {
        LinearLayout bottom = a.findViewById(R.id.bottom_layout);
        int[] selected = {R.drawable.ic_menu1_selected, R.drawable.ic_menu2_selected, R.drawable.ic_menu3_selected};
        int[] normal = {R.drawable.ic_menu1_default, R.drawable.ic_menu2_default, R.drawable.ic_menu3_default};
        // The loop covers exactly three tabs, in the order of the selected and normal arrays. A
        // fourth tab would not be checked here.
        for (int i = 0; i < 3; i++) {
            View item = bottom.getChildAt(i);
            ImageView icon = item.findViewById(R.id.itemImage);
            // The shadow reports the resource id the drawable was loaded from, so icons are
            // compared by id. For example, with tab 2 selected, child 0 must come from
            // ic_menu1_default and child 2 from ic_menu3_selected.
            assertEquals("tab " + i, i == tab ? selected[i] : normal[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            // The selected tab's text must use colorPrimary and every other tab color_a5a5a5,
            // compared as resolved colour ints.
            int colour = a.getResources().getColor(i == tab ? R.color.colorPrimary : R.color.color_a5a5a5);
            assertEquals("tab " + i, colour, ((TextView) item.findViewById(R.id.itemText)).getCurrentTextColor());
        }
    }

    /**
     * Returns the visibility of the first added fragment of the given type. A type that was never
     * added also gives false, so "not added" and "hidden" read the same.
     */
    private static boolean shown(MainActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return !f.isHidden();
            }
        }
        return false;
    }

    @Test
    public void mainScreenTabsFollowSelectionAndFriendsTabNeedsHomeCheck() {
        registerAndLogin(PHONE, "abc123");
        MainActivity a = start(MainActivity.class);
        // Lets the setup the activity posts run before the bar and menu are read.
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout bottom = a.findViewById(R.id.bottom_layout);
        // The bar must hold exactly three items, which is what assertSelected's fixed loop
        // expects.
        assertEquals(3, bottom.getChildCount());
        String[] titles = {"位置", "朋友", "我的"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], text(bottom.getChildAt(i), R.id.itemText));
        }
        assertSelected(a, 0);
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        // On the first tab the number item shows and the add item is hidden; switching to tab 2
        // hides the number item as well.
        assertTrue(toolbar.getMenu().findItem(R.id.menu_number).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.menu_add).isVisible());

        bottom.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSelected(a, 2);
        assertEquals("我的", ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(shown(a, SettingFragment.class));
        assertFalse(toolbar.getMenu().findItem(R.id.menu_number).isVisible());

        // without location permission the home fragment's check keeps the friends tab closed
        bottom.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tab 2 is still the selected one, because the friends click was refused.
        assertSelected(a, 2);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("您未授予定位权限，功能无法使用，请您授予权限", message(tip));
        tip.dismiss();

        // Both location permissions are granted so that the home fragment's check passes on the
        // next click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        bottom.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSelected(a, 1);
        assertTrue(shown(a, FriendFragment.class));
        assertFalse(shown(a, SettingFragment.class));
        // Only the friends tab shows the add item in the toolbar.
        assertTrue(toolbar.getMenu().findItem(R.id.menu_add).isVisible());
    }

    @Test
    public void optionsMenuAddOpensPayUntilPaidThenAddFriend() {
        registerAndLogin(PHONE, "abc123");
        MainActivity a = start(MainActivity.class);
        // clickMenuItem goes through the activity's options-item handling, just as a tap on the
        // toolbar would.
        shadowOf(a).clickMenuItem(R.id.menu_add);
        // The account has not paid yet, so the add item leads to the pay screen instead of adding
        // a friend.
        assertEquals(PayActivity.class.getName(), started(a));

        // Once pay has run for this account, the same menu item opens AddFriendActivity.
        pay(PHONE, "abc123");
        shadowOf(a).clickMenuItem(R.id.menu_add);
        assertEquals(AddFriendActivity.class.getName(), started(a));

        shadowOf(a).clickMenuItem(R.id.menu_number);
        assertEquals(SafeHelpActivity.class.getName(), started(a));
        shadowOf(a).clickMenuItem(R.id.menu_publish);
        // The publish item starts nothing and only toasts that the function is not open yet.
        assertEquals("该功能暂未开放，敬请期待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pendingFriendRequestShowsTwoSecondsAfterStart() {
        // The second account is logged in while it sends the request, so the request names PHONE
        // as its target. PHONE then logs in again before the screen starts.
        register(PHONE, "abc123");
        registerAndLogin("13912340000", "abc123");
        api().requestFriend(new RequestFriendDto().setOtherUserName(PHONE));
        login(PHONE, "abc123");
        MainActivity a = start(MainActivity.class);
        // The newest dialog is kept before the start, so a dialog that appears later can be
        // detected by identity.
        Dialog before = ShadowDialog.getLatestDialog();
        // 1900 ms falls just short of the 2 s delay. After settle, the newest dialog must still be
        // the one held in before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        settle();
        assertTrue(ShadowDialog.getLatestDialog() == before);
        // The extra 100 ms reaches 2000 ms, which fires the delayed fetch. waitFor then covers the
        // server's answer arriving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        // The message starts with the requester's account name, followed by a tab.
        assertEquals("13912340000\t请求添加您为好友，同意后对方将获取你的位置", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void backMovesTaskToBackAndExpiredLoginToasts() {
        // no one is logged in: the friend requests fetched after 2 s are refused with code 401
        MainActivity a = start(MainActivity.class);
        // Back does not finish the activity: it moves the task to the back and toasts that the app
        // keeps running.
        a.onBackPressed();
        assertTrue(shadowOf(a).isTaskMovedToBack());
        assertEquals("后台运行中", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // The toast is reset so that the back toast cannot satisfy the later waitForToast.
        ShadowToast.reset();
        // Two seconds reaches the delayed friend-request fetch described above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForToast("登录失效，请退出重新登录！");
    }
}
