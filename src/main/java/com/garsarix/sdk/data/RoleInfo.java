/*
 * Describes a player's in-game character: its id and name, the zone it belongs to, and its level
 * and VIP level. All of these are kept as strings, with plain getters and setters.
 */
package com.garsarix.sdk.data;

public class RoleInfo {

    private String roleId;
    private String roleName;
    private String zoneId;
    private String zoneName;
    /**
     * Levels are stored exactly as given; nothing here parses or checks them, so a value like
     * "abc" is accepted.
     */
    private String roleLevel;
    private String roleVipLevel;

    /**
     * Leaves all six fields null until they are set.
     */
    public RoleInfo() {
    }

    /**
     * Fills all six fields in one call and stores each argument as given, null included.
     */
    public RoleInfo(String roleId, String roleName, String zoneId, String zoneName,
                    String roleLevel, String roleVipLevel) {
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

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleVipLevel() {
        return roleVipLevel;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleVipLevel(String roleVipLevel) {
        this.roleVipLevel = roleVipLevel;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
