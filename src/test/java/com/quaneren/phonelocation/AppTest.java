package com.quaneren.phonelocation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.gta.utils.thirdParty.jPush.JPushManager;
import com.quaneren.phonelocation.activity.BaseActivity;
import com.quaneren.phonelocation.net.net.HttpUtils;
import com.quaneren.phonelocation.net.net.common.CommonApiService;
import com.quaneren.phonelocation.net.net.common.dto.RegisterDto;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import de.greenrobot.event.EventBus;
import login.LoginManager;

/**
 * Runs the app in Robolectric against the backend stand-in on the port the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        // Static state outlives a test in this JVM: each test gets a fresh event bus (a main-thread
        // delivery cut off by the previous test's end would stall the old one) and no progress
        // dialog left over from an earlier test's activities.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field dialog = BaseActivity.class.getDeclaredField("progressDialog");
        dialog.setAccessible(true);
        dialog.set(null, null);
        // The backend stand-in listens where the app's SERVER_URL setting points.
        Application app = RuntimeEnvironment.getApplication();
        String url = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("SERVER_URL");
        server = new BackendServer(Uri.parse(url).getPort());
        server.start();
    }

    @After
    public void stopServer() {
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
        assertTrue(LoginManager.requestLogin(user, password).success());
    }

    protected static void register(String user, String password) {
        HttpUtils.getInstance().getService(CommonApiService.class).register(new RegisterDto(user, password, null));
    }
}
