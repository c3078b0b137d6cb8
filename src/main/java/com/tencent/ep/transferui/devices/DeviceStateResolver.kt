/*
 * Turns a DeviceInfo plus optional backup statistics into a DeviceCardState by checking states in
 * a fixed order: missing device, restore in progress, backup in progress, offline, unreachable,
 * then the outcome of the last backup. Each check returns early, so an earlier state hides every
 * later one. Before any check, resolveCard writes the device's online flag into
 * DeviceLastOnlineTracker, so resolving a card is not free of side effects, and the offline branch
 * reads its time back from that tracker. Progress comes from RestoreStateCenter and
 * BackupStateCenter by deviceId, and formatFriendlyTime renders the times used in the offline and
 * idle texts.
 */
package com.tencent.ep.transferui.devices

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.signaling.DeviceInfo
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 设备卡片状态解析器。将内部 UI 状态映射到
 * DeviceMainStatus + 在线内子状态 + 文案 + action。
 */
object DeviceStateResolver {

    private const val TAG = "DeviceStateResolver"

    /** 仅 DeviceInfo 的入口，委派给 resolveCard() 的默认参数形态。 */
    fun resolve(device: DeviceInfo?): DeviceCardState = resolveCard(device)

    /**
     * 完整输入的统一入口。调用方可携带备份统计与持久化标记，输出包含行为文案、
     * 跳转 action、进度条数值的完整卡片状态。
     *
     * remainingCount / lastBackupTimeMs / persistKind 都可不传，
     * 此时走降级逻辑，只是文案不够丰富。
     */
    fun resolveCard(
        device: DeviceInfo?,
        backupCount: Int = 0,
        lastBackupTimeMs: Long = 0L,
        remainingCount: Int? = null,
        persistKind: DeviceCardStateStore.Kind? = null
    ): DeviceCardState {
        // A null device gets an offline card with no action, and the online tracker is not
        // touched.
        if (device == null) {
            return DeviceCardState(
                main = DeviceMainStatus.OFFLINE,
                onlineSub = null,
                bottomText = "设备暂不可用",
                action = DeviceCardAction.NONE
            )
        }

        val deviceId = device.deviceId
        // Runs on every call, even when a restore or backup branch below returns first, so the
        // tracker follows every resolve.
        if (device.isOnline) DeviceLastOnlineTracker.markOnline(deviceId) else DeviceLastOnlineTracker.markOffline(deviceId)
        val restoreState = RestoreStateCenter.get(deviceId)

        // ① 还原中（优先级最高）
        if (restoreState?.isRestoring == true) {
            return DeviceCardState(
                main = DeviceMainStatus.RESTORING,
                onlineSub = null,
                bottomText = "还原中 ${restoreState.completedFiles}/${restoreState.totalFiles}",
                completedFiles = restoreState.completedFiles,
                totalFiles = restoreState.totalFiles
            )
        }

        val backupState = BackupStateCenter.get(deviceId)

        // ② 备份中
        if (backupState?.isBackingUp == true) {
            // A totalFiles of 0 means the count is not known yet, so a calculating text is shown
            // instead of "0/0".
            val summary = if (backupState.totalFiles > 0) {
                "备份中 ${backupState.completedFiles}/${backupState.totalFiles}"
            } else {
                "备份中 计算中..."
            }
            return DeviceCardState(
                main = DeviceMainStatus.BACKING_UP,
                onlineSub = null,
                bottomText = summary,
                action = DeviceCardAction.VIEW,
                completedFiles = backupState.completedFiles,
                totalFiles = backupState.totalFiles
            )
        }

        // ③ 不在线 → 显示上次在线时间
        if (!device.isOnline) {
            val lastSeen = DeviceLastOnlineTracker.get(deviceId)
            // With no recorded time for this device, a dash is shown in place of the time.
            val summaryTime = if (lastSeen != null) formatFriendlyTime(lastSeen) else "—"
            return DeviceCardState(
                main = DeviceMainStatus.OFFLINE,
                onlineSub = null,
                bottomText = "上次在线时间：$summaryTime",
                action = DeviceCardAction.NONE
            )
        }

        // ④ 设备已在线 → 检查不可达主动探测
        if (device.reachabilityProbed && !device.isReachable) {
            // Reached only when a probe has actually run and failed; a device that was never
            // probed counts as reachable and falls through. The log keeps only the first 8
            // characters of deviceId.
            TransferLog.d(TAG, "[resolve] ONLINE/UNREACHABLE deviceId=${deviceId.take(8)} unreachable=true")
            return DeviceCardState(
                main = DeviceMainStatus.ONLINE,
                onlineSub = OnlineSubStatus.UNREACHABLE,
                bottomText = "不在同一局域网",
                action = DeviceCardAction.SWITCH_WIFI
            )
        }

        // ⑤ 设备在线：按上次备份结局 + 持久化标记分支展示
        val finalPersistedKind = persistKind ?: when {
            // A persistKind passed by the caller wins; otherwise it is derived from the live
            // backup state, with interrupted checked before failed.
            backupState?.isInterrupted == true -> DeviceCardStateStore.Kind.INTERRUPTED
            backupState?.isFailed == true -> DeviceCardStateStore.Kind.FAILED
            else -> null
        }

        // Each branch also checks the live backupState flags, so a live interruption still wins
        // over a caller-supplied FAILED. For example, persistKind FAILED with isInterrupted true
        // gives the CONTINUE card.
        return when {
            // ⑤-a 上次备份被中断：优先于失败
            finalPersistedKind == DeviceCardStateStore.Kind.INTERRUPTED
                || backupState?.isInterrupted == true -> {
                // Null or negative counts drop the hint. remainingCount 3 gives "上次备份中断 · 3 张未传".
                val remainingHint = if (remainingCount != null && remainingCount >= 0) {
                    " · $remainingCount 张未传"
                } else ""
                DeviceCardState(
                    main = DeviceMainStatus.ONLINE,
                    onlineSub = OnlineSubStatus.INTERRUPTED,
                    bottomText = "上次备份中断$remainingHint",
                    action = DeviceCardAction.CONTINUE,
                    completedFiles = backupState?.completedFiles ?: 0,
                    totalFiles = backupState?.totalFiles ?: 0
                )
            }

            // ⑤-b 备份失败
            finalPersistedKind == DeviceCardStateStore.Kind.FAILED
                || backupState?.isFailed == true -> DeviceCardState(
                main = DeviceMainStatus.ONLINE,
                onlineSub = OnlineSubStatus.FAILED,
                bottomText = "备份失败，点击重试",
                action = DeviceCardAction.RETRY,
                completedFiles = backupState?.completedFiles ?: 0,
                totalFiles = backupState?.totalFiles ?: 0,
                failKind = DeviceCardState.FailKind.BACKUP
            )

            // ⑤-c 完整成功 / 默认（IDLE）
            else -> {
                // A negative count is clamped to 0, so it falls through to the time-only or
                // no-record text.
                val count = backupCount.coerceAtLeast(0)
                val timePart = if (lastBackupTimeMs > 0L) formatFriendlyTime(lastBackupTimeMs) else ""
                // With count 12 and a backup today at 09:30, this gives "已备份 12 张 · 最近 今天 09:30".
                // Count 0 and time 0 give the no-record text.
                val summary = when {
                    count > 0 && timePart.isNotEmpty() -> "已备份 $count 张 · 最近 $timePart"
                    count > 0 -> "已备份 $count 张"
                    timePart.isNotEmpty() -> "最近 $timePart"
                    else -> "暂无备份记录"
                }
                DeviceCardState(
                    main = DeviceMainStatus.ONLINE,
                    onlineSub = OnlineSubStatus.IDLE,
                    bottomText = summary,
                    action = DeviceCardAction.NONE
                )
            }
        }
    }

    /** 友好时间格式：今天/昨天/具体日期。 */
    fun formatFriendlyTime(epochMs: Long): String {
        val date = Date(epochMs)
        val now = Calendar.getInstance()
        val target = Calendar.getInstance().apply { time = date }
        // Days are compared in the default time zone. "Yesterday" only matches within the same
        // year, so Dec 31 seen on Jan 1 uses the date form. Any later time on the current day also
        // reads as today.
        return when {
            now.get(Calendar.YEAR) == target.get(Calendar.YEAR) &&
                now.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR) ->
                SimpleDateFormat("今天 HH:mm", Locale.getDefault()).format(date)
            now.get(Calendar.YEAR) == target.get(Calendar.YEAR) &&
                now.get(Calendar.DAY_OF_YEAR) - target.get(Calendar.DAY_OF_YEAR) == 1 ->
                SimpleDateFormat("昨天 HH:mm", Locale.getDefault()).format(date)
            else -> SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault()).format(date)
        }
    }
}
