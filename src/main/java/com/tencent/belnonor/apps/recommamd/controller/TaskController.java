package com.tencent.belnonor.apps.recommamd.controller;

import androidx.fragment.app.Fragment;

import com.tencent.belnonor.apps.recommamd.object.RecommendItem;

/**
 * 任务控制接口
 */
public interface TaskController {
    /**
     * 组织页面需要的回调接口
     *
     * @param caller Fragment
     */
    int attachFragment(Fragment caller, boolean needLoading);

    /**
     * 开始下载
     *
     * @param item 任务卡片
     */
    int startDownload(RecommendItem item, boolean isRetry);

    /**
     * 停止下载
     *
     * @param item 任务卡片
     */
    int stopDownload(RecommendItem item, boolean ignoreCallback);

    /**
     * 投递延迟任务
     */
    int postTask(Runnable task, int delay);

    /**
     * 取消任务
     */
    void cancelTask(String tag);

    /**
     * 处理应用点击事件
     * @param item 卡片信息
     */
    void handleAppClick(RecommendItem item);

    /**
     * 查询任务ID
     */
    int queryTaskId(String id);
}
