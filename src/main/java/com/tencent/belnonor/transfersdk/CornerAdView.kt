package com.tencent.belnonor.transfersdk

import android.app.Activity
import android.content.Context

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.Info
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.permission.KeepAliveGuide
import com.tencent.ep.transferui.setting.HelpFeedbackLauncher

/**
 * 传输 SDK 的启动（[TransferEntry.ensureSdkReady] 调用）。
 *
 * 以宿主当前账号建立 [RemoteTransferImpl]：账号、GUID、昵称取自宿主桥，信令令牌用宿主的登录 key；
 * 同时把宿主的帮助与反馈、保活权限交给 SDK。信令服务器地址取系统属性 [PROP_SIGNALING_URL]，
 * 由构建或运行环境给出；未登录或没有地址时启动失败。
 */
object CornerAdView {

    private const val TAG = "TransferBootstrap"

    /** 信令服务器地址（ws:// 或 wss://）。 */
    const val PROP_SIGNALING_URL = "transfer.signaling.url"

    @JvmStatic
    fun bootstrap(context: Context, callback: (Boolean) -> Unit) {
        val bridge = try {
            TransferEntry.requireHostBridge()
        } catch (e: IllegalStateException) {
            TransferLog.w(TAG, "bootstrap: 宿主桥未注入")
            callback(false)
            return
        }
        if (!bridge.isLoggedIn) {
            TransferLog.w(TAG, "bootstrap: 未登录")
            callback(false)
            return
        }
        val server = System.getProperty(PROP_SIGNALING_URL).orEmpty()
        if (server.isEmpty()) {
            TransferLog.w(TAG, "bootstrap: 没有信令服务器地址")
            callback(false)
            return
        }
        HelpFeedbackLauncher.setProvider(object : HelpFeedbackLauncher.Provider {
            override fun launchHelpAndFeedback(activity: Activity) {
                bridge.openHelpAndFeedback(activity)
            }
        })
        KeepAliveGuide.setProvider(object : KeepAliveGuide.Provider {
            override fun hasPermission(): Boolean = bridge.hasKeepAlivePermission()

            override fun requestPermission(activity: Activity) {
                bridge.requestKeepAlivePermission(activity)
            }

            override fun dismissGuide() {
                bridge.dismissKeepAliveGuide()
            }
        })
        val loginKey = bridge.getLoginKey()
        val info = Info(
            server = server,
            guid = bridge.getGuid(),
            accountId = bridge.getAccountId(),
            nickname = bridge.getNickName(),
            shortToken = loginKey,
            longToken = loginKey,
            accountType = bridge.getAccountType(),
            permissionRequester = TransferEntry.getPermissionRequester()
        )
        RemoteTransferImpl.init(context.applicationContext, info)
        TransferLog.i(TAG, "bootstrap: RemoteTransferImpl 已建立, account=${info.accountId.take(4)}***")
        callback(RemoteTransferImpl.isInit())
    }
}
