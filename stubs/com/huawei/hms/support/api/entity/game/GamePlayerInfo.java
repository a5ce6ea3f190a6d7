/*
 * Stand-in for HMS's GamePlayerInfo: the role data saved through HMSAgent.Game.savePlayerInfo.
 */
package com.huawei.hms.support.api.entity.game;

public class GamePlayerInfo {
    public String rank;
    public String role;
    public String area;
    public String sociaty;
}
