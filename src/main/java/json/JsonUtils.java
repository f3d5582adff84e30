/*
 * Converts objects to and from JSON through one shared Gson instance, which both methods reuse and
 * which is thread-safe.
 */
package json;

import com.google.gson.Gson;

/**
 * JSON conversion with Gson.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
