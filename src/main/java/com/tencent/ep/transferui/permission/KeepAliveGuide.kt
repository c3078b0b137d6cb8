package com.tencent.ep.transferui.permission

import android.app.Activity

import com.tencent.ep.transfer.log.TransferLog

/**
 * 保活权限引导。
 *
 * 模块自身不知道宿主的保活权限是什么、怎么开，检测、跳转与关闭引导都由宿主经 [Provider] 注入。
 * 未注入时视为无代理、未授权，跳转与关闭什么也不做。
 */
object KeepAliveGuide {

    private const val TAG = "KeepAliveGuide"

    /**
     * 宿主侧保活权限代理。
     */
    interface Provider {
        /** 保活权限是否已授予。 */
        fun hasPermission(): Boolean

        /** 跳转宿主的保活权限页。 */
        fun requestPermission(activity: Activity)

        /** 关闭宿主展示的保活引导。 */
        fun dismissGuide()
    }

    @Volatile
    private var provider: Provider? = null

    /**
     * 注入宿主 Provider，重复注入以最后一次为准，传 null 可清空。
     */
    @JvmStatic
    fun setProvider(p: Provider?) {
        provider = p
        TransferLog.i(TAG, "setProvider: ${if (p != null) "已注入保活代理" else "已清空"}")
    }

    @JvmStatic
    fun hasProvider(): Boolean = provider != null

    @JvmStatic
    fun hasPermission(): Boolean = provider?.hasPermission() ?: false

    @JvmStatic
    fun requestPermission(activity: Activity) {
        val current = provider
        if (current == null) {
            TransferLog.w(TAG, "requestPermission: provider 未注入，忽略")
            return
        }
        current.requestPermission(activity)
    }

    @JvmStatic
    fun dismissGuide() {
        provider?.dismissGuide()
    }
}
