/*
 * Gson-based helpers that turn objects into JSON text and parse JSON text back into objects, lists
 * and maps, sharing one Gson instance with HTML escaping turned off. Each method first defers to
 * m__m when it redirects key "7899dae6" with the method's index. toJson, fromJson3, fromJsonList
 * and fromJsonMap catch their own failures and return "", null or a possibly partial list.
 * fromJsonListOfMaps does not catch, so its parse errors reach the caller.
 */
package app.util4;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import app.log.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonUtils {
    public static RuntimeDirector m__m;

    public static Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static String toJson(Object pojo) {

        if (m__m != null && m__m.isRedirect("7899dae6", 0)) {
            return (String) m__m.invocationDispatch("7899dae6", 0, null, pojo);
        }

        try {
            // A serialization exception or a null result both become "".
            String result = GSON != null ? GSON.toJson(pojo) : "";
            return result != null ? result : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static <T> T fromJson3(String json, Class<T> clazz) {

        if (m__m != null && m__m.isRedirect("7899dae6", 1)) {
            return (T) m__m.invocationDispatch("7899dae6", 1, null, json, clazz);
        }
        // The full input text is logged before each parse attempt.
        Logger.INSTANCE.debug("开始解析json " + json);

        try {
            return GSON != null ? GSON.fromJson(json, clazz) : null;
        } catch (Exception e) {
            Logger.INSTANCE.debug("解析json出错:" + e.getMessage());
            return null;
        }
    }

    public static <T> List<T> fromJsonList(String content, Class<T> clazz) {

        if (m__m != null && m__m.isRedirect("7899dae6", 2)) {
            return (List<T>) m__m.invocationDispatch("7899dae6", 2, null, content, clazz);
        }

        List<T> list = new ArrayList<>();
        try {
            JsonArray jsonArray = new JsonParser().parse(content).getAsJsonArray();
            for (final JsonElement elem : jsonArray) {
                // Each element is parsed with a new default Gson rather than GSON; if one element
                // fails, the elements parsed so far are returned, e.g. a bad third element gives a
                // two-item list.
                list.add(new Gson().fromJson(elem, clazz));
            }
        } catch (Exception e) {
            return list;
        }
        return list;
    }

    public static <T> List<Map<String, T>> fromJsonListOfMaps(String content) {

        if (m__m != null && m__m.isRedirect("7899dae6", 3)) {
            return (List<Map<String, T>>) m__m.invocationDispatch("7899dae6", 3, null, content);
        }

        Type type = new TypeTokenHolder<>().getType();
        // Unlike fromJsonMap, nothing here is inside a try, so malformed content throws to the
        // caller.
        return GSON != null ? GSON.fromJson(content, type) : null;
    }

    public static <T> Map<String, T> fromJsonMap(String content) {

        if (m__m != null && m__m.isRedirect("7899dae6", 4)) {
            return (Map<String, T>) m__m.invocationDispatch("7899dae6", 4, null, content);
        }

        try {
            Type type = new TypeTokenHolder<>().getType();
            // Any exception, including one from creating the type token, gives null.
            return GSON != null ? GSON.fromJson(content, type) : null;
        } catch (Exception e) {
            return null;
        }
    }

}
