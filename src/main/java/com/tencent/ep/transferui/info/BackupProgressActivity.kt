/*
 * Shows the live progress of a media backup or migration to one paired device, and lets the user
 * end or resume it. onCreate reads the device and mode extras, fills gaps from MediaBackupManager
 * and may show a one-time keep-alive dialog. Every dialog path funnels into startBackupOnce, which
 * attaches to a running backup, replays a pending completion, offers to resume a paused list,
 * closes, or launches a new backup. Progress from the listener or from polling is merged into one
 * main-thread frame and drawn with a monotonic percent, smoothed speed and ETA, and a debounced
 * current-file card. Completed or user-ended transfers open a result page; while the page is in
 * the background this is parked in pendingCompletionNav until onResume.
 */
package com.tencent.ep.transferui.info

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.ColorDrawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewOutlineProvider
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferFunnelSession
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.main.DataBackupView
import com.tencent.ep.transferui.media.BackupListener
import com.tencent.ep.transferui.media.BackupProgressInfo
import com.tencent.ep.transferui.media.MediaBackupManager
import com.tencent.ep.transferui.media.MediaItem
import com.tencent.ep.transferui.permission.KeepAliveGuide
import com.tencent.ep.transferui.service.TransferForegroundService
import com.tencent.ep.transferui.util.setupImmersiveStatusBar

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 备份进度展示页面。
 *
 * 显示真实进度、速度、ETA、当前文件名和预览图。
 * 通过 MediaBackupManager 获取实时进度。
 * 底部"结束传输"按钮可中途终止备份，离开进度页后备份继续在后台执行。
 */
class BackupProgressActivity : Activity() {

    /**
     * Holds the intent contract for opening this page, the keep-alive preference keys and the
     * thumbnail size cap.
     */
    companion object {
        private const val TAG = "BackupProgressActivity"

        /**
         * The five extra keys below are read back in onCreate. Any of the device fields may be
         * missing, and ensureDeviceInfoFromSdk fills those in.
         */
        const val EXTRA_DEVICE_ID = "device_id"
        const val EXTRA_DEVICE_NAME = "device_name"
        const val EXTRA_DEVICE_IP = "device_ip"
        const val EXTRA_MODE = "mode"
        const val EXTRA_AUTO_START = "auto_start"

        /**
         * The mode values. onCreate falls back to MODE_BACKUP when the extra is absent, and the
         * mode is passed unchanged to startBackup and to both result pages.
         */
        const val MODE_BACKUP = "backup"
        const val MODE_MIGRATE = "migrate"

        /** 保活确认窗是否已弹过的 SP 文件名与键 */
        private const val SP_KEEP_ALIVE = "transferui_keepalive_guide"
        /**
         * This flag is written as true before the keep-alive dialog is shown and is never cleared
         * here. Once it is set, later visits skip the dialog.
         */
        private const val KEY_KEEP_ALIVE_PROMPTED = "keepalive_prompt_shown"

        /** 缩略图最大尺寸（像素），防OOM */
        private const val THUMB_MAX_SIZE = 400

        /**
         * Builds the launch intent with every argument as an extra. A non-Activity context cannot
         * start an activity without FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that
         * case.
         */
        @JvmStatic
        fun start(ctx: Context, deviceId: String?, deviceName: String?, deviceIp: String?,
                  mode: String = MODE_BACKUP, autoStart: Boolean = false) {
            val intent = Intent(ctx, BackupProgressActivity::class.java).apply {
                putExtra(EXTRA_DEVICE_ID, deviceId)
                putExtra(EXTRA_DEVICE_NAME, deviceName)
                putExtra(EXTRA_DEVICE_IP, deviceIp)
                putExtra(EXTRA_MODE, mode)
                putExtra(EXTRA_AUTO_START, autoStart)
                if (ctx !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            ctx.startActivity(intent)
        }
    }

    /**
     * May arrive null or empty. In that case it is filled from MediaBackupManager, and
     * launchBackup compares it as an empty string when it is still null.
     */
    internal var deviceId: String? = null
    private var deviceName: String? = null
    private var deviceIp: String? = null
    private var mode: String = MODE_BACKUP
    private var autoStart: Boolean = false
    /** 是否为 Activity 被系统销毁后重新创建的实例（savedInstanceState != null） */
    private var isRecreated: Boolean = false
    /** 页面 Activity 是否处于前台可交互状态，用于完成/错误后避免后台跳转 */
    internal var isPageForeground: Boolean = false
    /** 后台期间缓存的完成结果，回到前台后再补跳完成页 */
    private var pendingCompletionNav: PendingCompletionNav? = null
    /** 进入页面时是否已开启保活权限，用于从设置返回后的日志对比。 */
    private var keepAliveGrantedOnEnter = false
    /** 已跳转到设置页、等待用户返回后检查权限结果 */
    private var awaitingKeepAliveResult = false

    /**
     * All lateinit views are bound in initViews. Reading any of them before that call throws, so
     * initViews has to run before anything renders progress or changes button state.
     */
    private lateinit var btnBack: ImageButton
    private lateinit var tvTitle: TextView
    private lateinit var tvProcessed: TextView
    internal lateinit var tvTotal: TextView
    private lateinit var tvProgressHint: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var tvEta: TextView
    private lateinit var tvSpeed: TextView
    private lateinit var cardCurrentFile: FrameLayout
    internal lateinit var ivThumbnail: ImageView
    private lateinit var tvCurrentName: TextView
    private lateinit var tvCurrentMeta: TextView
    private lateinit var tvCurrentState: TextView
    private lateinit var dotState: View
    private lateinit var chipStateContainer: LinearLayout
    private lateinit var btnPause: Button
    private lateinit var btnKeepAliveEnable: TextView

    /** 后台协程 Job */
    private var backupJob: Job? = null
    /** 保证备份启动链路只触发一次。 */
    private var backupStartGated: Boolean = false
    /** attach 模式下的进度轮询协程，页面销毁时取消 */
    private var pollJob: Job? = null

    /** 记录上一次的"当前文件名"，仅当文件名真正变化时才重新加载预览图，避免闪图/残影 */
    internal var lastThumbnailName: String? = null
    /** 稳定的"当前同步文件"字段：进度回调里的当前文件可能快速切换，UI 只展示稳定值。 */
    internal var lastStableCurrentFile: String? = null
    /** 等待确认的候选当前文件；只有候选连续展示一小段时间才切换。 */
    internal var pendingCurrentFile: String? = null
    /**
     * The time at which pendingCurrentFile was first seen; 0 means there is no candidate.
     * resolveStableCurrentFile compares it with now against a 500 ms window.
     */
    internal var pendingCurrentFileAtMs: Long = 0
    /** 当前字段最近一次允许刷新的累计文件进度。 */
    internal var lastProgressFilesForSwitch: Long = 0
    /** 最近一次从回调收到的累计文件进度 */
    internal var lastProcessedFiles: Long = 0
    /** 最近一次从回调收到的总文件数 */
    internal var lastTotalFiles: Long = 0
    /** 最近一次从回调收到的总字节数 */
    internal var lastTotalBytes: Long = 0
    /** 最近一次从回调收到的已完成字节数（不含缓存复用贡献） */
    internal var lastProcessedBytes: Long = 0
    /** 最近一次瞬时速度采样时间（ms）。 */
    internal var lastSpeedSampleTimeMs: Long = 0
    /** 最近一次瞬时速度采样时 SDK 执行侧累计字节（processed + cached）。 */
    internal var lastSpeedSampleBytes: Long = -1
    /** UI 展示用瞬时速度（B/s）。 */
    internal var displayedSpeedBps: Double = 0.0

    /** 瞬时速度最短采样间隔，避免间隔过短导致速度抖动。 */
    private val MIN_SPEED_SAMPLE_MS = 500L
    /** ETA 专用采样周期（毫秒），固定 1 秒。 */
    private val ETA_SAMPLE_MS = 1000L
    /** ETA 速度估计的指数滑动平均系数：1.0 表示完全跟随最新 1s 样本，越小越平滑。 */
    private val EMA_ALPHA = 0.15
    /** ETA 单次最多允许变动的相对比例。 */
    private val ETA_MAX_CHANGE_RATIO = 0.3

    /** ETA 采样时间点上一次记录的累计已传字节（全任务执行侧累计）。 */
    internal var etaSampleBytes: Long = -1
    /** ETA 采样时间点（ms） */
    internal var etaSampleTimeMs: Long = 0
    /** ETA 专用的 EMA 速度（B/s），仅用于 ETA 计算，不影响速度 UI。 */
    internal var etaSpeedBps: Double = 0.0
    /** UI 展示用 ETA（秒） */
    internal var displayedEtaSec: Long = -1

    /** 后台扫描/准备阶段 true；此时展示准备中文案。 */
    internal var preparingScan: Boolean = true

    /** 上一次看到的累计已处理文件数；回退通常代表切换到新批次，应重置进度高水位。 */
    private var lastSeenProcessedFiles: Long = -1
    /** 上一次看到的总文件数；总文件数变化通常代表切换到新批次。 */
    private var lastSeenTotalFiles: Long = -1

    /** 底按钮状态机。 */
    internal enum class BtnState { RUNNING, PAUSING, PAUSED }
    /** 当前底按钮状态。 */
    private var btnState: BtnState = BtnState.RUNNING

    /** 维护整体进度百分比（0-1000），保证百分比在批量传输过程中单调不减。 */
    private var progressHighWaterMark: Int = 0

    /** 主线程合帧队列：多次回调只挂一个 runnable，替换为最新进度后再刷新 UI。 */
    private val pendingProgress = AtomicReference<BackupProgressInfo?>(null)
    /**
     * This is true while a drainPendingProgress runnable is posted and not yet run. compareAndSet
     * in updateUi keeps at most one such runnable queued.
     */
    private val uiRefreshScheduled = AtomicBoolean(false)
    /**
     * Posts onto the main looper. onDestroy removes everything it has queued.
     */
    private val uiHandler = Handler(Looper.getMainLooper())

    /**
     * Sets up the page in a fixed order: recovery check, recreation flag, layout, extras, device
     * fill-in, views, exposure reports, and finally the keep-alive prompt that starts the
     * transfer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // SDK 未初始化时交给 RecoveryHandler 接管，本页直接 finish。
        if (RemoteTransferImpl.shouldRedirectOnRecovery(this)) {
            TransferLog.w(TAG, "🛟 onCreate: SDK 未初始化，交给 RecoveryHandler 接管，自身 finish")
            // Returns before setContentView, so no view is bound and no backup path runs on this
            // instance.
            finish()
            return
        }

        // Only startOrAttachBackup reads this flag. A recreated page with nothing to attach to or
        // replay closes itself instead of starting a second backup.
        isRecreated = savedInstanceState != null

        // 沉浸式状态栏
        setupImmersiveStatusBar()

        // The layout must be inflated before initViews looks up the views by id.
        setContentView(R.layout.transferui_activity_backup_progress)

        deviceId = intent.getStringExtra(EXTRA_DEVICE_ID)
        deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME)
        deviceIp = intent.getStringExtra(EXTRA_DEVICE_IP)
        // A missing mode extra means a plain backup.
        mode = intent.getStringExtra(EXTRA_MODE) ?: MODE_BACKUP
        // When true and a paused list can be resumed, startOrAttachBackup restarts the transfer at
        // once instead of waiting for the resume button.
        autoStart = intent.getBooleanExtra(EXTRA_AUTO_START, false)

        // 使用 SDK 当前快照补齐页面级设备信息，兼容 intent 缺字段或进程恢复场景
        ensureDeviceInfoFromSdk()

        TransferLog.i(TAG, "🟢 onCreate deviceId=$deviceId, deviceName=$deviceName, mode=$mode globalBusy=${MediaBackupManager.isAnyBackupInProgress()} resumable=${MediaBackupManager.isPausedAndResumable} ongoingId=${MediaBackupManager.getCurrentBackupId()?.take(8)}")

        // Views must be bound before promptKeepAliveThenStartBackup, because the start paths call
        // applyBtnState and showPreparingHint, which write to them.
        initViews()
        TransferReport.report("tf_transferring_page_show")
        // 传输页曝光（带来源维度）
        TransferReport.report(
            "tf_transferring_show_new",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "source" to TransferFunnelSession.sourceOrEmpty(),
                ),
            ),
        )
        // 先弹一次性保活确认，再启动备份；用户拒绝或弹窗异常都直接开始备份，不因保活阻断传输。
        promptKeepAliveThenStartBackup()
    }

    /**
     * 入口保活确认流程。
     *
     * 未开启保活且存在保活代理时，首次进入弹确认窗（SP 记录，只弹一次）；
     * 其余情况直接开始备份。
     */
    private fun promptKeepAliveThenStartBackup() {
        // 消费跨页面的保活引导 pending 标记
        try { DataBackupView.consumePendingKeepAliveGuide() } catch (e: Throwable) {
            // A failure here is only logged. The prompt decision below still runs.
            TransferLog.w(TAG, "consumePendingKeepAliveGuide failed: ${e.message}")
        }
        // This value is compared with the re-check after the user returns from the settings page.
        keepAliveGrantedOnEnter = KeepAliveGuide.hasPermission()
        // 已有保活权限或无保活代理时不弹
        if (!keepAliveGrantedOnEnter && KeepAliveGuide.hasProvider()) {
            // SP 记录已弹过则不再弹
            if (hasPromptedKeepAlive()) {
                TransferLog.i(TAG, "保活确认窗此前已弹过(SP)，本次不再弹，直接开始备份")
                startBackupOnce()
                return
            }
            // The prompt is marked as shown before the dialog appears, so a crash or exit during
            // the dialog still counts as shown. If either call throws, the transfer starts
            // directly.
            try {
                markKeepAlivePrompted()
                showKeepAliveDialog()
            } catch (e: Throwable) {
                TransferLog.w(TAG, "弹保活确认窗失败，直接备份: ${e.message}")
                startBackupOnce()
            }
            // On this branch the transfer is started by whichever dialog button or cancel path
            // fires, not here.
            return
        }
        TransferLog.i(TAG, "保活已就绪或无代理(granted=$keepAliveGrantedOnEnter, hasProvider=${KeepAliveGuide.hasProvider()})，直接开始备份")
        startBackupOnce()
    }

    /**
     * 保活确认弹窗。
     *
     * "去开启" → [KeepAliveGuide.requestPermission]：跳宿主权限页，备份立即启动不等返回，返回后重检。
     * "暂不"或取消弹窗：直接开始备份。
     */
    private fun showKeepAliveDialog() {
        // The same two-button layout is reused for the end-transfer confirmation. Title, message
        // and button texts are set per use.
        val dv: View = layoutInflater.inflate(R.layout.transferui_dialog_two_button, null)
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dv)
        dialog.setCancelable(true)
        // A transparent window background lets the rounded shape from the layout show without the
        // default dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dv.findViewById<TextView>(R.id.tv_dialog_title).text = "开启权限，避免备份中断"
        dv.findViewById<TextView>(R.id.tv_dialog_message).text =
            "为避免锁屏或切到后台时备份被系统中断，建议开启所需权限"
        val btnCancel = dv.findViewById<TextView>(R.id.btn_dialog_cancel)
        val btnConfirm = dv.findViewById<TextView>(R.id.btn_dialog_confirm)
        btnCancel.text = "暂不"
        btnConfirm.text = "去开启"
        // 右钮"去开启"→ 跳宿主权限页（备份不等返回）
        btnConfirm.setOnClickListener {
            dialog.dismiss()
            TransferLog.i(TAG, "用户点『去开启』→ 跳宿主主权限页，备份立即启动不等返回")
            TransferReport.report(
                "tf_keep_alive_prompt_click",
                mapOf("dimension" to TransferEvents.dimOf("action" to "confirm"))
            )
            // The transfer starts before leaving for the permission page, so it never waits on the
            // user's choice there. The awaiting flag is set first so the next onResume re-checks
            // the permission.
            startBackupOnce()
            // 返回本页时在 onResume 中重检权限
            awaitingKeepAliveResult = true
            KeepAliveGuide.requestPermission(this)
        }
        btnCancel.setOnClickListener {
            dialog.dismiss()
            TransferLog.i(TAG, "用户点『暂不』→ 直接开始备份")
            TransferReport.report(
                "tf_keep_alive_prompt_click",
                mapOf("dimension" to TransferEvents.dimOf("action" to "decline"))
            )
            // dismiss() does not fire the cancel listener, so each button path calls
            // startBackupOnce itself. The gate inside still makes repeated calls harmless.
            startBackupOnce()
        }
        // 点击外部或返回键取消弹窗：直接开始备份
        dialog.setOnCancelListener {
            TransferLog.i(TAG, "保活确认窗被取消 → 直接开始备份")
            TransferReport.report(
                "tf_keep_alive_prompt_click",
                mapOf("dimension" to TransferEvents.dimOf("action" to "cancel_outside"))
            )
            // Runs on back press or a touch outside the dialog, which are the cases that cancel
            // it.
            startBackupOnce()
        }
        TransferReport.report("tf_keep_alive_prompt_show")
        dialog.show()
    }

    /**
     * Lets the start chain run at most once per instance, whichever path reaches it first. A page
     * that is already finishing sets the gate but starts nothing.
     */
    private fun startBackupOnce() {
        if (backupStartGated) return
        backupStartGated = true
        if (!isFinishing) startOrAttachBackup()
    }

    /** 保活确认窗是否已弹过。 */
    private fun hasPromptedKeepAlive(): Boolean = try {
        getSharedPreferences(SP_KEEP_ALIVE, Context.MODE_PRIVATE)
            .getBoolean(KEY_KEEP_ALIVE_PROMPTED, false)
    } catch (e: Throwable) {
        TransferLog.w(TAG, "hasPromptedKeepAlive failed: ${e.message}"); false
    }

    /** 标记保活确认窗已弹过（弹窗前即标记，之后不再弹）。 */
    private fun markKeepAlivePrompted() {
        // apply() writes asynchronously. Any exception is only logged, and in that case the prompt
        // may show again on a later visit.
        try {
            getSharedPreferences(SP_KEEP_ALIVE, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_KEEP_ALIVE_PROMPTED, true).apply()
        } catch (e: Throwable) { TransferLog.w(TAG, "markKeepAlivePrompted failed: ${e.message}") }
    }

    /**
     * Marks the page foreground before flushing so canDeferNavigation returns false and the parked
     * result navigates now, instead of being parked again.
     */
    override fun onResume() {
        super.onResume()
        isPageForeground = true
        // The screen is kept on only while the page is visible, and onPause clears the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // 回前台：先补跳后台期间收到的完成结果，避免完成检测发生在后台时直接跳转
        flushPendingCompletionNav()
        // 从保活设置返回时仅检测并日志（不依赖 Activity 级 onRequestPermissionsResult）
        checkKeepAliveResultIfAwaiting()
    }

    /** 保活引导卡片按钮点击：跳保活权限引导。 */
    private fun onKeepAliveEnableClick() {
        // Unlike the dialog path, this does not set awaitingKeepAliveResult, so returning from
        // here triggers no re-check in onResume.
        TransferLog.i(TAG, "card_keep_alive 保活引导卡片点击")
        KeepAliveGuide.requestPermission(this)
    }

    /** 页面在后台且未结束时返回 true：此时需先缓存结果，回前台再跳转。 */
    private fun canDeferNavigation(): Boolean {
        return !isPageForeground && !isFinishing && !isDestroyed
    }

    /** 回到前台后补跳后台期间缓存的完成结果。 */
    private fun flushPendingCompletionNav() {
        pendingCompletionNav?.let { pending ->
            pendingCompletionNav = null
            TransferLog.i(TAG, "回前台补跳完成页: source=${pending.source}, endTransfer=${pending.endTransfer}")
            if (pending.endTransfer) {
                navigateToEndTransferResult()
            } else if (!MediaBackupManager.hasPendingCompletionUi()) {
                TransferLog.i(TAG, "完成结果已被其它入口展示，仅关闭进度页")
                finish()
            } else {
                navigateToCompletionResult(
                    success = pending.success,
                    message = pending.message,
                    finalProgress = pending.finalProgress,
                    source = "${pending.source}+resume"
                )
            }
        }
    }

    /**
     * 保活引导后从设置返回时，仅做权限检测并写日志，不依赖 Activity 级 onRequestPermissionsResult。
     */
    private fun checkKeepAliveResultIfAwaiting() {
        if (!awaitingKeepAliveResult) return
        awaitingKeepAliveResult = false
        KeepAliveGuide.dismissGuide()
        // 仅日志，结果上报由宿主侧负责
        val granted = KeepAliveGuide.hasPermission()
        TransferLog.i(TAG, "保活引导返回，重新检测（仅日志，结果上报由宿主侧负责）: granted=$granted (进入页面时=$keepAliveGrantedOnEnter)")
    }

    /**
     * Clearing the foreground flag here makes completions that arrive while the page is hidden get
     * parked instead of navigating.
     */
    override fun onPause() {
        super.onPause()
        isPageForeground = false
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Drops queued drains and the merged frame so no runnable touches views after destruction. The
     * poll coroutine is cancelled, but the backup job is only dereferenced, so the transfer keeps
     * running.
     */
    override fun onDestroy() {
        super.onDestroy()
        isPageForeground = false
        // 解除主线程队列中所有未执行回调，防止页面销毁后旧 runnable 访问已释放的视图
        uiHandler.removeCallbacksAndMessages(null)
        pendingProgress.set(null)
        uiRefreshScheduled.set(false)
        pollJob?.cancel()
        pollJob = null
        backupJob = null
        // 注意：不取消备份任务，让传输继续执行
    }

    // ==================== UI 初始化 ====================

    private fun initViews() {
        btnBack = findViewById(R.id.btn_back)
        tvTitle = findViewById(R.id.tv_title)
        tvProcessed = findViewById(R.id.tv_processed)
        tvTotal = findViewById(R.id.tv_total)
        tvProgressHint = findViewById(R.id.tv_progress_hint)
        progressBar = findViewById(R.id.progress_bar)
        tvEta = findViewById(R.id.tv_eta)
        tvSpeed = findViewById(R.id.tv_speed)
        cardCurrentFile = findViewById(R.id.card_current_file)
        ivThumbnail = findViewById(R.id.iv_thumbnail)
        // 缩略图 8dp 圆角裁切
        ivThumbnail.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The corner radius is 8 dp converted to pixels; for example, density 3.0 gives a
                // 24 px radius.
                val r = 8f * resources.displayMetrics.density
                outline.setRoundRect(0, 0, view.width, view.height, r)
            }
        }
        ivThumbnail.clipToOutline = true
        tvCurrentName = findViewById(R.id.tv_current_name)
        tvCurrentMeta = findViewById(R.id.tv_current_meta)
        tvCurrentState = findViewById(R.id.tv_current_state)
        dotState = findViewById(R.id.dot_state)
        chipStateContainer = findViewById(R.id.chip_state_container)
        btnPause = findViewById(R.id.btn_pause)
        btnKeepAliveEnable = findViewById(R.id.btn_keep_alive_enable)

        // Back only closes the page. Nothing here stops the transfer.
        btnBack.setOnClickListener { finish() }
        btnPause.setOnClickListener { onBottomBtnClick() }
        btnKeepAliveEnable.setOnClickListener { onKeepAliveEnableClick() }

        // 初始状态
        tvProcessed.text = "0"
        tvTotal.text = getString(R.string.transferui_progress_count_total_placeholder)
        progressBar.progress = 0
        tvEta.text = getString(R.string.transferui_progress_eta_placeholder)
        tvSpeed.text = getString(R.string.transferui_progress_speed_placeholder)
        showPreparingHint()
        cardCurrentFile.visibility = View.GONE
    }

    /**
     * 准备中文案：
     * - 有待备份数：显示待备份数量
     * - 无待备份数：显示计算中
     */
    internal fun showPreparingHint(pendingCount: Int = 0) {
        preparingScan = true
        tvProgressHint.text = if (pendingCount > 0) {
            getString(R.string.transferui_progress_pending_count, pendingCount)
        } else {
            getString(R.string.transferui_progress_calculating)
        }
    }

    /** 首次收到进度后，切换为运行中提示。 */
    private fun finishPreparingHint() {
        if (!preparingScan) return
        preparingScan = false
        if (btnState == BtnState.RUNNING) {
            tvProgressHint.text = getString(R.string.transferui_progress_hint_running)
        }
    }

    // ==================== 备份/传输执行 ====================

    private fun startOrAttachBackup() {
        val backupManager = MediaBackupManager.getInstance(this)
        // 仅页面重建且存在未展示的完成结果时，才走完成补跳路径
        val completed = MediaBackupManager.lastCompletionResult
            ?.takeIf { isRecreated && MediaBackupManager.hasPendingCompletionUi() }
        when {
            MediaBackupManager.isAnyBackupInProgress() -> {
                TransferLog.i(TAG, "🟡 全局已有备份在跑，仅 attach")
                // An attached page skips the preparing text and shows running straight away. The
                // same coroutine is stored as both jobs so onDestroy can cancel the polling.
                preparingScan = false
                applyBtnState(BtnState.RUNNING)
                backupJob = CoroutineScope(Dispatchers.IO).launch {
                    pollProgressUntilDone(backupManager)
                }
                pollJob = backupJob
            }
            completed != null -> {
                // 暂存完成结果，回前台 onResume 时补跳完成页
                TransferLog.i(TAG, "🟠 存在未展示的完成结果，补跳完成页而不是重启备份")
                preparingScan = false
                // Parked rather than shown directly. The onResume that follows creation flushes
                // it, by which point the page counts as foreground.
                pendingCompletionNav = PendingCompletionNav(
                    success = completed.success,
                    message = completed.message,
                    finalProgress = completed.finalProgress,
                    source = "recreate",
                    endTransfer = false
                )
            }
            MediaBackupManager.isPausedAndResumable -> {
                // The branch only changes the UI and the launch path. A resumable list starts only
                // on the auto-start entry or when the user taps resume.
                if (autoStart) {
                    // 重新传输入口：直接启动传输
                    TransferLog.i(TAG, "♻️ 重新传输入口检测到可恢复清单，直接启动传输")
                    applyBtnState(BtnState.RUNNING)
                    showPreparingHint()
                    launchBackup(backupManager)
                } else {
                    // 普通进入：有可恢复的暂停清单，按钮直接显示为"继续传输"。
                    TransferLog.i(TAG, "♻️ 检测到可恢复的暂停清单，UI=PAUSED")
                    preparingScan = false
                    applyBtnState(BtnState.PAUSED)
                }
            }
            // No running backup, no result to replay and no resumable list: the recreated page
            // closes.
            isRecreated -> {
                // 重建且无可接管的备份或完成结果：直接关闭，不起新备份
                TransferLog.i(TAG, "🟠 页面重建且没有可接管的备份，直接关闭，不起新备份")
                finish()
            }
            else -> {
                // 首次进入：启动新备份
                TransferLog.i(TAG, "🚀 启动新备份/迁移")
                applyBtnState(BtnState.RUNNING)
                showPreparingHint()
                launchBackup(backupManager)
            }
        }
    }

    /**
     * Starts a transfer only when the remote component reports an HTTP backup as ready for this
     * page's device id. A null remote instance or a false answer both block the start.
     */
    private fun launchBackup(backupManager: MediaBackupManager) {
        // 仅当 HTTP 备份目标与本页设备一致时才启动，避免过期的进度页连接到其它 PC。
        if (RemoteTransferImpl.me?.isHttpBackupReady(deviceId.orEmpty()) == true) {
            backupJob = CoroutineScope(Dispatchers.IO).launch {
                // Runs on an IO coroutine. Progress and completion come back through the listener,
                // whose callbacks may be on background threads.
                backupManager.startBackup(deviceId, mode, buildListener())
            }
        } else {
            TransferLog.w(TAG, "launchBackup blocked: HTTPS target mismatch deviceId=${deviceId?.take(8)}")
            Toast.makeText(this, "HTTP 传输连接未就绪，请重新扫码", Toast.LENGTH_SHORT).show()
            preparingScan = false
            // A blocked start shows the paused state, so the bottom button offers resume and the
            // user can retry.
            applyBtnState(BtnState.PAUSED)
        }
    }

    /**
     * 轮询进度，直到全局备份结束。
     *
     * - 每 500ms 在主线程刷新一次最新进度
     * - 备份结束后取完成结果，在主线程处理完成跳转
     */
    private suspend fun pollProgressUntilDone(backupManager: MediaBackupManager) {
        // 先刷新一次提示文案与总数
        runOnUiThread {
            // Restores the hint that matches the current phase before the first poll, then reads
            // the global total.
            if (preparingScan) {
                showPreparingHint()
            } else {
                tvProgressHint.text = getString(R.string.transferui_progress_hint_running)
            }
            refreshTotalFromGlobal()
        }

        // 轮询等待，每 500ms 读一次最新进度
        while (MediaBackupManager.isAnyBackupInProgress()) {
            // Each iteration posts one UI task that refreshes the total and renders the manager's
            // current progress, if any, through the same merging path the listener uses.
            runOnUiThread {
                refreshTotalFromGlobal()
                MediaBackupManager.currentProgress?.let { updateUi(it) }
            }
            delay(500)
        }

        // 轮询结束时完成结果可能稍晚写入，最多再短轮询 10 次（每次 100ms）
        var result = MediaBackupManager.lastCompletionResult
        // The result can appear shortly after the busy flag drops. This waits up to 10 × 100 ms =
        // 1 s before giving up.
        if (result == null) {
            for (attempt in 0 until 10) {
                delay(100)
                result = MediaBackupManager.lastCompletionResult
                if (result != null) break
            }
        }
        // Copied to a val so the UI lambda reads a fixed, smart-castable value.
        val completion = result
        runOnUiThread {
            if (completion != null) {
                navigateToCompletionResult(
                    completion.success,
                    completion.message,
                    completion.finalProgress,
                    "poll"
                )
            } else {
                // No result within the grace period: the page shows resume instead of navigating.
                applyBtnState(BtnState.PAUSED)
            }
        }
    }

    /**
     * Prefers the manager's pending total, which also updates the text. The backup total only
     * updates lastTotalFiles and leaves the label unchanged. Zero or negative values change
     * nothing.
     */
    internal fun refreshTotalFromGlobal() {
        val pending = MediaBackupManager.currentPendingTotal
        if (pending > 0) {
            lastTotalFiles = pending.toLong()
            tvTotal.text = getString(R.string.transferui_progress_count_total_format, pending)
            return
        }
        val global = MediaBackupManager.currentBackupTotal
        if (global > 0) {
            lastTotalFiles = global.toLong()
        }
    }

    // ==================== 进度更新 ====================

    internal fun buildListener(): BackupListener = object : BackupListener {
        // The start and log callbacks are ignored. The page waits for the first progress frame to
        // leave the preparing state.
        override fun onBackupStart(totalPhotos: Int, totalVideos: Int) {}

        override fun onLog(message: String) {}

        override fun onBackupProgress(progress: BackupProgressInfo) {
            updateUi(progress)
        }

        // Reads the final progress on the callback thread before switching to the main thread to
        // navigate, tagged "listener".
        override fun onBackupComplete(success: Boolean, message: String) {
            val finalProgress = MediaBackupManager.lastCompletionResult?.finalProgress
            runOnUiThread {
                navigateToCompletionResult(success, message, finalProgress, "listener")
            }
        }
    }

    /**
     * 更新进度 UI。回调可能来自后台线程，统一切回主线程刷新。
     *
     * 这里只缓存"最新一帧"，由主线程单消息合帧，主线程最多只有一条排队消息。
     */
    internal fun updateUi(progress: BackupProgressInfo) {
        // 先缓存运行期最新进度，完成/结束跳转时会用到这些值
        if (progress.totalFiles > 0) lastTotalFiles = progress.totalFiles
        // Totals are cached only when positive. Processed counts are always copied, even when
        // zero, so the result pages get the last values seen.
        if (progress.totalBytes > 0) lastTotalBytes = progress.totalBytes
        lastProcessedFiles = progress.processedFiles
        lastProcessedBytes = progress.processedBytes

        // Only the newest frame is kept. For example, three background callbacks before the main
        // thread runs cause one post, which renders the third frame.
        pendingProgress.set(progress)
        // On the main thread the frame is drawn at once. Elsewhere compareAndSet posts a drain
        // only if none is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            drainPendingProgress()
        } else if (uiRefreshScheduled.compareAndSet(false, true)) {
            uiHandler.post { drainPendingProgress() }
        }
    }

    /**
     * Clears the scheduled flag before taking the frame, so a frame stored after this point
     * schedules a new post instead of being stranded. A finishing page discards the frame.
     */
    private fun drainPendingProgress() {
        uiRefreshScheduled.set(false)
        val latest = pendingProgress.getAndSet(null) ?: return
        if (isFinishing || isDestroyed) return
        renderProgress(latest, System.currentTimeMillis())
    }

    /**
     * The monotonic percent is worked out before the speed, because detecting a new batch resets
     * the speed and ETA samples that computeProgressSpeed then refills.
     */
    private fun renderProgress(progress: BackupProgressInfo, now: Long) {
        finishPreparingHint()

        val monotonicPercent = resolveMonotonicPercent(progress)

        tvProcessed.text = formatNumber(progress.processedFiles)
        if (progress.totalFiles > 0) {
            tvTotal.text = getString(
                R.string.transferui_progress_count_total_format,
                progress.totalFiles.toInt(),
            )
        }
        // The bar is driven in tenths of a percent, 0 to 1000, which matches the forced 1000 on
        // success.
        progressBar.progress = monotonicPercent

        computeProgressSpeed(progress, now)
        if (btnState == BtnState.RUNNING) {
            tvProgressHint.text = getString(R.string.transferui_progress_hint_running)
        }

        // 当前文件卡片可见时保持「上传中」状态样式
        if (cardCurrentFile.visibility == View.VISIBLE) {
            applyCurrentFileChipUploading()
        }

        val stableCurrentFile = resolveStableCurrentFile(progress.currentFile, progress.processedFiles, now)
        // An empty current file hides the card only when no stable file was ever shown. Otherwise
        // the last card stays on screen.
        if (stableCurrentFile.isNullOrEmpty()) {
            if (lastStableCurrentFile.isNullOrEmpty()) {
                cardCurrentFile.visibility = View.GONE
            }
        } else {
            cardCurrentFile.visibility = View.VISIBLE
            bindCurrentFile(stableCurrentFile)
        }
    }

    /**
     * Converts the percent to tenths, for example 42.37 → 423, and holds the highest value within
     * a batch. A first frame, a drop in processed files or a new positive total counts as a new
     * batch: the mark is reset to the raw value and all speed and ETA samples are cleared.
     */
    private fun resolveMonotonicPercent(progress: BackupProgressInfo): Int {
        val rawPercent = ((progress.progressPercent * 10).toInt()).coerceIn(0, 1000)
        val isNewBatchBaseline = lastSeenProcessedFiles < 0 ||
            progress.processedFiles < lastSeenProcessedFiles ||
            (progress.totalFiles > 0 && progress.totalFiles != lastSeenTotalFiles)
        if (isNewBatchBaseline) {
            TransferLog.i(
                TAG,
                "新批次进度基准: processed=${progress.processedFiles}(prev=$lastSeenProcessedFiles) " +
                    "total=${progress.totalFiles}(prev=$lastSeenTotalFiles) percent=$rawPercent，重置进度高水位与速率采样"
            )
            progressHighWaterMark = rawPercent
            lastSpeedSampleBytes = -1
            lastSpeedSampleTimeMs = 0
            displayedSpeedBps = 0.0
            etaSampleBytes = -1
            etaSampleTimeMs = 0
            etaSpeedBps = 0.0
            displayedEtaSec = -1
        } else if (rawPercent > progressHighWaterMark) {
            progressHighWaterMark = rawPercent
        }
        lastSeenProcessedFiles = progress.processedFiles
        if (progress.totalFiles > 0) {
            lastSeenTotalFiles = progress.totalFiles
        }
        return progressHighWaterMark
    }

    /**
     * Uses processed plus cached bytes as the executed amount. It does nothing until both the
     * total and the executed amount are positive, so the previous speed and ETA text stay.
     */
    private fun computeProgressSpeed(progress: BackupProgressInfo, nowMs: Long) {
        val totalBytes = progress.totalBytes
        val executionBytes = progress.processedBytes + progress.cachedBytes
        if (totalBytes <= 0L || executionBytes <= 0L) return

        // The first usable frame only records a baseline; the speed appears from the next valid
        // sample.
        if (lastSpeedSampleBytes < 0L) {
            lastSpeedSampleBytes = executionBytes
            lastSpeedSampleTimeMs = nowMs
        } else {
            val deltaBytes = executionBytes - lastSpeedSampleBytes
            val elapsedMs = nowMs - lastSpeedSampleTimeMs
            // A sample needs at least 500 ms and some forward progress. For example, 5 MiB over
            // 1000 ms gives 5 MiB/s, which is then averaged with a previous 3 MiB/s to show 4
            // MiB/s.
            if (deltaBytes > 0L && elapsedMs >= MIN_SPEED_SAMPLE_MS) {
                val instant = deltaBytes * 1000.0 / elapsedMs.toDouble()
                displayedSpeedBps = if (displayedSpeedBps <= 0.0) {
                    instant
                } else {
                    (instant + displayedSpeedBps) / 2
                }
                lastSpeedSampleBytes = executionBytes
                lastSpeedSampleTimeMs = nowMs
            }
        }

        if (displayedSpeedBps > 0.0) {
            tvSpeed.text = formatSpeed(displayedSpeedBps)
        } else {
            tvSpeed.text = getString(R.string.transferui_progress_speed_placeholder)
        }

        // ETA 按 1 秒周期采样并用 EMA 平滑
        if (etaSampleBytes < 0L) {
            // The ETA keeps its own baseline, independent of the speed label. The first frame only
            // records it.
            etaSampleBytes = executionBytes
            etaSampleTimeMs = nowMs
            return
        }
        val etaDeltaBytes = executionBytes - etaSampleBytes
        val etaElapsedMs = nowMs - etaSampleTimeMs
        // One-second samples feed an EMA. For example, a previous 4 MB/s and a new sample of 6
        // MB/s give 0.15×6 + 0.85×4 = 4.3 MB/s.
        if (etaDeltaBytes > 0L && etaElapsedMs >= ETA_SAMPLE_MS) {
            val etaInstant = etaDeltaBytes * 1000.0 / etaElapsedMs.toDouble()
            etaSpeedBps = if (etaSpeedBps <= 0.0) etaInstant else (EMA_ALPHA * etaInstant + (1.0 - EMA_ALPHA) * etaSpeedBps)
            etaSampleBytes = executionBytes
            etaSampleTimeMs = nowMs
        }
        // Before the first full second, any forward progress gives a raw rate so the ETA can
        // appear early. The baseline is not moved here.
        if (etaSpeedBps <= 0.0 && etaElapsedMs > 0L && etaDeltaBytes > 0L) {
            etaSpeedBps = etaDeltaBytes * 1000.0 / etaElapsedMs.toDouble()
        }
        if (etaSpeedBps <= 0.0) {
            tvEta.text = getString(R.string.transferui_progress_eta_placeholder)
            return
        }

        // Remaining bytes are clamped at zero when the executed bytes exceed the total.
        val remainingBytes = (totalBytes - executionBytes).coerceAtLeast(0L)
        val rawEtaSec = (remainingBytes / etaSpeedBps).toLong()

        // 限制 ETA 单次变动幅度，抑制短时速度跳变
        val stable = if (displayedEtaSec < 0L) {
            // The first ETA value is shown as it is.
            rawEtaSec
        } else {
            // ETA 较小（<30s）时允许更大幅度下降
            val downPct = if (displayedEtaSec < 30L) 0.5 else ETA_MAX_CHANGE_RATIO
            // Rises are limited to 15% and drops to 30% (50% below 30 s), with at least 3 s up and
            // 2 s down. For example, 100 s shown and a raw 40 gives 70; a raw 130 gives 115. With
            // 20 s shown the range is 10 to 23.
            val upPct = ETA_MAX_CHANGE_RATIO * 0.5
            val maxDown = (displayedEtaSec * downPct).toLong().coerceAtLeast(2L)
            val maxUp = (displayedEtaSec * upPct).toLong().coerceAtLeast(3L)
            rawEtaSec.coerceIn(
                (displayedEtaSec - maxDown).coerceAtLeast(0L),
                displayedEtaSec + maxUp
            )
        }
        displayedEtaSec = stable
        tvEta.text = formatEta(stable)
    }

    /**
     * A file the manager cannot find is shown by its last path segment with empty meta. The
     * placeholder is reset only when the path actually changes, so repeated frames do not flicker.
     */
    private fun bindCurrentFile(fullPath: String) {
        applyCurrentFileChipUploading()
        val found = MediaBackupManager.findMediaByName(fullPath)
        if (found == null) {
            tvCurrentName.text = fullPath.substringAfterLast('/')
            tvCurrentMeta.text = ""
            if (lastThumbnailName != fullPath) {
                // 仅当真正切换到了新文件时才清旧图、显示占位
                lastThumbnailName = fullPath
                ivThumbnail.setImageDrawable(null)
                ivThumbnail.setBackgroundResource(R.drawable.transferui_bg_thumbnail_placeholder)
            }
            return
        }
        // The lookup returns the media item and whether it is a video. The name, size and duration
        // all come from it.
        val (media, isVideo) = found
        tvCurrentName.text = media.name
        tvCurrentMeta.text = formatMeta(media, isVideo)

        // 仅当文件名真正变化时才重新加载预览图
        if (lastThumbnailName != fullPath) {
            lastThumbnailName = fullPath
            loadThumbnail(media, isVideo, fullPath)
        }
    }

    /** 当前文件做 500ms 稳定窗口，避免展示的文件名快速闪烁。 */
    private fun resolveStableCurrentFile(currentFile: String?, processedFiles: Long, nowMs: Long): String? {
        // A null or empty name keeps the current stable file, which may itself be null.
        if (currentFile.isNullOrEmpty()) return lastStableCurrentFile

        // 累计进度真正前进后，字段就允许切到这一刻看到的最新文件；
        // processedFiles 不变期间的切换需连续保持 500ms 才生效。
        if (processedFiles > lastProgressFilesForSwitch) {
            // When the processed count rises, the new name is shown at once and any candidate is
            // dropped.
            lastProgressFilesForSwitch = processedFiles
            lastStableCurrentFile = currentFile
            pendingCurrentFile = null
            pendingCurrentFileAtMs = 0
            return currentFile
        }

        // Seeing the stable name again cancels a pending switch.
        if (currentFile == lastStableCurrentFile) {
            pendingCurrentFile = null
            pendingCurrentFileAtMs = 0
            return currentFile
        }

        // A new candidate starts its 500 ms timer, and the old name stays on screen. A third name
        // replaces the candidate and restarts the timer.
        if (pendingCurrentFile != currentFile) {
            pendingCurrentFile = currentFile
            pendingCurrentFileAtMs = nowMs
            return lastStableCurrentFile
        }

        // For example, with A stable and B seen at 0, 300 and 520 ms while the processed count
        // stays the same, A is shown until 520 ms, when B becomes stable.
        if (nowMs - pendingCurrentFileAtMs >= 500) {
            lastStableCurrentFile = currentFile
            pendingCurrentFile = null
            pendingCurrentFileAtMs = 0
        }
        return lastStableCurrentFile
    }

    /**
     * Renders the chip as uploading, with its text, text colour and both backgrounds. It is called
     * on every frame while the card is visible.
     */
    private fun applyCurrentFileChipUploading() {
        tvCurrentState.text = getString(R.string.transferui_progress_state_uploading)
        tvCurrentState.setTextColor(0xFF1890FF.toInt())
        chipStateContainer.setBackgroundResource(R.drawable.transferui_bg_uploading_chip)
        dotState.setBackgroundResource(R.drawable.transferui_bg_state_dot)
    }

    /**
     * Shares both backgrounds with the uploading chip; only the text and text colour differ.
     */
    private fun applyCurrentFileChipRetrying() {
        tvCurrentState.text = getString(R.string.transferui_progress_state_retrying)
        tvCurrentState.setTextColor(0xFFF57C00.toInt())
        chipStateContainer.setBackgroundResource(R.drawable.transferui_bg_uploading_chip)
        dotState.setBackgroundResource(R.drawable.transferui_bg_state_dot)
    }

    /**
     * Shows the placeholder immediately, then decodes on an IO coroutine. The bitmap is applied
     * only if it is non-null, the page is alive, and lastThumbnailName still equals the token, so
     * a slow load for an old file never overwrites a newer one.
     */
    private fun loadThumbnail(media: MediaItem, isVideo: Boolean, token: String) {
        ivThumbnail.setBackgroundResource(R.drawable.transferui_bg_thumbnail_placeholder)
        ivThumbnail.setImageDrawable(null)
        val uriToLoad = media.uri
        CoroutineScope(Dispatchers.IO).launch {
            val bitmap = if (isVideo) extractVideoFrame(uriToLoad) else decodeSampledBitmap(uriToLoad, THUMB_MAX_SIZE)
            runOnUiThread {
                // 加载期间文件已切换或页面已关闭时丢弃结果
                if (bitmap != null && lastThumbnailName == token && !isFinishing && !isDestroyed) {
                    ivThumbnail.setImageBitmap(bitmap)
                }
            }
        }
    }

    /**
     * Reads only the bounds in a first pass, then halves the size while half still reaches
     * maxSize. For example, 4000×3000 with maxSize 400 gives inSampleSize 8, which decodes about
     * 500×375, and this is then scaled to 400×300.
     */
    internal fun decodeSampledBitmap(uri: Uri, maxSize: Int): Bitmap? {
        return try {
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
            val w = opts.outWidth
            val h = opts.outHeight
            // Missing or unreadable bounds (a null stream or an undecodable file) give null.
            if (w <= 0 || h <= 0) {
                TransferLog.w(TAG, "解码图片边界失败: $uri")
                null
            } else {
                var scale = 1
                var maxDim = maxOf(w, h)
                while (maxDim / 2 >= maxSize) { scale *= 2; maxDim /= 2 }
                val opts2 = BitmapFactory.Options().apply {
                    inSampleSize = scale
                    // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
                    inPreferredConfig = Bitmap.Config.RGB_565
                }
                contentResolver.openInputStream(uri)?.use {
                    // use is inline, so this return leaves decodeSampledBitmap with null after the
                    // stream is closed.
                    val bmp = BitmapFactory.decodeStream(it, null, opts2) ?: return null
                    val maxResult = maxOf(bmp.width, bmp.height)
                    if (maxResult > maxSize) {
                        val s = maxSize.toFloat() / maxResult
                        val scaled = Bitmap.createScaledBitmap(
                            bmp,
                            (bmp.width * s).toInt().coerceAtLeast(1),
                            (bmp.height * s).toInt().coerceAtLeast(1),
                            true
                        )
                        // createScaledBitmap can return the same instance, so the source is
                        // recycled only when a new bitmap was made.
                        if (scaled != bmp) bmp.recycle()
                        scaled
                    } else bmp
                }
            }
        } catch (e: Exception) {
            TransferLog.w(TAG, "加载图片缩略图失败: $uri, ${e.message}")
            null
        }
    }

    /**
     * 提取视频首帧作为缩略图。
     * 使用 MediaMetadataRetriever.getFrameAtTime() 获取第一帧。
     *
     * @param uri 视频文件的 content:// URI
     * @return 缩放后的缩略图 Bitmap，失败返回 null
     */
    internal fun extractVideoFrame(uri: Uri): Bitmap? {
        // The retriever is released in finally on every path, and release errors are ignored.
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(this, uri)
            // 读取第一帧（0微秒），OPTION_CLOSEST_SYNC 取最近的关键帧（更快）
            val frameBitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            if (frameBitmap != null) {
                // 缩放到缩略图尺寸，防止大分辨率占用过多内存
                val maxDim = maxOf(frameBitmap.width, frameBitmap.height)
                // This cap matches THUMB_MAX_SIZE. For example, 1920×1080 becomes 400×225.
                val maxSize = 400
                if (maxDim > maxSize) {
                    val scale = maxSize.toFloat() / maxDim
                    Bitmap.createScaledBitmap(
                        frameBitmap,
                        (frameBitmap.width * scale).toInt().coerceAtLeast(1),
                        (frameBitmap.height * scale).toInt().coerceAtLeast(1),
                        true
                    )
                } else {
                    frameBitmap
                }
            } else {
                null
            }
        } catch (e: Exception) {
            TransferLog.w(TAG, "提取视频首帧失败: ${e.message}")
            null
        } finally {
            try {
                retriever.release()
            } catch (ignored: Exception) {
            }
        }
    }

    /** 格式化元数据文字 */
    private fun formatMeta(media: MediaItem, isVideo: Boolean): String {
        // Videos with a positive duration show the size and duration; photos and zero durations
        // show only the size.
        val sizeStr = formatFileSize(media.size)
        return if (isVideo && media.duration > 0) {
            "$sizeStr · ${formatDuration(media.duration)}"
        } else {
            sizeStr
        }
    }

    // ==================== 底部按钮 ====================

    /** 底部按钮点击：根据当前状态分发行为。 */
    private fun onBottomBtnClick() {
        // The button's action depends entirely on btnState, which only applyBtnState sets.
        when (btnState) {
            BtnState.RUNNING -> {
                // Ending is refused while preparing, and a toast tells the user to wait.
                if (preparingScan) {
                    TransferLog.d(TAG, "准备中点击结束传输，忽略并提示稍后再试")
                    Toast.makeText(this, R.string.transferui_progress_preparing_toast, Toast.LENGTH_SHORT).show()
                    return
                }
                TransferReport.report("tf_transferring_stop_click")
                showEndTransferConfirmDialog()
            }
            BtnState.PAUSING -> {
                // 暂停中，忽略点击
                TransferLog.d(TAG, "PAUSING 状态忽略点击")
            }
            BtnState.PAUSED -> {
                // 已暂停：点击继续传输
                onResumeClick()
            }
        }
    }

    /** 用户是否已确认结束传输；继续传输时重置为 false。 */
    internal var endTransferConfirmed: Boolean = false

    /**
     * 显示结束传输确认弹窗。
     * 点击确认（右按钮）后才真正结束传输。
     */
    private fun showEndTransferConfirmDialog() {
        // Same dialog setup as the keep-alive prompt, with text from resources.
        val dv: View = layoutInflater.inflate(R.layout.transferui_dialog_two_button, null)
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dv)
        dialog.setCancelable(true)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dv.findViewById<TextView>(R.id.tv_dialog_title).text = getString(R.string.transferui_end_transfer_confirm_title)
        dv.findViewById<TextView>(R.id.tv_dialog_message).text = getString(R.string.transferui_end_transfer_confirm_msg)
        val btnCancel = dv.findViewById<TextView>(R.id.btn_dialog_cancel)
        val btnConfirm = dv.findViewById<TextView>(R.id.btn_dialog_confirm)
        btnCancel.text = getString(R.string.transferui_cancel)
        btnConfirm.text = getString(R.string.transferui_confirm)

        // Cancel only closes the dialog; the transfer and button state are unchanged.
        btnCancel.setOnClickListener { dialog.dismiss() }
        btnConfirm.setOnClickListener {
            TransferReport.report("tf_transferring_stop_confirm_click")
            dialog.dismiss()
            requestEndTransfer()
        }
        dialog.show()
    }

    /**
     * 用户确认结束传输：立即把按钮切到"结束中"，并调用 [MediaBackupManager.pauseCurrentBackup]
     * 收口；若暂停请求未成功发出，则按当前进度直接跳结果页。
     */
    private fun requestEndTransfer() {
        // Sets the button to the ending state before pausing. If the pause call returns false, the
        // end-request mark is cleared again and the result page opens straight away with the
        // current counts.
        TransferLog.i(TAG, "👆 用户确认结束传输 → 复用 pauseCurrentBackup() 收口")
        endTransferConfirmed = true
        applyBtnState(BtnState.PAUSING)
        // 标记本次暂停为用户主动结束传输
        MediaBackupManager.markEndTransferRequested()
        // 进程重启前不再为该设备自动发起备份
        MediaBackupManager.suppressAutoBackupUntilProcessRestart(deviceId)
        // When the pause succeeds, the page waits for the completion to arrive through the
        // listener or polling.
        if (!MediaBackupManager.pauseCurrentBackup()) {
            MediaBackupManager.clearEndTransferRequested()
            TransferLog.w(TAG, "结束传输时 pauseCurrentBackup 返回 false，按当前进度直接跳结果页")
            navigateToEndTransferResult()
        }
    }

    /**
     * Clears every sampling field so the resumed run starts a fresh batch. The percent, speed, ETA
     * and current file then show no values carried over from before the pause.
     */
    private fun onResumeClick() {
        TransferLog.i(TAG, "👆 用户点击继续传输 → 复用 sPaused 清单重启备份")
        endTransferConfirmed = false
        val backupManager = MediaBackupManager.getInstance(this)
        // 重置本地采样状态，避免与暂停前的速度/ETA 混在一起
        lastThumbnailName = null
        lastStableCurrentFile = null
        pendingCurrentFile = null
        pendingCurrentFileAtMs = 0
        lastProgressFilesForSwitch = 0
        lastSpeedSampleBytes = -1L
        lastSpeedSampleTimeMs = 0L
        displayedSpeedBps = 0.0
        etaSampleBytes = -1L
        etaSampleTimeMs = 0L
        etaSpeedBps = 0.0
        displayedEtaSec = -1L
        progressHighWaterMark = 0
        lastSeenProcessedFiles = -1L
        lastSeenTotalFiles = -1L

        applyBtnState(BtnState.RUNNING)
        showPreparingHint()
        launchBackup(backupManager)
    }

    // ==================== 辅助方法 ====================

    /** 跳转到完成结果页，参数通过 BackupCompleteResultIntentFactory 传递。 */
    fun navigateToCompletionResult(
        success: Boolean,
        message: String,
        finalProgress: BackupProgressInfo?,
        source: String
    ) {
        // Leaves the preparing state so a result that arrives before any progress still clears the
        // preparing flag.
        finishPreparingHint()

        TransferLog.i(
            TAG,
            "[埋点诊断] navigateToCompletionResult: success=$success, message=$message, source=$source, " +
                "isPageForeground=$isPageForeground, isFinishing=$isFinishing, isDestroyed=$isDestroyed"
        )

        // Success other than "SKIPPED" fills the bar to 1000.
        if (success && message != "SKIPPED") {
            progressBar.progress = 1000
        }

        // 页面在后台时先缓存到 pending，回前台再补跳
        if (canDeferNavigation()) {
            // A backgrounded page parks the result, flags it as unshown in the manager and
            // refreshes the foreground service. onResume, or a recreated page, can show it later.
            pendingCompletionNav = PendingCompletionNav(
                success = success,
                message = message,
                finalProgress = finalProgress,
                source = source,
                endTransfer = false
            )
            // 标记有待展示的完成结果
            MediaBackupManager.markCompletionUiPending()
            // 刷新前台服务的落地状态
            TransferForegroundService.refreshLanding(this)
            TransferLog.i(TAG, "页面在后台，暂存完成结果，等回前台再跳完成页: source=$source")
            return
        }

        val result = MediaBackupManager.lastCompletionResult
        ensureDeviceInfoFromSdk()
        TransferLog.i(
            TAG,
            "[埋点诊断] 正在跳转 BackupCompleteActivity: success=$success, message=$message, source=$source, " +
                    "deviceId=${deviceId?.take(8)}, deviceName=$deviceName"
        )
        // Uses the last positive total from this page, otherwise the manager's backup total.
        val totalBeforeCancel = lastTotalFiles.takeIf { it > 0 }
            ?: MediaBackupManager.currentBackupTotal.toLong()
        // The arguments are positional, so their order must match the factory's parameters.
        BackupCompleteResultIntentFactory.start(
            this,
            deviceName,
            success,
            message,
            finalProgress,
            totalBeforeCancel,
            lastTotalBytes,
            lastProcessedFiles,
            lastProcessedBytes,
            deviceId,
            deviceIp,
            mode,
            result?.hasNewCompleteSnapshot == true,
            result?.completeSnapshotFiles ?: 0L,
            result?.completeSnapshotBytes ?: 0L,
            result?.successFiles ?: 0L,
            result?.failedFiles ?: 0L,
            result?.nothingToTransfer == true
        )
        // The page closes once the result page has been requested.
        finish()
    }

    /** 用户结束传输后，跳到结束传输结果页。 */
    internal fun navigateToEndTransferResult() {
        // 丢弃暂停清单，结束传输后不再续传
        MediaBackupManager.discardPausedBackup()

        // 后台时暂存结束传输结果，回前台再跳完成页
        if (canDeferNavigation()) {
            // The paused list is discarded before this check, so a parked end result has already
            // dropped the resume option.
            pendingCompletionNav = PendingCompletionNav(
                success = false,
                message = "USER_END_TRANSFER",
                finalProgress = null,
                source = "end_transfer",
                endTransfer = true
            )
            TransferLog.i(TAG, "页面在后台，暂存结束传输结果，等回前台再跳完成页")
            return
        }

        val lastResult = MediaBackupManager.lastCompletionResult
        // The first positive value wins: batch total, final progress total, this page's total,
        // then the manager's total.
        val totalAllFiles = lastResult?.batchTotalFiles?.takeIf { it > 0 }
            ?: lastResult?.finalProgress?.totalFiles?.takeIf { it > 0 }
            ?: lastTotalFiles.takeIf { it > 0 }
            ?: MediaBackupManager.currentBackupTotal.toLong()

        // Only a new incomplete snapshot counts files as done; otherwise the completed count is 0.
        val completedFiles = if (lastResult?.hasNewIncompleteSnapshot == true) {
            lastResult.incompleteSnapshotFiles.coerceAtLeast(0L)
        } else {
            0L
        }
        val incompleteSnapshot = completedFiles > 0L
        // For example, 200 files with 150 in the snapshot give 150 completed and 50 failed,
        // reported as a partial success. With no snapshot, 200 are failed and the result is a full
        // failure.
        val failedFiles = if (totalAllFiles > 0L) {
            (totalAllFiles - completedFiles).coerceAtLeast(0L)
        } else 0L
        // Snapshot bytes are used when positive, otherwise this page's processed bytes. With no
        // snapshot the byte count is 0.
        val usedBytes = if (incompleteSnapshot) {
            val snapshotBytes = (lastResult?.incompleteSnapshotBytes ?: 0L).coerceAtLeast(0L)
            if (snapshotBytes > 0L) snapshotBytes else lastProcessedBytes.coerceAtLeast(0L)
        } else 0L
        val noSnapshot = !incompleteSnapshot
        ensureDeviceInfoFromSdk()
        BackupCompleteActivity.start(
            ctx = this,
            deviceName = deviceName,
            totalFiles = if (incompleteSnapshot) completedFiles else totalAllFiles,
            totalBytes = if (!incompleteSnapshot && !noSnapshot) lastTotalBytes else usedBytes,
            success = !noSnapshot,
            failedCount = failedFiles.toInt(),
            successCount = completedFiles,
            isPartialSuccess = incompleteSnapshot,
            isFullFailed = noSnapshot,
            failureMessage = "USER_END_TRANSFER",
            deviceId = deviceId,
            deviceIp = deviceIp,
            mode = mode
        )
        finish()
    }

    /**
     * The only writer of btnState, which also sets the button's enabled state, text, background
     * and hint. PAUSING disables the button until the completion navigates away.
     */
    internal fun applyBtnState(state: BtnState) {
        btnState = state
        when (state) {
            BtnState.RUNNING -> {
                btnPause.isEnabled = true
                btnPause.text = getString(R.string.transferui_progress_btn_end)
                // resources.getColor 走 Android 原生 API，无需 androidx
                btnPause.setBackgroundResource(R.drawable.transferui_bg_btn_pause_transfer)
                btnPause.setTextColor(resources.getColor(R.color.transferui_primary_blue))
                // The running hint waits until preparing has ended, so it does not hide the
                // pending-count text.
                if (!preparingScan) {
                    tvProgressHint.text = getString(R.string.transferui_progress_hint_running)
                }
            }
            BtnState.PAUSING -> {
                btnPause.isEnabled = false
                btnPause.text = getString(R.string.transferui_progress_btn_ending)
                // 结束中保持与运行中相同的按钮样式
                btnPause.setBackgroundResource(R.drawable.transferui_bg_btn_pause_transfer)
                btnPause.setTextColor(resources.getColor(R.color.transferui_primary_blue))
                tvProgressHint.text = getString(R.string.transferui_progress_btn_ending)
            }
            BtnState.PAUSED -> {
                // Paused pages are never preparing, so a later RUNNING state shows the running
                // hint directly.
                preparingScan = false
                btnPause.isEnabled = true
                btnPause.text = getString(R.string.transferui_progress_btn_resume)
                // "继续传输"用实色底白字，与"结束传输"样式形成主次对比
                btnPause.setBackgroundResource(R.drawable.transferui_bg_btn_resume_transfer)
                btnPause.setTextColor(0xFFFFFFFF.toInt())
                tvProgressHint.text = getString(R.string.transferui_progress_hint_paused)
                // Speed and ETA are blanked while paused. onResumeClick resets their samples
                // before the next frames.
                tvSpeed.text = ""
                tvEta.text = ""
                // 保留"上传中"状态样式
                if (cardCurrentFile.visibility == View.VISIBLE) {
                    applyCurrentFileChipUploading()
                }
            }
        }
    }

    /**
     * Values from 1000 up use locale grouping; for example, 12345 becomes "12,345".
     */
    private fun formatNumber(v: Long): String {
        return if (v < 1000) v.toString()
        else String.format("%,d", v)
    }

    /** 将秒数格式化为人性化时间文本 */
    private fun formatEta(seconds: Long): String {
        // Negative values count as 0. For example, 3725 becomes "1小时 2分钟", 125 becomes "2分钟 5秒",
        // and 45 becomes "45秒".
        val s = seconds.coerceAtLeast(0)
        val h = s / 3600
        val m = (s % 3600) / 60
        val sec = s % 60
        return when {
            h > 0 -> h.toString() + "小时 " + m + "分钟"
            m > 0 -> m.toString() + "分钟 " + sec + "秒"
            else -> sec.toString() + "秒"
        }
    }

    /**
     * 使用 SDK 当前快照补齐 deviceId/deviceName/deviceIp，
     * 避免页面恢复时因为 intent 缺字段导致设备信息丢失。
     */
    private fun ensureDeviceInfoFromSdk() {
        // An empty manager id is turned into null, so the name and IP lookups are skipped.
        if (deviceId.isNullOrEmpty()) {
            deviceId = MediaBackupManager.currentPcDeviceId.ifEmpty { null }
        }
        deviceId?.let { id ->
            if (deviceName.isNullOrEmpty()) deviceName = MediaBackupManager.resolveDeviceName(id)
            if (deviceIp.isNullOrEmpty()) deviceIp = MediaBackupManager.resolveDeviceIp(id)
        }
        // Missing data is only logged; navigation still goes ahead with whatever values are
        // present.
        if (deviceName.isNullOrEmpty() || deviceId.isNullOrEmpty()) {
            TransferLog.w(TAG, "ensureDeviceInfoFromSdk: 仍缺设备信息 deviceId=${deviceId?.take(8)}, deviceName=$deviceName")
        }
    }

    /**
     * Uses binary units; for example, 5242880 B/s becomes "5.0 MB/s" and 2048 B/s becomes "2
     * KB/s".
     */
    private fun formatSpeed(bytesPerSec: Double): String {
        return when {
            bytesPerSec >= 1024.0 * 1024 * 1024 -> String.format("%.1f GB/s", bytesPerSec / (1024 * 1024 * 1024))
            bytesPerSec >= 1024.0 * 1024 -> String.format("%.1f MB/s", bytesPerSec / (1024 * 1024))
            bytesPerSec >= 1024 -> String.format("%.0f KB/s", bytesPerSec / 1024)
            else -> String.format("%.0f B/s", bytesPerSec)
        }
    }

    /**
     * Holds one result parked while the page is in the background. endTransfer picks the
     * end-transfer page over the completion page when it is replayed.
     */
    private data class PendingCompletionNav(
        val success: Boolean,
        val message: String,
        val finalProgress: BackupProgressInfo?,
        val source: String,
        val endTransfer: Boolean
    )

    /**
     * Uses binary units; for example, 1023 becomes "1023 B", 1536 becomes "1.5 KB", and zero or
     * less becomes "0 B".
     */
    private fun formatFileSize(bytes: Long): String {
        if (bytes <= 0) return "0 B"
        val kb = bytes / 1024.0
        if (kb < 1) return "$bytes B"
        val mb = kb / 1024.0
        if (mb < 1) return String.format("%.1f KB", kb)
        val gb = mb / 1024.0
        if (gb < 1) return String.format("%.1f MB", mb)
        return String.format("%.2f GB", gb)
    }

    /** 格式化视频时长 */
    private fun formatDuration(durationMs: Long): String {
        // Truncates to whole seconds; for example, 3725000 ms becomes "1:02:05" and 65000 ms
        // becomes "01:05".
        val totalSec = durationMs / 1000
        val h = totalSec / 3600
        val m = (totalSec % 3600) / 60
        val s = totalSec % 60
        return if (h > 0) String.format("%d:%02d:%02d", h, m, s)
        else String.format("%02d:%02d", m, s)
    }
}
