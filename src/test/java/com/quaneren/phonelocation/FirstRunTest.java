/*
 * Checks the first launch: the launcher intent resolves to WelcomeActivity, which shows the app
 * name and version and opens a ProtocolDialog. Agreeing stores is_read_protocol as true. After the
 * main looper's clock moves 1.5 s on, LoginActivity starts and the welcome screen finishes. The
 * two links in the dialog text open the agreement and privacy pages. Declining finishes the screen
 * without storing the flag or starting anything. The activities are built directly rather than
 * through AppTest.start, so the second test destroys its own controller.
 */
package com.quaneren.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.quaneren.phonelocation.activity.AgreementActivity;
import com.quaneren.phonelocation.activity.LoginActivity;
import com.quaneren.phonelocation.activity.ProtocolActivity;
import com.quaneren.phonelocation.activity.WelcomeActivity;
import com.quaneren.phonelocation.util.SharePreferenceUtils;
import com.yxxinglin.xzid414301.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.dialog.ProtocolDialog;

public class FirstRunTest extends AppTest {

    @Test
    public void launcherShowsSplashAndProtocolThenAgreeOpensLogin() throws Exception {
        // The launch intent comes from the manifest's launcher entry, so this also checks which
        // screen the manifest declares.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        WelcomeActivity activity = controller.get();

        assertEquals("好友定位", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        assertEquals("V1.0.0", ((TextView) activity.findViewById(R.id.tvVersionName)).getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProtocolDialog);
        assertTrue(dialog.isShowing());

        // tvPrimary is the agree button; the flag is written synchronously, so it is read at once.
        dialog.findViewById(R.id.tvPrimary).performClick();
        assertEquals(true, SharePreferenceUtils.get("is_read_protocol", false));
        // idleFor moves the looper clock 1500 ms on, which runs delayed posts due within that
        // time, such as the splash delay before LoginActivity.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(LoginActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void protocolSpansOpenTheirPagesAndDisagreeCloses() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity activity = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.tvContent);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] titles = {"《用户协议》", "《隐私政策》"};
        String[] pages = {AgreementActivity.class.getName(), ProtocolActivity.class.getName()};
        for (int i = 0; i < 2; i++) {
            // Each clickable span must cover exactly the bracketed title text.
            assertEquals(titles[i], text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString());
            // started() pops the next started intent, so each loop step sees only the page its own
            // span opened.
            spans[i].onClick(content);
            assertEquals(pages[i], started(activity));
        }

        // tvSecondary declines the protocol.
        dialog.findViewById(R.id.tvSecondary).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(false, SharePreferenceUtils.get("is_read_protocol", false));
        // Running the clock past the splash delay shows that no deferred start still fires after
        // declining.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // This controller was not made through start(), so it is destroyed here.
        controller.pause().stop().destroy();
    }
}
