/*
 * Builds the string maps sent with reports: one holds device, network, host-app and SDK facts
 * under short keys, and the other holds a signed token. Each call creates a fresh HashMap, so
 * callers can add entries without affecting other calls.
 */
package app.plugin.support;

import android.content.Context;
import android.os.Build;

import com.sytarix.gamesdk.WLCGGameService;
import com.sytarix.gamesdk.utils.WLProcessUtils;

import java.util.HashMap;

public final class ReportParams {


    public static final HashMap<String, String> buildDeviceInfo(Context context) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // ts is the epoch time in milliseconds at the moment the map is built.
        paramMap.put("ts", String.valueOf(System.currentTimeMillis()));
        paramMap.put("d", DeviceUtils2.getDeviceId(context));
        paramMap.put("o", DeviceUtils2.getProviderName2(context));
        paramMap.put("nc", String.valueOf(DeviceUtils2.getNetworkType(context)));
        paramMap.put("c", String.valueOf(PackageUtils.getHostAppVersionCode(context)));
        paramMap.put("apkv", PackageUtils.getHostAppVersionName(context));
        paramMap.put("apkn", context.getPackageName());
        paramMap.put("b", Build.BRAND);
        paramMap.put("m", Build.MODEL);
        paramMap.put("av", Build.VERSION.RELEASE);
        paramMap.put("hw", Build.HARDWARE);
        paramMap.put("os", "ANDROID");

        String pluginSDKVersion = WLCGGameService.getInstance().getSDKVersion();
        String pluginContainerSDKVersion = null;
        try {
            pluginContainerSDKVersion = WLCGGameService.getInstance().getGamePluginSDKVersion2();
        } catch (IllegalStateException e) {
            // If the plugin container version can't be read, the exception message takes its
            // place; for example, the message "not ready" gives "null-not ready".
            pluginContainerSDKVersion = "null-" + e.getLocalizedMessage();
        }

        String processName = WLProcessUtils.getCurrentProcessName(context);

        // The three values are joined into one string, for example
        // version=1.0-GamePluginVersion=2.0-pn=com.host:game.
        String ver = "version=" + pluginSDKVersion +
                "-GamePluginVersion=" + pluginContainerSDKVersion +
                "-pn=" + processName;

        paramMap.put("v", ver);

        return paramMap;
    }


    public static final HashMap<String, String> buildSignParams(String pureSign) {
        // The returned map has a single entry, the token derived from pureSign, under the key
        // sign.
        String signStr = DeviceUtils2.buildSignedToken(pureSign);
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("sign", signStr);
        return paramMap;
    }

}
