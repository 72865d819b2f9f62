package com.landaRen.sdk.webview.entity.event;

import org.json.JSONObject;

/** An event the app sends to the page (JsBridge.callMiHoYoGameJS): its name and its data. */
public interface WebPageEvent {

    String getEventName();

    JSONObject getData();
}
