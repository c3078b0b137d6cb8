/*
 * Stores sync history records as SyncLogEntity objects. It defines integer codes for the direction
 * of a sync, its outcome and the kind of data synced, and methods that add, update, delete and
 * read records for each account. The code groups share numbers: TYPE_RECOVER, TYPE_SYNC_SMS and
 * SYNC_RES_SUCCEED are all 1, and TYPE_UNKNOW and TYPE_SYNC_UNKONW are both -1. A stored int
 * therefore means nothing unless you know which field it came from.
 */
package com.tencent.belnonor.sdk.accesslayer.interfaces;

import com.tencent.belnonor.sdk.accesslayer.def.SyncLogEntity;

import java.util.List;

/**
 * 同步记录相关的类<br />
 * 相关数据包裹成<code>SyncLogEntity</code>对象
 */
public interface ISyncLogMgr {

    /**
     * 联系人备份
     */
    int TYPE_BACKUP = 0x00;

    /**
     * 联系人恢复
     */
    int TYPE_RECOVER = 0x01;

    /**
     * 同步成功
     */
    int SYNC_RES_SUCCEED = 0x01;

    /**
     * 同步失败
     */
    int SYNC_RES_FAIL = 0x00;

    /**
     * 用户取消同步
     */
    int SYNC_RES_CANCEL = 0x02;

    /**
     * 同步类型--联系人同步
     */
    int TYPE_SYNC_CONTACT = 0x00;

    /**
     * 同步类型--短信备份
     */
    int TYPE_SYNC_SMS = 0x01;

    /**
     * 同步类型--通话记录
     */
    int TYPE_SYNC_CALLLOG = 0x02;

    /**
     * 同步类型--未知
     */
    int TYPE_UNKNOW = -0x01;

    /**
     * 同步类型--受限短信
     */
    int TYPE_SYNC_SECSMS = 0x07;

    /**
     * 同步类型--软件同步
     */
    int TYPE_SYNC_SOFT = 0x04;

    /**
     * 同步类型--同步日历
     */

    int TYPE_SYNC_CALENDAR = 0x08;
    /**
     * 同步类型--同步TODO
     */

    int TYPE_SYNC_TODO = 0x09;
    /**
     * 同步类型--同步TCNOTE
     */
    int TYPE_SYNC_TCNOTE = 0x0A;

    /**
     * 同步类型--同步便签
     */
    int TYPE_SYNC_NOTE = 0x0B;

    /**
     * 同步类型--同步彩信
     */
    int TYPE_SYNC_MMS = 0x0C;

    /**
     * 同步类型--未知
     */
    int TYPE_SYNC_UNKONW = -0x01;

    /**
     * 短信黑白名单
     */
    int TYPE_SYNC_WBLIST = 0x05;

    /**
     * 双向同步
     */
    int TYPE_TWOWAY = 0x02;

    /**
     * 向表中增加一条记录。
     *
     * @param syncLogEntity 一次同步的记录
     */
    public long addSyncLog(SyncLogEntity syncLogEntity);

    /**
     * Field-by-field form of the single-entity add, with the same long return. The local add total
     * and success counts are long while the remote ones are int, so callers must match each
     * parameter's type.
     */
    public long addSyncLog(String syncWay, int syncState, long syncTime, long lastSyncTime, int syncType, int syncResult, int errorCode, int localAddCount, long localAddTotal,
                           long localAddSuccessed, int localDeleteCount, int localModifiyCount, int remoteAddCount, int remoteAddTotal, int remoteAddSuccessed, int remoteDeleteCount,
                           int remoteModifiyCount);

    /**
     * 删除所有的同步记录
     */
    public int deleteAllSyncLog();

    /**
     * 根据帐号删除同步记录
     *
     * @param account 帐号
     */
    public int deleteAllSyncLog(String account);

    /**
     * Takes an account and returns an int, like deleteAllSyncLog(String). Nothing here states how
     * the two differ in scope, so don't treat them as interchangeable.
     */
    public int deleteSyncLog(String account);

    /**
     * 更新同步记录
     *
     * @param syncLogEntity 待更新的数据
     */
    public int updateSyncLog(SyncLogEntity syncLogEntity);

    /**
     * 根据一个帐号查询最新的同步记录
     *
     * @param account 帐号
     */
    public SyncLogEntity getNewestLog(String account);

    /**
     * 根据一个帐号获得同步记录
     *
     * @param account 帐号
     */
    public List<SyncLogEntity> getNewestSyncLogEntity(String account);

}
