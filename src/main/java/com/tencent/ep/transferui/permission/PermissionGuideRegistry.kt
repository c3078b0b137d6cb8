package com.tencent.ep.transferui.permission

import android.app.Activity

/**
 * 厂商自启动 / 后台运行权限引导的注册处。
 *
 * 宿主可注册自己的实现；未注册时 [BackgroundPermissionGuideDialog] 兜底注册
 * [DefaultExternalPermissionGuide]。
 */
object PermissionGuideRegistry {

    /**
     * 厂商权限的检测与跳转。检测结果 null 表示无法检测。
     */
    interface Guide {
        fun hasAutoStartPermission(activity: Activity): Boolean?
        fun hasBackgroundRunPermission(activity: Activity): Boolean?
        fun openAutoStartSettings(activity: Activity)
        fun openBackgroundRunSettings(activity: Activity)
    }

    @Volatile
    private var guide: Guide? = null

    @JvmStatic
    fun register(g: Guide?) {
        guide = g
    }

    @JvmStatic
    fun get(): Guide? = guide
}
