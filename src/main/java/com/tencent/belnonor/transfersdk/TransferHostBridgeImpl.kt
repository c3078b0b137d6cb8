package com.tencent.belnonor.transfersdk

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

import androidx.core.content.ContextCompat

import account.AccountApiProvider
import app.recommend.fetch.SharkNetworkManager
import com.qq.taf.jce.PrileLia
import com.tencent.belnonor.permission.PermissionRequest
import com.tencent.belnonor.sdk.utils.GuidManager
import com.tencent.belnonor.ui.FeedbackActivity
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.permission.MediaAccessPermission
import login.LoginHelper

/**
 * 宿主（本应用）一侧的传输桥：账号取自本应用的登录态，权限经本应用的权限申请流程，
 * 登录打开本应用的登录页，帮助与反馈打开本应用的反馈页，协议请求经本应用的 Shark 通道。
 *
 * 承载传输页面的宿主页（[TransferBackupHostActivity]、首页的电脑传输 Tab）在创建时调 [install]，
 * 进程内只注入一次。
 */
class TransferHostBridgeImpl private constructor(override val application: Application) : TransferHostBridge {

    companion object {
        private const val TAG = "TransferHostBridgeImpl"

        @Volatile
        private var installed = false

        /** 向 [TransferEntry] 注入本应用的桥；进程内只注入一次。 */
        @JvmStatic
        @Synchronized
        fun install(application: Application) {
            if (installed) return
            installed = true
            TransferEntry.setHostBridge(TransferHostBridgeImpl(application))
        }
    }

    override fun sendShark(cmd: Int, req: PrileLia, rsp: PrileLia, callback: (code: Int, subCode: Int, PrileLia?) -> Unit) {
        SharkNetworkManager.getInstance().sendRequestWithCallback(cmd, req, rsp) { _, _, retCode, outRetCode, response ->
            callback(retCode, outRetCode, response)
        }
    }

    override fun reportEvent(eventCode: String, params: MutableMap<String, String>) {
        TransferLog.d(TAG, "reportEvent: $eventCode $params")
    }

    override fun openHelpAndFeedback(activity: Activity) {
        activity.startActivity(Intent(activity, FeedbackActivity::class.java))
    }

    override fun openDirectFeedback(activity: Activity) {
        activity.startActivity(Intent(activity, FeedbackActivity::class.java))
    }

    override fun requestCameraPermission(activity: Activity, onResult: (granted: Boolean) -> Unit) {
        PermissionRequest.PermissionRequestBuilder()
            .with(activity)
            .permissions(Manifest.permission.CAMERA)
            .callback(object : PermissionRequest.IPermissionRequestCallback {
                override fun onAllowed() {
                    onResult(true)
                }

                override fun onDenied(permissionList: List<String>) {
                    onResult(false)
                }
            })
            .build()
            .request()
    }

    override fun hasCameraPermission(): Boolean =
        ContextCompat.checkSelfPermission(application, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    /** 保活即电池优化白名单。 */
    override fun hasKeepAlivePermission(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        val pm = application.getSystemService(Application.POWER_SERVICE) as? PowerManager ?: return false
        return pm.isIgnoringBatteryOptimizations(application.packageName)
    }

    override fun requestKeepAlivePermission(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        activity.startActivity(
            Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                .setData(Uri.parse("package:" + activity.packageName))
        )
    }

    override fun hasAllFilesAccessPermission(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return ContextCompat.checkSelfPermission(application, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
        }
        return MediaAccessPermission.hasAllFilesAccess()
    }

    /** 结果在回到发起页时由调用方重新读取；这里只报告已授予的情况。 */
    override fun requestAllFilesAccessPermission(activity: Activity, onResult: (granted: Boolean) -> Unit) {
        if (hasAllFilesAccessPermission()) {
            onResult(true)
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.startActivity(
                Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                    .setData(Uri.parse("package:" + activity.packageName))
            )
        } else {
            requestPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, onResult)
        }
    }

    override fun hasMediaLocationPermission(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return true
        return ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_MEDIA_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
    }

    override fun requestMediaLocationPermission(activity: Activity, onResult: (granted: Boolean) -> Unit) {
        if (hasMediaLocationPermission()) {
            onResult(true)
            return
        }
        requestPermission(activity, Manifest.permission.ACCESS_MEDIA_LOCATION, onResult)
    }

    private fun requestPermission(activity: Activity, permission: String, onResult: (Boolean) -> Unit) {
        PermissionRequest.PermissionRequestBuilder()
            .with(activity)
            .permissions(permission)
            .callback(object : PermissionRequest.IPermissionRequestCallback {
                override fun onAllowed() {
                    onResult(true)
                }

                override fun onDenied(permissionList: List<String>) {
                    onResult(false)
                }
            })
            .build()
            .request()
    }

    override fun isAppInBackground(): Boolean {
        val state = ActivityManager.RunningAppProcessInfo()
        return try {
            ActivityManager.getMyMemoryState(state)
            state.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } catch (t: Throwable) {
            false
        }
    }

    override fun getLoginKey(): String = AccountApiProvider.getAccount().loginKey.orEmpty()

    override fun getAccountId(): String = AccountApiProvider.getAccount().account.orEmpty()

    override fun getAccountType(): Int = AccountApiProvider.getAccount().accountType

    override fun getGuid(): String = GuidManager.getGuid().orEmpty()

    override fun getNickName(): String = AccountApiProvider.getAccount().nickname.orEmpty()

    override val isReleaseEnv: Boolean = true

    override val isLoggedIn: Boolean
        get() = AccountApiProvider.getAccount().isLogined

    /** 登录成功后回调 true；用户离开登录页不回调，调用方保留的待执行动作随下一次点击替换。 */
    override fun launchLogin(activity: Activity, onResult: (Boolean) -> Unit) {
        LoginHelper.getInstance().login(activity) { loginPage ->
            loginPage.finish()
            onResult(true)
        }
    }
}
