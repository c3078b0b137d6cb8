package com.tencent.ep.transferui

import android.app.Activity

/**
 * 宿主侧可实现的缓存清理 / 管理委托。
 *
 * SDK 仅约定 API 形状，具体的目录集合 / 大小统计 / 清理 UI 交由宿主实现。
 */
interface CacheCleanDelegate {

    /**
     * 异步询问当前可清理的缓存大小，结果通过 [callback] 回传。
     */
    fun requestCacheCleanSize(callback: (Long) -> Unit)

    /**
     * 启动缓存清理，由宿主实现具体的清理流程。
     */
    fun launchCacheClean(activity: Activity)
}
