package com.tencent.ep.transferui.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment

import androidx.core.content.ContextCompat

/**
 * 媒体库读取权限：按系统版本给出需要申请的权限，并判断当前是否可读取相册。
 */
object MediaAccessPermission {

    /** API 33 起分为图片、视频两项；更早版本只有 READ_EXTERNAL_STORAGE。 */
    fun requiredReadPermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

    /** 已授予全部读取权限，或（API 30 起）已获得所有文件访问权限时可读取。 */
    fun hasReadAccess(context: Context): Boolean {
        val granted = requiredReadPermissions().all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
        if (granted) return true
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isExternalStorageManager()
    }

    /** 是否已授予 MANAGE_EXTERNAL_STORAGE（API<30 没有该权限，视为已授权）。 */
    fun hasAllFilesAccess(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return true
        return isExternalStorageManager()
    }

    /** 读取标志出错时视为未授权。 */
    private fun isExternalStorageManager(): Boolean =
        try {
            Environment.isExternalStorageManager()
        } catch (t: Throwable) {
            false
        }
}
