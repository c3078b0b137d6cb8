package com.tencent.belnonor.sdk.accesslayer.interfaces.basic;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用该接口主要检测和客户端相关的信息，其可以包括同步开始、结束、状态等相关信息。
 */
public interface ISyncProcessorObsv {
    /**
     * 空
     */
    int TASK_EMPTY = 0x00;

    /**
     * 联系人备份
     */
    int TASK_CONTACT_BACKUP_ALL = 0x01;

    /**
     * 联系人恢复
     */
    int TASK_CONTACT_RESTORE_ALL = 0x02;

    /**
     * 联系人双向同步
     */
    int TASK_CONTACT_TWO_WAY_SYNC = 0x03;

    /**
     * 短信备份
     */
    int TASK_SMS_BACKUP = 0x04;

    /**
     * 短信恢复
     */
    int TASK_SMS_RESTORE = 0x05;

    /**
     * 通话记录备份
     */
    int TASK_CALLLOG_BACKUP = 0x06;

    /**
     * 通话记录恢复
     */
    int TASK_CALLLOG_RESTORE = 0x07;

    /**
     * 软件备份
     */
    int TASK_SOFT_BACKUP = 0x0A;

    /**
     * 软件恢复
     */
    int TASK_SOFT_RESTORE = 0x0B;

    /**
     * 联系人双向慢同步
     */
    int TASK_CONTACT_TWO_WAY_SLOW_SYNC = 0x0C;

    /**
     * 联系人备份修改项
     */
    int TASK_CONTACT_BACKUP_CHANGS = 0x0D;

    /**
     * 联系人以Server覆盖本地
     */
    int TASK_CONTACT_RESTORE_COVER_LOCAL = 0x0E;

    /**
     * 联系人以本地覆盖Server
     */
    int TASK_CONTACT_TYPE_BACKUP_COVER_SERVER = 0x0F;


    /**
     * 状态改变
     */
    void onSyncStateChanged(PMessage state);

    /**
     * 同步发送到服务端数据的回调
     */
    public byte[] onPostSyncData(String syncServerUrl, byte[] syncDatas, AtomicInteger dataType);
}
