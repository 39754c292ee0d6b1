/*
 * Routes all JSON conversion through one shared Gson instance created when the class loads.
 */
package app.log.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class JsonUtils {
    public static Gson gson;

    static {
        if (gson == null) {
            gson = new Gson();
        }
    }

    /**
     * 按TypeToken描述的泛型类型解析JSON
     */
    public static <T> T fromJsonType(String json, TypeToken<T> typeToken) {
        // The TypeToken keeps generic arguments, so new TypeToken<List<String>>(){} parses into a
        // List<String>, which a plain Class argument cannot express.
        return gson.fromJson(json, typeToken.getType());
    }

    /**
     * 将JSON解析为指定类的对象
     *
     * @param json
     * @param cls
     * @param <T>
     * @return
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static String toJson(Object object) {
        String json = gson.toJson(object);
        return json;
    }
}
