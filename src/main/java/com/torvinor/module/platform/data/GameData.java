package com.torvinor.module.platform.data;

import java.util.HashMap;
import java.util.Map;

/** The role the player entered the game with, as the game reported it; empty until then. */
public class GameData {
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String serverId = "";
    private String serverName = "";
    private final Map<String, String> extData = new HashMap<>();

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /** Any other values the game passed with the role. */
    public Map<String, String> getExtData() {
        return extData;
    }

    /** Forgets the role, as on logout. */
    public void clear() {
        roleId = "";
        roleName = "";
        roleLevel = "";
        serverId = "";
        serverName = "";
        extData.clear();
    }
}
