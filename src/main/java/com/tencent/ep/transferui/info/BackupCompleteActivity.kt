/*
 * Shows the result screen after a backup transfer: a full-success page, a partial-success page
 * with a retry button, or a transfer-failed page. The companion's start packs the outcome into
 * intent extras. onCreate reads them back and fills a missing device id, ip or name from
 * MediaBackupManager. initViews then finds the views, and bindData picks the page, sends exposure
 * reports through TransferReport and hands drawing to one bind method. Success pages also ask an
 * optional cache-clean delegate for a size and show a cleanup card when it is positive. The
 * back-home button raises two volatile one-shot flags, which pages beneath consume after this one
 * finishes.
 */
package com.tencent.ep.transferui.info

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferFunnelSession
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.media.MediaBackupManager
import com.tencent.ep.transferui.util.setupImmersiveStatusBar

class BackupCompleteActivity : Activity() {

    /**
     * Holds the intent extra keys, the process-wide request flags and the launcher. The flags live
     * here so other pages can read them without an instance of this activity.
     */
    companion object {
        const val EXTRA_DEVICE_NAME = "device_name"
        const val EXTRA_TOTAL_FILES = "total_files"
        const val EXTRA_TOTAL_BYTES = "total_bytes"
        /**
         * Unlike its neighbours this key has no EXTRA_ prefix, but it is written by start and read
         * by onCreate under the same constant.
         */
        const val NO_NEED_BACKUP = "no_need_backup"
        const val EXTRA_SUCCESS = "success"
        const val EXTRA_FAILED_COUNT = "failed_count"
        const val EXTRA_SUCCESS_COUNT = "success_count"
        const val EXTRA_PARTIAL_SUCCESS = "partial_success"
        /**
         * 全失败标志：为 true 时直接展示"传输失败"页，优先于 [EXTRA_PARTIAL_SUCCESS] 与 [NO_NEED_BACKUP]。
         */
        const val EXTRA_FULL_FAILED = "full_failed"
        /** 失败原因，用于区分取消、断连与其他错误（例如 "USER_END_TRANSFER"） */
        const val EXTRA_FAILURE_MESSAGE = "failure_message"

        private const val TAG = "BackupCompleteActivity"

        /**
         * One-shot request flag, set only by backToHome and cleared by consumeBackToHomeRequest,
         * or by the host page's consumeFinishTransferHostRequest when no device page took it.
         */
        @JvmStatic
        @Volatile
        var sBackToHomeRequested = false
        /**
         * Set only by backToHome and cleared only by consumeFinishTransferHostRequest, so it can
         * be raised at most once per back-home click.
         */
        @Volatile
        private var sFinishTransferHostRequested = false

        /**
         * Returns true at most once per backToHome call, because a true read also clears the flag.
         * A second caller in the same cycle gets false.
         */
        @JvmStatic
        fun consumeBackToHomeRequest(): Boolean {
            return if (sBackToHomeRequested) {
                sBackToHomeRequested = false
                true
            } else {
                false
            }
        }

        /**
         * Same one-shot rule as consumeBackToHomeRequest, for the host-finish request. The host
         * page lies under every other page, so the back-to-home request ends there too.
         */
        @JvmStatic
        fun consumeFinishTransferHostRequest(): Boolean {
            return if (sFinishTransferHostRequested) {
                sFinishTransferHostRequested = false
                // Clearing the back-home flag here keeps a stale request from reaching a later
                // page after the host has already handled the exit.
                sBackToHomeRequested = false
                true
            } else {
                false
            }
        }

        /**
         * successCount defaults to totalFiles, so a caller that only passes totals is reported as
         * all files succeeded. The default mode "backup" is also the fallback onCreate uses when
         * the extra is missing.
         */
        @JvmStatic
        fun start(
            ctx: Context,
            deviceName: String?,
            totalFiles: Long,
            totalBytes: Long,
            noNeedBackup: Boolean = false,
            success: Boolean = true,
            failedCount: Int = 0,
            successCount: Long = totalFiles,
            isPartialSuccess: Boolean = false,
            isFullFailed: Boolean = false,
            failureMessage: String = "",
            deviceId: String? = null,
            deviceIp: String? = null,
            mode: String = "backup"
        ) {
            val intent = Intent(ctx, BackupCompleteActivity::class.java).apply {
                putExtra(EXTRA_DEVICE_NAME, deviceName)
                putExtra(EXTRA_TOTAL_FILES, totalFiles)
                putExtra(EXTRA_TOTAL_BYTES, totalBytes)
                putExtra(NO_NEED_BACKUP, noNeedBackup)
                putExtra(EXTRA_SUCCESS, success)
                putExtra(EXTRA_FAILED_COUNT, failedCount)
                putExtra(EXTRA_SUCCESS_COUNT, successCount)
                putExtra(EXTRA_PARTIAL_SUCCESS, isPartialSuccess)
                putExtra(EXTRA_FULL_FAILED, isFullFailed)
                putExtra(EXTRA_FAILURE_MESSAGE, failureMessage)
                // These three keys are string literals rather than constants. onCreate reads them
                // back with the same literals, and openDeviceInfo forwards the same names to
                // DeviceInfoActivity.
                putExtra("device_id", deviceId)
                putExtra("device_ip", deviceIp)
                putExtra("mode", mode)
                // 栈上已有完成页时复用它，由 onNewIntent 接收新 intent
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                // Starting an activity from a non-Activity context such as a service or
                // application context requires FLAG_ACTIVITY_NEW_TASK on Android.
                if (ctx !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            ctx.startActivity(intent)
        }
    }

    /**
     * All views are lateinit and bound in initViews. Any bind method that runs before initViews
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var tvResult: TextView
    private lateinit var ivResultIcon: ImageView
    private lateinit var tvCurrentPc: TextView
    private lateinit var layoutStats: View
    private lateinit var tvCountValue: TextView
    private lateinit var tvSizeValue: TextView
    private lateinit var tvSizeUnit: TextView
    private lateinit var tvNoNeedBackupHint: TextView
    private lateinit var layoutFailedHint: View
    private lateinit var tvFailedHint: TextView
    private lateinit var btnRetry: TextView
    private lateinit var btnBack: FrameLayout
    private lateinit var cardCleanup: View
    private lateinit var btnDetail: TextView
    private lateinit var btnBackHome: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        com.tencent.ep.transfer.log.TransferLog.i(
            TAG,
            "[埋点诊断] BackupCompleteActivity.onCreate START, class=${this::class.java.simpleName}, hashCode=${hashCode()}"
        )
        // The early return comes before setContentView and initViews, so none of the views are
        // bound on this path and no report is sent.
        if (com.tencent.ep.transferui.RemoteTransferImpl.shouldRedirectOnRecovery(this)) {
            com.tencent.ep.transfer.log.TransferLog.w(
                TAG,
                "[埋点诊断] 🛟 onCreate: SDK 未初始化，交给 RecoveryHandler 接管，自身 finish"
            )
            finish()
            return
        }
        setupImmersiveStatusBar()
        setContentView(R.layout.transferui_activity_backup_complete)

        // 有待展示的完成态时，刷新前台服务的 Landing 通知
        if (MediaBackupManager.consumePendingCompletionUi()) {
            com.tencent.ep.transferui.service.TransferForegroundService.refreshLanding(this)
        }

        val deviceName   = intent.getStringExtra(EXTRA_DEVICE_NAME)
        val totalFiles   = intent.getLongExtra(EXTRA_TOTAL_FILES, 0L)
        val totalBytes   = intent.getLongExtra(EXTRA_TOTAL_BYTES, 0L)
        val noNeedBackup = intent.getBooleanExtra(NO_NEED_BACKUP, false)
        val success      = intent.getBooleanExtra(EXTRA_SUCCESS, true)
        val failedCount  = intent.getIntExtra(EXTRA_FAILED_COUNT, 0)
        // The fallback is the totalFiles value read just above, which mirrors the default in
        // start.
        val successCount = intent.getLongExtra(EXTRA_SUCCESS_COUNT, totalFiles)
        val isPartialSuccess = intent.getBooleanExtra(EXTRA_PARTIAL_SUCCESS, false)
        val isFullFailed = intent.getBooleanExtra(EXTRA_FULL_FAILED, false)
        val failureMessage = intent.getStringExtra(EXTRA_FAILURE_MESSAGE).orEmpty()
        // An empty current device id from MediaBackupManager is treated like a missing one,
        // leaving deviceId null rather than "".
        val deviceId     = intent.getStringExtra("device_id")
            ?: MediaBackupManager.currentPcDeviceId.takeIf { it.isNotEmpty() }
        val deviceIp     = intent.getStringExtra("device_ip")
            ?: MediaBackupManager.resolveDeviceIp(deviceId)
        val mode         = intent.getStringExtra("mode") ?: "backup"

        // An empty name extra falls through to the resolver in the same way as a missing one.
        // bindData later substitutes "电脑" if the result is still null.
        val resolvedName = deviceName?.takeIf { it.isNotEmpty() }
            ?: MediaBackupManager.resolveDeviceName(deviceId)

        // The device id is cut to 8 characters and the failure message to 80 so that the log line
        // stays bounded.
        com.tencent.ep.transfer.log.TransferLog.i(
            TAG,
            "🟢 onCreate deviceName=$resolvedName (raw=$deviceName), deviceId=${deviceId?.take(8)}, " +
                    "totalFiles=$totalFiles, totalBytes=$totalBytes, " +
                    "success=$success, failedCount=$failedCount, successCount=$successCount, " +
                    "partial=$isPartialSuccess, fullFailed=$isFullFailed, failureMessage=${failureMessage.take(80)}"
        )

        // initViews must come first, because bindData writes to the lateinit views.
        initViews()
        bindData(
            resolvedName,
            totalFiles,
            totalBytes,
            noNeedBackup,
            success,
            failedCount,
            successCount,
            isPartialSuccess,
            isFullFailed,
            failureMessage,
            deviceId,
            deviceIp,
            mode
        )
    }

    /**
     * 结果页在栈顶被复用时：同步新 intent 并记录日志，不重新绑定页面。
     */
    override fun onNewIntent(intent: Intent?) {
        // setIntent makes later getIntent calls see the new extras, but nothing here rebinds the
        // views. The page keeps showing the result it was created with.
        super.onNewIntent(intent)
        if (intent != null) setIntent(intent)
        if (MediaBackupManager.consumePendingCompletionUi()) {
            com.tencent.ep.transferui.service.TransferForegroundService.refreshLanding(this)
        }
        com.tencent.ep.transfer.log.TransferLog.i(
            TAG,
            "onNewIntent: 结果页已在栈顶被复用，忽略重复启动 " +
                    "(success=${intent?.getBooleanExtra(EXTRA_SUCCESS, true)}, " +
                    "msg=${intent?.getStringExtra(EXTRA_FAILURE_MESSAGE)?.take(40)})"
        )
    }

    private fun initViews() {
        ivResultIcon = findViewById(R.id.iv_result_icon)
        btnBack = findViewById(R.id.btn_back)
        tvCurrentPc = findViewById(R.id.tv_current_pc)
        tvResult = findViewById(R.id.tv_result)
        layoutStats = findViewById(R.id.layout_stats)
        tvCountValue = findViewById(R.id.tv_count_value)
        tvSizeValue = findViewById(R.id.tv_size_value)
        tvSizeUnit = findViewById(R.id.tv_size_unit)
        cardCleanup = findViewById(R.id.card_cleanup)
        btnDetail = findViewById(R.id.btn_detail)
        btnBackHome = findViewById(R.id.btn_back_home)
        layoutFailedHint = findViewById(R.id.layout_failed_hint)
        tvFailedHint = findViewById(R.id.tv_failed_hint)
        btnRetry = findViewById(R.id.btn_retry)
        tvNoNeedBackupHint = findViewById(R.id.tv_no_need_backup_hint)

        // The top-left back button only finishes and raises no flags, so the pages beneath do not
        // treat it as a back-home request.
        btnBack.setOnClickListener {
            finish()
        }

        btnBackHome.setOnClickListener {
            backToHome()
        }
    }

    /**
     * Chooses exactly one of three pages, with priority full-failed, then partial, then success.
     * It also sends that page's exposure reports before drawing it.
     */
    private fun bindData(
        deviceName: String?,
        totalFiles: Long,
        totalBytes: Long,
        noNeedBackup: Boolean,
        success: Boolean,
        failedCount: Int,
        successCount: Long,
        isPartialSuccess: Boolean,
        isFullFailed: Boolean,
        failureMessage: String,
        deviceId: String?,
        deviceIp: String?,
        mode: String
    ) {
        com.tencent.ep.transfer.log.TransferLog.i(TAG, "[埋点诊断] bindData ENTER: success=$success, isPartialSuccess=$isPartialSuccess, isFullFailed=$isFullFailed, noNeedBackup=$noNeedBackup, failedCount=$failedCount, totalFiles=$totalFiles, successCount=$successCount")
        val pcDisplay = tvCurrentPc
        pcDisplay.text = getString(
            R.string.transferui_complete_current_pc,
            deviceName ?: "电脑"
        )

        // The detail button is wired before the branch, so it behaves the same on all three pages.
        btnDetail.setOnClickListener {
            openDeviceInfo(deviceId, deviceName, deviceIp)
        }

        // Example: success=false, isFullFailed=false, noNeedBackup=false, isPartialSuccess=false
        // gives hasStats=false and showStats=false, so showFullFailed=true. With success=true and
        // isFullFailed=false, showStats is true and the failed page is skipped.
        val hasStats = success && !isFullFailed
        val showStats = hasStats || noNeedBackup || isPartialSuccess
        // 全失败优先级最高：即便 success=false && isPartialSuccess=false && noNeedBackup=false，也不落到 bindSuccessPage
        val showFullFailed = isFullFailed || (!showStats)
        com.tencent.ep.transfer.log.TransferLog.i(TAG, "[埋点诊断] bindData 分支判断: success=$success, isFullFailed=$isFullFailed, isPartialSuccess=$isPartialSuccess, noNeedBackup=$noNeedBackup, showFullFailed=$showFullFailed, failureMessage=$failureMessage")

        // Because this test comes first, isFullFailed=true wins even when isPartialSuccess or
        // noNeedBackup is also true.
        if (showFullFailed) {
            // 失败页曝光：errorCode 优先取 lastCompletionResult，为 0 时按 failureMessage 推断
            val last = MediaBackupManager.lastCompletionResult
            // takeIf turns both a null result and a code of 0 into null, so either case falls to
            // the message checks. The exact USER_END_TRANSFER match gives 7, any message
            // containing 不可达 gives 8, and everything else gives 1.
            val errorCodeVal = last?.reportErrorCode.takeIf { it != 0 }
                ?: when {
                    failureMessage == "USER_END_TRANSFER" -> 7
                    failureMessage.contains("不可达") -> 8
                    else -> 1
                }
            // The exact cancel match is checked before the substring test. A blank message reports
            // "unknown", and any other message is cut to 80 characters.
            val reasonVal = when {
                failureMessage == "USER_END_TRANSFER" -> "cancel"
                failureMessage.contains("不可达") -> "disconnect"
                failureMessage.isBlank() -> "unknown"
                else -> failureMessage.take(80)
            }
            com.tencent.ep.transfer.log.TransferLog.i(
                TAG,
                "[埋点诊断] 上报 85502 TRANSFER_FAIL_PAGE_SHOW, errorCode=$errorCodeVal reason=$reasonVal"
            )
            TransferReport.report(
                "tf_transfer_fail_page_show",
                mapOf(
                    "dimension" to TransferEvents.dimOf(
                        "errorCode" to errorCodeVal,
                        "reason" to reasonVal
                    )
                )
            )
            reportDoneShowNew("fail", failedCount, successCount, totalFiles)
            bindFullFailedPage(failureMessage)
        } else if (isPartialSuccess) {
            com.tencent.ep.transfer.log.TransferLog.i(
                TAG,
                "[埋点诊断] 上报 85501 partial, failedCount=$failedCount"
            )
            // The dimension embeds the raw count, for example failedCount=3 yields "partial_3".
            TransferReport.report(
                "tf_transfer_success_page_show",
                mapOf("dimension" to "partial_$failedCount")
            )
            reportDoneShowNew("partial", failedCount, successCount, totalFiles)
            bindPartialSuccessPage(successCount, totalBytes, failedCount, deviceId, deviceName, deviceIp, mode)
        } else {
            com.tencent.ep.transfer.log.TransferLog.i(TAG, "[埋点诊断] 上报 85501 all_0")
            TransferReport.report(
                "tf_transfer_success_page_show",
                mapOf("dimension" to "all_0")
            )
            // A no-need-backup result reports 0 success files even when successCount is non-zero.
            // The failed count is always 0 on this page.
            reportDoneShowNew("all", 0, if (noNeedBackup) 0 else successCount, totalFiles)
            bindSuccessPage(totalFiles, totalBytes, noNeedBackup)
        }
    }

    /**
     * 上报完成页曝光（tf_done_show_new）。
     *
     *   - failedFiles："all" 为 0；其余取 failedCount、lastCompletionResult.failedFiles、
     *     totalFiles - successCount（不小于 0）三者中的最大值
     *   - successFiles："fail" 为 0；其余为 successCount（不小于 0）
     */
    private fun reportDoneShowNew(result: String, failedCount: Int, successCount: Long, totalFiles: Long) {
        val last = MediaBackupManager.lastCompletionResult
        val failedFilesVal: Long = when (result) {
            "all" -> 0L
            else -> {
                val fromRootCause = last?.failedFiles ?: 0L
                maxOf(failedCount.toLong(), fromRootCause, (totalFiles - successCount).coerceAtLeast(0L))
            }
        }
        val successFilesVal: Long = when (result) {
            "fail" -> 0L
            else -> successCount.coerceAtLeast(0L)
        }
        TransferReport.report(
            "tf_done_show_new",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "source" to TransferFunnelSession.sourceOrEmpty(),
                    "successFiles" to successFilesVal,
                    "failedFiles" to failedFilesVal
                )
            )
        )
    }


    /**
     * The completion page finishes on both paths. With no id it just closes; otherwise it opens
     * the device page first.
     */
    private fun openDeviceInfo(deviceId: String?, deviceName: String?, deviceIp: String?) {
        if (deviceId.isNullOrEmpty()) {
            // 没有 deviceId 无法打开设备详情，只关闭本页
            com.tencent.ep.transfer.log.TransferLog.w(TAG, "点击设备详情但 deviceId 为空，按返回栈兜底关闭完成页")
            finish()
            return
        }
        val intent = Intent(this, DeviceInfoActivity::class.java).apply {
            putExtra("device_id", deviceId)
            putExtra("device_name", deviceName)
            putExtra("device_ip", deviceIp)
            // If a DeviceInfoActivity is already in the task, CLEAR_TOP removes the activities
            // above it instead of stacking a second device page.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        startActivity(intent)
        finish()
    }

    /**
     * Stats show the full totals here. Passing false makes the cleanup reports use the source
     * "all_success".
     */
    private fun bindSuccessPage(totalFiles: Long, totalBytes: Long, noNeedBackup: Boolean) {
        ivResultIcon.setImageResource(R.drawable.transferui_ic_complete_success_full)
        tvResult.text = getString(R.string.transferui_complete_title)
        layoutStats.visibility = View.VISIBLE
        bindStats(totalFiles, totalBytes)
        tvNoNeedBackupHint.visibility = if (noNeedBackup) View.VISIBLE else View.GONE
        layoutFailedHint.visibility = View.GONE
        btnRetry.visibility = View.GONE
        loadCleanupCard(false)
    }

    /**
     * The stats show the succeeded count, while the size shown is the totalBytes value that
     * bindData passes in as successBytes.
     */
    private fun bindPartialSuccessPage(
        successCount: Long,
        successBytes: Long,
        failedCount: Int,
        deviceId: String?,
        deviceName: String?,
        deviceIp: String?,
        mode: String
    ) {
        ivResultIcon.setImageResource(R.drawable.transferui_ic_complete_success_full)
        tvResult.text = getString(R.string.transferui_complete_title)
        layoutStats.visibility = View.VISIBLE
        bindStats(successCount, successBytes)
        tvNoNeedBackupHint.visibility = View.GONE
        tvFailedHint.text = getString(
            R.string.transferui_complete_partial_failed_format,
            failedCount.coerceAtLeast(0)
        )
        layoutFailedHint.visibility = View.VISIBLE
        btnRetry.visibility = View.VISIBLE
        // The click is reported before the busy check, so blocked retries are counted too.
        btnRetry.setOnClickListener {
            TransferReport.report(
                "tf_transfer_success_reupload_click",
                mapOf(
                    "dimension" to TransferEvents.dimOf(
                        "failedFiles" to failedCount
                    )
                )
            )
            // 有其他传输占用时给出提示并拦截重传
            val tip = MediaBackupManager.globalBusyUserHint()
            // A non-null hint means another transfer is in progress. The user sees a toast and
            // stays on this page.
            if (tip != null) {
                com.tencent.ep.transfer.log.TransferLog.i(
                    TAG,
                    "重新上传被全局互斥拦截: tip=$tip deviceId=${deviceId?.take(8)}"
                )
                Toast.makeText(
                    this@BackupCompleteActivity, tip,
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            // Opens the progress page for the same device and mode, passing true as the last
            // argument, and then closes this page.
            BackupProgressActivity.start(
                this@BackupCompleteActivity,
                deviceId,
                deviceName,
                deviceIp,
                mode,
                true
            )
            finish()
        }
        loadCleanupCard(true)
    }

    /**
     * Restyles the page in code: a white root background and tighter margins. 12 dp at a density
     * of 2.0 becomes 24 px. Margins are changed only when the views sit in LinearLayout params.
     * The cleanup card is hidden directly, without asking the delegate.
     */
    private fun bindFullFailedPage(failureMessage: String) {
        findViewById<View>(R.id.transferui_root)
            .setBackgroundColor(0xFFFFFFFF.toInt())
        ivResultIcon.setImageResource(R.drawable.transferui_ic_complete_error_full)
        (tvResult.layoutParams as? LinearLayout.LayoutParams)?.let { params ->
            params.topMargin = (12 * resources.displayMetrics.density).toInt()
            tvResult.layoutParams = params
        }
        (tvCurrentPc.layoutParams as? LinearLayout.LayoutParams)?.let { params ->
            params.topMargin = (8 * resources.displayMetrics.density).toInt()
            tvCurrentPc.layoutParams = params
        }
        tvResult.text = "传输失败"
        layoutStats.visibility = View.GONE
        tvNoNeedBackupHint.visibility = View.GONE
        tvFailedHint.text = resolveFailureHint(failureMessage)
        layoutFailedHint.visibility = View.VISIBLE
        btnRetry.visibility = View.GONE
        cardCleanup.visibility = View.GONE
    }

    /**
     * The message is lowercased with the default locale so the English keywords match in any case.
     * Network keywords are tested first, so a message such as "i/o timeout, connection closed"
     * gets the network hint, not the interrupted one.
     */
    private fun resolveFailureHint(message: String): String {
        val lower = message.lowercase(java.util.Locale.getDefault())
        return when {
            isNetworkFailure(lower) -> getString(R.string.transferui_complete_failed_network_hint)
            isInterruptedFailure(lower) -> getString(R.string.transferui_complete_failed_interrupted_hint)
            else -> getString(R.string.transferui_complete_failed_fallback_hint)
        }
    }

    /**
     * Plain substring checks on the already lowercased text, where any single hit is enough. The
     * Chinese keywords are unaffected by lowercasing.
     */
    private fun isNetworkFailure(message: String): Boolean {
        return message.contains("仓库未连接") ||
            message.contains("未连接到仓库") ||
            message.contains("connecttorepository") ||
            message.contains("repository not") ||
            message.contains("repo-not-ready") ||
            message.contains("network unreachable") ||
            message.contains("no route") ||
            message.contains("unreachable") ||
            message.contains("timeout") ||
            message.contains("i/o timeout") ||
            message.contains("无法连接") ||
            message.contains("连接失败")
    }

    /**
     * Also fed lowercased text, so "USER_END_TRANSFER" matches through "user_end_transfer". Broad
     * keywords such as "closed" or "cancel" match anywhere inside a longer message.
     */
    private fun isInterruptedFailure(message: String): Boolean {
        return message.contains("user_end_transfer") ||
            message.contains("eof") ||
            message.contains("connection reset") ||
            message.contains("broken pipe") ||
            message.contains("socket closed") ||
            message.contains("closed") ||
            message.contains("disconnect") ||
            message.contains("disconnected") ||
            message.contains("peer left") ||
            message.contains("连接断开") ||
            message.contains("传输中断") ||
            message.contains("进程退出") ||
            message.contains("进程崩溃") ||
            message.contains("cancel") ||
            message.contains("canceled") ||
            message.contains("cancelled")
    }

    /**
     * The count and size are written to separate views, and formatSize supplies the number and the
     * unit separately.
     */
    private fun bindStats(totalFiles: Long, totalBytes: Long) {
        tvCountValue.text = formatCount(totalFiles)

        // 容量格式化：自动升级单位
        val sizeResult = formatSize(totalBytes)
        tvSizeValue.text = sizeResult.first
        tvSizeUnit.text = sizeResult.second
    }

    /**
     * 请求可清理的缓存大小：大于 0 时展示清理卡片并上报曝光，否则隐藏卡片。
     *
     * @param isPartial 是否部分失败场景（仅影响埋点 source）
     */
    private fun loadCleanupCard(isPartial: Boolean) {
        val pageDim = if (isPartial) "part_success" else "all_success"
        val delegate = RemoteTransferImpl.getCacheCleanDelegate()
        if (delegate == null) {
            cardCleanup.visibility = View.GONE
            return
        }
        delegate.requestCacheCleanSize { size ->
            runOnUiThread {
                if (size > 0L) {
                    // Example: size=1572864 gives ("1.5", "MB"), so the text reads "预计释放 1.5MB
                    // 空间".
                    val s = formatSize(size)
                    val tvCleanupDesc = findViewById<TextView>(R.id.tv_cleanup_desc)
                    tvCleanupDesc.text =
                        "已备份的照片/视频原图已传输到电脑，可放心清理手机缓存，预计释放 ${s.first}${s.second} 空间"
                    cardCleanup.visibility = View.VISIBLE
                    TransferReport.report(
                        "tf_cleanup_card_show",
                        mapOf("dimension" to TransferEvents.dimOf("source" to pageDim))
                    )
                    cardCleanup.setOnClickListener {
                        TransferReport.report(
                            "tf_cleanup_card_click",
                            mapOf("dimension" to TransferEvents.dimOf("source" to pageDim))
                        )
                        // The click is reported first, then cleaning is handed to the delegate
                        // with this activity as its context.
                        delegate.launchCacheClean(this@BackupCompleteActivity)
                    }
                } else {
                    cardCleanup.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Both flags are set before finish, so pages resumed underneath can see them. The host flag's
     * consumer also clears the back-home flag.
     */
    private fun backToHome() {
        sBackToHomeRequested = true
        // 同时请求宿主收尾关闭
        sFinishTransferHostRequested = true
        finish()
    }

    /**
     * 格式化容量：按 1024 自动升级单位
     * @return Pair(数值字符串, 单位字符串)
     */
    fun formatSize(bytes: Long): kotlin.Pair<String, String> {
        if (bytes <= 0) return kotlin.Pair("0", "B")

        val kb = bytes / 1024.0
        // Below 1024 bytes the raw integer is shown with no decimals, for example ("1023", "B").
        if (kb < 1) return kotlin.Pair("$bytes", "B")

        val mb = kb / 1024.0
        if (mb < 1) return kotlin.Pair(formatSizeValue(kb), "KB")

        val gb = mb / 1024.0
        if (gb < 1) return kotlin.Pair(formatSizeValue(mb), "MB")

        val tb = gb / 1024.0
        if (tb < 1) return kotlin.Pair(formatSizeValue(gb), "GB")

        // TB is the largest unit, so 2048 TB is shown as ("2048", "TB").
        return kotlin.Pair(formatSizeValue(tb), "TB")
    }

    /**格式化数值部分：≥100 取整，否则保留 1 位小数 */
    private fun formatSizeValue(value: Double): String {
        return if (value >= 100) {
            String.format("%.0f", value)  // 100+ → 无小数
        } else {
            String.format("%.1f", value)  // <100 → 1位小数
        }
    }

    /**给文件数加千分位：如 40,326 */
    private fun formatCount(count: Long): String {
        // Counts below 1000 skip formatting. Larger ones get the default locale's grouping
        // separator, for example 40326 becomes "40,326" in an English locale.
        if (count < 1000) return count.toString()
        return String.format("%,d", count)
    }
}
