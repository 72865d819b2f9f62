/*
 * Wraps one shared Gson instance, created when the class loads, behind static parse and serialize
 * helpers. The fromJson, parseObject and toJSONString helpers return null when gson is null.
 * parseArray builds an ArrayList<T> type through ParameterizedTypeImpl so Gson knows the element
 * class that erasure would otherwise hide.
 */
package com.eldanex.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * GsonUtils
 */
public class GsonUtils {
    private static final String TAG = "GsonUtils";

    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static Gson gson;

    static {
        // disableHtmlEscaping keeps characters such as < and = literal in output instead of
        // unicode escapes, and Date fields are read and written in the yyyy-MM-dd HH:mm:ss
        // pattern.
        gson = new GsonBuilder().disableHtmlEscaping().setDateFormat(DEFAULT_DATE_FORMAT).create();
    }

    private GsonUtils() {
    }

    public static <T> T fromJson(String json, Type classOfT) {
        return gson != null ? gson.fromJson(json, classOfT) : null;
    }

    public static Object parse(String text) {
        return gson.fromJson(text, Object.class);
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        // Example: parseArray with Foo.class asks Gson for ArrayList<Foo>, so elements come back
        // as Foo objects and not as generic maps.
        Type type = new ParameterizedTypeImpl(clazz);
        List<T> list = gson.fromJson(json, type);
        // Gson returns null for null or empty JSON input, which becomes a new empty list here
        // instead.
        return list == null ? new ArrayList<T>() : list;
    }

    public static <T> T parseObject(String jsonString, Class<T> clazz) {
        return gson != null ? gson.fromJson(jsonString, clazz) : null;
    }

    public static String toJSONString(Object object) {
        return gson != null ? gson.toJson(object) : null;
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson != null ? gson.fromJson(json, classOfT) : null;
    }

    public static <T> T parseObject(String jsonString, Type type) {
        return gson != null ? gson.fromJson(jsonString, type) : null;
    }

    // 描述 ArrayList<elementType> 的泛型类型
    public static final class ParameterizedTypeImpl implements ParameterizedType {

        public Type elementType;

        public ParameterizedTypeImpl(Type elementType) {
            this.elementType = elementType;
        }

        @Override
        public final Type[] getActualTypeArguments() {
            // Each call returns a fresh one-element array holding the element type given to the
            // constructor.
            return new Type[]{this.elementType};
        }

        @Override
        public final Type getOwnerType() {
            // ArrayList is a top-level class, so there is no owner type.
            return null;
        }

        @Override
        public final Type getRawType() {
            return ArrayList.class;
        }
    }
}
