/*
 * Publishes an event as a LocalBroadcastManager broadcast with action "wlcg_event_action",
 * carrying type, code and message as extras, so it reaches only receivers registered for that
 * action in the same app process.
 */
package app.net;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import protocol.EventSender;

public final class LocalEventBroadcaster implements EventSender {
    @Override
    public void sendEvent(Context context, int type, int code, String msg) {
        Bundle bundle = new Bundle();
        bundle.putInt("wlcg_event_type", type);
        bundle.putInt("wlcg_event_code", code);
        bundle.putString("wlcg_event_info", msg);
        Intent intent = new Intent("wlcg_event_action");
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
