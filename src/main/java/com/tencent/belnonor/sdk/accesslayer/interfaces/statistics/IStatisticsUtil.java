package com.tencent.belnonor.sdk.accesslayer.interfaces.statistics;

import android.content.Context;

import java.util.List;

import app.transfer.BackupItem;

import app.model3.CollectResult;

/**
 * 数据统计
 */
public interface IStatisticsUtil {

    /**
     * 取得本地通话记录数量
     */
    public abstract int getLocalCalllogNum(Context context);

    /**
     * 取得本地联系人数量
     */
    public abstract int getLocalContactNum(Context context);

    /**
     * 取得本地联系人数量用于给权限判断使用
     */
    public abstract int getLocalContactNumForPermissionCheck(Context context);

    /**
     * 取得本地短信数量
     */
    public abstract int getLocalSmsNum(Context context);

    /**
     * 获取异常联系人数据
     */
    public abstract List<BackupItem> getExceptionContacts();

    /**
     * 更新本地数据变化
     *
     * @param intentCode 意图码
     * @param synType 同步类型
     * @param bCollectCallLog 是否收集通话记录
     * @param bCollectMmsOrSm 是否收集短/彩信
     */
    public abstract CollectResult syncCollectLocalDataChange(int intentCode, String synType, boolean bCollectCallLog, boolean bCollectMmsOrSm);

    /**
     * 更新本地数据变化
     *
     * @param intentCode 意图码
     * @param cmdID 云命令ID
     */
    public abstract CollectResult syncCollectLocalDataChange(int intentCode, String cmdID);
}
