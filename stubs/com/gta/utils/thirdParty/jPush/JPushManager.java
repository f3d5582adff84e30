// Stand-in for the maker's JPush wrapper (com.gta.utils.thirdParty.jPush.JPushManager), a push
// service. Plain: once enabled it fetches the logged-in user's queued messages from the app's
// server (its call pushMessages, through the app's own HttpUtils) every few seconds and hands each
// one to push.PushManager.
package com.gta.utils.thirdParty.jPush;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaneren.phonelocation.net.net.CacheUtils;
import com.quaneren.phonelocation.net.net.HttpUtils;

import push.PushManager;

public class JPushManager {

    private static final String TAG = "JPushManager";
    /** Pause between two fetches while enabled. */
    public static final long POLL_INTERVAL_MS = 3000;

    private static final JPushManager instance = new JPushManager();

    private Context context;
    private Thread pollThread;

    /** The server's call that hands over (and empties) the logged-in user's message queue. */
    interface PushApi {
        JsonObject pushMessages();
    }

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
        try {
            synchronized (this) {
                if (context == null) {
                    return;
                }
            }
            token = CacheUtils.getLoginData().getToken();
        } catch (Exception e) {
            Log.e(TAG, "not ready: " + e);
            return;
        }
        if (token == null) {
            return;
        }
        JsonObject answer = HttpUtils.getInstance().getService(PushApi.class).pushMessages();
        if (answer == null) {
            return;
        }
        try {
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
            Log.e(TAG, "unreadable messages " + answer, e);
        }
    }
}
