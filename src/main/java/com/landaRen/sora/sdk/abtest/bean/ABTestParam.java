package com.landaren.sora.sdk.abtest.bean;

/**
 * A common request parameter sent with each experiment list request.
 */
public class ABTestParam {
    private final String key;
    private final String value;

    public ABTestParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() { return key; }
    public String getValue() { return value; }
}
