/*
 * Provides a settings screen where the user edits the local device name, flips a
 * completion-reminder switch and opens help. onCreate may finish early for recovery; otherwise it
 * binds views, wires listeners, loads the stored name and switch state, reports a show event and
 * registers an SDK listener, which onDestroy removes. A name edit is saved to SharedPreferences
 * first and then pushed to each binding through modifyConfig. Server updates and failures return
 * through the inner listener, which writes the same preference key and refreshes the label on the
 * UI thread.
 */
package com.tencent.ep.transferui.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transfer.signaling.BindingConfig
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.RemoteTransferEventListener
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.util.setupImmersiveStatusBar

/**
 * transferui 内置设置页。
 *
 * 承载能力：
 * - 本机名称：本地 SharedPreferences 存储 + 通过 `modifyConfig` 同步别名到各绑定（如已初始化）
 * - 传输完成后提醒：开关通过 NotifyCompletePreference 持久化
 * - 帮助与反馈：HelpFeedbackLauncher 跳转
 */
class SettingsActivity : Activity() {

    companion object {
        private const val TAG = "SettingsActivity"
        /**
         * The preference file and key are shared by loadDeviceName, the edit dialog callback and
         * onConfigUpdated, so renaming either one disconnects the names already stored.
         */
        private const val SP_NAME = "transferui_setup"
        private const val SP_CUSTOM_DEVICE_NAME = "transferui_custom_device_name"

        fun start(context: Context) {
            val intent = Intent(context, SettingsActivity::class.java)
            // NEW_TASK lets start be called from a non-Activity context such as an application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private lateinit var btnBack: FrameLayout
    private lateinit var tvDeviceName: TextView
    private lateinit var toggleNotify: FrameLayout
    private lateinit var toggleNotifyTrack: View
    private lateinit var toggleNotifyThumb: View
    private lateinit var rowHelp: LinearLayout

    /** 当前「传输完成后提醒」开关状态（持久化） */
    private var notifyEnabled: Boolean = true

    private val transferEventListener = TransferEventListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // SDK 未初始化时交给 RecoveryHandler 接管，自身结束
        if (RemoteTransferImpl.shouldRedirectOnRecovery(this)) {
            TransferLog.w(TAG, "onCreate: SDK 未初始化，交给 RecoveryHandler 接管，自身 finish")
            // Returning before setContentView leaves the lateinit views unassigned, and onDestroy
            // reads none of them.
            finish()
            return
        }
        setupImmersiveStatusBar()
        setContentView(R.layout.transferui_activity_settings)

        // initViews must run before loadDeviceName and loadNotifyConfig, because both write into
        // the lateinit views.
        initViews()
        setupListeners()
        loadDeviceName()
        loadNotifyConfig()

        TransferReport.report("tf_settings_show")

        // onDestroy repeats this isInit check, so the add and remove calls pair up as long as the
        // init state does not change in between.
        if (RemoteTransferImpl.isInit()) {
            RemoteTransferImpl.me?.addListener(transferEventListener)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (RemoteTransferImpl.isInit()) {
            RemoteTransferImpl.me?.removeListener(transferEventListener)
        }
    }

    private fun initViews() {
        btnBack = findViewById(R.id.settings_btn_back)
        tvDeviceName = findViewById(R.id.settings_tv_device_name)
        toggleNotify = findViewById(R.id.settings_toggle_notify)
        toggleNotifyTrack = findViewById(R.id.settings_toggle_notify_track)
        toggleNotifyThumb = findViewById(R.id.settings_toggle_notify_thumb)
        rowHelp = findViewById(R.id.settings_row_help)
    }

    private fun setupListeners() {
        // 返回：finish 自身
        btnBack.setOnClickListener { finish() }

        // 本机名称行：弹编辑弹窗
        findViewById<LinearLayout>(R.id.settings_row_device_name).setOnClickListener {
            showEditDeviceNameDialog()
        }

        // 开关点击：toggle + 持久化 + 上报埋点
        toggleNotify.setOnClickListener {
            // The state is flipped first, and rendering, saving and the report all read the new
            // value, so switching the reminder on reports "turnon".
            notifyEnabled = !notifyEnabled
            applyNotifyToggle(notifyEnabled)
            saveNotifyConfig()
            TransferReport.report(
                "tf_settings_notify_on_complete_click",
                mapOf("dimension" to if (notifyEnabled) "turnon" else "turnoff")
            )
        }

        // 帮助与反馈：跳转 HelpFeedbackLauncher
        rowHelp.setOnClickListener {
            // A false result from launch means nothing was opened, and only then is the
            // placeholder toast shown.
            val opened = HelpFeedbackLauncher.launch(this)
            if (!opened) {
                Toast.makeText(this, "帮助与反馈（开发中）", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 加载本机名称：
     *  - SP 已存自定义名称 → 直接用
     *  - 否则用 RemoteTransfer.localDevice.deviceName 兜底，再退到 GUID
     */
    private fun loadDeviceName() {
        val sp = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        var displayName = sp.getString(SP_CUSTOM_DEVICE_NAME, null)

        // An empty stored string counts as no custom name. An empty string is saved when the user
        // clears the alias or the server sends an empty alias. For example, a stored "" with a
        // local deviceName "Pixel" displays "Pixel".
        if (displayName.isNullOrEmpty()) {
            var localName: String? = null
            // Any Throwable from the lookup is swallowed and treated as null, so the GUID step is
            // tried next.
            try {
                localName = RemoteTransferImpl.me?.localDevice?.deviceName
            } catch (_: Throwable) {
                // 获取失败时忽略，走兜底
            }
            displayName = localName
            if (displayName == null) {
                displayName = RemoteTransferImpl.me?.guid
            }
            if (displayName == null) {
                displayName = "未知设备"
            }
        }
        tvDeviceName.text = displayName
    }

    /** 兜底名称：优先 localDevice.deviceName，失败用 GUID */
    private fun fallbackDeviceName(): String {
        var name = try {
            RemoteTransferImpl.me?.localDevice?.deviceName
        } catch (_: Throwable) { null }
        if (name == null) name = RemoteTransferImpl.me?.guid
        return name ?: "未知设备"
    }

    /** 弹出编辑本机名称弹窗（transferui 内部样式） */
    private fun showEditDeviceNameDialog() {
        // The dialog is seeded with the visible text, which may be a fallback name rather than a
        // stored alias.
        val currentName = tvDeviceName.text.toString()
        val dialog = EditDeviceNameDialog(this, currentName) { newName ->
            // 自定义名称缓存到 SP；空串视为清除别名，回退兜底名称
            getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(SP_CUSTOM_DEVICE_NAME, newName)
                .apply()
            TransferLog.d(TAG, "本机名称已更新: '$newName' (空串=清除别名)")

            // An empty name is stored as "" rather than removed, and loadDeviceName later treats
            // that value as absent.
            tvDeviceName.text = if (newName.isEmpty()) fallbackDeviceName() else newName
            // The sync runs after the local save, so the new name is shown and kept locally even
            // if the server rejects it.
            syncDeviceAliasToServer(newName)
        }
        dialog.show()
    }

    /**
     * 本机名称修改后同步到服务端：遍历 me.bindings，对每个绑定调用 modifyConfig 修改 deviceAlias。
     * SDK 未初始化或当前无绑定时，别名仅保存在本地 SP。
     *
     * @param newAlias 用户输入的别名，可能为空串（清除别名）
     */
    private fun syncDeviceAliasToServer(newAlias: String) {
        TransferLog.w(TAG, "🔄 [syncDeviceAliasToServer] 入口: alias='$newAlias'")

        val me = RemoteTransferImpl.me
        if (me == null) {
            TransferLog.w(TAG, "🔄 [syncDeviceAliasToServer] 跳过: SDK 未初始化，别名仅本地保存")
            return
        }

        // 遍历所有 binding 修改别名
        val bindings = me.bindings
        if (bindings.isEmpty()) {
            TransferLog.w(TAG, "🔄 [syncDeviceAliasToServer] 跳过: 无绑定，别名仅本地保存")
            return
        }

        TransferLog.w(TAG, "🔄 [syncDeviceAliasToServer] 同步别名到 ${bindings.size} 个绑定")
        // One modifyConfig call is made per binding, and no result is read here. The outcomes
        // reach TransferEventListener as callbacks keyed by bindingId.
        for (binding in bindings) {
            // 其他字段保持默认，只修改 deviceAlias
            me.modifyConfig(
                binding.bindingId,
                deviceAlias = newAlias
            )
        }
    }

    /** 加载传输完成通知开关状态 */
    private fun loadNotifyConfig() {
        notifyEnabled = NotifyCompletePreference.isEnabled(this)
        applyNotifyToggle(notifyEnabled)
    }

    private fun saveNotifyConfig() {
        NotifyCompletePreference.setEnabled(this, notifyEnabled)
    }

    /** 根据开关状态更新轨道底色和圆点位置 */
    private fun applyNotifyToggle(on: Boolean) {
        // The thumb moves by switching its gravity and placing the 2dp margin on the side it rests
        // against. Reassigning layoutParams applies the change.
        if (on) {
            toggleNotifyTrack.setBackgroundResource(R.drawable.transferui_bg_toggle_track_on)
            val lp = toggleNotifyThumb.layoutParams as FrameLayout.LayoutParams
            lp.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            lp.marginStart = 0
            lp.marginEnd = dpToPx(2)
            toggleNotifyThumb.layoutParams = lp
        } else {
            toggleNotifyTrack.setBackgroundResource(R.drawable.transferui_bg_toggle_track_off)
            val lp = toggleNotifyThumb.layoutParams as FrameLayout.LayoutParams
            lp.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            lp.marginStart = dpToPx(2)
            lp.marginEnd = 0
            toggleNotifyThumb.layoutParams = lp
        }
    }

    /**
     * The result is truncated toward zero. For example, 2 dp at density 2.75 gives 5.5, which
     * becomes 5 px.
     */
    private fun dpToPx(dp: Int): Int =
        (dp * resources.displayMetrics.density).toInt()

    /** SDK 事件监听：配置更新与别名修改失败回调 */
    private inner class TransferEventListener : RemoteTransferEventListener() {

        override fun onConfigUpdated(bindingId: String, config: BindingConfig) {
            // 收到配置更新 → 更新本地 SP + UI
            val serverAlias = config.deviceAlias
            TransferLog.d(TAG, "收到 config_update: deviceAlias='$serverAlias', bindingId=$bindingId")

            // 持久化到 SP，loadDeviceName() 可直接读到最新值
            getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(SP_CUSTOM_DEVICE_NAME, serverAlias)
                .apply()

            // The label is set through runOnUiThread so the view is touched on the main thread,
            // whichever thread delivers the callback.
            runOnUiThread {
                tvDeviceName.text = if (serverAlias.isEmpty()) fallbackDeviceName() else serverAlias
            }
        }

        override fun onConfigModifyFailed(bindingId: String, message: String) {
            // 修改配置失败回调
            TransferLog.w(TAG, "别名修改失败: bindingId=$bindingId, 原因=$message")
            runOnUiThread {
                Toast.makeText(this@SettingsActivity, "别名修改失败: $message", Toast.LENGTH_SHORT).show()
                // 按本地 SP 重新加载名称
                loadDeviceName()
            }
        }
    }
}
