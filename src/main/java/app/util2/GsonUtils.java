/*
 * Wraps one shared Gson instance, created once in the static initializer, for converting between
 * JSON and objects. Conversions never throw: any exception yields null. The exception is logged
 * through Logger, except in fromJsonWithType, which drops it silently.
 */
package app.util2;

import app.log.Logger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class GsonUtils {

    public static final String TAG = "GsonUtils";
    public static Gson gson;

    static {
        gson = new Gson();
    }

    public static <T> T fromJson(String json, Class<T> typeOfT) {
        T t = null;
        try {
            t = gson.fromJson(json, typeOfT);
        } catch (Exception ex) {
            Logger.log(TAG, ex.getMessage());
        }
        return t;
    }

    public static <T> String toJson(T t) {
        String json = null;
        try {
            json = gson.toJson(t);
        } catch (Exception ex) {
            Logger.log(TAG, ex.getMessage());
        }
        return json;
    }

    /**
     * A TypeToken carries generic arguments such as List<Foo> that a Class cannot, so this variant
     * suits collections and generic models.
     */
    public static <T> T fromJsonWithType(String json, final TypeToken<T> typeToken) {
        T t = null;
        try {
            t = gson.fromJson(json, typeToken.getType());
        } catch (Exception ex) {
            // 解析失败时返回 null
        }
        return t;
    }

    public static Gson getGson() {
        return gson;
    }


}
