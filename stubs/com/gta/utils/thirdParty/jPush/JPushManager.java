// Stand-in for the maker's JPush wrapper (com.gta.utils.thirdParty.jPush.JPushManager), a push
// service. Plain: once enabled it fetches the logged-in user's queued messages from the app's
// server (GET <SERVER_URL>push/messages with the session token) every few seconds and hands each
// one to push.PushManager.
package com.gta.utils.thirdParty.jPush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaneren.phonelocation.net.net.CacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import push.PushManager;

public class JPushManager {

    private static final String TAG = "JPushManager";
    /** Pause between two fetches while enabled. */
    public static final long POLL_INTERVAL_MS = 3000;

    private static final JPushManager instance = new JPushManager();

    private Context context;
    private Thread pollThread;

    private JPushManager() {
    }

    public static JPushManager getInstance() {
        return instance;
    }

    /**
     * @param activityClass the screen a tap on a notification opens (this stand-in shows no
     *                      notifications: the app shows every message itself)
     */
    public synchronized void init(Context context, Class<?> activityClass) {
        this.context = context.getApplicationContext();
    }

    public synchronized void setEnabled(boolean enabled) {
        if (enabled && pollThread == null) {
            pollThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        pollNow();
                        try {
                            Thread.sleep(POLL_INTERVAL_MS);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "jpush-poll");
            pollThread.setDaemon(true);
            pollThread.start();
        } else if (!enabled && pollThread != null) {
            pollThread.interrupt();
            pollThread = null;
        }
    }

    /**
     * Fetches the queued messages at once on the calling thread and hands them to PushManager
     * (which delivers them on the main thread). Nothing happens before init or without a login.
     */
    public void pollNow() {
        String token;
        String serverUrl;
        try {
            synchronized (this) {
                if (context == null) {
                    return;
                }
                serverUrl = serverUrl(context);
            }
            token = CacheUtils.getLoginData().getToken();
        } catch (Exception e) {
            Log.e(TAG, "not ready: " + e);
            return;
        }
        if (token == null || serverUrl == null) {
            return;
        }
        String json = fetch(serverUrl + "push/messages", token);
        if (json == null) {
            return;
        }
        try {
            JsonObject answer = JsonParser.parseString(json).getAsJsonObject();
            if (answer.get("code").getAsInt() != 0 || !answer.has("data")) {
                return;
            }
            JsonArray messages = answer.getAsJsonArray("data");
            for (JsonElement element : messages) {
                JsonObject message = element.getAsJsonObject();
                PushManager.getInstance().handleMessage(message.get("type").getAsString(),
                        message.get("content").toString());
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "unreadable messages " + json, e);
        }
    }

    private static String serverUrl(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        String url = info.metaData == null ? null : info.metaData.getString("SERVER_URL");
        if (url == null) {
            return null;
        }
        return url.endsWith("/") ? url : url + "/";
    }

    private static String fetch(String url, String token) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestProperty("token", token);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int n;
            while ((n = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, n);
            }
            in.close();
            return new String(buffer.toByteArray(), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
