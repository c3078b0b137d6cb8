/*
 * Shows a setup screen for a paired computer, either as the first-setup page right after pairing
 * or as a later settings page, and reports the outcome through caller-supplied callbacks. The
 * static start call stores the result and delete callbacks in companion fields and launches the
 * activity with the computer name, device id and first-setup flag as extras. onCreate snapshots
 * those callbacks, reads the extras and loads saved toggle values before building the views.
 * Toggle state lives only in fields until an exit path (start, back with cancel, back with save,
 * or delete) persists it through ConfigManager and NotifyCompletePreference, invokes a callback
 * and clears the static slots. Storage permission requests go through the SDK's requestPermissions
 * and fall through to the continuation when the SDK or its requester is missing.
 */
package com.tencent.ep.transferui.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferFunnelSession
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.media.MediaBackupManager
import com.tencent.ep.transferui.permission.MediaLocationPermissionGuide
import com.tencent.ep.transferui.util.setupImmersiveStatusBar

/**
 * 备份设置页（详细设置页）
 *
 * - 配对页→首次设置页：自动备份 + 电脑名
 * - 设置→配对页面：自动备份 + 备份完成时显示通知 + 删除设备
 */
class BackupSetupActivity : Activity() {

    /**
     * Callbacks sit in companion (static) fields because a lambda cannot travel in an Intent; only
     * one pending setup is tracked at a time, so a second start replaces both callbacks of the
     * first.
     */
    companion object {
        private const val TAG = "BackupSetupActivity"
        const val RESULT_START_BACKUP = 1
        const val RESULT_CANCELED = 0
        const val MODE_BACKUP = "sync"
        const val MODE_MIGRATE = "migrate"
        private var resultCallback: ((SetupResult) -> Unit)? = null
        private var deleteCallback: (() -> Unit)? = null

        const val EXTRA_MODE = "mode"
        const val EXTRA_PHOTOS_ENABLED = "photos_enabled"
        const val EXTRA_AUTO_BACKUP = "auto_backup"
        const val EXTRA_OPTIMIZE_SPACE = "optimize_space"
        const val EXTRA_PC_NAME = "pc_name"
        const val EXTRA_DEVICE_ID = "device_id"
        const val EXTRA_IS_FIRST_SETUP = "is_first_setup"

        /**
         * The callbacks are stored before startActivity so that onCreate finds them;
         * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context such as an application
         * context.
         */
        fun start(
            context: Context,
            pcName: String,
            deviceId: String,
            isFirstSetup: Boolean = true,
            onDelete: (() -> Unit)? = null,
            callback: (SetupResult) -> Unit
        ) {
            resultCallback = callback
            deleteCallback = onDelete
            val intent = Intent(context, BackupSetupActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(EXTRA_PC_NAME, pcName)
                putExtra(EXTRA_DEVICE_ID, deviceId)
                putExtra(EXTRA_IS_FIRST_SETUP, isFirstSetup)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Every construction in this class sets mode to MODE_BACKUP, photosEnabled to true and
     * optimizeSpace to false; only started and autoBackup vary, and started is true only from
     * finishWithResult.
     */
    data class SetupResult(
        val started: Boolean,
        val mode: String,
        val photosEnabled: Boolean,
        val autoBackup: Boolean,
        val optimizeSpace: Boolean
    )

    // 状态
    private var autoBackupEnabled = true
    /**
     * Global preference rather than per device; loadSavedConfig reloads it on every entry,
     * whatever the deviceId.
     */
    private var notifyCompleteEnabled = true
    private var pcName: String = ""
    /** 当前用户（deviceId）在本页进入前是否已完成首次设置；完成过才用 SP 最新值，否则用内存默认 */
    private var setupCompletedOnEnter: Boolean = false
    private var deviceId: String = ""
    /**
     * Defaults to true when the extra is absent, so a launch without it shows the first-setup
     * layout.
     */
    private var isFirstSetup: Boolean = true
    /** 配对成功页的权限申请只发起一次 */
    private var pairedPermissionsRequested: Boolean = false
    /**
     * Snapshots of the static callbacks taken in onCreate, so onDestroy clears a static slot only
     * while it still holds this instance's callback and not one installed by a later start.
     */
    private var ownResultCallback: ((SetupResult) -> Unit)? = null
    private var ownDeleteCallback: (() -> Unit)? = null

    // UI
    private lateinit var btnBack: android.widget.ImageButton
    private lateinit var tvPcName: TextView
    private lateinit var successBanner: LinearLayout
    private lateinit var toggleAutoBackup: FrameLayout
    private lateinit var toggleAutoTrack: View
    private lateinit var toggleAutoThumb: View
    private lateinit var toggleNotify: FrameLayout
    private lateinit var toggleNotifyTrack: View
    private lateinit var toggleNotifyThumb: View
    private lateinit var btnStart: Button
    private lateinit var bottomStartArea: LinearLayout
    private lateinit var deleteArea: LinearLayout
    private lateinit var deleteDeviceCard: TextView
    // 删除确认弹窗
    private lateinit var deleteDialogOverlay: FrameLayout

    /**
     * The callbacks are captured before the recovery check so that onDestroy, which still runs
     * after the early finish, can compare and clear them. loadSavedConfig must precede updateUI,
     * which renders the loaded fields, and initViews must precede setupListeners and updateUI,
     * which use the lateinit views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ownResultCallback = resultCallback
        ownDeleteCallback = deleteCallback
        // SDK 未初始化 → 交给 RecoveryHandler 接管
        if (RemoteTransferImpl.shouldRedirectOnRecovery(this)) {
            TransferLog.w(TAG, "🛟 onCreate: SDK 未初始化，交给 RecoveryHandler 接管，自身 finish")
            finish()
            return
        }
        setupImmersiveStatusBar()
        setContentView(R.layout.transferui_activity_backup_setup)

        pcName = intent.getStringExtra(EXTRA_PC_NAME) ?: ""
        deviceId = intent.getStringExtra(EXTRA_DEVICE_ID) ?: ""
        isFirstSetup = intent.getBooleanExtra(EXTRA_IS_FIRST_SETUP, true)

        loadSavedConfig()
        initViews()
        setupListeners()
        updateUI()
    }

    override fun onResume() {
        super.onResume()
        // onResume runs again after a system permission dialog closes, so the once-only guard
        // inside is what prevents repeated prompts.
        requestPairedPermissionsOnce()
    }

    /**
     * 首次设置（配对成功页）时只申请一次权限：先存储/文件管理权限，再媒体位置权限
     */
    private fun requestPairedPermissionsOnce() {
        if (!isFirstSetup || pairedPermissionsRequested || isFinishing) {
            return
        }
        // The flag is set before the request is issued, so the resume that follows the system
        // dialog returns early instead of asking again.
        pairedPermissionsRequested = true
        // Storage is requested first and media location second; the chain continues whatever the
        // storage result, and a media location denial is only logged.
        requestStoragePermissionForPairing {
            if (isFinishing) {
                return@requestStoragePermissionForPairing
            }
            TransferLog.i(TAG, "配对成功页: 申请 ACCESS_MEDIA_LOCATION")
            MediaLocationPermissionGuide.requestPermission(this) { granted ->
                TransferLog.i(TAG, "配对成功页: 媒体位置权限结果 granted=$granted（拒绝不阻塞）")
            }
        }
    }

    /**
     * 申请存储权限，无论结果如何都会回调 [onDone]
     */
    private fun requestStoragePermissionForPairing(onDone: () -> Unit) {
        // onDone runs immediately when the SDK is null or when no request is dispatched, and
        // otherwise on the UI thread from the result callback, whatever was granted.
        val sdk = RemoteTransferImpl.me
        if (sdk == null) {
            TransferLog.w(TAG, "配对成功页: SDK 未就绪，跳过存储/文件管理权限申请")
            onDone()
            return
        }
        TransferLog.i(TAG, "配对成功页: 申请存储/文件管理权限")
        val permissions = arrayOf(
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val requested = sdk.requestPermissions(permissions) { granted ->
            TransferLog.i(TAG, "配对成功页: 存储/文件管理权限结果 granted=$granted")
            runOnUiThread {
                onDone()
            }
        }
        // A false return means no request went out, so onDone is called here instead of waiting
        // for a result.
        if (!requested) {
            TransferLog.w(TAG, "配对成功页: permissionRequester 未注入，跳过存储权限")
            onDone()
        }
    }

    /**
     * 加载持久化配置（deviceId 唯一绑定）
     *
     * 该设备的 deviceId 未完成过首次设置时，自动备份使用默认值。
     */
    private fun loadSavedConfig() {
        // With an empty deviceId, setupCompletedOnEnter stays false and autoBackupEnabled keeps
        // its default of true.
        if (deviceId.isEmpty()) {
            TransferLog.d(TAG, "deviceId 为空，使用默认配置")
            notifyCompleteEnabled = NotifyCompletePreference.isEnabled(this)
            return
        }
        val cm = ConfigManager.getInstance()
        // Kept in a field because finishWithCancel later uses it to decide whether to force both
        // toggles off.
        setupCompletedOnEnter = cm.isUserSetupCompleted(deviceId)
        if (setupCompletedOnEnter) {
            // 完成过首次配置的设备：按 SP 加载最新值
            autoBackupEnabled = cm.isAutoBackupEnabled(deviceId)
            TransferLog.d(TAG, "已加载设备[$deviceId]的配置: autoBackup=$autoBackupEnabled")
        } else {
            TransferLog.d(TAG, "设备[$deviceId]尚未完成首次设置，使用默认配置")
        }
        // 通知开关：全局级别偏好（非 per-device），任何路径都加载。
        notifyCompleteEnabled = NotifyCompletePreference.isEnabled(this)
    }

    private fun initViews() {
        btnBack = findViewById(R.id.transferui_setup_back)
        tvPcName = findViewById(R.id.transferui_setup_pc_name)
        successBanner = findViewById(R.id.transferui_setup_success_banner)
        toggleAutoBackup = findViewById(R.id.transferui_setup_toggle_auto_backup)
        toggleAutoTrack = findViewById(R.id.transferui_setup_toggle_auto_track)
        toggleAutoThumb = findViewById(R.id.transferui_setup_toggle_auto_thumb)
        toggleNotify = findViewById(R.id.transferui_setup_toggle_notify)
        toggleNotifyTrack = findViewById(R.id.transferui_setup_toggle_notify_track)
        toggleNotifyThumb = findViewById(R.id.transferui_setup_toggle_notify_thumb)
        btnStart = findViewById(R.id.transferui_setup_btn_start)
        bottomStartArea = findViewById(R.id.transferui_setup_bottom_start)
        deleteArea = findViewById(R.id.transferui_setup_delete_area)
        deleteDeviceCard = findViewById(R.id.transferui_setup_delete_device)
        deleteDialogOverlay = findViewById(R.id.transferui_setup_delete_dialog_overlay)

        // 设置标题
        tvPcName.text = getString(R.string.transferui_setup_connected_desc, pcName)

        // 根据首次/非首次设置，显示不同的UI
        if (isFirstSetup) {
            // 首次设置：显示成功横幅 + 开始备份按钮
            successBanner.visibility = View.VISIBLE
            bottomStartArea.visibility = View.VISIBLE
            deleteArea.visibility = View.GONE
        } else {
            // 非首次设置（从设置进入）：隐藏成功横幅和开始按钮，显示删除设备
            successBanner.visibility = View.GONE
            bottomStartArea.visibility = View.GONE
            deleteArea.visibility = View.VISIBLE
        }
    }

    /**
     * The back button repeats the onBackPressed branching but does not first close an open delete
     * dialog.
     */
    private fun setupListeners() {
        btnBack.setOnClickListener {
            if (isFirstSetup) {
                // 首次设置：保存配置并取消本次流程
                finishWithCancel()
            } else {
                // 非首次设置：保存配置后返回
                saveSettingsAndFinish()
            }
        }

        toggleAutoBackup.setOnClickListener {
            // 开启自动备份前，先申请存储权限
            if (!autoBackupEnabled) {
                // Turning auto backup on waits for the storage permission: on denial the field and
                // toggle stay off and a toast is shown. Turning it off needs no permission.
                // Neither branch persists anything; the value is saved only on an exit path.
                ensureStoragePermissionThenRun {
                    autoBackupEnabled = true
                    updateToggle(toggleAutoTrack, toggleAutoThumb, true)
                }
            } else {
                autoBackupEnabled = false
                updateToggle(toggleAutoTrack, toggleAutoThumb, false)
            }
        }

        toggleNotify.setOnClickListener {
            // Written at once, unlike auto backup; finishWithCancel can still overwrite it with
            // false for a device that had not finished setup.
            notifyCompleteEnabled = !notifyCompleteEnabled
            updateToggle(toggleNotifyTrack, toggleNotifyThumb, notifyCompleteEnabled)
            // 持久化通知设置
            NotifyCompletePreference.setEnabled(this, notifyCompleteEnabled)
        }

        btnStart.setOnClickListener {
            finishWithResult()
        }

        deleteDeviceCard.setOnClickListener {
            showDeleteDialog()
        }

        // 删除弹窗 - 取消
        findViewById<View>(R.id.transferui_setup_delete_cancel).setOnClickListener {
            hideDeleteDialog()
        }

        // 删除弹窗 - 确认删除
        findViewById<View>(R.id.transferui_setup_delete_confirm).setOnClickListener {
            // The dialog is hidden before the delete runs, and performDeleteDevice returns early
            // without deleting if a backup became busy meanwhile.
            hideDeleteDialog()
            performDeleteDevice()
        }

        // 删除弹窗 - 点击蒙层取消
        deleteDialogOverlay.setOnClickListener {
            hideDeleteDialog()
        }
    }

    private fun updateUI() {
        updateToggle(toggleAutoTrack, toggleAutoThumb, autoBackupEnabled)
        updateToggle(toggleNotifyTrack, toggleNotifyThumb, notifyCompleteEnabled)
    }

    /**
     * Moves the thumb by switching its FrameLayout gravity between END and START and putting a 2
     * dp margin on the side it rests against; the cast requires the thumb's parent to be a
     * FrameLayout.
     */
    private fun updateToggle(track: View, thumb: View, enabled: Boolean) {
        if (enabled) {
            track.setBackgroundResource(R.drawable.transferui_bg_toggle_track_on)
            val lp = thumb.layoutParams as FrameLayout.LayoutParams
            lp.gravity = Gravity.CENTER_VERTICAL or Gravity.END
            lp.marginStart = 0
            lp.marginEnd = dpToPx(2)
            thumb.layoutParams = lp
        } else {
            track.setBackgroundResource(R.drawable.transferui_bg_toggle_track_off)
            val lp = thumb.layoutParams as FrameLayout.LayoutParams
            lp.gravity = Gravity.CENTER_VERTICAL or Gravity.START
            lp.marginStart = dpToPx(2)
            lp.marginEnd = 0
            thumb.layoutParams = lp
        }
    }

    /**
     * Truncates toward zero: 2 dp at density 2.625 gives 5.25 and so 5 px; at density 3.0 it gives
     * 6 px.
     */
    private fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        return (dp * density).toInt()
    }

    /**
     * 显示删除确认弹窗
     */
    private fun showDeleteDialog() {
        // 全局备份繁忙时直接提示用户，不弹窗
        val busyHint = MediaBackupManager.globalBusyUserHint()
        // A non-null hint means a backup is in progress; it is shown as a toast and the dialog is
        // not opened.
        if (busyHint != null) {
            android.widget.Toast.makeText(this, busyHint, android.widget.Toast.LENGTH_SHORT).show()
            return
        }
        deleteDialogOverlay.visibility = View.VISIBLE
    }

    /**
     * 隐藏删除确认弹窗
     */
    private fun hideDeleteDialog() {
        deleteDialogOverlay.visibility = View.GONE
    }

    /**
     * 执行删除设备操作
     */
    private fun performDeleteDevice() {
        // 二次校验：弹窗内点确认的瞬间可能刚好开始备份
        val busyHint = MediaBackupManager.globalBusyUserHint()
        // Checked again because a backup may have started while the dialog was open.
        if (busyHint != null) {
            android.widget.Toast.makeText(this, busyHint, android.widget.Toast.LENGTH_SHORT).show()
            hideDeleteDialog()
            return
        }
        TransferLog.d(TAG, "用户确认删除设备: deviceId=$deviceId")

        // 清除设备配置（使用 ConfigManager）
        if (deviceId.isNotEmpty()) {
            // 调用 SDK 的 unbindPC 方法
            RemoteTransferImpl.me?.unbindPC(deviceId)
            // 清除本地配置
            ConfigManager.getInstance().clearDeviceConfig(deviceId)
        }

        // With an empty deviceId nothing is unbound or cleared, yet the delete callback still
        // fires and the toast still reports deletion. Both static callbacks are then cleared, so
        // this exit delivers no SetupResult.
        deleteCallback?.invoke()
        deleteCallback = null
        resultCallback = null

        android.widget.Toast.makeText(this, "已删除设备 $pcName", android.widget.Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * 保存设置并关闭页面（非首次设置）
     */
    private fun saveSettingsAndFinish() {
        // Persists with server sync and listener notification, then reports started=false so the
        // caller does not begin a backup.
        TransferLog.d(TAG, "保存设置并返回: autoBackup=$autoBackupEnabled, notify=$notifyCompleteEnabled")
        // 持久化配置（deviceId 唯一绑定）
        persistConfig()
        resultCallback?.invoke(SetupResult(
            started = false,  // 非首次设置，不立即开始备份
            mode = MODE_BACKUP,
            photosEnabled = true,
            autoBackup = autoBackupEnabled,
            optimizeSpace = false
        ))
        resultCallback = null
        deleteCallback = null
        finish()
    }

    /**
     * 首次设置完成：开始备份。
     *
     * 存储权限申请是异步的（可能弹系统授权框），授权通过后再 persistConfig + 回调 + finish。
     */
    private fun finishWithResult() {
        // The report, persist, callback and finish all run only after the permission is granted or
        // the request is skipped; on denial the page stays open and the user can tap again.
        ensureStoragePermissionThenRun {
            TransferLog.d(TAG, "用户点击开始传输: autoBackup=$autoBackupEnabled, notify=$notifyCompleteEnabled")
            TransferReport.report(
                "tf_start_click_new",
                mapOf(
                    "dimension" to TransferEvents.dimOf("source" to TransferFunnelSession.sourceOrEmpty())
                )
            )
            // 持久化配置（deviceId 唯一绑定）
            persistConfig()
            resultCallback?.invoke(SetupResult(
                started = true,
                mode = MODE_BACKUP,
                photosEnabled = true,
                autoBackup = autoBackupEnabled,
                optimizeSpace = false
            ))
            resultCallback = null
            finish()
        }
    }

    /**
     * 先申请 [android.Manifest.permission.READ_EXTERNAL_STORAGE] + [android.Manifest.permission.WRITE_EXTERNAL_STORAGE]：
     * - 用户允许后才回调 [then]
     * - 用户拒绝则不回调，并提示用户
     * - SDK 未就绪或无法发起申请时直接回调 [then]
     */
    private fun ensureStoragePermissionThenRun(then: () -> Unit) {
        // Unlike requestStoragePermissionForPairing, a denial here drops the continuation instead
        // of running it.
        val sdk = RemoteTransferImpl.me
        if (sdk == null) {
            // SDK 未就绪，直接放行
            then()
            return
        }
        val permissions = arrayOf(
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val dispatchedAsync = sdk.requestPermissions(permissions) { granted ->
            runOnUiThread {
                if (granted) {
                    then()
                } else {
                    // 拒绝时显式告知用户，避免出现"点了没反应"的错觉
                    TransferLog.w(TAG, "ensureStoragePermissionThenRun: 权限未授予，取消本次操作")
                    android.widget.Toast.makeText(
                        this,
                        getString(R.string.transferui_storage_permission_denied_hint),
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        // A false return means no request was dispatched and the result callback is not awaited,
        // so the action proceeds directly.
        if (!dispatchedAsync) {
            // permissionRequester 未注入，直接放行
            then()
        }
    }

    /**
     * For a device that had not finished setup on entry, both toggles are forced off even if the
     * user switched auto backup on here; for example a fresh device leaves with autoBackup=false
     * and notify=false saved and synced. A device set up earlier keeps its current values.
     */
    private fun finishWithCancel() {
        // 进入本页前未完成过首次设置就返回离开：自动备份和通知都关闭
        if (!setupCompletedOnEnter) {
            autoBackupEnabled = false
            notifyCompleteEnabled = false
        }
        TransferLog.d(
            TAG,
            "用户按返回离开配对页: setupCompletedOnEnter=$setupCompletedOnEnter, autoBackup=$autoBackupEnabled, notify=$notifyCompleteEnabled（写SP+同步服务端，不触发备份）"
        )
        // 写 SP + 同步服务端，不通知监听方
        persistConfig(true, false)
        resultCallback?.invoke(SetupResult(
            started = false,
            mode = MODE_BACKUP,
            photosEnabled = true,
            autoBackup = autoBackupEnabled,
            optimizeSpace = false
        ))
        resultCallback = null
        finish()
    }

    /**
     * 持久化配置（deviceId 唯一绑定）
     *
     * @param syncToServer    是否同步到服务端
     * @param notifyListeners 是否通知配置监听方
     */
    private fun persistConfig(syncToServer: Boolean = true, notifyListeners: Boolean = true) {
        // 持久化通知设置
        NotifyCompletePreference.setEnabled(this, notifyCompleteEnabled)

        // 持久化其他配置（deviceId 唯一绑定）
        ConfigManager.getInstance().completeUserSetup(
            deviceId,
            MODE_BACKUP,
            autoBackupEnabled,
            false,
            true,
            syncToServer,
            notifyListeners
        )
    }

    /**
     * An open delete dialog consumes the first back press; only a second one leaves the page.
     */
    override fun onBackPressed() {
        // 如果删除弹窗显示，先关闭弹窗
        if (deleteDialogOverlay.visibility == View.VISIBLE) {
            hideDeleteDialog()
            return
        }
        if (isFirstSetup) {
            // 首次设置：保存配置并取消本次流程
            finishWithCancel()
        } else {
            // 非首次设置：保存配置后返回
            saveSettingsAndFinish()
        }
    }

    /**
     * During a configuration change the static callbacks are kept so that the recreated instance's
     * onCreate can capture them again. The identity checks stop this instance from clearing
     * callbacks that a newer start call installed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!isChangingConfigurations) {
            if (resultCallback === ownResultCallback) resultCallback = null
            if (deleteCallback === ownDeleteCallback) deleteCallback = null
        }
    }
}
