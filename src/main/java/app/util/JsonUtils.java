/*
 * Wraps a single shared Gson instance to turn JSON text into objects, maps and lists, and objects
 * back into JSON. It also escapes any value's text so it can go inside a JSON string literal. The
 * array helpers are layered: parseJsonList calls the string overload of fromJsonArray, which
 * parses the text and hands the resulting JsonArray to the element-by-element overload.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gson wrapper used for every server answer and stored JSON of the app.
 */
public class JsonUtils {

    /**
     * Gson instances are thread-safe, so every static method reuses this one.
     */
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * The text of value as the inside of a JSON string literal: quotes, backslashes and control
     * characters escaped. A null value stays null.
     */
    public static String escape(Object value) {
        if (value == null) return null;
        String text = value.toString();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c < ' ') out.append(String.format("\\u%04x", (int) c)); else out.append(c);
            }
        }
        return out.toString();
    }

    public static Map<String, String> parseStringMap(String json) {
        // The anonymous TypeToken subclass keeps the generic Map<String, String> type, which a
        // plain Map.class would lose.
        return gson.fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }

    public static <T> List<T> fromJsonArray(JsonArray array, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        // A null array gives an empty, modifiable list rather than null.
        if (array == null)
            return list;
        for (JsonElement element : array) {
            list.add(gson.fromJson(element, clazz));
        }
        return list;
    }

    public static <T> List<T> fromJsonArray(String json, Class<T> clazz) {
        // getAsJsonArray throws IllegalStateException when the parsed text is not a JSON array.
        return fromJsonArray(JsonParser.parseString(json).getAsJsonArray(), clazz);
    }

    public static <T> List<T> parseJsonList(String json, Class<T> clazz) {
        return fromJsonArray(json, clazz);
    }
}
