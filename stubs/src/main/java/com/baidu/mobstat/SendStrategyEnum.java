/*
 * Stand-in for Baidu MobStat's com.baidu.mobstat.SendStrategyEnum (not served by any registry).
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START, ONCE_A_DAY, SET_TIME_INTERVAL
}
