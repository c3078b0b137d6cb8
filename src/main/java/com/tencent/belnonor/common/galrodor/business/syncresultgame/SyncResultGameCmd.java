package com.tencent.belnonor.common.galrodor.business.syncresultgame;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

/**
 * The sync-result game command as the server sends it (see GalroDorSyncResultGameObsv): its time
 * window in seconds, the game account and password, the game id, area and server, a result code,
 * the serial number and extra data.
 */
public class SyncResultGameCmd {
    public long beginTime;//开始时间
    public long endTime;//有效期
    public String gameAccount;//游戏帐号
    public String gamePassword;//游戏密码
    public String gameId;//游戏标志
    public String gameArea;//游戏区服
    public int resultCode;//结果码
    public String gameServer;//游戏服
    public String extraData;//流水号
    public String backupData;//额外数据

    /**
     * 云端下发数据对象
     */
    public GalroDorConfigEntry galroDor;
}
