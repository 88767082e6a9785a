/*
 * Immutable record of one role report, built by XxAPI.submitData and handed to the log reporter;
 * only dataType and roleLevel can be read back.
 */
package com.zennolio.game.sdk;

/**
 * 游戏上报的角色数据，dataType 2 创角、4 升级
 */
public class XXUserExtraData {
    /**
     * Already an int, parsed by submitData, unlike every other field.
     */
    private final int dataType;
    /**
     * Kept exactly as the game passed them, numeric ones such as roleLevel, moneyNum and fight
     * included, with no parsing or checks.
     */
    private final String serverId, serverName, userId, roleId, roleName, roleLevel, moneyNum, eventType,
            additionalParameters, roleCareer, roleSex, roleCreateTime, fight, vipLevel;

    public XXUserExtraData(int dataType, String serverId, String serverName, String userId, String roleId,
                           String roleName, String roleLevel, String moneyNum, String eventType,
                           String additionalParameters, String roleCareer, String roleSex, String roleCreateTime,
                           String fight, String vipLevel) {
        this.dataType = dataType;
        this.serverId = serverId;
        this.serverName = serverName;
        this.userId = userId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.moneyNum = moneyNum;
        this.eventType = eventType;
        this.additionalParameters = additionalParameters;
        this.roleCareer = roleCareer;
        this.roleSex = roleSex;
        this.roleCreateTime = roleCreateTime;
        this.fight = fight;
        this.vipLevel = vipLevel;
    }

    public int getDataType() {
        return dataType;
    }

    public String getRoleLevel() {
        return roleLevel;
    }
}
