package com.tencent.ep.transferui.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.tencent.ep.transferui.RemoteTransferImpl

/**
 * 申请 ACCESS_MEDIA_LOCATION（读取照片中的位置信息，API 29 起需要）。
 */
object MediaLocationPermissionGuide {

    private const val REQUEST_MEDIA_LOCATION = 0x4D4C

    /**
     * 已授予或系统无此权限时直接回调 true；否则优先交给 SDK 的宿主请求器，由它回调结果。
     * 宿主未注入请求器时直接发起系统申请，此时结果不经回调返回，回调得到 false。
     */
    fun requestPermission(activity: Activity, callback: (Boolean) -> Unit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            callback(true)
            return
        }
        val permission = Manifest.permission.ACCESS_MEDIA_LOCATION
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback(true)
            return
        }
        val dispatched = RemoteTransferImpl.me?.requestPermissions(arrayOf(permission), callback) ?: false
        if (!dispatched) {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), REQUEST_MEDIA_LOCATION)
            callback(false)
        }
    }
}
