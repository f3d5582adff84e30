/*
 * Robolectric tests of viewing a friend's location: asking for it through a push round trip, the
 * single-friend map screen with its history, navigation and panorama actions, and the day-by-day
 * track screen. Each test registers and befriends accounts, seeds the fake server with points or
 * sharing flags, then drives activities and reads the Baidu map's overlays, status and info
 * window. askAndAnswer switches the login between the asking and the asked account and polls JPush
 * after each switch, so its steps only work in that order. ReplyCache is read to tell whether a
 * granted reply was used at once or kept for a later tap.
 */
package com.quaneren.phonelocation;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.quaneren.phonelocation.FriendJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.gta.utils.thirdParty.jPush.JPushManager;
import com.quaneren.phonelocation.activity.HistoryActivity;
import com.quaneren.phonelocation.activity.LocationActivity;
import com.quaneren.phonelocation.activity.PanoramaActivity;
import com.quaneren.phonelocation.net.net.common.dto.SetSharingLocationDto;
import com.yxxinglin.xzid414301.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.dialog.NaviDialog;
import cache.ReplyCache;

public class FriendLocationJobsTest extends AppTest {

    /**
     * Every screen here hosts its map in the bmapView view, and the map object is what the tests
     * read overlays, map status and the info window from.
     */
    private static BaiduMap map(Activity screen) {
        return ((MapView) screen.findViewById(R.id.bmapView)).getMap();
    }

    /**
     * Pops the next started intent from the screen's shadow and checks its target class, so each
     * call consumes one intent; with nothing started the intent is null and getComponent throws a
     * NullPointerException.
     */
    private static Intent next(Activity screen, Class<?> type) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT matches views whose text contains the label,
     * ignoring case, and the first match is clicked; no match makes get(0) throw
     * IndexOutOfBoundsException.
     */
    private static void clickText(Activity screen, String label) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** A taps B's location, confirms; B gets the ask by push and answers; A gets the reply by push. */
    private static void askAndAnswer(View location, boolean allow) {
        location.performClick();
        waitFor(() -> message(alert()).startsWith("查看好友位置需征求对方同意"));
        press(BUTTON_POSITIVE);
        waitForToast("已发送请求");
        // Clears the recorded toasts so the next toast check cannot be met by the one just seen.
        ShadowToast.reset();
        login(B, PW);
        // pollNow runs after each login switch, so each poll happens under the account that should
        // receive that push; the allow flag then picks which button answers the ask.
        JPushManager.getInstance().pollNow();
        waitFor(() -> message(alert()).equals(A + " 好友征求获取一次您的位置，是否允许"));
        press(allow ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
        settle();
        login(A, PW);
        JPushManager.getInstance().pollNow();
        // The reply's prefix tells agreement from refusal; the reply dialog is left open for the
        // caller to press.
        waitFor(() -> message(alert()).startsWith(B + (allow ? " 同意" : " 拒绝")));
    }

    @Test
    public void askFriendLocationByPushThenViewNowLaterOrGetRefusal() {
        registerAndLogin(A, PW);
        befriend(A, B, "");
        login(B, PW);
        // Sharing is off at first, so the first tap must end at the dialog saying sharing is
        // closed, with no ask sent.
        api().setShareMyLocation(new SetSharingLocationDto(false));
        login(A, PW);
        // JPush is set up against the application before the main screen starts, so later polls
        // have a manager to deliver through.
        JPushManager.getInstance().init(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = startMain();
        RecyclerView list = friendTab(main).getView().findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // RecyclerView only creates row views when laid out, so row 0 exists as a child only after
        // this.
        layout();
        View location = list.getChildAt(0).findViewById(R.id.tvLocation);
        location.performClick();
        waitFor(() -> message(alert()).equals("对方已关闭定位和运动轨迹分享"));

        login(B, PW);
        api().setShareMyLocation(new SetSharingLocationDto(true));
        login(A, PW);
        // First round: agree, then press positive on the reply, which opens the location screen at
        // once with B in extra_bean and leaves the reply cache empty.
        askAndAnswer(location, true);
        press(BUTTON_POSITIVE);
        assertEquals(B, next(main, LocationActivity.class).getStringExtra("extra_bean"));
        assertTrue(ReplyCache.list.isEmpty());

        // Second round: agree but press negative, which keeps the reply in ReplyCache; the next
        // tap then opens the location screen without a new ask and the cache is emptied again.
        askAndAnswer(location, true);
        press(BUTTON_NEGATIVE);
        assertEquals(1, ReplyCache.list.size());
        location.performClick();
        // The tap is handled asynchronously, so the test waits for an activity to be started
        // before popping it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(B, next(main, LocationActivity.class).getStringExtra("extra_bean"));
        assertTrue(ReplyCache.list.isEmpty());

        // Third round: a refusal ends at a dialog inviting another ask.
        askAndAnswer(location, false);
        assertEquals(B + " 拒绝您的查看他的位置，您可再次征求查看他的位置信息", message(alert()));

        // the friends tab is left while the share check waits for the server
        assertTrue(crashesWhileServerHeld(() -> {
            location.performClick();
            // commitNow removes the tab before the held server answers the share check; the empty
            // result from crashesWhileServerHeld is what the assertion takes as no crash.
            main.getSupportFragmentManager().beginTransaction().remove(friendTab(main)).commitNow();
        }).isEmpty());
    }

    @Test
    public void friendMapShowsLastPointWithHistoryNaviPanoramaOrSaysNoPosition() {
        registerAndLogin(A, PW);
        befriend(A, B, "");
        befriend(A, C, "");
        // One minute back, so the point has a definite minute that the info window must show.
        long time = System.currentTimeMillis() - DateUtils.MINUTE_IN_MILLIS;
        server.addLocation(B, 39.91, 116.41, "北京市东城区", time);
        LocationActivity screen = start(LocationActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LocationActivity.class).putExtra("extra_bean", B));
        BaiduMap map = map(screen);
        // The info window appears only once the point has arrived, so map status and overlays are
        // read after it.
        waitFor(() -> map.getInfoWindow() != null);
        assertEquals(39.91, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(116.41, map.getMapStatus().target.longitude, 1e-9);
        // The first overlay is the marker, drawn with location_icon at the stored point.
        Marker marker = (Marker) map.getOverlays().get(0);
        assertEquals(R.mipmap.location_icon, marker.getIcon().getResourceId());
        assertEquals(39.91, marker.getPosition().latitude, 1e-9);
        View window = map.getInfoWindow().getView();
        assertEquals("北京市东城区", text(window, R.id.tvAddress));
        // Formatted here with the same yyyy-MM-dd HH:mm pattern, so the expected text follows the
        // JVM's default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)), text(window, R.id.tvLocationTime));

        clickText(screen, "历史轨迹");
        Intent track = next(screen, HistoryActivity.class);
        assertEquals(B, track.getStringExtra("phoneNumber"));
        // the track screen loads under its own dialog, not the one the map screen built
        HistoryActivity history = start(HistoryActivity.class, track);
        // The latest dialog's context is a ContextWrapper whose base must be the history activity,
        // so a dialog still tied to the map screen fails this.
        assertSame(history, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        // Only the Baidu map package is installed at first, so the navigation dialog hides the
        // amap choice and the baidu choice starts an intent aimed at that package.
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        shadowOf(screen.getPackageManager()).installPackage(baidu);
        clickText(screen, "导航");
        NaviDialog navi = (NaviDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, navi.findViewById(R.id.navi_amap).getVisibility());
        navi.findViewById(R.id.navi_baidu).performClick();
        assertEquals("com.baidu.BaiduMap", shadowOf(screen).getNextStartedActivity().getPackage());
        // A second map package is installed; its choice builds an intent whose data carries the
        // destination parameter.
        PackageInfo tencent = new PackageInfo();
        tencent.packageName = "com.tencent.map";
        shadowOf(screen.getPackageManager()).installPackage(tencent);
        clickText(screen, "导航");
        ((NaviDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.navi_tencent).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().contains("to=目的地&"));
        // The panorama screen is started with the intent the map screen built; with no street view
        // at the point it shows the load error toast.
        clickText(screen, "街景");
        Intent panorama = next(screen, PanoramaActivity.class);
        start(PanoramaActivity.class, panorama);
        waitForToast("加载错误，该位置没有街景图");

        // C has no stored point, so the location screen reports that no position exists for the
        // number.
        start(LocationActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LocationActivity.class).putExtra("extra_bean", C));
        waitForToast("抱歉，没有该号码位置信息！");
    }

    @Test
    public void trackByDayDrawsTodayAndYesterdayOrSaysNone() {
        registerAndLogin(A, PW);
        befriend(A, B, "");
        // Midnight today (seconds and milliseconds are left as they are, which hour offsets do not
        // disturb): three points today at 1, 2 and 3 h, two yesterday at -10 and -9 h.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        long today = day.getTimeInMillis(), hour = DateUtils.HOUR_IN_MILLIS;
        server.addLocation(B, 39.90, 116.40, "", today + hour);
        server.addLocation(B, 39.92, 116.39, "", today + 2 * hour);
        server.addLocation(B, 39.91, 116.40, "", today + 3 * hour);
        server.addLocation(B, 31.23, 121.47, "", today - 10 * hour);
        server.addLocation(B, 31.24, 121.47, "", today - 9 * hour);
        HistoryActivity screen = start(HistoryActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                HistoryActivity.class).putExtra("phoneNumber", B).putExtra("latLng", new LatLng(39.9, 116.4)));
        BaiduMap map = map(screen);
        // Three overlays for today: the polyline first, then the start and end markers.
        waitFor(() -> map.getOverlays().size() == 3);
        List<LatLng> points = ((Polyline) map.getOverlays().get(0)).getPoints();
        assertEquals(3, points.size());
        assertEquals(39.92, points.get(1).latitude, 1e-9);
        Marker start = (Marker) map.getOverlays().get(1), end = (Marker) map.getOverlays().get(2);
        assertEquals(R.mipmap.history_start_icon, start.getIcon().getResourceId());
        assertEquals(39.90, start.getPosition().latitude, 1e-9);
        assertEquals(R.mipmap.history_end_icon, end.getIcon().getResourceId());
        assertEquals(39.91, end.getPosition().latitude, 1e-9);
        MapStatus status = map.getMapStatus();
        // 39.905 is the midpoint of start 39.90 and end 39.91, not of all points, since the middle
        // point at 39.92 lies further north.
        assertEquals(39.905, status.target.latitude, 1e-9);
        // start and end lie 1.1 km apart: 11 scale steps of at least that, plus 3
        assertEquals(14f, status.zoom, 0);

        // tvDay2 selects yesterday: the polyline is replaced by the two earlier points starting at
        // 31.23, and the chosen day's text turns white.
        TextView yesterday = screen.findViewById(R.id.tvDay2);
        yesterday.performClick();
        waitFor(() -> ((Polyline) map.getOverlays().get(0)).getPoints().size() == 2);
        assertEquals(31.23, ((Polyline) map.getOverlays().get(0)).getPoints().get(0).latitude, 1e-9);
        assertEquals(Color.WHITE, yesterday.getCurrentTextColor());
        // tvDay3 is the day before yesterday, which has no points, so a toast shows and every
        // overlay is cleared.
        screen.findViewById(R.id.tvDay3).performClick();
        waitForToast("没有找到前天位置轨迹");
        assertTrue(map.getOverlays().isEmpty());
    }
}
