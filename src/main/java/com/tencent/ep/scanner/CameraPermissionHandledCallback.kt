/*
 * Takes the host's camera permission answer and, on the UI thread, opens the camera when it is
 * granted or finishes the activity with the 相机权限被拒绝 error when it is denied.
 */
package com.tencent.ep.scanner

import com.tencent.ep.transfer.log.TransferLog

/**
 * 相机权限处理结果回调
 */
internal class CameraPermissionHandledCallback(private val activity: ScannerActivity) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        TransferLog.w("ScannerActivity", "📷 [requestCameraPermission] host callback: granted=$result")
        activity.runOnUiThread {
            if (result) {
                activity.openCamera()
            } else {
                activity.finishWithError("相机权限被拒绝")
            }
        }
    }
}
