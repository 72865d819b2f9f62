/*
 * Holds one key/value pair; the getters turn null into an empty string so callers can concatenate
 * without null checks, while toString shows the raw fields, nulls included.
 */
package com.sytarix.http;

public class HttpParam {

    public String key;
    public String value;

    public HttpParam(String key, String value) {
        super();
        this.key = key;
        this.value = value;
    }

    public final String getValue() {
        if (value == null) {
            return "";
        }
        return value;
    }

    public final String getKey() {
        if (key == null) {
            return "";
        }
        return key;
    }

    @Override
    public String toString() {
        return "Param [key=" + key + ", value=" + value + "]";
    }

}
