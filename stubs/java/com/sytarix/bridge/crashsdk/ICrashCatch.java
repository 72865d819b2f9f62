// Stand-in for the crash plugin's entry interface (the crash-catch plugin is a host that is not
// rebuilt): the plugin implements it; the game service hands it the session facts and the game's
// life cycle.
package com.sytarix.bridge.crashsdk;

import android.app.Application;

import com.sytarix.bridge.IGetNode;

public interface ICrashCatch extends IGetNode {

    void init(Application application);

    void setTenantId(String tenantId);

    void setContainerSdkVerName(String verName);

    void setContainerSdkVerCode(String verCode);

    void setGameSdkVerName(String verName);

    void setGameSdkVerCode(String verCode);

    void setGameSdkBaseVerCode(String verCode);

    void setReportUrlDomain(String domain);

    void setRecordId(String recordId);

    void setUserId(String userId);

    void setStartGameTime(long time);

    void setFirstGameScreenTime(long time);

    void setCacheCrashFile(boolean cache);

    void setDebugMode(boolean debugMode);

    void setForceOpen(boolean open);

    void callGameStart();

    void callGamePause();

    void callGameResume();

    void callGameExit(boolean isForceFully);

    void callGetNodeEnd();

    String getCrashCatchSDKVersion();

    String getCrashCatchSDKVersionCode();

    String getEvdaToVersion();
}
