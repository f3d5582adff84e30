/*
 * Robolectric tests of the help screens: the emergency number list with its CALL_PHONE gate and
 * its per-category more page, the missing-person detail page filled from HTML served by the fake
 * server, and the common dialog fragment's window setup. find walks a view tree for an exact text
 * match and tapAndAnswer builds one permission round trip on top of it. After a denied answer the
 * activity is rebuilt, so each granted round runs on a fresh screen.
 */
package com.quaneren.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.quaneren.phonelocation.activity.SafeHelpActivity;
import com.quaneren.phonelocation.activity.SafeHelpMoreActivity;
import com.quaneren.phonelocation.activity.XunrenDetailActivity;
import com.quaneren.phonelocation.dialog.CommonDialogFragment;
import com.yxxinglin.xzid414301.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dialog.ClueDialog;

public class HelpJobsTest extends AppTest {

    /**
     * Depth-first, pre-order search: the view itself is checked before its children, children in
     * index order; returns the first TextView whose whole text equals the given text, or null when
     * none does.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the number, answers the CALL_PHONE request and returns the intent started after it. */
    private static Intent tapAndAnswer(Activity activity, String phone, int answer) {
        // An absent number makes find return null and this line throw a NullPointerException.
        find(activity.getWindow().getDecorView(), phone).performClick();
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen
        // The shadow keeps the request code and permission names passed to requestPermissions;
        // feeding them back with one answer stands for the user's choice.
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, req.requestedPermissions[0]);
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{answer});
        // Null when denied, since nothing further is started; the call intent when granted.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A 2000dp tall screen lets the RecyclerView lay out every category and its inner rows, since
     * it only creates rows that fit, so find can reach numbers lower in the list.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void safeHelpListsCategoriesCallsGrantedNumbersAndOpensMore() {
        SafeHelpActivity activity = Robolectric.buildActivity(SafeHelpActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        assertEquals(4, list.getAdapter().getItemCount());
        // The title's grandparent is the category item, whose inner list shows six numbers here
        // while the more page shows eight.
        RecyclerView children = ((View) find(list, "公共服务").getParent().getParent()).findViewById(R.id.chileRecycler);
        assertEquals(6, children.getAdapter().getItemCount());
        assertNotNull(find(children, "12358"));
        assertNull(find(list, "12369"));
        assertNotNull(find(list, "10000"));

        // Denied: nothing is started, so the result is null; the screen is rebuilt before the
        // granted round.
        assertNull(tapAndAnswer(activity, "110", PackageManager.PERMISSION_DENIED));
        activity = Robolectric.buildActivity(SafeHelpActivity.class).setup().get();
        Intent call = tapAndAnswer(activity, "120", PackageManager.PERMISSION_GRANTED);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:120", call.getDataString());

        find(activity.getWindow().getDecorView(), "紧急求助").performClick();
        // A tap on the category title itself opens nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // a tap on "更多" is a tap on the category title
        View moreText = ((View) find(activity.getWindow().getDecorView(), "公共服务").getParent()).findViewById(R.id.tvMore);
        // DOWN then UP at the centre of tvMore, in window coordinates, go through the decor view
        // so hit testing picks the view that really takes the touch, unlike performClick on
        // tvMore.
        int[] at = new int[2];
        moreText.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + moreText.getWidth() / 2f, at[1] + moreText.getHeight() / 2f, 0));
        }
        // A touch-driven click is posted to the main looper after UP, so the looper is idled
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(SafeHelpMoreActivity.class.getName(), more.getComponent().getClassName());

        // The more page is built from that intent; its title is the category name and its list
        // holds eight numbers.
        SafeHelpMoreActivity moreActivity = Robolectric.buildActivity(SafeHelpMoreActivity.class, more).setup().get();
        assertEquals("公共服务", ((TextView) moreActivity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(8, ((RecyclerView) moreActivity.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertNull(tapAndAnswer(moreActivity, "12121", PackageManager.PERMISSION_DENIED));
        moreActivity = Robolectric.buildActivity(SafeHelpMoreActivity.class, more).setup().get();
        call = tapAndAnswer(moreActivity, "12121", PackageManager.PERMISSION_GRANTED);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:12121", call.getDataString());
    }

    @Test
    public void xunrenDetailShowsEveryFieldOfThePageAndTakesClues() {
        // Flattened in row order the twelve values map onto the fields: the first is not asserted,
        // the second is the code, the third the name, and the rest follow the ids array from
        // search type on.
        String[][] pairs = {{"2020-01-02", "A123"}, {"张三", "家寻亲"}, {"男", "湖北武汉"},
                {"1990-05-06", "2019-03-04"}, {"170cm", "武汉火车站"}, {"走失", "北京"}};
        StringBuilder rows = new StringBuilder();
        for (String[] pair : pairs) {
            rows.append("<tr><td>项</td><td>").append(pair[0]).append("</td><td>项</td><td>")
                    .append(pair[1]).append("</td></tr>");
        }
        // Reward sits in a strong tag and the details are split over two spans that the page must
        // join into one text.
        rows.append("<tr><td>悬赏</td><td><strong>5000元</strong></td></tr>")
                .append("<tr><td><span>身穿蓝衣，</span><span>背黑包</span></td></tr>");
        // Only /xunren/7.html is put, so the request for /xunren/0.html fails.
        server.putPage("/xunren/7.html", "<html><body><div class=\"layui-row layui-col-space30\">"
                + "<div class=\"layui-col-xs3 left\"><img src=\"\">"
                + "<p class=\"contact\">李女士 13800138000</p></div>"
                + "<div class=\"layui-col-xs9 right\"><table><tbody>" + rows + "</tbody></table></div>"
                + "</div></body></html>");
        // These system properties route plain HTTP from clients that honour them through the fake
        // server's port; the finally block clears them so later tests connect directly.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            // a page that can't be had: the loading dialog goes, the fields stay blank
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), XunrenDetailActivity.class)
                    .putExtra("detailUrl", "/xunren/0.html");
            AppCompatActivity missing = Robolectric.buildActivity(XunrenDetailActivity.class, intent).setup().get();
            // The ProgressDialog shown during setup; its closing marks the end of the failed load,
            // after which the name field is still empty.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof ProgressDialog);
            waitFor(() -> !loading.isShowing());
            assertEquals("", ((TextView) missing.findViewById(R.id.tvName)).getText().toString());

            // The same intent is reused with its detailUrl extra replaced.
            intent.putExtra("detailUrl", "/xunren/7.html");
            AppCompatActivity activity = Robolectric.buildActivity(XunrenDetailActivity.class, intent).setup().get();
            TextView name = activity.findViewById(R.id.tvName);
            waitFor(() -> "张三".equals(name.getText().toString()));
            int[] ids = {R.id.tvCode, R.id.tvSearchType, R.id.tvSex, R.id.tvNativePlace, R.id.tvBirthDate,
                    R.id.tvMissingDate, R.id.tvStature, R.id.tvMissingPlace, R.id.tvMissingCause,
                    R.id.tvMaybeGo, R.id.tvReward, R.id.tvDetailInfo, R.id.tvContactInfo};
            String[] texts = {"A123", "家寻亲", "男", "湖北武汉", "1990-05-06", "2019-03-04", "170cm",
                    "武汉火车站", "走失", "北京", "5000元", "身穿蓝衣，背黑包", "李女士 13800138000"};
            // ids and texts run in parallel, index by index.
            for (int i = 0; i < ids.length; i++) {
                assertEquals(texts[i], ((TextView) activity.findViewById(ids[i])).getText().toString());
            }

            shadowOf(activity).clickMenuItem(R.id.menu_xunren);
            Dialog clue = ShadowDialog.getLatestDialog();
            assertTrue(clue instanceof ClueDialog && clue.isShowing());
            // Submitting empty asks for a phone number first; with a number but no clue it asks
            // for the clue and stays open; with both, the success string shows and the dialog
            // closes.
            clue.findViewById(R.id.bt_ok).performClick();
            assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
            ((TextView) clue.findViewById(R.id.etPhone)).setText("13912340000");
            clue.findViewById(R.id.bt_ok).performClick();
            assertEquals("请输入线索内容", ShadowToast.getTextOfLatestToast());
            assertTrue(clue.isShowing());
            ((TextView) clue.findViewById(R.id.llPhoneContainer)).setText("在车站见过");
            clue.findViewById(R.id.bt_ok).performClick();
            assertEquals(activity.getString(R.string.clueSucceed), ShadowToast.getTextOfLatestToast());
            assertFalse(clue.isShowing());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void commonDialogFragmentIsEightyPercentWideUndimmedReportsCancelAndShowsWithoutCreator() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        boolean[] cancelled = {false};
        CommonDialogFragment fragment = new CommonDialogFragment();
        // Dialog::new is the creator, taking the context the fragment passes in.
        fragment.setDialogCreator(Dialog::new);
        // A one-element array lets the lambda record the cancel.
        fragment.setCancelListener(() -> cancelled[0] = true);
        fragment.show(activity.getSupportFragmentManager(), "common");
        activity.getSupportFragmentManager().executePendingTransactions();

        Dialog dialog = fragment.getDialog();
        assertTrue(dialog.isShowing());
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width is 80% of the display width truncated to int, e.g. 320 px on a 400 px wide
        // display; dimAmount 0 leaves the screen behind undimmed.
        assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8), lp.width);
        assertEquals(0f, lp.dimAmount, 0f);
        // Back cancels the dialog; the cancel listener has fired once the main looper is idled.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
        assertFalse(dialog.isShowing());

        // With no creator set the fragment still shows a dialog.
        CommonDialogFragment plain = new CommonDialogFragment();
        plain.show(activity.getSupportFragmentManager(), "plain");
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(plain.getDialog().isShowing());
    }
}
