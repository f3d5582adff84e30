package com.quaneren.phonelocation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.gta.utils.thirdParty.jPush.JPushManager;
import com.quaneren.phonelocation.net.net.HttpUtils;
import com.quaneren.phonelocation.net.net.common.CommonApiService;
import com.quaneren.phonelocation.net.net.common.dto.CreateOrderDto;
import com.quaneren.phonelocation.net.net.common.dto.RegisterDto;
import com.quaneren.phonelocation.net.net.constants.PayTypeEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.TestPayments;
import cache.ReplyCache;
import de.greenrobot.event.EventBus;
import login.LoginManager;

/**
 * Runs the app in Robolectric against the backend stand-in on the port the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer server;

    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Static state outlives a test in this JVM: each test gets a fresh event bus (a main-thread
        // delivery cut off by the previous test's end would stall the old one).
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // The backend stand-in listens where the app's SERVER_URL setting points.
        Application app = RuntimeEnvironment.getApplication();
        String url = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("SERVER_URL");
        server = new BackendServer(Uri.parse(url).getPort());
        server.start();
    }

    @After
    public void stopServer() {
        // ends the screens started through start() as the system does, last first, so they leave
        // EventBus; lets late answers reach EventBus's main-thread poster before the looper is reset;
        // drops the friends' location replies the app keeps in a static list
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        if (!started.isEmpty()) {
            settle();
        }
        ReplyCache.list.clear();
        JPushManager.getInstance().setEnabled(false);
        server.stop();
    }

    /** Runs the main looper until the condition holds, letting background requests finish. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Gives background requests time to answer, then delivers what they posted. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Registers the user on the backend and logs in as the app does on auto-login. */
    protected static void registerAndLogin(String user, String password) {
        register(user, password);
        login(user, password);
    }

    protected static void register(String user, String password) {
        api().register(new RegisterDto(user, password, null));
    }

    /** Logs in as the user, as the app does on auto-login. */
    protected static void login(String user, String password) {
        assertTrue(LoginManager.requestLogin(user, password).success());
    }

    /** The app's client for the backend, with the session of the last login. */
    protected static CommonApiService api() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    /** Makes the logged-in user paid (an order marked paid on the backend) and logs in again to store it. */
    protected void pay(String user, String password) {
        api().createOrder(new CreateOrderDto(1, PayTypeEnum.ALIPAY_APP, user));
        assertTrue(TestPayments.markOrderPaid(server, server.getOrderNumbers(user).get(0)));
        login(user, password);
    }

    /** Starts the activity (intent may be null); it is destroyed after the test, as the app's statics outlive it. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    /** Grants the location permissions and starts the main screen. */
    protected MainActivity startMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return start(MainActivity.class);
    }

    /** The class name of the next activity the activity started, or null. */
    protected static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The newest support AlertDialog shown (progress dialogs come and go in between), or null. */
    protected static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** The dialog's message, or "" when there is none. */
    protected static String message(Dialog dialog) {
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    /** Taps a button of the dialog; the dialog hands the click on through the main looper. */
    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the newest alert(). */
    protected static void press(int button) {
        press(alert(), button);
    }

    /** The text of the TextView with the id under the view. */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the main looper 100 ms on, so lists lay out their new items. */
    protected static void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the steps while the backend holds every request, then lets the answers in; returns what crashed a thread. */
    protected List<Throwable> crashesWhileServerHeld(Runnable steps) {
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            synchronized (server) {
                steps.run();
            }
            settle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        return crashes;
    }

    /** Waits until the latest toast says the text. */
    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
