/*
 * Sets up app-wide services when the process starts and tracks open activities in a static list.
 * onCreate registers itself for lifecycle callbacks, publishes the instance, initializes shared
 * preferences and the cache, pre-initializes Umeng only while the stored "is_read_protocol" flag
 * is false, starts Fresco, then fills AppConfig fields from manifest metadata. Before that,
 * attachBaseContext stops the finalizer watchdog through reflection on OPPO devices. Activities
 * enter and leave the list only through addActivity and removeActivity, and finishAllActivities
 * walks that list to close everything.
 */
package com.quaneren.phonelocation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.quaneren.phonelocation.net.net.CacheUtils;
import com.quaneren.phonelocation.util.SharePreferenceUtils;
import com.umeng.commonsdk.UMConfigure;

import utils.AppConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * Assigned in onCreate, so getInstance returns null if called before the application is
     * created.
     */
    public static MyApplication instance = null;
    private static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void finishAllActivities() {
        // Walks from the last index down, so the most recently added activity finishes first and a
        // removal during the loop would not shift entries not yet visited. Finishing does not take
        // an entry out of the list here.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            activity.finish();
        }
    }

    public static MyApplication getInstance() {
        return instance;
    }

    private void initAppConfig() {
        try {
            // GET_META_DATA is needed for info.metaData to be filled in from the manifest's
            // meta-data entries.
            ApplicationInfo info = getPackageManager().getApplicationInfo(
                    getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
            AppConfig.channel = AppConfig.getChannel(getApplicationContext());
            AppConfig.umengAppKey = info.metaData.getString("UMENG_APPKEY");
            AppConfig.umengChannel = info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Set outside the try, so the type is assigned even when the package lookup fails.
        AppConfig.appType = AppConfig.DEFAULT_TYPE;
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so the watchdog is stopped before any other initialization.
        stopFinalizerWatchdog();
    }

    public void stopFinalizerWatchdog() {
        // Uppercased so any casing of the manufacturer name matches.
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        if ("OPPO".equals(manufacturer)) {
            try {
                // Loads the nested daemon class by name, finds stop on its superclass, reads its
                // static INSTANCE and invokes stop on it. Catching Throwable means a missing
                // class, field or method is only logged.
                Class clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
                Method method = clazz.getSuperclass().getDeclaredMethod("stop");
                method.setAccessible(true);
                Field field = clazz.getDeclaredField("INSTANCE");
                field.setAccessible(true);
                Object obj = field.get(null);
                method.invoke(obj);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void initBaiduMap() {
        try {
            SDKInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            // If initializing with the application context throws, it retries with this
            // application object.
            SDKInitializer.initialize(this);
        }
        SDKInitializer.setCoordType(CoordType.GCJ02);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        cleanupOnDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        instance = this;
        SharePreferenceUtils.initSharePreference(this);
        CacheUtils.init(this);
        // Must follow initSharePreference. The false default means preInit runs until the flag has
        // been stored as true.
        Boolean isRead = (Boolean) SharePreferenceUtils.get("is_read_protocol", false);
        if (!isRead) {
            UMConfigure.preInit(getApplicationContext(), AppConfig.getMetaString("UMENG_APPKEY"), AppConfig.getMetaString("APP_MARKET"));
        }
        Fresco.initialize(this);
        // Runs last, after the Umeng pre-init, which reads its metadata through
        // AppConfig.getMetaString rather than the fields set here.
        initAppConfig();
    }

    private void cleanupOnDestroy() {
    }
}
