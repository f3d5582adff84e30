/*
 * Exercises the friend features end to end. It covers the friend grid's paging, pull-to-refresh
 * and event reload, and the number checks, payment gate and server answers of the add-friend
 * screen and dialogs. It also covers friend requests that arrive through push polling and are
 * accepted. All api() calls share one session that the last login sets, so the order of register
 * and login calls decides which user each request acts for. A is the main user throughout, and B
 * and C register as the other party.
 */
package com.quaneren.phonelocation;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gta.utils.thirdParty.jPush.JPushManager;
import com.quaneren.phonelocation.activity.AddFriendActivity;
import com.quaneren.phonelocation.activity.PayActivity;
import com.quaneren.phonelocation.bean.eventbus.RequestFriendEvent;
import com.quaneren.phonelocation.fragment.FriendFragment;
import com.quaneren.phonelocation.net.net.common.dto.FriendListDto;
import com.quaneren.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.quaneren.phonelocation.net.net.common.dto.RequestFriendDto;
import com.quaneren.phonelocation.net.net.common.vo.UserVO;
import com.yxxinglin.xzid414301.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import app.dialog.AddFriendDialog;
import app.dialog.AddHintDialog;
import de.greenrobot.event.EventBus;

public class FriendJobsTest extends AppTest {

    /**
     * Three distinct phone-number usernames sharing one password.
     */
    static final String PW = "abc123", A = "13800000001", B = "13900000002", C = "13700000003";

    /** The friend accepts the user's request (with the remark); the user stays logged in. */
    static void befriend(String user, String friend, String remark) {
        // Precondition: the user is registered and the friend is not; the friend has just
        // registered, so the only request in its list is this one.
        register(friend, PW);
        login(user, PW);
        api().requestFriend(new RequestFriendDto().setOtherUserName(friend).setFriendRemark(remark));
        login(friend, PW);
        ProcessRequestFriendDto answer = new ProcessRequestFriendDto();
        // Page 0 of the friend's incoming requests; index 0 is the single request sent above.
        answer.setRequestId(api().friendRequestList(new FriendListDto().setPageIndex(0)).getData().getContent().get(0).getId());
        answer.setAccept(true);
        assertTrue(api().processRequestFriend(answer).success());
        // Switches the session back so later calls act for the user.
        login(user, PW);
    }

    /**
     * The second child of the bottom bar opens the friend tab; idling runs the pending fragment
     * transaction before the lookup, and get() throws if no FriendFragment exists.
     */
    static FriendFragment friendTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.bottom_layout)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (FriendFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FriendFragment).findFirst().get();
    }

    @Test
    public void friendListFillsGridRefreshesLoadsMoreAndShowsEmptyTip() {
        registerAndLogin(A, PW);
        MainActivity main = startMain();
        View root = friendTab(main).getView();
        View tip = root.findViewById(R.id.tvNoFriendTip);
        // A new user has no friends, so the empty tip shows once the first load answers.
        waitFor(() -> tip.getVisibility() == View.VISIBLE);

        // With pages of 6, the seven friends below need a second page.
        server.setPageSize(6);
        for (int i = 0; i < 7; i++) {
            // Only the first friend gets a remark, so the others show the default unnamed text.
            befriend(A, "1590000000" + i, i == 0 ? "老王" : "");
        }
        View refresh = root.findViewById(R.id.swipeToLoadLayout);
        long t = System.currentTimeMillis();
        // A simulated pull: down at y 10, moves in 30 px steps to 600, then up, which drags the
        // swipe layout far enough to refresh.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        RecyclerView list = root.findViewById(R.id.recycler);
        // The refresh loads page 0 only, so 6 of the 7 friends.
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Lets the RecyclerView lay out its children so getChildAt finds the cells.
        layout();
        assertEquals("老王", text(list.getChildAt(0), R.id.tvName));
        assertEquals("15900000000", text(list.getChildAt(0), R.id.tvPhone));
        assertEquals("还未命名", text(list.getChildAt(1), R.id.tvName));

        // Scrolling to the end triggers load-more, which adds the seventh friend from page 1.
        list.scrollBy(0, 5000);
        waitFor(() -> list.getAdapter().getItemCount() == 7);

        // the tab's view is made again, as on a back stack return; once its own load has
        // answered, an accepted request reloads it from the first page
        FriendFragment tab = friendTab(main);
        // Detach then attach makes the tab's view again; settle lets that view's own load answer
        // before the event arrives.
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        settle();
        EventBus.getDefault().post(new RequestFriendEvent());
        // The view is new, so its RecyclerView is looked up again; 6 items rather than 13 shows
        // the reload replaced the list from page 0.
        RecyclerView again = tab.getView().findViewById(R.id.recycler);
        waitFor(() -> again.getAdapter().getItemCount() == 6);
    }

    @Test
    public void addFriendScreenChecksNumberThenPaysThenSends() {
        register(B, PW);
        registerAndLogin(A, PW);
        AddFriendActivity screen = start(AddFriendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddFriendActivity.class));
        EditText phone = screen.findViewById(R.id.etPhone);
        View add = screen.findViewById(R.id.tvAddFriend);
        // Each wrong number (empty, not a phone number, the user's own) is rejected locally with a
        // toast, so no waiting is needed.
        String[][] wrong = {{"", "请输入关注对象的手机号码"}, {"12345", "用户名只能输入手机号码"}, {A, "不能添加自己为好友"}};
        for (String[] c : wrong) {
            phone.setText(c[0]);
            add.performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // A valid number from an unpaid user opens PayActivity instead of sending.
        phone.setText(B);
        add.performClick();
        assertEquals(PayActivity.class.getName(), started(screen));

        pay(A, PW);
        // An unregistered number is answered by the server with an alert rather than a toast.
        phone.setText("13700009999");
        add.performClick();
        waitFor(() -> alert() != null);
        assertEquals("添加关注后才能定位，请先让对方下载安装，并注册本APP软件", message(alert()));
        phone.setText(B);
        add.performClick();
        // Success finishes the screen and toasts the sent message.
        waitFor(screen::isFinishing);
        assertEquals("发送请求成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendTabAddButtonAndAddByPhoneDialog() {
        register(B, PW);
        registerAndLogin(A, PW);
        MainActivity main = startMain();
        FriendFragment friends = friendTab(main);
        friends.getView().findViewById(R.id.addFriend).performClick();
        // For an unpaid user the add button shows the usage terms, and confirming leads to
        // payment.
        assertTrue(message(alert()).startsWith("1、本软件适用于分享位置和守护家人朋友安全"));
        press(BUTTON_POSITIVE);
        assertEquals(PayActivity.class.getName(), started(main));
        pay(A, PW);
        // Once paid, confirming the same kind of alert opens AddFriendActivity; started() consumes
        // each intent in turn.
        friends.getView().findViewById(R.id.addContainer).performClick();
        press(BUTTON_POSITIVE);
        assertEquals(AddFriendActivity.class.getName(), started(main));

        friends.addFriendByPhone(A);
        // bt_ok of the first dialog opens an AddFriendDialog prefilled with the number.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        AddFriendDialog dialog = (AddFriendDialog) ShadowDialog.getLatestDialog();
        EditText phone = dialog.findViewById(R.id.etPhone);
        assertEquals(A, phone.getText().toString());
        dialog.findViewById(R.id.btAdd).performClick();
        assertEquals("不能添加自己为好友！", ShadowToast.getTextOfLatestToast());
        phone.setText("123");
        dialog.findViewById(R.id.btAdd).performClick();
        // A malformed number is flagged as an error on the field, not by a toast.
        assertEquals("请输入正确的手机号码", phone.getError().toString());
        phone.setText(B);
        dialog.findViewById(R.id.btAdd).performClick();
        // A valid request closes the dialog and is confirmed by an alert.
        waitFor(() -> !dialog.isShowing());
        assertEquals("对方需下载安装APP且授权同意被定位才能定位，好友请求发送成功。", message(alert()));
        // C is already a friend, so the server refuses; the dialog stays open and the refusal
        // comes as a toast.
        befriend(A, C, "");
        friends.addFriendByPhone(C);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        AddFriendDialog failed = (AddFriendDialog) ShadowDialog.getLatestDialog();
        failed.findViewById(R.id.btAdd).performClick();
        waitForToast("对方已是您的好友");
        assertTrue(failed.isShowing());

        friends.addFriendByPhone("13700009999");
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btAdd).performClick();
        // An unregistered number leads to an AddHintDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AddHintDialog);
        assertEquals("您的好友尚未安装注册本软件，无法添加好友！", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text1));
    }

    @Test
    public void friendRequestsComeByPushAndListAndAcceptanceReachesRequester() {
        register(B, PW);
        register(C, PW);
        registerAndLogin(A, PW);
        // Initialises push so pollNow can fetch A's notifications.
        JPushManager.getInstance().init(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = startMain();
        FriendFragment friends = friendTab(main);

        login(B, PW);
        api().requestFriend(new RequestFriendDto().setOtherUserName(A));
        login(A, PW);
        // B's request is pending for A, and a poll brings it as an alert whose positive button
        // accepts.
        JPushManager.getInstance().pollNow();
        waitFor(() -> message(alert()).equals(B + "\t请求添加您为好友，同意后对方将获取你的位置"));
        press(BUTTON_POSITIVE);
        settle();

        login(C, PW);
        api().requestFriend(new RequestFriendDto().setOtherUserName(A));
        // C sends the same request twice.
        api().requestFriend(new RequestFriendDto().setOtherUserName(A));
        login(A, PW);
        // Advances the main looper two seconds instead of calling pollNow, leaving any timed
        // polling to bring C's requests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> message(alert()).startsWith(C + "\t请求添加您为好友"));
        AlertDialog first = alert();
        press(BUTTON_POSITIVE);
        settle();
        // After accepting, no newer alert appears for C's duplicate; the server list shows no
        // pending requests and friends B then C.
        assertSame(first, alert());
        assertFalse(first.isShowing());
        assertTrue(api().friendRequestList(new FriendListDto().setPageIndex(0)).getData().getContent().isEmpty());
        List<UserVO> mine = api().friendList(new FriendListDto().setPageIndex(0)).getData().getContent();
        assertEquals(B, mine.get(0).getUserName());
        assertEquals(C, mine.get(1).getUserName());

        login(B, PW);
        // As B, a poll brings A's acceptance, and the tab, now on B's session, reloads to show A
        // as the single friend.
        JPushManager.getInstance().pollNow();
        waitFor(() -> message(alert()).equals(A + "\t通过了您的好友请求！"));
        RecyclerView list = friends.getView().findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        layout();
        assertEquals(A, text(list.getChildAt(0), R.id.tvPhone));
    }
}
