/*
 * Runs an Android foreground service that keeps a low-priority ongoing notification up while
 * holding a partial WakeLock and a high-performance WifiLock. Callers use the companion functions
 * start, updateNotification, refreshLanding and stop, and each one sends an action intent to
 * onStartCommand. Shared state in the companion, such as the last requested text, the running flag
 * and the idle landing activity, lets callers skip redundant intents. Each time the notification
 * is built, MediaBackupManager state decides which screen a tap opens. Locks are taken after
 * startForeground and released on stop and again in onDestroy.
 */
package com.tencent.ep.transferui.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.NotificationLandingConfig
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.info.BackupCompleteResultIntentFactory
import com.tencent.ep.transferui.info.BackupProgressActivity
import com.tencent.ep.transferui.media.MediaBackupManager
import java.util.concurrent.atomic.AtomicReference

/**
 * 文件传输前台服务 — 保持前台通知，同时获取 WakeLock 和 WifiLock。
 *
 * 通过 [start]/[stop]/[updateNotification] 静态方法控制。
 */
class TransferForegroundService : Service() {

    companion object {
        private const val TAG = "TransferFgService"
        private const val CHANNEL_ID = "transfer_service_channel"
        private const val NOTIFICATION_ID = 2001

        private const val ACTION_START = "com.tencent.ep.transferui.START"
        private const val ACTION_UPDATE = "com.tencent.ep.transferui.UPDATE"
        private const val ACTION_STOP = "com.tencent.ep.transferui.STOP"
        private const val ACTION_REFRESH = "com.tencent.ep.transferui.REFRESH"

        private const val EXTRA_TITLE = "extra_title"
        private const val EXTRA_CONTENT = "extra_content"
        private const val EXTRA_ACTIVITY_CLASS = "extra_activity_class"

        /**
         * Holds the title/content key of the last start or update request and is compared from any
         * calling thread; start sets it, stop and onDestroy clear it, and a failed update resets
         * it so the same text is not suppressed forever.
         */
        private val lastRequestedText = AtomicReference<String?>(null)

        /**
         * 启动前台服务 + WakeLock + WifiLock。
         */
        fun start(
            context: Context, title: String = "文件传输服务",
            content: String = "保持连接中...",
            targetActivity: Class<*>? = null
        ) {
            // Overwritten on every start, so a start without a target also clears any earlier idle
            // landing activity.
            activityClass = targetActivity
            // Recording the key here makes an immediate updateNotification with the default or
            // same text a no-op, because the service already shows that text.
            val key = textKey(title, content)
            lastRequestedText.set(key)
            val intent = Intent(context, TransferForegroundService::class.java).apply {
                action = ACTION_START
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_CONTENT, content)
            }
            // On O+ startForegroundService obliges the service to call startForeground soon; the
            // ACTION_START branch does this through startForegroundWithLocks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        fun stop(context: Context) {
            // Cleared so the first update after a later restart is not mistaken for a duplicate.
            lastRequestedText.set(null)
            val intent = Intent(context, TransferForegroundService::class.java).apply {
                action = ACTION_STOP
            }
            try {
                context.startService(intent)
            } catch (e: Exception) {
                TransferLog.w(TAG, "停止服务失败: ${e.message}")
            }
        }

        fun updateNotification(context: Context, title: String, content: String) {
            val key = textKey(title, content)
            if (lastRequestedText.getAndSet(key) == key) {
                return
            }
            val intent = Intent(context, TransferForegroundService::class.java).apply {
                action = ACTION_UPDATE
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_CONTENT, content)
            }
            try {
                context.startService(intent)
            } catch (e: Exception) {
                // startService can throw, for example when the app may not start services from the
                // background, so the key is dropped to let a retry with the same text go through.
                lastRequestedText.set(null)
                TransferLog.w(TAG, "更新通知失败: ${e.message}")
            }
        }

        /**
         * True only between a successful startForegroundWithLocks and the next stop or destroy. It
         * is written inside the service and read by refreshLanding on callers' threads, so it is
         * volatile.
         */
        @Volatile
        private var sRunning = false

        /**
         * 立即按当前 backup/完成态重算通知落地页。
         */
        fun refreshLanding(context: Context) {
            // Skips sending an intent when the service is not foregrounded, so a refresh never
            // creates a service that will not call startForeground.
            if (!sRunning) return
            val intent = Intent(context, TransferForegroundService::class.java).apply {
                action = ACTION_REFRESH
            }
            try {
                context.startService(intent)
            } catch (e: Exception) {
                TransferLog.w(TAG, "刷新通知落地页失败: ${e.message}")
            }
        }

        private var activityClass: Class<*>? = null

        /**
         * The NUL separator keeps ("ab","c") and ("a","bc") from producing the same key unless a
         * title itself contains NUL.
         */
        private fun textKey(title: String, content: String): String = "$title\u0000$content"
    }

    private var wakeLock: PowerManager.WakeLock? = null
    private var wifiLock: WifiManager.WifiLock? = null

    /** 最后一次成功发送到 notification manager 的通知内容，用于避免相同内容重复更新 */
    private var lastNotifiedTitle: String? = null
    private var lastNotifiedContent: String? = null

    /** 当前服务的通知标题和内容 */
    private var notificationTitle: String = "文件传输服务"
    private var notificationContent: String = "保持连接中..."
    /** 最近一次 onStartCommand 的 startId */
    private var lastStartId: Int = 0
    /**
     * Returns null when the system service is not a NotificationManager; every caller uses ?. so
     * posting is then silently skipped.
     */
    private fun notificationManager(): NotificationManager? =
        getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

    override fun onCreate() {
        super.onCreate()
        TransferLog.d(TAG, "Service created")
        // The channel must exist before startForeground posts on O+, and onCreate runs before the
        // first onStartCommand.
        createNotificationChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Recorded so stopForegroundWithLocks can call stopSelf(lastStartId), which stops the
        // service only if no newer start command has arrived since.
        lastStartId = startId
        // A null intent, as on a sticky restart, matches no branch, so nothing is shown and no
        // locks are taken.
        when (intent?.action) {
            ACTION_START -> {
                // A missing extra keeps the previous title or content instead of blanking it.
                notificationTitle = intent?.getStringExtra(EXTRA_TITLE) ?: notificationTitle
                notificationContent = intent?.getStringExtra(EXTRA_CONTENT) ?: notificationContent
                startForegroundWithLocks()
            }
            ACTION_UPDATE -> {
                notificationTitle = intent?.getStringExtra(EXTRA_TITLE) ?: notificationTitle
                notificationContent = intent?.getStringExtra(EXTRA_CONTENT) ?: notificationContent
                // An update can reach a service that was created just for it. It has no foreground
                // notification, so it stops itself with this startId instead of lingering.
                if (sRunning) {
                    updateNotificationContent()
                } else {
                    stopSelf(startId)
                }
            }
            ACTION_REFRESH -> {
                if (sRunning) {
                    // Posts directly and bypasses the lastNotified check, because only the tap
                    // target may have changed while the text stayed the same.
                    notificationManager()?.notify(NOTIFICATION_ID, createNotification())
                }
            }
            ACTION_STOP -> {
                stopForegroundWithLocks()
            }
        }
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "文件传输服务",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "保持文件传输连接"
                setShowBadge(false)
            }
            notificationManager()?.createNotificationChannel(channel)
        }
    }

    /**
     * 启动前台服务，同时获取 WakeLock + WifiLock。
     */
    private fun startForegroundWithLocks() {
        TransferLog.d(TAG, "Starting foreground service with locks")

        val notification = createNotification()
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Q+ the service is declared as DATA_SYNC type; if that call throws, the catch
                // retries the two-argument form.
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
            } else {
                startForeground(NOTIFICATION_ID, notification)
            }
        } catch (e: Exception) {
            TransferLog.w(TAG, "startForeground with type failed, fallback to legacy: ${e.message}")
            startForeground(NOTIFICATION_ID, notification)
        }
        // sRunning turns true only after startForeground returns, so updates and refreshes before
        // this point are not posted.
        sRunning = true
        // The startForeground notification is not recorded as last notified; clearing both fields
        // makes the next update post even if its text matches.
        lastNotifiedTitle = null
        lastNotifiedContent = null

        // 获取 WifiLock — 防止 WiFi 断开
        acquireWifiLock()

        // 获取 WakeLock — 防止 CPU 进入深度休眠
        acquireWakeLock()
    }

    /**
     * 停止前台服务，释放所有锁。
     */
    private fun stopForegroundWithLocks() {
        TransferLog.d(TAG, "Stopping foreground service with locks")
        sRunning = false
        releaseWifiLock()
        releaseWakeLock()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // STOP_FOREGROUND_REMOVE also takes the notification down, since the service is about
            // to stop.
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            @Suppress("DEPRECATION")
            stopForeground(true)
        }
        stopSelf(lastStartId)
    }

    /**
     * 获取 WifiLock，防止 WiFi 断开。
     */
    private fun acquireWifiLock() {
        try {
            // The lock is created once and reused until release sets it to null; if WifiManager is
            // unavailable it stays null and acquire is skipped.
            if (wifiLock == null) {
                val wifiManager =
                    applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                wifiLock = wifiManager?.createWifiLock(
                    WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                    "TransferService:WifiLock"
                )
            }
            // Only acquires when not already held. The WifiLock is reference-counted by default,
            // so a second acquire would need a second release.
            if (wifiLock?.isHeld == false) {
                wifiLock?.acquire()
                TransferLog.d(TAG, "WifiLock acquired — WiFi 将保持活跃")
            }
        } catch (e: Exception) {
            TransferLog.w(TAG, "获取 WifiLock 失败: ${e.message}")
        }
    }

    private fun releaseWifiLock() {
        try {
            if (wifiLock?.isHeld == true) {
                wifiLock?.release()
                TransferLog.d(TAG, "WifiLock released")
            }
            // Nulled even when not held so the next start builds a fresh lock.
            wifiLock = null
        } catch (e: Exception) {
            TransferLog.w(TAG, "释放 WifiLock 失败: ${e.message}")
        }
    }

    /**
     * 获取 WakeLock，防止 CPU 进入深度休眠。
     */
    private fun acquireWakeLock() {
        try {
            if (wakeLock == null) {
                val powerManager = getSystemService(Context.POWER_SERVICE) as? PowerManager
                wakeLock = powerManager?.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "TransferService:WakeLock"
                )
            }
            if (wakeLock?.isHeld == false) {
                // The timeout is 4 × 60 × 60 × 1000 = 14,400,000 ms; after it the lock lapses on
                // its own and isHeld turns false, so a later start can acquire it again.
                wakeLock?.acquire(4 * 60 * 60 * 1000L) // 最长 4 小时
                TransferLog.d(TAG, "WakeLock acquired — CPU 将保持唤醒")
            }
        } catch (e: Exception) {
            TransferLog.w(TAG, "获取 WakeLock 失败: ${e.message}")
        }
    }

    private fun releaseWakeLock() {
        try {
            if (wakeLock?.isHeld == true) {
                wakeLock?.release()
                TransferLog.d(TAG, "WakeLock released")
            }
            wakeLock = null
        } catch (e: Exception) {
            TransferLog.w(TAG, "释放 WakeLock 失败: ${e.message}")
        }
    }

    /**
     * 仅在通知内容发生变化时更新 notification manager。
     */
    private fun updateNotificationContent() {
        // Compares against what was last posted, not what was last requested, so identical updates
        // after a start still post once.
        if (notificationTitle == lastNotifiedTitle && notificationContent == lastNotifiedContent) {
            TransferLog.d(TAG, "通知内容未变化，跳过更新: $notificationTitle / $notificationContent")
            return
        }
        notificationManager()?.notify(NOTIFICATION_ID, createNotification())
        lastNotifiedTitle = notificationTitle
        lastNotifiedContent = notificationContent
    }

    private fun createNotification(): Notification {
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(notificationTitle)
            .setContentText(notificationContent)
            .setSmallIcon(R.drawable.transferui_ic_cloud)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
        // Android 12+ (API 31) 要求 PendingIntent 必须显式指定 FLAG_IMMUTABLE 或 FLAG_MUTABLE
        val pendingIntentFlags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        // 通知落地页按当前 backup/完成态动态决策:
        // - backup 进行中或暂停中 → 落地页回到进度页
        // - 否则若有待展示的完成页 → 落地页进入完成结果页
        // - 否则落地页 → 主页
        val landingIntent: Intent? = when {
            // Order matters: an active or resumable paused backup wins over a pending completion
            // screen, which wins over the idle screen.
            MediaBackupManager.isAnyBackupInProgress() || MediaBackupManager.isPausedAndResumable ->
                createProgressLandingIntent()
            MediaBackupManager.hasPendingCompletionUi() ->
                createCompletionLandingIntent() ?: createIdleLandingIntent()
            else ->
                createIdleLandingIntent()
        }
        // With no landing intent, such as no target passed to start and no backup state, the
        // notification gets no tap action. Request code 0 with FLAG_UPDATE_CURRENT reuses one
        // PendingIntent and replaces its extras each rebuild.
        landingIntent?.let { intent ->
            builder.setContentIntent(
                PendingIntent.getActivity(this, 0, intent, pendingIntentFlags)
            )
        }
        return builder.build()
    }

    private fun applyLandingFlags(intent: Intent): Intent {
        return intent.apply {
            // NEW_TASK is required to launch from a service context; SINGLE_TOP and
            // REORDER_TO_FRONT bring an existing instance forward instead of stacking a new one.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        }
    }

    private fun createIdleLandingIntent(): Intent? {
        val cls = activityClass ?: return null
        val landingIntent = applyLandingFlags(Intent(this, cls))
        NotificationLandingConfig.idleLandingExtras?.let { extras ->
            landingIntent.putExtras(extras)
        }
        return landingIntent
    }

    private fun createProgressLandingIntent(): Intent {
        val landingIntent = applyLandingFlags(Intent(this, BackupProgressActivity::class.java))
        val pcDeviceId = MediaBackupManager.currentPcDeviceId
        // With no current device id, the progress page opens without device_id, device_name or
        // device_ip extras.
        if (pcDeviceId.isNotEmpty()) {
            landingIntent.putExtra("device_id", pcDeviceId)
            MediaBackupManager.resolveDeviceName(pcDeviceId)?.let {
                landingIntent.putExtra("device_name", it)
            }
            MediaBackupManager.resolveDeviceIp(pcDeviceId)?.let {
                landingIntent.putExtra("device_ip", it)
            }
        }
        return landingIntent
    }

    /**
     * 构建落地到完成结果页的 intent；没有完成结果时返回 null。
     */
    private fun createCompletionLandingIntent(): Intent? {
        val result = MediaBackupManager.lastCompletionResult ?: return null
        // An empty id becomes null, so the device name and IP resolvers receive null rather than
        // "".
        val pcDeviceId = MediaBackupManager.currentPcDeviceId.takeIf { it.isNotEmpty() }
        return BackupCompleteResultIntentFactory.createIntent(
            context = this,
            deviceName = MediaBackupManager.resolveDeviceName(pcDeviceId),
            success = result.success,
            message = result.message,
            progress = result.finalProgress,
            deviceId = pcDeviceId,
            deviceIp = MediaBackupManager.resolveDeviceIp(pcDeviceId),
            mode = "backup",
            hasNewCompleteSnapshot = result.hasNewCompleteSnapshot,
            completeSnapshotFiles = result.completeSnapshotFiles,
            completeSnapshotBytes = result.completeSnapshotBytes,
            successFiles = result.successFiles,
            failedFiles = result.failedFiles,
            nothingToTransfer = result.nothingToTransfer
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Backstop for when the system destroys the service without ACTION_STOP: the flag, both
        // locks and the dedupe key are all reset.
        sRunning = false
        // 此处作为兜底确保锁被释放
        releaseWifiLock()
        releaseWakeLock()
        lastRequestedText.set(null)
        TransferLog.d(TAG, "Service destroyed")
    }
}
