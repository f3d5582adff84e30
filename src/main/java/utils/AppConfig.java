package utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.quaneren.phonelocation.MyApplication;

import java.io.IOException;
import java.io.InputStream;

import app.phonelocation.lookup.HttpFetcher;

/**
 * The app's own information: name, version, package info and the manifest meta-data, plus the
 * values MyApplication sets at start-up and a few app-wide actions (dial, share).
 */
public class AppConfig {

    public static final String DEFAULT_TYPE = "default";

    public static String channel;
    public static String umengAppKey;
    public static String umengChannel;
    public static String appType;

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Until init is called the application instance is used, so the getters work from
     * MyApplication.onCreate on.
     */
    private static Context getContext() {
        return appContext != null ? appContext : MyApplication.getInstance();
    }

    public static String getAppName() {
        Context context = getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static PackageInfo getPackageInfo() {
        Context context = getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    /**
     * Reads a string from the application's meta-data in the manifest; null when the key is absent.
     */
    public static String getMetaString(String key) {
        return getMetaString(getContext(), key);
    }

    private static String getMetaString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            Object value = info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The distribution channel is the market the build was made for (meta-data APP_MARKET).
     */
    public static String getChannel(Context context) {
        return getMetaString(context, "APP_MARKET");
    }

    /**
     * Returns the whole asset file as UTF-8 text, or null when it cannot be read.
     */
    public static String readAssetFile(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return new String(HttpFetcher.readAll(in), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Dials the number directly; the caller holds CALL_PHONE.
     */
    public static void callPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    /**
     * Hands the app's share text to the system share sheet.
     */
    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getAppName());
        intent.putExtra(Intent.EXTRA_TEXT, "我在使用" + getAppName() + "，添加好友后可以互相查看位置，守护家人朋友安全，快来下载安装吧！");
        context.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
