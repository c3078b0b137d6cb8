package com.tencent.qqpim.apps.obterel.download;

import com.tencent.qqpim.apps.obterel.download.model.SoftItem2;

import java.util.List;

/**
 * 任务下载状态回调
 * 
 */
public interface DownloadListener2 {

    //开始下载
    public void onStart();
    //更新任务列表数据
    public void onListUpdate(List<SoftItem2> list);
    //任务开始暂停
    public void onPause(String taskKey);
    //安装包下载完成
    public void onComplete(String taskKey, String fileName);
    //安装包下载进度
    public void onProgress(String key, int progress);
    // 安装包下载出错
    public void onError(String key, int errorCode, String errorMsg);
    //取消所有任务
    public void onCancelAll();
    //取消某些任务
    public void onCancelList(List<String> keyList);
    //取消该任务
    public void onCancel(String taskKey);
    //重试该任务
    public void onRetry(String taskKey);
    //删除该任务
    public void onDelete(String taskKey);
    //安装该任务
    public void onInstall(String taskKey);

}
