package com.landaRen.sdk.webview.entity.event;

import org.json.JSONObject;

/** The soft keyboard over the page went down. */
public class KeyboardDownEvent implements WebPageEvent {

    @Override
    public String getEventName() {
        return "keyboardDown";
    }

    @Override
    public JSONObject getData() {
        return new JSONObject();
    }
}
