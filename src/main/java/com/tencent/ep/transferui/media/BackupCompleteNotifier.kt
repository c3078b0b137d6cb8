/*
 * Posts one system notification when a photo backup or restore finishes, leading to a result page
 * when tapped. Each public entry point first drops results it should not report and checks the
 * user's completion preference. It then makes sure the channel exists, builds a landing Intent and
 * hands the title, text and Intent to sendNotification. Every notification shares one channel and
 * one fixed id, so a newer result replaces the previous one in the shade. The success title can be
 * replaced through setCompleteTextOverride, which stores the value in volatile object-level state.
 */
package com.tencent.ep.transferui.media

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.NotificationLandingConfig
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.info.BackupCompleteActivity
import com.tencent.ep.transferui.info.BackupCompleteResultIntentFactory
import com.tencent.ep.transferui.info.DeviceInfoActivity
import com.tencent.ep.transferui.setting.NotifyCompletePreference

import java.util.Locale

/**
 * 备份完成/失败通知工具
 * 任务完成后推送系统通知提示用户
 */
object BackupCompleteNotifier {

    private const val TAG = "BackupCompleteNotifier"
    /**
     * Every notification goes to this one channel, so its importance and description apply to
     * backup and restore alike.
     */
    private const val CHANNEL_ID = "transfer_backup_complete"
    private const val CHANNEL_NAME = "备份完成通知"
    /**
     * Used both as the notification id and as the PendingIntent request code, so each post
     * overwrites the previous notification.
     */
    private const val NOTIFICATION_ID = 2002

    /**
     * 完成通知标题 / 内容模板覆盖（标题为 null 时用默认）。
     */
    @Volatile
    @JvmStatic
    var completeTitleOverride: String? = null
        /**
         * The private setter means writes go only through setCompleteTextOverride.
         */
        private set

    /**
     * Volatile so a value written on one thread is seen by notify running on another thread.
     */
    @Volatile
    @JvmStatic
    var completeContentFormatOverride: String? = null
        private set

    @JvmStatic
    fun setCompleteTextOverride(title: String?, contentFormat: String?) {
        // Passing null as title brings back the built-in success title on the next notify.
        completeTitleOverride = title
        completeContentFormatOverride = contentFormat
    }

    /**
     * 将原始失败消息转成面向用户的友好文案。
     * 通过关键字匹配归类，避免直接展示底层错误信息给用户。
     *
     * @param context 上下文，用于读取资源文案
     * @param success 是否成功
     * @param message 原始消息
     * @return 成功时原样返回，失败时返回友好的失败文案
     */
    private fun friendlyMessage(context: Context, success: Boolean, message: String): String {
        // Success text is shown unchanged; only failure text is classified.
        if (success) return message
        // Lowercasing lets the English keywords match whatever case the message uses; Chinese
        // keywords are unaffected.
        val lower = message.lowercase(Locale.getDefault())
        return when {
            // Branches are tested in order, so the disconnect group wins on overlap: "EOF while
            // waiting, timeout" maps to the disconnected text, not the network text.
            lower.contains("未连接到") ||
                lower.contains("not connected") ||
                lower.contains("connection refused") ||
                lower.contains("eof") ||
                lower.contains("broken pipe") -> context.getString(R.string.transferui_backup_fail_disconnected)
            // These are substring matches, so any message that merely contains "network" gets the
            // network text.
            lower.contains("timeout") ||
                lower.contains("超时") ||
                lower.contains("network") ||
                lower.contains("unreachable") ||
                lower.contains("no route") -> context.getString(R.string.transferui_backup_fail_network)
            else -> context.getString(R.string.transferui_backup_fail_generic)
        }
    }

    /**
     * 发送完成/失败通知
     *
     * @param context 上下文
     * @param success 是否成功
     * @param message 原始结果消息
     */
    @JvmStatic
    fun notify(context: Context, deviceId: String?, success: Boolean, message: String, successFiles: Long = 0L, failedFiles: Long = 0L) =
        notify(context, deviceId, success, message, null, successFiles = successFiles, failedFiles = failedFiles)

    /**
     * Every extra is forwarded to the landing-page Intent. The shorter overload lands here with
     * finalProgress null, no device name or IP, and mode "backup".
     */
    @JvmStatic
    fun notify(
        context: Context,
        deviceId: String?,
        success: Boolean,
        message: String,
        finalProgress: BackupProgressInfo? = null,
        deviceName: String? = null,
        deviceIp: String? = null,
        mode: String = "backup",
        hasNewCompleteSnapshot: Boolean = false,
        completeSnapshotFiles: Long = 0L,
        completeSnapshotBytes: Long = 0L,
        successFiles: Long = 0L,
        failedFiles: Long = 0L,
        nothingToTransfer: Boolean = false
    ) {
        // 暂停/跳过的不通知
        if (message == "PAUSED" || message == "SKIPPED") {
            // The comparison is exact and case-sensitive, so "paused" in lower case would still
            // produce a notification.
            return
        }
        // 用户可在传输偏好中关闭完成后通知
        if (!NotifyCompletePreference.isEnabled(context)) {
            // Checked before any channel or Intent work, so a disabled preference costs nothing
            // further.
            TransferLog.d(TAG, "用户已关闭完成后通知，跳过")
            return
        }
        try {
            val appContext = context.applicationContext
            createNotificationChannel(appContext)

            // The override affects only the success title; a failure always uses the fixed failure
            // title.
            val title = if (success) completeTitleOverride ?: "照片备份完成" else "照片备份失败"
            // 失败时根据 message 关键字生成友好文案，避免展示原始错误信息
            val displayMessage = friendlyMessage(appContext, success, message)

            // 点击通知 → 带结果明细进入备份完成落地页；PAUSED / SKIPPED 已在前面 return 跳过
            val landingIntent = BackupCompleteResultIntentFactory.createIntent(
                context = appContext,
                deviceId = deviceId,
                deviceName = deviceName,
                deviceIp = deviceIp,
                success = success,
                message = message,
                mode = mode,
                progress = finalProgress,
                hasNewCompleteSnapshot = hasNewCompleteSnapshot,
                completeSnapshotFiles = completeSnapshotFiles,
                completeSnapshotBytes = completeSnapshotBytes,
                successFiles = successFiles,
                failedFiles = failedFiles,
                nothingToTransfer = nothingToTransfer
            )
            // NEW_TASK is needed to start an activity from outside an activity context. CLEAR_TOP
            // brings an existing instance forward and clears the activities above it.
            landingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // The raw message travels in the landing Intent, while only the friendly text appears
            // in the notification.
            sendNotification(appContext, title, displayMessage, landingIntent)

            TransferLog.d(TAG, "已发送备份结果通知: title=$title rawMessage=$message friendlyText=$displayMessage success=$success")
        } catch (e: Exception) {
            // Any exception is logged and swallowed, so a failed notification never reaches the
            // backup caller.
            TransferLog.e(TAG, "发送备份结果通知失败: ${e.message}", e)
        }
    }

    /**
     * 照片还原结束后通知，点击落地设备详情页。
     */
    @JvmStatic
    fun notifyRestoreComplete(context: Context, deviceId: String?, message: String) {
        // Unlike backup, restore does not filter PAUSED or SKIPPED and shows its message without
        // friendlyMessage.
        if (!NotifyCompletePreference.isEnabled(context)) {
            TransferLog.d(TAG, "用户已关闭完成后通知，跳过还原完成通知")
            return
        }
        try {
            val appContext = context.applicationContext
            createNotificationChannel(appContext)
            val intent = Intent(appContext, DeviceInfoActivity::class.java).apply {
                // deviceId may be null, in which case the extra is stored as null.
                putExtra("device_id", deviceId)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            sendNotification(appContext, "照片还原完成", message, intent)
            TransferLog.d(TAG, "已发送还原完成通知(落地设备详情页): message=$message deviceId=$deviceId")
        } catch (e: Exception) {
            TransferLog.e(TAG, "发送还原完成通知失败: ${e.message}", e)
        }
    }

    /**
     * 发送完成/失败通知（自定义完整标题）
     *
     * @param context 上下文
     * @param deviceId 设备标识
     * @param success 是否成功
     * @param title 通知标题
     * @param message 通知正文
     */
    @JvmStatic
    fun notify(context: Context, deviceId: String?, success: Boolean, title: String, message: String) {
        // 仅成功时通知；暂停/跳过的不通知
        if (!success || message == "PAUSED" || message == "SKIPPED") return
        // 用户可在传输偏好中关闭完成后通知
        if (!NotifyCompletePreference.isEnabled(context)) {
            TransferLog.d(TAG, "用户已关闭完成后通知，跳过")
            return
        }
        try {
            val appContext = context.applicationContext
            createNotificationChannel(appContext)
            // Only successful results get this far, and they land on the configurable idle page
            // rather than the result page.
            sendNotification(appContext, title, message, createIdleLandingIntent(appContext))
            TransferLog.d(TAG, "已发送完成通知: title=$title message=$message")
        } catch (e: Exception) {
            TransferLog.e(TAG, "发送完成通知失败: ${e.message}", e)
        }
    }

    private fun createNotificationChannel(context: Context) {
        // Channels exist only from API 26; on older versions the builder priority decides how
        // prominent the notification is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "备份完成后通知用户"
                setShowBadge(true)
            }
            // Re-creating a channel that already exists does not change its importance, so calling
            // this before every post is harmless.
            notificationManager(context)?.createNotificationChannel(channel)
        }
    }

    private fun createIdleLandingIntent(context: Context): Intent {
        // 可由 NotificationLandingConfig 配置，未配置时落地 BackupCompleteActivity
        val clazz = NotificationLandingConfig.idleLandingActivity ?: BackupCompleteActivity::class.java
        return Intent(context, clazz).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Configured extras are added after the flags, and only when some are set.
            NotificationLandingConfig.idleLandingExtras?.let { putExtras(it) }
        }
    }

    private fun sendNotification(context: Context, title: String, message: String, intent: Intent?) {
        // If no NotificationManager is available, nothing is posted and no error is raised.
        notificationManager(context)?.let { manager ->
            val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.transferui_ic_cloud)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
            // 点击通知落地目标页（intent 为空则不挂 PendingIntent）
            if (intent != null) {
                // With FLAG_UPDATE_CURRENT and the fixed request code, a later Intent equal by
                // filterEquals rewrites the stored extras, so a tap opens the newest result.
                // FLAG_IMMUTABLE is required on API 31 and above.
                val pi = PendingIntent.getActivity(
                    context, NOTIFICATION_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                builder.setContentIntent(pi)
            }
            // The same id replaces any earlier backup or restore notification still showing.
            manager.notify(NOTIFICATION_ID, builder.build())
        }
    }

    /**
     * The safe cast yields null instead of throwing when the service is missing or of another
     * type.
     */
    private fun notificationManager(context: Context): NotificationManager? =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
}
