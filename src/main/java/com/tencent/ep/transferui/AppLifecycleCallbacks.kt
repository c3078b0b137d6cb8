/*
 * Tracks whether the app is in the foreground by counting started activities on the shared
 * RemoteTransferImpl, and records the top resumed activity. When the count goes from zero to one,
 * it tells MediaBackupManager and posts one task to autoReconnectHandler. That task rechecks the
 * local IP, starts an auto-connect scan, keeps the foreground service running while signaling is
 * connected, and notifies listeners, in that order. When the count returns to zero, only
 * MediaBackupManager is told. Each step runs inside runCatching, so a failure in one step does not
 * skip the steps after it.
 */
package com.tencent.ep.transferui

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.main.DataBackupView
import com.tencent.ep.transferui.media.MediaBackupManager
import com.tencent.ep.transferui.service.TransferForegroundService

private const val TAG = "RemoteTransferImpl"

/**
 * 前后台切换监听：
 * - 回前台：通知 MediaBackupManager，然后检查本机 IP、触发自动重连扫描、
 *   确保前台服务在跑，并通知监听器 app_foreground 信号
 * - 切后台：仅通知 MediaBackupManager 切后台信号
 */
class AppLifecycleCallbacks(private val transfer: RemoteTransferImpl) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        // Foreground is detected from the count before it is incremented. For example, if A starts
        // and then B starts before A stops, the count goes 0→1→2, and only A's start triggers the
        // foreground work.
        val wasBackground = transfer.startedActivityCount == 0
        transfer.startedActivityCount++
        if (wasBackground) {
            TransferLog.d(TAG, "🌅 [app-foreground] 进程回到前台，触发自动重连扫描 + 媒体补扫")
            // 通知 MediaBackupManager 应用回到前台
            runCatching { MediaBackupManager.onAppEnteredForeground() }
                .onFailure { TransferLog.w(TAG, "onAppEnteredForeground tracking failed: ${it.message}") }
            // The work runs later on the handler's thread, not inside this lifecycle callback.
            transfer.autoReconnectHandler.post(object : Runnable {
                override fun run() {
                    // This is checked when the task runs, because the instance may be terminated
                    // between posting and running. In that case the task does nothing.
                    if (transfer.terminated.get()) return
                    // 回前台后再次主动自检本机 IP 是否变化
                    runCatching { transfer.checkLocalIpChangeAndReconnect("app_foreground") }
                        .onFailure { TransferLog.w(TAG, "app_foreground checkLocalIpChange failed: ${it.message}") }
                    runCatching { transfer.triggerAutoConnectScan("app_foreground") }
                        .onFailure { TransferLog.w(TAG, "app_foreground triggerAutoConnectScan failed: ${it.message}") }
                    // 信令仍连接时，确保前台服务通知在跑
                    runCatching {
                        val tm = transfer.transferManager
                        // The service is started only when a TransferManager exists and reports a
                        // server connection. Otherwise this step does nothing.
                        if (tm != null && tm.isServerConnected()) {
                            val landingActivity = NotificationLandingConfig.idleLandingActivity
                            // If no landing activity has been injected, no notification is started
                            // and only a warning is logged.
                            if (landingActivity != null) {
                                TransferLog.d(
                                    TAG,
                                    "🌅 [app-foreground] 信令仍连接，确保前台服务在跑",
                                )
                                TransferForegroundService.start(
                                    transfer.context,
                                    "文件传输服务",
                                    "已连接到信令服务器",
                                    landingActivity,
                                )
                            } else {
                                TransferLog.w(
                                    TAG,
                                    "🌅 [app-foreground] idleLandingActivity 未注入，跳过前台服务通知刷新",
                                )
                            }
                        }
                    }.onFailure {
                        TransferLog.w(TAG, "app_foreground ensure foreground service failed: ${it.message}")
                    }
                    // 通知监听器
                    runCatching {
                        // Listeners are copied under the list's lock and called outside it.
                        // Changes to the list during callbacks do not affect this pass.
                        val snapshot = synchronized(transfer.eventListeners) {
                            transfer.eventListeners.toList()
                        }
                        snapshot.forEach {
                            // Each listener is caught separately, so a listener that throws does
                            // not stop the rest.
                            try { it.onAppForeground() } catch (e: Exception) {
                                TransferLog.e(TAG, "通知监听器时发生异常: ${e.message}", e)
                            }
                        }
                    }
                        .onFailure { TransferLog.w(TAG, "app_foreground notifyListeners failed: ${it.message}") }
                }
            })
        }
    }

    override fun onActivityResumed(activity: Activity) {
        // 记录当前顶层 Activity 的弱引用
        transfer.topResumedActivityRef = java.lang.ref.WeakReference(activity)
        // 在该 Activity 上尝试弹出待处理的保活引导
        runCatching { DataBackupView.tryFlushPendingKeepAliveGuideOn(activity) }
            .onFailure { TransferLog.w(TAG, "tryFlushPendingKeepAliveGuideOn failed: ${it.message}") }
    }

    override fun onActivityPaused(activity: Activity) {
        // The reference is cleared only when it still points to this exact instance. An earlier
        // activity pausing late therefore does not drop a newer activity's reference.
        if (transfer.topResumedActivityRef?.get() === activity) {
            transfer.topResumedActivityRef = null
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // The guard keeps the count from going negative when a stop has no counted start. A stop
        // at zero is still treated as entering the background.
        if (transfer.startedActivityCount > 0) transfer.startedActivityCount--
        val nowBackground = transfer.startedActivityCount == 0
        if (nowBackground) {
            TransferLog.d(TAG, "🌙 [app-background] 进程进入后台")
            runCatching { MediaBackupManager.onAppEnteredBackground() }
                .onFailure { TransferLog.w(TAG, "onAppEnteredBackground funnel failed: ${it.message}") }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        // This uses the same identity check as onActivityPaused.
        if (transfer.topResumedActivityRef?.get() === activity) {
            transfer.topResumedActivityRef = null
        }
    }
}
