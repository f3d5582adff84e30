package com.quaneren.phonelocation.net.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.quaneren.phonelocation.bean.eventbus.TokenEvent;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.sql.Timestamp;

import app.phonelocation.lookup.HttpFetcher;
import de.greenrobot.event.EventBus;
import utils.AppConfig;

/**
 * Makes the server's API interfaces callable. Each interface method becomes a blocking POST to
 * {@code <SERVER_URL>api/<method name>} with its argument as the JSON body and the session token
 * in the "token" header; the JSON answer is read into the method's return type. A call that
 * cannot reach the server returns null. An answer saying the session is no longer valid is also
 * posted as TokenEvent.
 */
public class HttpUtils {

    private static final String TAG = "HttpUtils";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Timestamps travel as epoch milliseconds.
     */
    static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Timestamp.class,
                    (JsonSerializer<Timestamp>) (src, typeOfSrc, context) -> new JsonPrimitive(src.getTime()))
            .registerTypeAdapter(Timestamp.class,
                    (JsonDeserializer<Timestamp>) (json, typeOfT, context) -> new Timestamp(json.getAsLong()))
            .create();

    private static HttpUtils instance;

    private String serverUrl;

    private HttpUtils() {
    }

    public static synchronized HttpUtils getInstance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    Object body = (args == null || args.length == 0) ? new BaseDto() : args[0];
                    return call(method, body);
                });
    }

    private Object call(Method method, Object body) {
        String json = post("api/" + method.getName(), GSON.toJson(body));
        if (json == null) {
            return null;
        }
        Object result;
        try {
            result = GSON.fromJson(json, method.getGenericReturnType());
        } catch (RuntimeException e) {
            Log.e(TAG, method.getName() + ": unreadable answer " + json, e);
            return null;
        }
        if (result instanceof ApiResponse
                && ((ApiResponse) result).getCode() == ApiResponse.CODE_TOKEN_INVALID) {
            EventBus.getDefault().post(new TokenEvent());
        }
        return result;
    }

    /**
     * @return the answer's body, or null when the server could not be reached or did not answer
     * with 200
     */
    private String post(String path, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getServerUrl() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            String token = CacheUtils.getLoginData().getToken();
            if (token != null) {
                connection.setRequestProperty("token", token);
            }
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes(UTF_8));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, path + ": HTTP " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(HttpFetcher.readAll(in), UTF_8);
            }
        } catch (Exception e) {
            Log.e(TAG, path + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The server address is the manifest meta-data SERVER_URL, ending in "/".
     */
    private synchronized String getServerUrl() {
        if (serverUrl == null) {
            String url = AppConfig.getMetaString("SERVER_URL");
            serverUrl = url.endsWith("/") ? url : url + "/";
        }
        return serverUrl;
    }
}
