/*
 * Holds one game-recommendation command, as parsed from a push and as rebuilt from shared
 * preferences, with its window in seconds.
 */
package com.tencent.belnonor.common.galrodor.business.syncinitgame;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

/**
 * 服务端参数设置返回数据对象
 */

public class SyncinitGameParams {
    public long startTime;//开始时间
    public long endTime;//结束时间


    public int switchState;//推荐开关

    /**
     * Starts as empty text until parse or getCmd sets it.
     */
    public String newGamePkg="";//首次逻辑推荐的应用包名

    public String reflowGamePkg="";//引流逻辑推荐的应用包名

    /**
     * 云端下发数据对象
     */
    public GalroDorConfigEntry cmdObject;

    /**
     * Prints only the switch and the two package names, leaving out the times and cmdObject.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GalroDorSyncinitGame{");
        sb.append(", mSwitch=").append(switchState);
        sb.append(", newGamePkg='").append(newGamePkg).append('\'');
        sb.append(", reflowGamePkg='").append(reflowGamePkg).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
