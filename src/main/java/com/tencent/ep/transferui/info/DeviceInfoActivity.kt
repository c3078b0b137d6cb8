/*
 * Shows the detail screen for one paired computer and lets the user start or resume a backup,
 * switch automatic backup, browse backup history or remove the device. onCreate reads the device
 * ID, name and IP from the launching Intent, binds the views, and registers SDK, backup, restore
 * and history listeners; onDestroy removes them. The status card is rebuilt by
 * refreshCardFromDevice, which resolves a DeviceCardState from SDK device info and cached stats
 * and passes it to applyState, which also sets the start button. The start button either opens the
 * progress page for a running backup, or checks usability, busy and restore flags, HTTPS readiness
 * and media permission first. The auto-backup toggle stores a per-device flag in ConfigManager and
 * schedules or cancels background work through the SDK, while removal goes through an action sheet
 * and a confirm overlay before unbinding and finishing.
 */
package com.tencent.ep.transferui.info

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.RemoteTransferEventListener
import com.tencent.ep.transferui.devices.BackupStateCenter
import com.tencent.ep.transferui.devices.DeviceCardState
import com.tencent.ep.transferui.devices.DeviceCardStateStore
import com.tencent.ep.transferui.devices.DeviceMainStatus
import com.tencent.ep.transferui.devices.PcIconResolver
import com.tencent.ep.transferui.history.SnapshotHistoryActivity
import com.tencent.ep.transferui.media.LocalDeviceHistoryLoader
import com.tencent.ep.transferui.media.MediaBackupManager
import com.tencent.ep.transferui.model.SnapshotItem
import com.tencent.ep.transferui.permission.MediaAccessPermission
import com.tencent.ep.transferui.setting.ConfigManager
import com.tencent.ep.transferui.util.setupImmersiveStatusBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 设备详情页。
 *
 *  - 「开始备份」仅做状态检查 + 拉媒体权限，通过即跳转到
 *    [BackupProgressActivity]；
 *  - 订阅 [BackupStateCenter] 等状态事件，用于刷新状态卡与入口态。
 */
class DeviceInfoActivity : Activity() {

    companion object {
        private const val TAG = "DeviceInfoActivity"

        /**
         * Intent extra keys read once in onCreate; an absent extra leaves the matching field null,
         * and later code falls back to an empty string or skips the work.
         */
        const val EXTRA_DEVICE_ID   = "device_id"
        const val EXTRA_DEVICE_NAME = "device_name"
        const val EXTRA_DEVICE_IP   = "device_ip"

        /**
         * Request code used only for the system permission fallback in
         * requestMediaPermissionsAndRun; onRequestPermissionsResult ignores results carrying any
         * other code.
         */
        private const val REQUEST_MEDIA_PERMISSION = 1002
    }

    // ── 设备信息 ─────────────────────────────────────────────────────────────
    internal var deviceId: String? = null

    /**
     * Can be replaced by applyResolvedState when the SDK reports a non-empty, different name, so
     * later navigation and the delete toast use the SDK name rather than the Intent one.
     */
    private var deviceName: String? = null
    /**
     * Fallback address for resolveDisplayIp and passed unchanged to BackupProgressActivity; it is
     * never updated from the SDK.
     */
    private var deviceIp: String? = null

    // ── 顶部栏 ───────────────────────────────────────────────────────────────
    private lateinit var btnBack: ImageButton
    private lateinit var tvTitle: TextView

    // ── 弹层 ─────────────────────────────────────────────────────────────────
    private lateinit var actionSheetOverlay: FrameLayout
    /**
     * Both overlays are shown and hidden by visibility alone; onBackPressed closes the delete
     * confirm before the action sheet.
     */
    private lateinit var deleteConfirmOverlay: FrameLayout

    // ── 已连接卡片（内有状态，onCreate 已填充）──────────────────────────────
    private lateinit var cardConnected: LinearLayout
    /**
     * applyState and applyPcIcon check isInitialized on these views, so calls that arrive before
     * initViews has bound them do nothing.
     */
    internal lateinit var ivPcIcon: ImageView
    internal lateinit var tvConnectedName: TextView
    private lateinit var tvConnectedIp: TextView
    internal lateinit var badgeStatus: LinearLayout
    private lateinit var dotStatus: View
    private lateinit var tvStatusText: TextView
    /**
     * Text, enabled state and background are set only by applyStartBackupButton from the current
     * DeviceCardState.
     */
    internal lateinit var btnStartBackup: Button

    // ── 自动备份 Toggle ──────────────────────────────────────────────────────
    private lateinit var toggleAutoTransfer: FrameLayout
    internal lateinit var toggleAutoTransferTrack: View
    private lateinit var toggleAutoTransferThumb: View
    /**
     * In-memory copy of ConfigManager.isAutoBackupEnabled for this device; it is re-read in
     * onResume so a change made on another screen shows on return.
     */
    internal var autoTransferEnabled = false

    // ── 备份记录列表 ─────────────────────────────────────────────────────────
    private lateinit var rvSnapshots: RecyclerView
    private lateinit var layoutEmptyState: LinearLayout
    /**
     * Created in setupRecyclerView; the loadSnapshots callback writes to it, so setupRecyclerView
     * must run before the first loadSnapshots.
     */
    internal lateinit var snapshotAdapter: SnapshotAdapter

    // ── 统计数据 ─────────────────────────────────────────────────────────────
    internal var cachedRemainingCount: Int? = null
    /**
     * The cached stats are written only from getDeviceStats in refreshCardFromDevice; they start
     * as null remaining count with zero time and count, and a later null result keeps the last
     * values.
     */
    internal var cachedLastBackupTimeMs: Long = 0L
    internal var cachedBackedUpCount: Int = 0
    internal var cachedPersistKind: DeviceCardStateStore.Kind? = null

    // ── 当前状态（驱动状态卡 + 按钮）────────────────────────────────────────
    private var currentState: DeviceCardState = DeviceCardState(DeviceMainStatus.OFFLINE)

    internal val configManager = ConfigManager.getInstance()
    /**
     * Action waiting on the system permission dialog; it is set just before
     * ActivityCompat.requestPermissions and cleared after every matching result, so it runs at
     * most once.
     */
    private var pendingPermissionAction: (() -> Unit)? = null

    /**
     * Set by finishOnDeviceUnbound and by performDeleteDevice, so once either has run, any further
     * unbind notice returns without another toast or finish.
     */
    private var deviceUnbound = false

    // ═════════════════════════════════════════════════════════════════════════
    //  生命周期
    // ═════════════════════════════════════════════════════════════════════════

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // SDK 未初始化时交给 RecoveryHandler 接管，自身直接 finish。
        if (com.tencent.ep.transferui.RemoteTransferImpl.shouldRedirectOnRecovery(this)) {
            com.tencent.ep.transfer.log.TransferLog.w(
                TAG,
                "🛟 onCreate: SDK 未初始化，交给 RecoveryHandler 接管，自身 finish"
            )
            // Finishing inside onCreate sends the activity straight to onDestroy without onResume,
            // so none of the setup below runs and the views stay unbound.
            finish()
            return
        }

        setupImmersiveStatusBar()
        setContentView(R.layout.transferui_activity_device_info)

        // Extras are read before initViews because initViews uses the name, IP and ID to fill the
        // card and to read the toggle setting.
        deviceId   = intent.getStringExtra(EXTRA_DEVICE_ID)
        deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME)
        deviceIp   = intent.getStringExtra(EXTRA_DEVICE_IP)

        TransferLog.i(
            TAG,
            "🟢 onCreate: deviceId=$deviceId, deviceName=$deviceName, deviceIp=$deviceIp | " +
                    "globalBusy=${MediaBackupManager.isAnyBackupInProgress()} " +
                    "ongoingId=${MediaBackupManager.getCurrentBackupId()?.take(8)}"
        )

        initViews()
        // 为各状态中心挂上 Context。
        com.tencent.ep.transferui.devices.BackupStateCenter.attachContext(this)
        com.tencent.ep.transferui.devices.DeviceLastOnlineTracker.attachContext(this)
        com.tencent.ep.transferui.devices.DeviceCardStateStore.init(this)
        TransferReport.report("tf_device_detail_show")

        // Must precede loadSnapshots below, because the load callback updates snapshotAdapter.
        setupRecyclerView()

        // 订阅设备页状态事件
        if (com.tencent.ep.transferui.RemoteTransferImpl.isInit()) {
            // The SDK listener is added only when the SDK is initialised; onDestroy removes it
            // under the same check.
            com.tencent.ep.transferui.RemoteTransferImpl.me?.addListener(transferEventListener)
        }
        // Backup, restore and history listeners are registered without any condition and are
        // removed in onDestroy.
        BackupStateCenter.addListener(backupStateListener)
        com.tencent.ep.transferui.devices.RestoreStateCenter.addListener(restoreStateListener)
        MediaBackupManager.addHistoryChangedListener(historyChangedListener)

        // 加载历史记录
        loadSnapshots()

        // 初始状态卡
        refreshCardFromDevice()
    }

    /**
     * Runs after onCreate and on every return to the foreground, so history, reachability, card
     * state and toggle are refreshed each time; the first resume repeats the loading just done in
     * onCreate.
     */
    override fun onResume() {
        super.onResume()

        // 处理「回到首页」一跳转信号
        if (BackupCompleteActivity.consumeBackToHomeRequest()) {
            // When BackupCompleteActivity reports this request, the screen finishes before any
            // refresh work starts.
            TransferLog.i(TAG, "🏠 收到「回到首页」信号，finish DeviceInfoActivity")
            finish()
            return
        }

        loadSnapshots()

        // 通知 SDK 刷新该设备可达性
        deviceId?.let { id ->
            if (com.tencent.ep.transferui.RemoteTransferImpl.isInit()) {
                // Asks the SDK to recheck this device; refreshCardFromDevice below reads the
                // device info at once and does not wait for that check.
                com.tencent.ep.transferui.RemoteTransferImpl.me
                    ?.refreshDeviceReachability(id, true)
            }
        }

        refreshCardFromDevice()

        // 每次回前台都刷新自动备份 toggle
        deviceId?.let { did ->
            autoTransferEnabled = configManager.isAutoBackupEnabled(did)
            // Guards a resume reached without initViews having bound the toggle views.
            if (::toggleAutoTransferTrack.isInitialized) {
                applyAutoTransferToggle(autoTransferEnabled)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removal mirrors the isInit check used when the listener was added.
        if (com.tencent.ep.transferui.RemoteTransferImpl.isInit()) {
            com.tencent.ep.transferui.RemoteTransferImpl.me?.removeListener(transferEventListener)
        }
        BackupStateCenter.removeListener(backupStateListener)
        com.tencent.ep.transferui.devices.RestoreStateCenter.removeListener(restoreStateListener)
        MediaBackupManager.removeHistoryChangedListener(historyChangedListener)
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  初始化
    // ═════════════════════════════════════════════════════════════════════════

    private fun initViews() {
        btnBack = findViewById(R.id.btn_back)
        tvTitle = findViewById(R.id.tv_title)
        tvTitle.text = "设备详情"
        btnBack.setOnClickListener { finish() }

        actionSheetOverlay    = findViewById(R.id.actionsheet_overlay)
        deleteConfirmOverlay  = findViewById(R.id.delete_confirm_overlay)

        // Tapping the overlay background closes it and clears the status-bar tint through the hide
        // methods.
        actionSheetOverlay.setOnClickListener { hideActionSheet() }
        deleteConfirmOverlay.setOnClickListener { hideDeleteConfirm() }

        // 更多菜单
        findViewById<TextView>(R.id.actionsheet_remove_device).setOnClickListener {
            // Removal takes two steps: the sheet closes and the confirm overlay opens, so the
            // status-bar tint is cleared and then set again.
            TransferReport.report("tf_device_detail_remove_click")
            hideActionSheet(); showDeleteConfirm()
        }
        findViewById<TextView>(R.id.actionsheet_cancel).setOnClickListener {
            hideActionSheet()
        }

        // 删除确认框
        findViewById<TextView>(R.id.delete_confirm_cancel).setOnClickListener { hideDeleteConfirm() }
        // The dialog closes before performDeleteDevice, which can still refuse and toast when a
        // busy hint appears.
        findViewById<TextView>(R.id.delete_confirm_ok).setOnClickListener {
            TransferReport.report("tf_device_detail_remove_confirm_click")
            hideDeleteConfirm()
            performDeleteDevice()
        }

        // ── 已连接卡片（内有状态）─────────────────────────────────────────
        val btnMoreConnected = findViewById<ImageButton>(R.id.btn_more_connected)
        // showActionSheet refuses to open while MediaBackupManager returns a busy hint.
        btnMoreConnected.setOnClickListener { showActionSheet() }
        cardConnected   = findViewById(R.id.card_state_connected)
        ivPcIcon        = findViewById(R.id.iv_pc_icon)
        tvConnectedName = findViewById(R.id.tv_connected_name)
        tvConnectedIp   = findViewById(R.id.tv_connected_ip)
        badgeStatus     = findViewById(R.id.badge_status)
        dotStatus       = findViewById(R.id.dot_status)
        tvStatusText    = findViewById(R.id.tv_status_text)
        tvConnectedName.text = deviceName ?: ""
        // Prefers the SDK's reachable address over the Intent's one.
        tvConnectedIp.text   = resolveDisplayIp()

        btnStartBackup  = findViewById(R.id.btn_start_backup)
        btnStartBackup.setOnClickListener { onStartBackupClicked() }

        // 自动备份 Toggle
        toggleAutoTransfer      = findViewById(R.id.toggle_auto_transfer)
        toggleAutoTransferTrack = findViewById(R.id.toggle_auto_transfer_track)
        toggleAutoTransferThumb = findViewById(R.id.toggle_auto_transfer_thumb)
        // A missing deviceId shows the toggle as off.
        autoTransferEnabled = deviceId?.let { configManager.isAutoBackupEnabled(it) } ?: false
        applyAutoTransferToggle(autoTransferEnabled)
        toggleAutoTransfer.setOnClickListener {
            val did = deviceId
            // Without an ID there is no key to store the setting under, so the tap only toasts and
            // the toggle stays as it was.
            if (did.isNullOrEmpty()) {
                Toast.makeText(this, getString(R.string.transferui_toast_cannot_read_device_id), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The new value is stored and drawn first; the permission step below gates only the
            // scheduling of background work.
            val newValue = !autoTransferEnabled
            autoTransferEnabled = newValue
            configManager.setAutoBackup(did, newValue)
            applyAutoTransferToggle(newValue)

            if (newValue) {
                // With no SDK instance, ensureStoragePermissionThenRun runs this at once and it
                // only logs.
                ensureStoragePermissionThenRun {
                    val pm = com.tencent.ep.transferui.RemoteTransferImpl.me
                    if (pm != null) {
                        // The value returned by scheduleBackgroundWork is only written to the log.
                        val bgTip = pm.scheduleBackgroundWork(did)
                        TransferLog.i(TAG, "📡 已写入自动备份开关: deviceId=$did, bg=$bgTip")
                    } else {
                        TransferLog.i(TAG, "📡 已写入自动备份开关（SDK 未初始化）: deviceId=$did")
                    }
                }
            } else {
                // Turning off cancels scheduled work directly, with no permission check.
                val pm = com.tencent.ep.transferui.RemoteTransferImpl.me
                if (pm != null) {
                    pm.cancelWork(did)
                    TransferLog.i(TAG, "📡 已关闭自动备份并取消后台调度: deviceId=$did")
                } else {
                    TransferLog.i(TAG, "📡 已关闭自动备份（SDK 未初始化）: deviceId=$did")
                }
            }
        }

        // 备份记录
        rvSnapshots   = findViewById(R.id.rv_snapshots)
        layoutEmptyState = findViewById(R.id.layout_empty_state)

        // Opens the history list with empty strings in place of a missing name or ID.
        findViewById<View>(R.id.btn_history_expand).setOnClickListener {
            SnapshotHistoryActivity.start(
                context = this,
                deviceName = deviceName ?: "",
                deviceId = deviceId ?: ""
            )
        }
    }

    /** 优先取 SDK 中该设备的可达 IP，取不到再用 Intent 携带的 IP。 */
    private fun resolveDisplayIp(): String {
        // An empty or null ID skips the SDK lookup. An SDK exception or empty result falls back to
        // the Intent IP, and if both are missing the card shows an empty string.
        deviceId?.takeIf { it.isNotEmpty() }?.let { id ->
            try {
                val sdkIp = com.tencent.ep.transferui.RemoteTransferImpl.me?.getDeviceReachableIp(id)
                if (!sdkIp.isNullOrEmpty()) return sdkIp
            } catch (e: Throwable) {
                TransferLog.w(TAG, "getDeviceReachableIp 失败: ${e.message}")
            }
        }
        return deviceIp ?: ""
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  事件绑定逻辑
    // ═════════════════════════════════════════════════════════════════════════
    private val backupStateListener: (String) -> Unit = BackupStateListenerAction(this)

    /**
     * Each listener posts its work with runOnUiThread, which runs it at once when already on the
     * main thread and otherwise queues it there.
     */
    private val restoreStateListener: (String?) -> Unit = {
        runOnUiThread { refreshCardFromDevice() }
    }

    /**
     * A history change reloads the snapshot list through the same path as onResume.
     */
    private val historyChangedListener: (String?) -> Unit = {
        runOnUiThread {
            loadSnapshots()
            loadMediaStats()
        }
    }

    /** 设备被解绑时提示并关闭详情页（只处理一次）。 */
    internal fun finishOnDeviceUnbound(reason: String) {
        // The flag is set before posting, so a second caller returns here at once and only one
        // toast is shown.
        if (deviceUnbound) return
        deviceUnbound = true
        TransferLog.i(TAG, "🔗 设备已解绑(reason=$reason)，关闭详情页: deviceId=$deviceId")
        runOnUiThread {
            // If the activity is already finishing, for example after performDeleteDevice, no
            // toast is shown.
            if (isFinishing) return@runOnUiThread
            Toast.makeText(this, "设备已解除绑定", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /** 设备页 SDK 事件监听。 */
    private val transferEventListener: RemoteTransferEventListener = DeviceInfoActivityTransferEventListener(this)

    // ═════════════════════════════════════════════════════════════════════════
    //  弹层
    // ═════════════════════════════════════════════════════════════════════════

    private fun showActionSheet() {
        // Whenever globalBusyUserHint returns a non-null hint, the hint is toasted and the sheet
        // stays closed.
        MediaBackupManager.globalBusyUserHint()?.let { hint ->
            Toast.makeText(this, hint, Toast.LENGTH_SHORT).show(); return
        }
        actionSheetOverlay.visibility = View.VISIBLE
        applyDimStatusBar(true)
    }

    private fun hideActionSheet() {
        actionSheetOverlay.visibility = View.GONE
        applyDimStatusBar(false)
    }

    private fun showDeleteConfirm() {
        deleteConfirmOverlay.visibility = View.VISIBLE
        applyDimStatusBar(true)
    }

    private fun hideDeleteConfirm() {
        deleteConfirmOverlay.visibility = View.GONE
        applyDimStatusBar(false)
    }

    private fun applyDimStatusBar(dim: Boolean) {
        // statusBarColor exists only from Lollipop on, so older versions leave the bar unchanged.
        // Each show sets the dim colour and each hide clears it, so the sheet-to-confirm sequence
        // ends dimmed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = if (dim) 0x80000000.toInt() else Color.TRANSPARENT
        }
    }

    private fun performDeleteDevice() {
        // Checked again because the busy state can change between opening the sheet and
        // confirming; a hint here also closes the dialog.
        MediaBackupManager.globalBusyUserHint()?.let { hint ->
            Toast.makeText(this, hint, Toast.LENGTH_SHORT).show()
            hideDeleteConfirm()
            return
        }
        TransferLog.i(TAG, "👆 [详情页] 用户确认删除设备: deviceId=$deviceId")
        // Set before unbinding so any later finishOnDeviceUnbound call returns without a second
        // toast or finish.
        deviceUnbound = true
        // 让 SDK 解绑
        deviceId?.takeIf { it.isNotEmpty() }?.let { id ->
            try {
                // An SDK failure is logged and does not stop the local config cleanup. With a null
                // or empty ID neither step runs, but the screen still toasts and finishes.
                com.tencent.ep.transferui.RemoteTransferImpl.me?.unbindPC(id)
            } catch (e: Throwable) {
                TransferLog.w(TAG, "unbindPC 失败: ${e.message}")
            }
            // 清理本地 toggle 配置：抽到 ConfigManager 统一处理。
            runCatching { ConfigManager.getInstance().clearDeviceConfig(id) }
                .onFailure { TransferLog.w(TAG, "clearDeviceConfig 失败: ${it.message}") }
        }
        Toast.makeText(this, "已删除设备 ${deviceName ?: ""}", Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * Back closes the topmost overlay first (confirm, then sheet), and only leaves the screen when
     * neither is shown.
     */
    override fun onBackPressed() {
        if (deleteConfirmOverlay.visibility == View.VISIBLE) {
            hideDeleteConfirm()
            return
        }
        if (actionSheetOverlay.visibility == View.VISIBLE) {
            hideActionSheet()
            return
        }
        super.onBackPressed()
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  Toggle 样式
    // ═════════════════════════════════════════════════════════════════════════

    internal fun applyAutoTransferToggle(enabled: Boolean) {
        // The thumb moves by swapping gravity between END and START with a 2dp inset on that side;
        // the other margin is zeroed so the old inset does not remain. Reassigning layoutParams
        // makes the view lay out again. The toggle views must already be bound by initViews.
        if (enabled) {
            toggleAutoTransferTrack.setBackgroundResource(R.drawable.transferui_bg_toggle_track_on)
            val lp = toggleAutoTransferThumb.layoutParams as FrameLayout.LayoutParams
            lp.gravity = android.view.Gravity.END or android.view.Gravity.CENTER_VERTICAL
            lp.marginStart = 0
            lp.marginEnd   = dpToPx(2)
            toggleAutoTransferThumb.layoutParams = lp
        } else {
            toggleAutoTransferTrack.setBackgroundResource(R.drawable.transferui_bg_toggle_track_off)
            val lp = toggleAutoTransferThumb.layoutParams as FrameLayout.LayoutParams
            lp.gravity = android.view.Gravity.START or android.view.Gravity.CENTER_VERTICAL
            lp.marginStart = dpToPx(2)
            lp.marginEnd   = 0
            toggleAutoTransferThumb.layoutParams = lp
        }
    }

    /**
     * The result is truncated: at density 2.75, 2dp gives 5.5 and becomes 5px.
     */
    private fun dpToPx(dp: Int): Int =
        (dp * resources.displayMetrics.density).toInt()

    // ═════════════════════════════════════════════════════════════════════════
    //  存储权限（自动备份开关需要）
    // ═════════════════════════════════════════════════════════════════════════

    internal fun ensureStoragePermissionThenRun(action: () -> Unit) {
        // The action runs in three cases: no SDK instance, the SDK reports granted, or the SDK
        // returns false to show it did not take the request; only an SDK denial skips it and shows
        // a toast.
        val pm = com.tencent.ep.transferui.RemoteTransferImpl.me
        if (pm == null) {
            action()
            return
        }
        val handled = pm.requestPermissions(
            arrayOf(
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
            )
        ) { granted ->
            if (granted) {
                action()
            } else {
                Toast.makeText(this, getString(R.string.transferui_toast_auto_backup_need_storage), Toast.LENGTH_SHORT).show()
            }
        }
        if (!handled) {
            action()
        }
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  状态应用
    // ═════════════════════════════════════════════════════════════════════════

    fun applyState(state: DeviceCardState) {
        // currentState is stored at once on the calling thread, so onStartBackupClicked sees the
        // new state even before the posted view update runs.
        currentState = state
        runOnUiThread {
            // Calls made before initViews update currentState only and leave the views alone.
            if (!::badgeStatus.isInitialized) return@runOnUiThread
            badgeStatus.setBackgroundResource(state.tagBgRes)
            if (state.isUsable) {
                dotStatus.setBackgroundResource(R.drawable.transferui_bg_dot_green)
            } else {
                dotStatus.setBackgroundResource(R.drawable.transferui_bg_dot_gray)
            }
            (dotStatus.background?.mutate() as? GradientDrawable)?.setColor(state.color)

            tvStatusText.text = state.text
            tvStatusText.setTextColor(state.color)

            if (::btnStartBackup.isInitialized) {
                applyStartBackupButton(state)
            }
        }
    }

    /**
     * 按钮文案 / 启用态：仅与 UI 态 [state] 严格绑定。
     * - BACKING_UP：可点 + 「查看传输进度」文案
     * - RESTORING 或设备不可用：置灰 + 「开始」文案
     * - 其余：可点 + 「开始」文案
     */
    private fun applyStartBackupButton(state: DeviceCardState) {
        val isBackingUp = state.main == DeviceMainStatus.BACKING_UP
        // 非备份中时，本设备正在还原也会让备份按钮置灰。
        val globalLocked = state.main == DeviceMainStatus.RESTORING
        // Example: main=OFFLINE with isUsable=false gives disabled=true; main=BACKING_UP with
        // isUsable=false gives disabled=false, so the progress page stays reachable.
        val disabled = !isBackingUp && (globalLocked || !state.isUsable)

        btnStartBackup.text = getString(
            if (isBackingUp) R.string.transferui_view_transfer_progress
            else             R.string.transferui_setup_start_move
        )
        btnStartBackup.isEnabled  = !disabled
        btnStartBackup.isClickable = !disabled
        if (disabled) {
            btnStartBackup.alpha = 0.6f
            btnStartBackup.setBackgroundColor(Color.parseColor("#C5CCF7"))
        } else {
            btnStartBackup.alpha = 1.0f
            btnStartBackup.setBackgroundResource(R.drawable.transferui_bg_btn_backup_primary)
        }
    }

    /**
     * 点击主按钮：未在备份时检查状态后发起备份；本设备备份中则直接进入进度页。
     */
    private fun onStartBackupClicked() {
        TransferLog.i(
            TAG,
            "👆 [链路B] btnStartBackup CLICK deviceId=$deviceId " +
                    "state=$currentState " +
                    "globalBusy=${MediaBackupManager.isAnyBackupInProgress()} " +
                    "ongoingId=${MediaBackupManager.getCurrentBackupId()?.take(8)} " +
                    "connected=${isDeviceConnected()}"
        )

        val did = deviceId
        val globalBusy = MediaBackupManager.isAnyBackupInProgress()
        // sameDevice compares with the device of the running backup, and busyOnSelf needs both the
        // global busy flag and that match, so a backup to another computer is not taken as a
        // resume.
        val sameDevice = !did.isNullOrEmpty() && MediaBackupManager.currentPcDeviceId == did
        val busyOnSelf = globalBusy && !did.isNullOrEmpty() && sameDevice

        // Either the card already shows BACKING_UP or the manager reports this device busy; both
        // go straight to the progress page and skip the checks below.
        val isResumeIntent = currentState.main == DeviceMainStatus.BACKING_UP || busyOnSelf

        if (!isResumeIntent) {
            TransferReport.report("tf_device_detail_backup_now_click")
            // An unusable device returns here with no toast. The report above is still sent.
            if (!currentState.isUsable) return
            // Checks run in order (usable, any backup running, restore running, ID present, HTTPS
            // ready), and the first failure ends the click.
            if (MediaBackupManager.isAnyBackupInProgress()) {
                Toast.makeText(this, "当前正在备份，请稍后再试", Toast.LENGTH_SHORT).show()
                return
            }
            if (currentState.main == DeviceMainStatus.RESTORING ||
                MediaBackupManager.isRestoring()
            ) {
                Toast.makeText(this, "当前正在还原，请稍后再试", Toast.LENGTH_SHORT).show()
                return
            }

            if (did.isNullOrEmpty()) {
                TransferLog.w(TAG, "[链路B] deviceId 为空，无法开始备份")
                Toast.makeText(this, "设备未连接", Toast.LENGTH_SHORT).show()
                return
            }

            // HTTPS 通道已就绪即可开始备份；storeReady 仅用于日志。
            if (com.tencent.ep.transferui.RemoteTransferImpl.me?.isHttpBackupReady(did) == true) {
                // A null SDK counts as not ready. The progress page opens only once media read
                // access is available, either at once or after a request.
                requestMediaPermissionsAndRun {
                    BackupProgressActivity.start(
                        ctx = this,
                        deviceId = deviceId,
                        deviceName = deviceName,
                        deviceIp = deviceIp,
                        mode = "backup"
                    )
                }
                return
            }

            // This second readiness check only feeds the log line; the user is told to scan and
            // connect, and the click ends.
            val storeReady = com.tencent.ep.transfer.https.HttpsUploadManager.getInstance(this).isHttpBackupReady(did)
            TransferLog.w(TAG, "[链路B] HTTPS 未就绪: deviceId=${did.take(8)} storeReady=$storeReady")
            Toast.makeText(this, "请先扫码连接该设备", Toast.LENGTH_SHORT).show()
            return
        }

        // On the resume path the progress page opens directly, without the media permission
        // request, and false is passed as the extra last argument.
        if (did.isNullOrEmpty()) {
            Toast.makeText(this, "设备未连接", Toast.LENGTH_SHORT).show()
            return
        }
        BackupProgressActivity.start(this, deviceId, deviceName, deviceIp, "backup", false)
    }

    private fun applyPcIcon(platform: String?, online: Boolean) {
        if (!::ivPcIcon.isInitialized) return
        // The icon depends on both the platform string and whether the resolved state looks
        // online.
        ivPcIcon.setImageResource(PcIconResolver.iconFor(platform, online))
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  状态刷新
    // ═════════════════════════════════════════════════════════════════════════

    /**
     * 从 SDK + 本地偏好 + 状态总线 组装 [DeviceCardState] 并渲染，再异步拉取上报统计补齐。
     */
    internal fun refreshCardFromDevice() {
        // The card is drawn twice: once with the SDK device and whatever stats are cached, and
        // again on the main thread after getDeviceStats returns on the IO dispatcher. The second
        // pass reuses the same sdkDevice snapshot; only the cached stats differ.
        val did = deviceId
        val sdkDevice = if (did.isNullOrEmpty()) null else {
            try {
                com.tencent.ep.transferui.RemoteTransferImpl.me?.getDevice(did)
            } catch (e: Throwable) {
                TransferLog.w(TAG, "getDevice 失败: ${e.message}")
                null
            }
        }
        applyResolvedState(sdkDevice)
        if (did.isNullOrEmpty()) return

        // A new scope is created on each call; the isFinishing and isDestroyed check keeps late
        // results off a closed screen.
        CoroutineScope(Dispatchers.IO).launch {
            val stats = com.tencent.ep.transferui.RemoteTransferImpl.getDeviceStats(did)
            runOnUiThread {
                if (isFinishing || isDestroyed) return@runOnUiThread
                // A null stats result keeps the earlier cache, but the state is still applied
                // again.
                if (stats != null) {
                    cachedRemainingCount = stats.remainingCount
                    cachedLastBackupTimeMs = stats.lastBackupTime
                    cachedBackedUpCount = stats.backedUpCount
                    cachedPersistKind = stats.persistState
                }
                applyResolvedState(sdkDevice)
            }
        }
    }

    /** 状态解析 + 卡片渲染（刷新路径统一入口）。 */
    internal fun applyResolvedState(sdkDevice: com.tencent.ep.transfer.signaling.DeviceInfo?) {
        // With no device, the card and icon come from resolveCard(null) and a null platform, and
        // the cached stats are not used.
        if (sdkDevice == null) {
            val nullState = com.tencent.ep.transferui.devices.DeviceStateResolver.resolveCard(null)
            applyState(nullState)
            applyPcIcon(null, nullState.onlineLook)
            return
        }
        // Only a non-empty, different SDK name replaces deviceName, so an empty SDK name never
        // blanks the card.
        if (sdkDevice.deviceName.isNotEmpty() && sdkDevice.deviceName != deviceName) {
            deviceName = sdkDevice.deviceName
            if (::tvConnectedName.isInitialized) tvConnectedName.text = deviceName
        }
        // 详情页卡片态走 resolveCard，带上缓存的统计数据。
        val state = com.tencent.ep.transferui.devices.DeviceStateResolver.resolveCard(
            device = sdkDevice,
            backupCount = cachedBackedUpCount,
            lastBackupTimeMs = cachedLastBackupTimeMs,
            remainingCount = cachedRemainingCount,
            persistKind = cachedPersistKind
        )
        applyState(state)
        applyPcIcon(sdkDevice.platform, state.onlineLook)
    }

    /** 设备是否已连接（供其它轻量探测逻辑使用，不触发状态刷新）。 */
    private fun isDeviceConnected(): Boolean {
        // Uses resolve without cached stats and reads only isUsable; here it feeds the click log
        // in onStartBackupClicked.
        val did = deviceId ?: return false
        val info = try {
            com.tencent.ep.transferui.RemoteTransferImpl.me?.getDevice(did)
        } catch (e: Throwable) {
            null
        }
        return com.tencent.ep.transferui.devices.DeviceStateResolver.resolve(info).isUsable
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  外部调用接口
    // ═════════════════════════════════════════════════════════════════════════

    /** 兼容入口（no-op）：备份进度由 [BackupProgressActivity] 承载。 */
    fun updateBackupProgress(percent: Int, detail: String) {
        TransferLog.d(TAG, "updateBackupProgress: $percent% / $detail (no-op，请使用 BackupProgressActivity)")
    }

    /** 兼容入口（no-op）：迁移进度由 [BackupProgressActivity] 承载。 */
    fun updateMigrateProgress(percent: Int, detail: String) {
        TransferLog.d(TAG, "updateMigrateProgress: $percent% / $detail (no-op，请使用 BackupProgressActivity)")
    }

    /** 兼容入口（no-op）：空间信息。 */
    fun updateStorageInfo(usedText: String, totalText: String, percent: Int) {
        TransferLog.d(TAG, "updateStorageInfo: $usedText / $totalText / $percent% (no-op)")
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  备份记录列表
    // ═════════════════════════════════════════════════════════════════════════

    private fun setupRecyclerView() {
        // Every item click opens the same history list for this device, whatever the item.
        snapshotAdapter = SnapshotAdapter { item ->
            TransferLog.d(TAG, "点击备份记录 → 跳转 SnapshotHistoryActivity: ${item.id}")
            // 点击记录 → 进入记录列表页
            SnapshotHistoryActivity.start(
                context = this,
                deviceName = deviceName ?: "",
                deviceId = deviceId ?: ""
            )
        }
        rvSnapshots.layoutManager = LinearLayoutManager(this)
        rvSnapshots.adapter = snapshotAdapter
        // Nested scrolling is turned off so the list scrolls together with its parent rather than
        // by itself.
        rvSnapshots.isNestedScrollingEnabled = false
    }

    /** ═══ 媒体库权限（读取） ═══ */

    internal fun hasMediaPermissions(): Boolean = MediaAccessPermission.hasReadAccess(this)

    private fun requestMediaPermissionsAndRun(action: () -> Unit) {
        // Existing access runs the action at once. Otherwise the SDK is asked first, and a null
        // SDK or a false return falls back to the system dialog; an SDK denial only logs.
        if (hasMediaPermissions()) { action(); return }
        val perms = MediaAccessPermission.requiredReadPermissions()
        // 优先走 SDK 统一入口。
        val handled = com.tencent.ep.transferui.RemoteTransferImpl.me?.requestPermissions(perms) { granted ->
            if (granted) {
                action()
            } else {
                TransferLog.w(TAG, "需要媒体读取权限才能执行备份（SDK 回调：未授予）")
            }
        } ?: false
        // The action is kept for onRequestPermissionsResult, and only one such action is held, so
        // a second request before the result replaces it.
        if (!handled) {
            // SDK 不可用或未处理时直接请求系统权限
            pendingPermissionAction = action
            ActivityCompat.requestPermissions(this, perms, REQUEST_MEDIA_PERMISSION)
        }
    }

    /**
     * Every requested permission must be granted, and an empty result array, as when the dialog is
     * cancelled, counts as denied.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_MEDIA_PERMISSION) {
            val ok = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            if (ok) pendingPermissionAction?.invoke()
            else TransferLog.w(TAG, "需要媒体读取权限才能执行备份（系统权限回调：未授权）")
            pendingPermissionAction = null
        }
    }
    private fun loadMediaStats() {
    }

    // ========== 备份历史列表 ==========

    internal fun loadSnapshots() {
        // History is read on the IO dispatcher and applied on the main thread, and the result is
        // dropped if the screen is finishing or destroyed.
        CoroutineScope(Dispatchers.IO).launch {
            val items = loadBackupHistory()
            runOnUiThread {
                if (isFinishing || isDestroyed) return@runOnUiThread
                snapshotAdapter.updateSnapshots(items)
                updateEmptyState(items.isEmpty())
            }
        }
    }

    /**
     * 读取当前设备的本地备份历史；没有 deviceId 时返回空列表。
     */
    internal fun loadBackupHistory(): List<SnapshotItem> {
        // A null ID gives an empty list, which updateEmptyState shows as the empty layout.
        val did = deviceId ?: return emptyList()
        return LocalDeviceHistoryLoader.load(this, did)
    }

    internal fun updateEmptyState(isEmpty: Boolean) {
        // Exactly one of the empty layout and the list is visible at a time.
        layoutEmptyState.visibility = if (isEmpty) View.VISIBLE else View.GONE
        rvSnapshots.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

}
