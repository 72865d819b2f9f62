package com.landaRen.sdk.webview.entity.event;

import org.json.JSONException;
import org.json.JSONObject;

/** The soft keyboard came up over the page; its height is in dp. */
public class KeyboardUpEvent implements WebPageEvent {

    private final int keyboardHeight;

    public KeyboardUpEvent(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
    }

    @Override
    public String getEventName() {
        return "keyboardUp";
    }

    @Override
    public JSONObject getData() {
        JSONObject data = new JSONObject();
        try {
            data.put("height", keyboardHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
