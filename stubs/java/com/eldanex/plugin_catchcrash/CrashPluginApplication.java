// Stand-in for the crash-catch plugin's Application (the crash plugin "wl_catchcrash" is an outside
// engine that is not rebuilt): it hands out one ICrashCatch that keeps what the app sets on it and
// the game's last life-cycle call. It catches no crashes and uploads nothing.
package com.eldanex.plugin_catchcrash;

import android.app.Application;

import com.sytarix.bridge.crashsdk.CrashCatchHandle;
import com.sytarix.bridge.crashsdk.ICrashCatch;

import java.util.HashMap;
import java.util.Map;

/**
 * Every getCrashCatch call returns the same CrashCatch instance, and the plugin version getters
 * return fixed values ("1" for the base code, "1.0" for the version) rather than anything read
 * from a package.
 */
public class CrashPluginApplication extends Application implements CrashCatchHandle {

    private final CrashCatch crashCatch = new CrashCatch();

    @Override
    public ICrashCatch getCrashCatch() {
        return crashCatch;
    }

    @Override
    public int getPluginBaseVersionCode() {
        return 1;
    }

    @Override
    public String getPluginVersion() {
        return "1.0";
    }

    /** Keeps each value the app sets under its setter's name, and the last game event. */
    public static class CrashCatch implements ICrashCatch {

        public final Map<String, Object> values = new HashMap<>();
        public String lastEvent = "";

        @Override public void init(Application application) { values.put("init", application); }
        @Override public void setTenantId(String tenantId) { values.put("tenantId", tenantId); }
        @Override public void setContainerSdkVerName(String verName) { values.put("containerSdkVerName", verName); }
        @Override public void setContainerSdkVerCode(String verCode) { values.put("containerSdkVerCode", verCode); }
        @Override public void setGameSdkVerName(String verName) { values.put("gameSdkVerName", verName); }
        @Override public void setGameSdkVerCode(String verCode) { values.put("gameSdkVerCode", verCode); }
        @Override public void setGameSdkBaseVerCode(String verCode) { values.put("gameSdkBaseVerCode", verCode); }
        @Override public void setReportUrlDomain(String domain) { values.put("reportUrlDomain", domain); }
        @Override public void setRecordId(String recordId) { values.put("recordId", recordId); }
        @Override public void setUserId(String userId) { values.put("userId", userId); }
        @Override public void setStartGameTime(long time) { values.put("startGameTime", time); }
        @Override public void setFirstGameScreenTime(long time) { values.put("firstGameScreenTime", time); }
        @Override public void setCacheCrashFile(boolean cache) { values.put("cacheCrashFile", cache); }
        @Override public void setDebugMode(boolean debugMode) { values.put("debugMode", debugMode); }
        @Override public void setForceOpen(boolean open) { values.put("forceOpen", open); }
        @Override public void callGameStart() { lastEvent = "start"; }
        @Override public void callGamePause() { lastEvent = "pause"; }
        @Override public void callGameResume() { lastEvent = "resume"; }
        @Override public void callGameExit(boolean isForceFully) { lastEvent = "exit"; }
        @Override public void callGetNodeStart() { lastEvent = "getNodeStart"; }
        @Override public void callGetNodeEnd() { lastEvent = "getNodeEnd"; }
        @Override public String getCrashCatchSDKVersion() { return "stand-in"; }
        @Override public String getCrashCatchSDKVersionCode() { return "1"; }
        @Override public String getEvdaToVersion() { return ""; }
    }
}
