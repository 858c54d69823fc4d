/*
 * Carries one game role's ids, names and levels as immutable strings. GDELog.trackRole hands it to
 * SdkManager for the role report.
 */
package com.melbelia.sdk.data.model;

/**
 * The game's role as reported by gameReport.
 */
public class RoleModel {

    private final String roleId;
    private final String roleName;
    private final String zoneId;
    private final String zoneName;
    /**
     * Levels are kept as strings, matching the String arguments that RoleReportTask posts.
     */
    private final String roleLevel;
    private final String roleVipLevel;

    /**
     * All six arguments are Strings, so their order matters: role id, role name, zone id, zone
     * name, level, vip level.
     */
    public RoleModel(String roleId, String roleName, String zoneId, String zoneName, String roleLevel, String roleVipLevel) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.zoneId = zoneId;
        this.zoneName = zoneName;
        this.roleLevel = roleLevel;
        this.roleVipLevel = roleVipLevel;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleVipLevel() {
        return roleVipLevel;
    }
}
