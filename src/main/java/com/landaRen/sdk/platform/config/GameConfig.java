package com.landaRen.sdk.platform.config;

/**
 * What the game hands the SDK at init: its keys and ids, and the role it entered with.
 */
public class GameConfig {
    private String gameKey;
    private String appKey;
    private String comboId;
    private String deviceId;
    private String taptapClientId;
    private String bbsAuthKey;
    private String region;
    private String roleId;

    public GameConfig(String gameKey, String appKey, String comboId) {
        this.gameKey = gameKey;
        this.appKey = appKey;
        this.comboId = comboId;
    }

    public String getGameKey() { return gameKey; }

    public String getAppKey() { return appKey; }

    public String getComboId() { return comboId; }

    public String getDeviceId() { return deviceId; }

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public String getTaptapClientId() { return taptapClientId; }

    public void setTaptapClientId(String taptapClientId) { this.taptapClientId = taptapClientId; }

    public String getBbsAuthKey() { return bbsAuthKey; }

    public void setBbsAuthKey(String bbsAuthKey) { this.bbsAuthKey = bbsAuthKey; }

    public String getRegion() { return region; }

    public String getRoleId() { return roleId; }

    /** The server (region) and role the player entered the game with. */
    public void updateRoleInfo(String region, String roleId) {
        this.region = region;
        this.roleId = roleId;
    }
}
