package com.tencent.qqpim.apps.obterel.protocol;

import com.tencent.belnonor.apps.obterel.protocol.BackupProtocolHandle;
import com.tencent.belnonor.apps.obterel.protocol.RunningListReportHandle;
import com.tencent.belnonor.apps.obterel.protocol.SoftwareReportHandler;
import com.tencent.belnonor.apps.obterel.protocol.TopicQueryHandler;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommamd.object.TopicInfo;
import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;
import com.tencent.belnonor.sdk.h.usage.AppEntry;
import com.tencent.belnonor.sdk.h.usage.ReportInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 软件盒子协议入口
 */
public class ObteRelProtocolFacade {
    /**
     * 恢复建议安装
     * 
     * @param isConatainSoftwares 是否需要上报手机已安装软件列表信息
     * @param recoverList 返回的恢复列表
     * @param recoverWithMsgList 返回的建议列表
     * @param installedSoftList 上报的手机已经安装的软件列表信息
     * @return 结果码
     */
    public static int queryRecoverRecommend(boolean isConatainSoftwares, List<SoftwareItem> recoverList, List<SoftwareItem> recoverWithMsgList,
            List<SoftwareItem> installedSoftList) {
        // Straight delegation. Returns 0 on success, -2 for the server's -2 result and -1
        // otherwise.
        return RecoverRecommendProtocol.queryRecoverRecommend(isConatainSoftwares, recoverList, recoverWithMsgList, installedSoftList);
    }
    
    /**
     * 检查更新
     * @param installedSoftList 装机软件列表
     * @param checkUpdateList 可更新软件列表
     * @return 结果码
     */
    public static int queryCheckUpdate(List<SoftwareItem> installedSoftList, List<SoftwareItem> checkUpdateList) {
        // The same 0, -2 and -1 result codes apply. Updatable items are appended to
        // checkUpdateList.
        return CheckUpdateProtocol.queryCheckUpdate(installedSoftList, checkUpdateList);
    }
    
    /**
     * 上报安装列表
     * 
     * @param installedSoftList the list of soft
     * @return int result
     */
    public static int queryAppList(List<SoftwareItem> installedSoftList) {
        return BackupProtocolHandle.reportBackup(installedSoftList);
    }
    
    /**
     * 上报统计信息
     * 
     * @param list ReportInfo列表
     * @return int result
     */
    public static int queryProtocolItems(List<ReportInfo> list) {
        return SoftwareReportHandler.sendReport(list);
    }
    
    /**
     * 上报运行列表
     * 
     * @param list 运行列表
     * @return int result
     */
    public static int queryRecordItems(List<AppEntry> list) {
        return RunningListReportHandle.reportRunningList(list);
    }
    
    /**
     * 获取软件恢复初始化信息
     * @param installedSoftList 装机软件列表
     * @param initList 返回的恢复列表
     * @param installLockFlag 返回的标记
     * @return 结果码
     */
    public static int queryRecoverInitWithCount(List<SoftwareItem> installedSoftList, List<BaseItemInfo> initList, AtomicInteger installLockFlag) {
        // installLockFlag is set only when a non-empty result-0 payload decodes. Otherwise it
        // keeps its prior value.
        return RecoverInitProtocol.queryRecoverInit(installedSoftList, initList, installLockFlag);
    }
    
    /**
     * 获取软件恢复banner列表
     * @param installedSoftList 装机软件列表
     * @param defaultList 返回的默认恢复列表
     * @param canRecoverList 返回的可恢复列表
     * @param installLockFlag 返回的标记
     * @return 结果码
     */
    public static int queryRecoverSoftBannerWithCount(List<SoftwareItem> installedSoftList, List<BaseItemInfo> defaultList, List<BaseItemInfo> canRecoverList, AtomicInteger installLockFlag) {
        // installLockFlag is set only when a non-empty result-0 payload decodes. The two lists are
        // filled independently.
        return RecoverSoftBannerProtocol.queryRecoverSoftBanner(installedSoftList, defaultList, canRecoverList, installLockFlag);
    }
    
    /**
     * 查询专辑信息
     * @param topicInfo 专辑信息
     * @return 结果码
     */
    public static int queryTopicInfo(TopicInfo topicInfo) {
        return TopicQueryHandler.queryTopic(topicInfo);
    }
    
    /**
     * 拉取预置内容列表
     */
    public static int queryPreDownload(List<SoftwareItem> installedSoftList, List<BaseItemInfo> preDownloadList) {
        // An unlisted server result also returns 0, with no items added.
        return PreDownloadProtocol.queryPreDownload(installedSoftList, preDownloadList);
    }
}
