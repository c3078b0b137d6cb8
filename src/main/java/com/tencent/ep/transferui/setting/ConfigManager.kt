/*
 * Keeps per-PC-device transfer settings in SharedPreferences under keys of the form
 * "<deviceId>_<suffix>", and holds the last applied BindingConfig in memory. Local setters write
 * prefs and update currentConfig, then push the auto-backup or migrate flag through
 * RemoteTransferImpl.me.modifyConfig, using the binding whose pcPeerID matches. Server events
 * reach configEventListener, which init(context) registers. They flow into onServerConfigReceived,
 * which saves the auto-backup flag and fans out to OnConfigChangeListener instances. Binding-list
 * updates also erase every device in known_device_ids that is no longer bound. init(context) must
 * run before completeUserSetup or syncConfigFromBinding, because both touch prefs without a guard.
 */
package com.tencent.ep.transferui.setting

import android.content.Context
import android.content.SharedPreferences
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.signaling.BindingConfig
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transferui.RemoteTransferEventListener
import com.tencent.ep.transferui.RemoteTransferImpl

/**
 * 配置管理器 - 处理用户设置和 PC 端配置同步
 * 
 * ## 多设备独立配置
 * 
 * 每个 PC 设备有独立的配置，按 pcPeerId 隔离存储。
 * 
 * 使用单例模式，通过 init(Context) 初始化。
 */
class ConfigManager private constructor() {

    companion object {
        /**
         * Stored per device under the transfer_mode suffix. getTransferMode falls back to
         * MODE_BACKUP, and completeUserSetup sends enableAlbumMigrate only when the mode equals
         * MODE_MIGRATE.
         */
        const val MODE_BACKUP = "backup"
        const val MODE_MIGRATE = "migrate"
        
        private const val TAG = "ConfigManager"
        private const val PREF_NAME = "transfer_config"
        /**
         * This is a separate prefs file that holds one notification switch per device under
         * NOTIFY_KEY_PREFIX + deviceId. This class only removes those keys and never writes them.
         */
        private const val NOTIFY_PREF_NAME = "transferui_setup"
        private const val NOTIFY_KEY_PREFIX = "transferui_notify_complete_"
        
        // 每个设备独立存储的配置键（使用设备 ID 前缀）
        private const val KEY_SUFFIX_USER_SETUP_COMPLETED = "user_setup_completed"
        /**
         * Each suffix is joined to a device ID by deviceKey. For example, device "pc1" stores auto
         * backup under "pc1_auto_backup".
         */
        private const val KEY_SUFFIX_TRANSFER_MODE = "transfer_mode"
        private const val KEY_SUFFIX_AUTO_BACKUP = "auto_backup"
        private const val KEY_SUFFIX_OPTIMIZE_STORAGE = "optimize_storage"
        private const val KEY_SUFFIX_PHOTOS_ENABLED = "photos_enabled"
        
        // 已知设备列表（用于清理已解绑设备的配置）
        private const val KEY_KNOWN_DEVICE_IDS = "known_device_ids"

        /**
         * Volatile pairs with the double-checked lock in getInstance, so a thread that skips the
         * lock still sees a fully published instance.
         */
        @Volatile
        internal var instance: ConfigManager? = null

        /**
         * The fast path reads instance without locking. Inside the lock it checks again, so two
         * racing callers still get the same object.
         */
        fun getInstance(): ConfigManager =
            instance ?: synchronized(this) {
                instance ?: ConfigManager().also { instance = it }
            }
    }

    /**
     * Used only for the notification prefs file. While it is null (before init),
     * removeNotifyConfig and resetAll leave that file untouched.
     */
    private var appContext: Context? = null
    
    /** 配置变化监听器 */
    private val listeners = mutableListOf<OnConfigChangeListener>()
    
    /** 当前已应用的配置（用于检测配置变更） */
    var currentConfig: BindingConfig? = null
        /**
         * Written by server pushes, completeUserSetup and setAutoBackup, and cleared by release
         * and resetAll. It is not per device: it reflects whichever device was written last.
         */
        private set
    
    /** 本地缓存 */
    private lateinit var prefs: SharedPreferences
    
    /**
     * Blocks a second init. release resets it to false, but prefs stays assigned, so reads keep
     * working after release.
     */
    private var initialized = false

    /** 配置变化监听接口 */
    interface OnConfigChangeListener {
        /**
         * 配置变化回调
         */
        fun onConfigChanged(config: BindingConfig) {}
        
        /**
         * 自动备份开关变化回调
         */
        fun onAutoBackupChanged(enabled: Boolean)
    }
    
    // ==================== 多设备配置键生成 ====================
    
    /**
     * 生成设备专属的配置键
     */
    private fun deviceKey(deviceId: String, suffix: String): String {
        return "${deviceId}_$suffix"
    }
    
    /**
     * 添加已知设备ID
     */
    private fun addKnownDeviceId(deviceId: String) {
        // Without prefs, the device is simply not recorded, and cleanupUnboundDevices will never
        // clear it later.
        if (!this::prefs.isInitialized) return
        // The stored set is copied before changing it, because Android forbids modifying the set
        // instance that getStringSet returns.
        val knownIds = prefs.getStringSet(KEY_KNOWN_DEVICE_IDS, emptySet())?.toMutableSet() ?: mutableSetOf()
        // add returns false for an ID already present, so repeated calls skip the write.
        if (knownIds.add(deviceId)) {
            prefs.edit().putStringSet(KEY_KNOWN_DEVICE_IDS, knownIds).apply()
        }
    }
    
    /**
     * 清理指定设备的所有本地配置
     * 
     * @param deviceId 设备 ID
     */
    fun clearDeviceConfig(deviceId: String) {
        // Public entry that goes through the same path as an unbind event.
        removeDeviceConfig(deviceId)
    }
    
    /**
     * 移除设备的本地配置（内部方法）
     */
    private fun removeDeviceConfig(deviceId: String) {
        if (!this::prefs.isInitialized) return
        
        TransferLog.d(TAG, "移除设备 $deviceId 的本地配置")
        
        // All five per-device keys go through one editor. apply commits them asynchronously as one
        // batch.
        prefs.edit()
            .remove(deviceKey(deviceId, KEY_SUFFIX_USER_SETUP_COMPLETED))
            .remove(deviceKey(deviceId, KEY_SUFFIX_TRANSFER_MODE))
            .remove(deviceKey(deviceId, KEY_SUFFIX_AUTO_BACKUP))
            .remove(deviceKey(deviceId, KEY_SUFFIX_OPTIMIZE_STORAGE))
            .remove(deviceKey(deviceId, KEY_SUFFIX_PHOTOS_ENABLED))
            .apply()
        
        // 按设备清理通知开关（与 transferui_setup 共享）
        removeNotifyConfig(deviceId)
        
        // 从已知设备列表中移除
        val knownIds = prefs.getStringSet(KEY_KNOWN_DEVICE_IDS, emptySet())?.toMutableSet() ?: mutableSetOf()
        // The prefs write happens only when the ID was actually in the set.
        if (knownIds.remove(deviceId)) {
            prefs.edit().putStringSet(KEY_KNOWN_DEVICE_IDS, knownIds).apply()
        }
    }
    
    /**
     * 清理通知开关缓存
     */
    private fun removeNotifyConfig(deviceId: String) {
        // Without a context nothing is cleared. A failure is logged and not rethrown, so the rest
        // of removeDeviceConfig still runs.
        appContext?.let { ctx ->
            try {
                ctx.getSharedPreferences(NOTIFY_PREF_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .remove(NOTIFY_KEY_PREFIX + deviceId)
                    .apply()
            } catch (e: Exception) {
                TransferLog.w(TAG, "清理设备 $deviceId 的通知开关失败: ${e.message}")
            }
        }
    }
    
    /**
     * 从 transferui 内部监听器接收服务端推送的配置更新
     */
    private val configEventListener = object : RemoteTransferEventListener() {
        /**
         * 手机端修改配置成功
         */
        override fun onConfigModified(bindingId: String, config: BindingConfig) {
            TransferLog.d(TAG, "手机端修改配置成功: enableAutoBackup=${config.enableAutoBackup}")
            // If the binding is unknown, deviceId is null, and onServerConfigReceived only updates
            // memory without notifying listeners.
            val deviceId = resolvePcPeerId(bindingId)
            onServerConfigReceived(config, deviceId)
        }
        
        /**
         * PC 端修改配置，服务端推送到手机端
         */
        override fun onConfigUpdated(bindingId: String, config: BindingConfig) {
            TransferLog.d(TAG, "PC 端修改配置: enableAutoBackup=${config.enableAutoBackup}")
            val deviceId = resolvePcPeerId(bindingId)
            onServerConfigReceived(config, deviceId)
        }
        
        /**
         * 绑定列表更新（可能包含最新配置）
         */
        override fun onBindingsUpdated(bindings: List<BindingInfo>) {
            // 1. 先清理已解绑设备的本地配置
            cleanupUnboundDevices(bindings)
            
            // cleanupUnboundDevices already returns early without prefs. This check guards the
            // per-binding writes below.
            if (!this@ConfigManager::prefs.isInitialized) return
            
            // 2. 同步每个设备的 enableAutoBackup 到自己的 prefs 键，确保多设备独立
            for (b in bindings) {
                val deviceId = b.pcPeerID
                // Blank IDs are neither stored nor added to the known set.
                if (deviceId.isBlank()) continue
                addKnownDeviceId(deviceId)
                val currentVal = b.config.enableAutoBackup
                val key = deviceKey(deviceId, KEY_SUFFIX_AUTO_BACKUP)
                // The default is false, so a never-seen device whose config has auto backup off
                // causes no write.
                val cachedVal = prefs.getBoolean(key, false)
                if (currentVal != cachedVal) {
                    TransferLog.d(TAG, "绑定列表同步自动备份[$deviceId]: $cachedVal -> $currentVal")
                    prefs.edit().putBoolean(key, currentVal).apply()
                }
            }
            // 触发 UI 更新（取第一个设备配置作为代表）
            val first = bindings.firstOrNull()
            if (first != null) {
                TransferLog.d(TAG, "绑定列表更新，同步配置: enableAutoBackup=${first.config.enableAutoBackup} device=${first.pcPeerID.take(8)}")
                // Only the first binding reaches listeners and currentConfig. Its prefs key was
                // already synced by the loop above, so no second write happens there.
                onServerConfigReceived(first.config, first.pcPeerID)
            }
        }
        
        /**
         * 解绑成功回调
         * 清理该设备的所有本地配置
         */
        override fun onUnbindSuccess(pcPeerID: String) {
            TransferLog.d(TAG, "解绑成功，清理设备配置: $pcPeerID")
            removeDeviceConfig(pcPeerID)
        }
        
        /**
         * 设备下线回调
         * 如果是解绑导致的下线，清理设备配置
         */
        override fun onDeviceOffline(deviceId: String, leftReason: String) {
            // Only the exact reason string "unbind" clears the device. Any other offline reason
            // keeps its settings.
            if (leftReason == "unbind") {
                TransferLog.d(TAG, "设备因解绑下线，清理设备配置: $deviceId")
                removeDeviceConfig(deviceId)
            }
        }
    }
    
    /**
     * 根据 bindingId 解析对应的 PC 设备 ID（pcPeerID）
     */
    private fun resolvePcPeerId(bindingId: String): String? {
        // Any Throwable from the SDK lookup collapses to null, which sends the config to the
        // memory-only path.
        return try {
            val sdk = RemoteTransferImpl.me
            val bindings = sdk?.bindings
            val binding = bindings?.find { it.bindingId == bindingId }
            // A found binding with a blank or null pcPeerID is treated the same as no binding.
            binding?.pcPeerID.takeIf { !it.isNullOrBlank() }
        } catch (_: Throwable) {
            null
        }
    }
    
    /**
     * 统一处理服务端配置推送
     * 
     * @param config 服务端配置
     * @param explicitDeviceId 设备 ID（有值按设备 key 存储；null 则仅更新内存不落库）
     */
    private fun onServerConfigReceived(config: BindingConfig, explicitDeviceId: String? = null) {
        // The previous config is captured before overwriting, so the auto-backup change can be
        // computed against it.
        val oldConfig = currentConfig
        currentConfig = config
        
        // 仅当有明确 deviceId 时存储
        val key = if (explicitDeviceId.isNullOrBlank()) null else explicitDeviceId
        // This path returns before notifyListeners, so listeners never hear about configs that
        // have no device ID.
        if (key == null) {
            TransferLog.d(TAG, "无设备 ID，仅缓存服务端配置到内存")
            return
        }
        val autoBackup = config.enableAutoBackup
        val storageKey = deviceKey(key, KEY_SUFFIX_AUTO_BACKUP)
        // The write is skipped when the cached value already matches, for example when true is
        // cached and true arrives.
        val cachedAutoBackup = prefs.getBoolean(storageKey, false)
        if (autoBackup != cachedAutoBackup) {
            TransferLog.d(TAG, "服务端配置与本地不一致，更新本地[$key]: $cachedAutoBackup -> $autoBackup")
            prefs.edit()
                .putBoolean(storageKey, autoBackup)
                .apply()
        }
        
        // With no earlier config, this always counts as a change. For example, old true and new
        // true sends only onConfigChanged, while old true and new false also sends
        // onAutoBackupChanged(false).
        notifyListeners(config, autoBackupChanged = oldConfig == null || oldConfig.enableAutoBackup != config.enableAutoBackup)
    }

    /**
     * 通知所有监听器
     */
    private fun notifyListeners(config: BindingConfig, autoBackupChanged: Boolean) {
        // Callbacks run while the list lock is held. An exception from one listener is logged and
        // the others still get called.
        synchronized(listeners) {
            listeners.forEach { listener ->
                try {
                    listener.onConfigChanged(config)
                    if (autoBackupChanged) {
                        listener.onAutoBackupChanged(config.enableAutoBackup)
                    }
                } catch (e: Exception) {
                    TransferLog.e(TAG, "配置回调异常: ${e.message}", e)
                }
            }
        }
    }

    /**
     * 初始化（必须在使用前调用）
     * 
     * 初始化时会初始化 SharedPreferences 缓存，
     * 并注册配置推送监听器
     * 
     * @param context Application Context
     */
    fun init(context: Context) {
        // A repeated call is ignored entirely, including the context it passes.
        if (initialized) {
            TransferLog.d(TAG, "ConfigManager 已初始化，跳过")
            return
        }
        appContext = context.applicationContext
        // 初始化本地持久化缓存（用于存储多设备独立配置）
        prefs = context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        initialized = true
        // 注册监听器，接收服务端推送的配置更新
        RemoteTransferImpl.me?.addListener(configEventListener)
        TransferLog.d(TAG, "ConfigManager 初始化完成")
    }

    /**
     * 初始化（无 Context 参数）
     */
    fun init() {
        // Only logs. It neither sets up prefs nor registers a listener.
        TransferLog.w(TAG, "init() 无 Context 调用，请确保之前已调用 init(context)")
        if (!initialized) {
            TransferLog.e(TAG, "ConfigManager 未初始化，缺少 Context!")
        }
    }

    /**
     * 检查用户是否已完成初始设置
     * 
     * @param deviceId 设备 ID
     */
    fun isUserSetupCompleted(deviceId: String): Boolean {
        // An unknown device or missing prefs reads as not set up.
        if (!this::prefs.isInitialized) return false
        return prefs.getBoolean(deviceKey(deviceId, KEY_SUFFIX_USER_SETUP_COMPLETED), false)
    }

    /**
     * 完成用户设置
     * 同时更新本地缓存和服务端（传 syncToServer=false 可跳过服务端同步）
     * 
     * @param deviceId 设备 ID
     * @param mode 传输模式（备份/迁移）
     * @param autoBackup 是否启用自动备份
     * @param optimizeStorage 是否伪原生优化
     * @param photosEnabled 是否备份照片
     * @param syncToServer 是否同步到服务端（默认 true）
     * @param notifyListeners 是否通知监听器（默认 true）
     */
    fun completeUserSetup(
        deviceId: String,
        mode: String,
        autoBackup: Boolean,
        optimizeStorage: Boolean,
        photosEnabled: Boolean,
        syncToServer: Boolean = true,
        notifyListeners: Boolean = true
    ) {
        TransferLog.d(TAG, "用户完成设置[$deviceId]: mode=$mode, autoBackup=$autoBackup, optimizeStorage=$optimizeStorage, photosEnabled=$photosEnabled, syncToServer=$syncToServer, notifyListeners=$notifyListeners")
        
        // Every field is written in one batch, including the setup-completed flag set to true.
        prefs.edit()
            .putBoolean(deviceKey(deviceId, KEY_SUFFIX_USER_SETUP_COMPLETED), true)
            .putString(deviceKey(deviceId, KEY_SUFFIX_TRANSFER_MODE), mode)
            .putBoolean(deviceKey(deviceId, KEY_SUFFIX_AUTO_BACKUP), autoBackup)
            .putBoolean(deviceKey(deviceId, KEY_SUFFIX_OPTIMIZE_STORAGE), optimizeStorage)
            .putBoolean(deviceKey(deviceId, KEY_SUFFIX_PHOTOS_ENABLED), photosEnabled)
            .apply()
        
        addKnownDeviceId(deviceId)
        
        // 更新内存中的配置
        val newConfig = currentConfig?.copy(enableAutoBackup = autoBackup, enableOptimizeStorage = optimizeStorage)
            ?: BindingConfig(enableOptimizeStorage = optimizeStorage, enableAutoBackup = autoBackup)
        currentConfig = newConfig
        
        // 同步到服务端
        if (syncToServer) {
            syncAutoBackupToServer(deviceId, autoBackup)
            // Backup mode sends no migrate flag at all, so an earlier enableAlbumMigrate on the
            // server is left as it is.
            if (mode == MODE_MIGRATE) {
                syncMigrateToServer(deviceId, true)
            }
        }
        
        if (notifyListeners) {
            // Listeners always receive onAutoBackupChanged here, even when the value did not
            // change.
            notifyListeners(newConfig, autoBackupChanged = true)
        }
    }

    // ==================== 自动备份相关 ====================

    /**
     * 查询是否启用自动备份（本地缓存，多设备独立配置）
     * 
     * @param deviceId 设备 ID
     */
    fun isAutoBackupEnabled(deviceId: String): Boolean {
        if (!this::prefs.isInitialized) return false
        return prefs.getBoolean(deviceKey(deviceId, KEY_SUFFIX_AUTO_BACKUP), false)
    }

    /**
     * 设置自动备份开关
     * 
     * 1. 本地立即更新
     * 2. 调用 SDK modifyConfig() 同步到服务端
     * 3. 开关值变化且用户已完成设置时通知监听器
     * 
     * @param deviceId 设备 ID（不能为空）
     * @param enabled 是否启用自动备份
     */
    fun setAutoBackup(deviceId: String, enabled: Boolean) {
        // A blank ID would produce keys like "_auto_backup" and could match no binding, so the
        // call stops here.
        if (deviceId.isBlank()) {
            TransferLog.w(TAG, "setAutoBackup: deviceId 为空，跳过")
            return
        }
        
        TransferLog.d(TAG, "手机端修改自动备份[${deviceId.take(8)}]: $enabled")
        
        // 1. 本地立即更新
        if (this::prefs.isInitialized) {
            prefs.edit().putBoolean(deviceKey(deviceId, KEY_SUFFIX_AUTO_BACKUP), enabled).apply()
        }
        
        // currentConfig may belong to another device, so it is only a base for the copy.
        val oldConfig = currentConfig ?: BindingConfig()
        val newConfig = oldConfig.copy(enableAutoBackup = enabled)
        // The comparison is against in-memory state, not prefs. A null currentConfig counts as
        // changed. For example, memory holding true for device A while device B is set to true
        // gives unchanged.
        val changed = currentConfig?.enableAutoBackup != enabled
        
        // 2. 更新内存配置
        currentConfig = newConfig
        
        // 3. 调用 SDK modifyConfig() API
        syncAutoBackupToServer(deviceId, enabled)
        
        // 4. 通知 UI 开关变化
        if (changed && isUserSetupCompleted(deviceId)) {
            // Only onAutoBackupChanged fires here, and only after setup is complete for this
            // device. onConfigChanged is not called.
            synchronized(listeners) {
                listeners.forEach { listener ->
                    try {
                        listener.onAutoBackupChanged(enabled)
                    } catch (e: Exception) {
                        TransferLog.e(TAG, "配置回调异常: ${e.message}", e)
                    }
                }
            }
        }
    }
    
    /**
     * 同步自动备份到服务端
     */
    private fun syncAutoBackupToServer(deviceId: String, enabled: Boolean) {
        val sdk = RemoteTransferImpl.me
        if (sdk != null) {
            // The first binding with a matching pcPeerID is used. With no match, the local value
            // stays and nothing is sent.
            val binding = sdk.bindings.find { it.pcPeerID == deviceId }
            if (binding != null) {
                TransferLog.d(TAG, "同步到服务端: enableAutoBackup=$enabled, bindingId=${binding.bindingId}")
                // Only the auto-backup field is passed to modifyConfig. The result arrives later
                // through onConfigModified.
                sdk.modifyConfig(binding.bindingId, enableAutoBackup = enabled)
            } else {
                TransferLog.w(TAG, "未找到绑定信息 device=${deviceId.take(8)}，无法同步配置到服务端")
            }
        } else {
            TransferLog.w(TAG, "SDK 未初始化，无法同步配置到服务端")
        }
    }
    
    /**
     * 同步迁移模式到服务端
     */
    private fun syncMigrateToServer(deviceId: String, enabled: Boolean) {
        val sdk = RemoteTransferImpl.me
        if (sdk != null) {
            val binding = sdk.bindings.find { it.pcPeerID == deviceId }
            if (binding != null) {
                TransferLog.d(TAG, "同步迁移到服务端: enableAlbumMigrate=$enabled, bindingId=${binding.bindingId}")
                // Only the album-migrate field is passed.
                sdk.modifyConfig(binding.bindingId, enableAlbumMigrate = enabled)
            } else {
                TransferLog.w(TAG, "未找到绑定信息 device=${deviceId.take(8)}，无法同步迁移配置到服务端")
            }
        } else {
            TransferLog.w(TAG, "SDK 未初始化，无法同步迁移配置到服务端")
        }
    }

    // ==================== 其他设置相关 ====================

    /**
     * 获取传输模式
     */
    fun getTransferMode(deviceId: String): String {
        // Without prefs or a stored value, backup mode is reported.
        if (!this::prefs.isInitialized) return MODE_BACKUP
        return prefs.getString(deviceKey(deviceId, KEY_SUFFIX_TRANSFER_MODE), MODE_BACKUP) ?: MODE_BACKUP
    }

    /**
     * 设置传输模式
     */
    fun setTransferMode(deviceId: String, mode: String) {
        // Only the local value changes. There is no server sync and no listener callback.
        if (deviceId.isBlank()) return
        TransferLog.d(TAG, "传输模式已设为[${deviceId.take(8)}]: $mode")
        if (this::prefs.isInitialized) {
            prefs.edit().putString(deviceKey(deviceId, KEY_SUFFIX_TRANSFER_MODE), mode).apply()
        }
    }

    /**
     * 是否启用伪原生优化
     */
    fun isOptimizeStorageEnabled(deviceId: String): Boolean {
        if (!this::prefs.isInitialized) return false
        return prefs.getBoolean(deviceKey(deviceId, KEY_SUFFIX_OPTIMIZE_STORAGE), false)
    }

    /**
     * 是否备份照片
     */
    fun isPhotosEnabled(deviceId: String): Boolean {
        // Unlike the other flags, photos default to enabled.
        if (!this::prefs.isInitialized) return true
        return prefs.getBoolean(deviceKey(deviceId, KEY_SUFFIX_PHOTOS_ENABLED), true)
    }

    /**
     * 从 RemoteTransferImpl 的绑定信息同步配置
     */
    fun syncConfigFromBinding() {
        // When the SDK is absent, nothing happens and no log is written.
        val sdk = RemoteTransferImpl.me
        if (sdk != null) {
            val bindings = sdk.bindings
            if (bindings.isEmpty()) {
                TransferLog.w(TAG, "syncConfigFromBinding: 无绑定")
                return
            }
            for (b in bindings) {
                TransferLog.d(TAG, "从绑定信息同步配置: device=${b.pcPeerID.take(8)} enableAutoBackup=${b.config.enableAutoBackup}")
                // Each binding is applied in turn, so currentConfig ends as the last binding's
                // config, and each call may notify listeners.
                onServerConfigReceived(b.config, b.pcPeerID)
            }
        }
    }

    /**
     * 添加配置变化监听器
     */
    fun addListener(listener: OnConfigChangeListener) {
        synchronized(listeners) {
            // Duplicates, judged by equals, are ignored, so a listener is called once per event.
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    /**
     * 移除监听器
     */
    fun removeListener(listener: OnConfigChangeListener) {
        // Runs under the same lock as notification, so it cannot remove a listener in the middle
        // of a dispatch from another thread.
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    /**
     * 释放资源
     * 注意：只清理 ConfigManager 内部状态，不关闭 SDK 连接
     */
    fun release() {
        // Only the server listener is detached. prefs and appContext remain, so stored settings
        // still read back.
        if (initialized) {
            RemoteTransferImpl.me?.removeListener(configEventListener)
            initialized = false
        }
        synchronized(listeners) {
            // After release, registered UI listeners must call addListener again.
            listeners.clear()
        }
        // 清理内存配置
        currentConfig = null
        TransferLog.d(TAG, "ConfigManager 已释放")
    }

    /**
     * 重置所有配置
     */
    fun resetAll() {
        if (this::prefs.isInitialized) {
            // Clears every key in transfer_config, including the known-device list.
            prefs.edit().clear().apply()
        }
        appContext?.let { ctx ->
            try {
                val notifyPrefs = ctx.getSharedPreferences(NOTIFY_PREF_NAME, Context.MODE_PRIVATE)
                val editor = notifyPrefs.edit()
                // Only keys with the notification prefix are removed. Other entries in the shared
                // transferui_setup file survive.
                notifyPrefs.all.keys
                    .filter { it.startsWith(NOTIFY_KEY_PREFIX) }
                    .forEach { editor.remove(it) }
                editor.apply()
            } catch (e: Exception) {
                TransferLog.w(TAG, "重置按设备通知开关失败: ${e.message}")
            }
        }
        // Listeners and the server registration are left in place.
        currentConfig = null
        TransferLog.d(TAG, "ConfigManager 已重置所有配置")
    }
    
    /**
     * 清理已解绑设备的本地配置
     * @param currentBindings 当前有效的绑定列表
     */
    private fun cleanupUnboundDevices(currentBindings: List<BindingInfo>) {
        if (!this::prefs.isInitialized) return
        
        // IDs from the incoming list count as still bound, even blank ones.
        val currentDeviceIds = currentBindings.map { it.pcPeerID }.toSet()
        
        val knownDeviceIds = prefs.getStringSet(KEY_KNOWN_DEVICE_IDS, emptySet()) ?: emptySet()
        
        // 找出已解绑的设备（之前在列表中，现在不在了）
        val unboundDeviceIds = knownDeviceIds - currentDeviceIds
        
        if (unboundDeviceIds.isNotEmpty()) {
            TransferLog.d(TAG, "清理已解绑设备的配置: $unboundDeviceIds")
            unboundDeviceIds.forEach { deviceId ->
                removeDeviceConfig(deviceId)
            }
        }
    }
}
