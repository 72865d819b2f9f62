/*
 * Sends a PluginUpdateAction to the server as JSON. reportUpdateAction resolves the endpoint from
 * UrlProtocol on every call, logs the serialized action, signs the request with headers built from
 * the action's tenant id and posts it; the outcome is only logged.
 */
package app.net;

import android.util.Log;

import app.plugin.support.DeviceUtils2;
import app.plugin.support.Logger;
import app.plugin.support.PluginLogTag;
import app.plugin.support.ReportParams;

import com.sytarix.gamesdk.entity.PluginUpdateAction;
import com.sytarix.http.HttpCallBackImpl;
import com.sytarix.http.HttpRequestFactory;
import com.sytarix.http.WLHttpBase;

import java.util.HashMap;

import protocol.PluginUpdateActionReporter;
import protocol.ServiceLocator;
import protocol.UrlProtocol;

public final class PluginUpdateReporter implements PluginUpdateActionReporter {

    public String endpoint;
    public String tag = PluginLogTag.buildTag("ReportPluginUpdateAction");

    @Override
    public void reportUpdateAction(PluginUpdateAction action) {
        UrlProtocol urlProtocol = ServiceLocator.getService(UrlProtocol.class);
        if(urlProtocol != null){
            endpoint = urlProtocol.getPluginUpdateActionReportUrl();
            // The same JSON string is logged and posted, so the log shows exactly what the server
            // receives.
            final String json = DeviceUtils2.toJsonSafe(action);
            Logger.info(tag, "PluginUpdateAction result:\n");
            Logger.logWithLevel(tag, json);
            // Signing uses the tenant id stored in the action rather than reading the current
            // tenant again.
            final HashMap<String, String> headers = ReportParams.buildSignParams(action.getTenantId());
            HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest().postJsonWithHeaders(
                    endpoint,
                    json,
                    headers,
                    new HttpCallBackImpl<WLHttpBase>() {
                        @Override
                        public void onFail(int code, String msg) {
                            Log.e(tag, "reportPluginUpdateAction fail,code:" + code + ",msg:" + msg);
                        }

                        @Override
                        public void onSuccess(WLHttpBase res) {
                            Log.i(tag, "reportPluginUpdateAction success");
                        }
                    });
        } else {
            // Without a UrlProtocol the action is dropped after an error log; nothing is kept for
            // a later attempt.
            Log.e(tag, "WLCGUrlProtocol is null");
        }
    }
}
