/*
 * Reports a single plugin install action to a server. sendPluginAction builds a flat parameter map
 * from device info, tenant key, stored user and device ids, the APK code, the action code and a
 * severity level, wraps it in a one-element list, serializes it to JSON and posts it with signed
 * headers built from the tenant key. The outcome is only logged; nothing is returned or retried.
 */
package app.net;

import android.app.Application;
import android.util.Log;

import app.plugin.support.DeviceUtils2;
import app.plugin.support.Logger;
import app.plugin.support.PluginLogTag;
import app.plugin.support.ReportParams;

import com.sytarix.gamesdk.WLCGGameService;
import com.sytarix.http.HttpCallBackImpl;
import com.sytarix.http.HttpRequestFactory;
import com.sytarix.http.WLHttpBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import protocol.AppInfoProvider;
import protocol.PluginActionProtocol;
import protocol.ServiceLocator;
import protocol.UrlProtocol;
import config.CacheConfig;

//上报插件安装行为日志
public final class PluginActionReporter implements PluginActionProtocol {

    public String tag = PluginLogTag.buildTag("ReportPluginInstallAction");

    @Override
    public void sendPluginAction(Application application, int actionCode, String apkCode, String message) {
        final String tenantKey = WLCGGameService.getInstance().getTenantKey();
        // These defaults stay empty when no AppInfoProvider is registered, so the report still
        // goes out with blank "u" and "did".
        String userId = "";
        String deviceId = "";
        AppInfoProvider reader = ServiceLocator.getService(AppInfoProvider.class);
        if (reader != null) {
            userId = reader.getString(application, "userId");
             deviceId = reader.getString(application, "app_device_id");
        }
        HashMap<String, String> params = ReportParams.buildDeviceInfo(application);
        params.put("t", tenantKey);
        params.put("u", userId);
        params.put("apkc", apkCode);
        params.put("did", deviceId);
        params.put("e", String.valueOf(actionCode));
        // Error codes are checked first, so a code found in both lists is reported as ERROR; a
        // code listed only in CacheConfig.warnCodes yields "WARN", and a code in neither list
        // yields "INFO".
        if (Arrays.asList(CacheConfig.errorCodes).contains(actionCode)) {
            params.put("mt", "ERROR");
        } else if (Arrays.asList(CacheConfig.warnCodes).contains(actionCode)) {
            params.put("mt", "WARN");
        } else {
            params.put("mt", "INFO");
        }

        params.put("ms", message);

        // The payload is a JSON array, so the single map is wrapped in a list of one.
        List<HashMap<String,String>> log = new ArrayList<>(1);
        log.add(params);
        UrlProtocol urlProtocol = ServiceLocator.getService(UrlProtocol.class);

        // Without a UrlProtocol the assembled parameters are dropped and only an error is logged.
        if(urlProtocol != null){
            String url = urlProtocol.getPluginActionReportUrl();
            HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest().postJsonWithHeaders(
                    url,
                    DeviceUtils2.toJsonSafe(log),
                    ReportParams.buildSignParams(tenantKey),
                    new HttpCallBackImpl<WLHttpBase>() {
                        @Override
                        public void onFail(int code, String msg) {
                            Log.w(tag, "sendPluginAction2Server fail,code:" + code +",msg:"+msg);
                        }

                        @Override
                        public void onSuccess(WLHttpBase res) {
                            Logger.info(tag, "sendPluginAction2Server success");
                        }
                    });
        } else {
            Log.e(tag, "WLCGUrlProtocol is null");
        }
    }
}
