package com.tencent.ep.transferui.permission

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * 默认的厂商权限引导：系统不提供自启动、后台运行权限的读取接口，两项都报无法检测（null）；
 * 跳转统一打开本应用的系统应用详情页，由用户在那里找到对应开关。
 */
object DefaultExternalPermissionGuide : PermissionGuideRegistry.Guide {

    override fun hasAutoStartPermission(activity: Activity): Boolean? = null

    override fun hasBackgroundRunPermission(activity: Activity): Boolean? = null

    override fun openAutoStartSettings(activity: Activity) {
        openAppDetails(activity)
    }

    override fun openBackgroundRunSettings(activity: Activity) {
        openAppDetails(activity)
    }

    private fun openAppDetails(activity: Activity) {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", activity.packageName, null))
        )
    }
}
