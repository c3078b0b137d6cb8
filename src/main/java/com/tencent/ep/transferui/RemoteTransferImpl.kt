package com.tencent.ep.transferui

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import androidx.core.content.ContextCompat

import com.tencent.ep.scanner.model.QRCodeData
import com.tencent.ep.transfer.TransferManager
import com.tencent.ep.transfer.https.HttpsUploadManager
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transfer.signaling.BindingConfig
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transferui.devices.BackupPendingCounter
import com.tencent.ep.transferui.devices.BackupStateCenter
import com.tencent.ep.transferui.devices.DeviceCardStateStore
import com.tencent.ep.transferui.devices.RestoreStateCenter
import com.tencent.ep.transferui.media.BackupHistoryStore
import com.tencent.ep.transferui.media.HeadlessAutoBackupController
import com.tencent.ep.transferui.media.MediaBackupManager
import com.tencent.ep.transferui.media.MediaRestoreWriter
import com.tencent.ep.transferui.media.RestoreHistoryStore
import com.tencent.ep.transferui.service.TransferForegroundService
import com.tencent.ep.transferui.setting.ConfigManager

import java.lang.ref.WeakReference
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 传输模块对宿主和界面的总入口（进程内单例，见 [me]）。
 *
 * 持有当前账号的 [TransferManager]（信令 + WebRTC 控制通道）和 HTTPS 数据通道配置，
 * 把引擎事件经 [RemoteTransferListenerImpl] 转给 [RemoteTransferEventListener]，
 * 并负责自动连接 / 退避重连、HTTPS 配置、仓库打开检查、后台还原和前后台状态。
 *
 * 账号变化或登出时宿主调 [init]：旧实例整体终止（[terminated]），新实例重新建 TM。
 */
class RemoteTransferImpl private constructor(
    context: Context,
    private val configInfo: Info
) {

    companion object {
        private const val TAG = "RemoteTransferImpl"

        /** 发起 WebRTC 连接后等待结果的超时（ms） */
        private const val CONNECT_TIMEOUT_MS = 30_000L

        /** 退避重连的起始间隔与上限（ms）：2s、4s、8s … 封顶 60s */
        private const val BACKOFF_BASE_MS = 2_000L
        private const val BACKOFF_MAX_MS = 60_000L

        /** 还原时单个 HTTPS 请求的最长等待（s） */
        private const val RESTORE_REQUEST_TIMEOUT_S = 120L

        private const val SP_SETUP = "transferui_setup"
        private const val SP_CUSTOM_DEVICE_NAME = "transferui_custom_device_name"

        private val INSTANCE_SEQ = AtomicInteger(0)

        /** 当前实例；未 [init] 或登出后为 null */
        @Volatile
        var me: RemoteTransferImpl? = null
            private set

        @Volatile
        private var appBackgroundProvider: (() -> Boolean)? = null

        @Volatile
        private var recoveryHandler: ((Activity) -> Boolean)? = null

        @Volatile
        private var cacheCleanDelegate: CacheCleanDelegate? = null

        /** 已有实例且未被终止 */
        @JvmStatic
        fun isInit(): Boolean = me?.terminated?.get() == false

        /**
         * 以 [info] 的账号建立新实例；已有实例先整体终止。
         * [info] 为 null 时只终止旧实例（登出）。
         */
        @JvmStatic
        @Synchronized
        fun init(context: Context, info: Info?) {
            val old = me
            if (old != null) {
                me = null
                old.terminate(if (info == null) "logout" else "reinit")
            }
            if (info == null) {
                TransferLog.w(TAG, "init(null): 已清理旧实例，不再创建")
                return
            }
            val impl = RemoteTransferImpl(context, info)
            me = impl
            impl.start()
        }

        /** 宿主提供的前后台判定；未提供时按本模块统计的已启动 Activity 数判断 */
        @JvmStatic
        fun setAppBackgroundProvider(provider: (() -> Boolean)?) {
            appBackgroundProvider = provider
        }

        @JvmStatic
        fun isAppInBackground(): Boolean {
            val provider = appBackgroundProvider
            if (provider != null) {
                return try {
                    provider()
                } catch (e: Throwable) {
                    TransferLog.w(TAG, "appBackgroundProvider 异常: ${e.message}")
                    me?.startedActivityCount == 0
                }
            }
            return me?.startedActivityCount == 0
        }

        /** 进程被杀后页面被系统重建、SDK 尚未初始化时，由宿主的处理器接管跳转 */
        @JvmStatic
        fun setRecoveryHandler(handler: ((Activity) -> Boolean)?) {
            recoveryHandler = handler
        }

        /**
         * SDK 已初始化时返回 false。否则交给 [setRecoveryHandler] 的处理器，返回它的结果：
         * true 表示已接管，调用页应自行 finish。
         */
        @JvmStatic
        fun shouldRedirectOnRecovery(activity: Activity): Boolean {
            if (isInit()) return false
            val handler = recoveryHandler ?: run {
                TransferLog.w(TAG, "shouldRedirectOnRecovery: SDK 未初始化且无 RecoveryHandler, page=${activity.javaClass.simpleName}")
                return false
            }
            return try {
                handler(activity)
            } catch (e: Throwable) {
                TransferLog.e(TAG, "RecoveryHandler 异常: ${e.message}", e)
                false
            }
        }

        /** 宿主注入的缓存清理委托 */
        @JvmStatic
        fun setCacheCleanDelegate(delegate: CacheCleanDelegate?) {
            cacheCleanDelegate = delegate
        }

        @JvmStatic
        fun getCacheCleanDelegate(): CacheCleanDelegate? = cacheCleanDelegate

        /**
         * 设备卡片的备份统计：持久化的状态与时间、中断后剩余未传数、已备份数
         * （HTTPS 就绪时以 PC 端清单数为准）。未初始化时为 null。在 IO 线程调用。
         */
        @JvmStatic
        fun getDeviceStats(deviceId: String): DeviceStats? {
            val impl = me ?: return null
            if (deviceId.isBlank()) return null
            val ctx = impl.context
            return try {
                val snapshot = DeviceCardStateStore.get(ctx, deviceId)
                val remaining = if (BackupStateCenter.get(deviceId)?.isInterrupted == true) {
                    runCatching { BackupPendingCounter.computePendingCount(ctx, deviceId) }.getOrNull()
                } else {
                    null
                }
                val manifestCount = if (impl.isHttpBackupReady(deviceId)) {
                    runCatching { BackupPendingCounter.fetchManifestCount(ctx, deviceId) }.getOrNull()
                } else {
                    null
                }
                DeviceStats(
                    remainingCount = remaining,
                    lastBackupTime = snapshot?.lastBackupTimeMs ?: 0L,
                    backedUpCount = manifestCount ?: snapshot?.backedUpCount ?: 0,
                    persistState = snapshot?.kind
                )
            } catch (e: Throwable) {
                TransferLog.w(TAG, "getDeviceStats(${deviceId.take(8)}) 失败: ${e.message}")
                null
            }
        }
    }

    /** 设备卡片统计，见 [getDeviceStats] */
    data class DeviceStats(
        val remainingCount: Int?,
        val lastBackupTime: Long,
        val backedUpCount: Int,
        val persistState: DeviceCardStateStore.Kind?
    )

    /** 最近一次发起连接的触发来源，用于漏斗维度 */
    enum class ConnectTrigger(val dim: String) {
        AUTO("auto"),
        REACHABLE("reachable"),
        BACKOFF("backoff"),
        MANUAL("manual")
    }

    val context: Context = context.applicationContext

    fun appContext(): Context = context

    // ---- 账号信息（来自 Info） ----

    val accountId: String get() = configInfo.accountId
    val accountType: Int get() = configInfo.accountType
    val nickname: String get() = configInfo.nickname
    val pruCode: Int get() = configInfo.pruCode
    val guid: String get() = configInfo.guid

    /** 信令连接使用的短期令牌 */
    val token: String get() = configInfo.shortToken

    // ---- 实例状态 ----

    val rtInstanceId: Int = INSTANCE_SEQ.incrementAndGet()
    val RT_LOG_TAG: String = "RemoteTransferImpl#$rtInstanceId"

    /** 实例被 [init] 替换或登出后为 true，之后不再处理任何事件 */
    val terminated = AtomicBoolean(false)

    /** 每建一个 TM 加一；旧 TM 的迟到回调据此丢弃 */
    val transferManagerGeneration = AtomicLong(0L)

    /** 保护 TM 替换与仓库状态 */
    val repositoryStateLock = Any()

    @Volatile
    var transferManager: TransferManager? = null

    /** 事件监听者；读写都在 synchronized(eventListeners) 内 */
    val eventListeners: MutableList<RemoteTransferEventListener> = ArrayList()

    /** 自动重连、退避与超时任务都在主线程这个 Handler 上排队 */
    val autoReconnectHandler = Handler(Looper.getMainLooper())

    @Volatile
    var serverConnectedScanRunnable: Runnable? = null

    /** 本模块统计的已启动 Activity 数（[AppLifecycleCallbacks] 维护） */
    @Volatile
    var startedActivityCount: Int = 0

    @Volatile
    var topResumedActivityRef: WeakReference<Activity>? = null

    /** 正在建立 WebRTC 的设备 -> 发起时刻（elapsedRealtime） */
    val connectingDevices = ConcurrentHashMap<String, Long>()

    /** 最近一次 WebRTC 连接失败的设备 */
    val connectFailedDevices = ConcurrentHashMap<String, Boolean>()

    /** 主动切走、断开后不应自动重连的设备 */
    val suppressAutoReconnectDevices = ConcurrentHashMap<String, Boolean>()

    /** 绑定快照里各 PC 的 IP 列表，用于发现 PC IP 变化 */
    val cachedPcIpLists = ConcurrentHashMap<String, List<String>>()

    /** 已上报 device_connected 漏斗的设备（下线时清除） */
    val funnelDeviceConnectedReported: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    /** 扫码配对中、尚未出现在绑定列表里的 PC；其 HTTPS 配置不能被绑定快照清掉 */
    @Volatile
    var pendingHttpsScanTarget: String? = null

    /** 服务端下发的 AES key（Base64） */
    @Volatile
    var aesKeyB64: String? = null

    /**
     * 手机端是否主动向在线 PC 发起 WebRTC 连接。数据面已走 HTTPS，默认关闭；
     * 关闭时只为需要 WebRTC 承载控制指令的 PC 修复控制通道（[healWebRtcControlPlane]）。
     */
    @Volatile
    var mobileAutoConnectEnabled: Boolean = false

    @Volatile
    var lastConnectTrigger: ConnectTrigger = ConnectTrigger.AUTO

    private val openingPCDevices: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    /** 仓库已打开的 PC */
    @Volatile
    private var repoReadyDeviceId: String? = null

    private val backoffAttempts = ConcurrentHashMap<String, Int>()
    private val backoffRunnables = ConcurrentHashMap<String, Runnable>()
    private val connectTimeouts = ConcurrentHashMap<String, Runnable>()

    /** 后台还原中等待 HTTPS 结果的 latch，出错时统一释放 */
    private val activeLatches: MutableSet<CountDownLatch> = Collections.newSetFromMap(ConcurrentHashMap<CountDownLatch, Boolean>())

    private val funnelWebrtcFailReported: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    private var lifecycleCallbacks: AppLifecycleCallbacks? = null

    private val serverConnectionListener = ServerConnectionListener(this)

    // ==================== 生命周期 ====================

    private fun start() {
        TransferLog.w(RT_LOG_TAG, "🚀 start: accountId=$accountId, guid=${guid.take(8)}..., server=${configInfo.server}")
        val app = context as? Application
        if (app != null) {
            val callbacks = AppLifecycleCallbacks(this)
            app.registerActivityLifecycleCallbacks(callbacks)
            lifecycleCallbacks = callbacks
        }
        addListener(serverConnectionListener)
        createTransferManager().connect()
    }

    private fun createTransferManager(): TransferManager {
        synchronized(repositoryStateLock) {
            val generation = transferManagerGeneration.incrementAndGet()
            val tm = TransferManager(
                context,
                configInfo.server,
                configInfo.accountId,
                configInfo.accountType,
                configInfo.guid,
                configInfo.shortToken,
                configInfo.pruCode
            )
            tm.setListener(RemoteTransferListenerImpl(this, isCurrentOwner(generation, tm), tm))
            transferManager = tm
            TransferLog.i(RT_LOG_TAG, "createTransferManager: generation=$generation, tm#${tm.instanceId}")
            return tm
        }
    }

    /** 取当前 TM，没有（或已断开被清掉）时新建一个 */
    private fun requireTransferManager(): TransferManager {
        synchronized(repositoryStateLock) {
            transferManager?.let { return it }
        }
        return createTransferManager()
    }

    private fun terminate(reason: String) {
        if (!terminated.compareAndSet(false, true)) return
        TransferLog.w(RT_LOG_TAG, "🛑 terminate: reason=$reason", Throwable("terminate stacktrace"))
        autoReconnectHandler.removeCallbacksAndMessages(null)
        lifecycleCallbacks?.let { (context as? Application)?.unregisterActivityLifecycleCallbacks(it) }
        lifecycleCallbacks = null
        releaseAllLatches("terminate:$reason")
        val tm = synchronized(repositoryStateLock) {
            val current = transferManager
            transferManager = null
            repoReadyDeviceId = null
            current
        }
        try {
            tm?.setListener(null)
            tm?.disconnect()
        } catch (e: Throwable) {
            TransferLog.w(RT_LOG_TAG, "terminate: disconnect 异常: ${e.message}")
        }
        connectingDevices.clear()
        connectFailedDevices.clear()
        suppressAutoReconnectDevices.clear()
        cachedPcIpLists.clear()
        funnelDeviceConnectedReported.clear()
        funnelWebrtcFailReported.clear()
        openingPCDevices.clear()
        backoffAttempts.clear()
        backoffRunnables.clear()
        connectTimeouts.clear()
        pendingHttpsScanTarget = null
        synchronized(eventListeners) { eventListeners.clear() }
        runCatching { TransferForegroundService.stop(context) }
    }

    // ==================== 监听 ====================

    /** 同一个类的监听器只保留最新注册的一个 */
    fun addListener(listener: RemoteTransferEventListener) {
        synchronized(eventListeners) {
            eventListeners.removeAll(RemovedListenerPredicate(listener.javaClass.name))
            eventListeners.add(listener)
        }
    }

    fun removeListener(listener: RemoteTransferEventListener) {
        synchronized(eventListeners) {
            eventListeners.remove(listener)
        }
    }

    private inline fun notifyListeners(action: (RemoteTransferEventListener) -> Unit) {
        val listeners = synchronized(eventListeners) { eventListeners.toList() }
        for (listener in listeners) {
            try {
                action(listener)
            } catch (e: Exception) {
                TransferLog.e(TAG, "通知监听器时发生异常: ${e.message}", e)
            }
        }
    }

    fun getTopResumedActivity(): Activity? = topResumedActivityRef?.get()

    // ==================== 查询 ====================

    val localDevice: DeviceInfo?
        get() = transferManager?.getLocalDevice()

    val bindings: List<BindingInfo>
        get() = transferManager?.getBindings() ?: emptyList()

    fun getBindedDevices(): List<DeviceInfo> = transferManager?.getBindedDevices() ?: emptyList()

    fun getDevice(deviceId: String): DeviceInfo? = transferManager?.getDevice(deviceId)

    fun getDeviceReachableIp(deviceId: String): String? = getDevice(deviceId)?.reachableIp

    fun isServerConnected(): Boolean = transferManager?.isServerConnected() == true

    fun isNetworkAvailable(): Boolean = transferManager?.isNetworkAvailable() == true

    fun isHttpBackupReady(deviceId: String): Boolean =
        HttpsUploadManager.getInstance(context).isHttpBackupReady(deviceId)

    fun isOpeningPC(deviceId: String): Boolean = openingPCDevices.contains(deviceId)

    fun isConnectFailed(deviceId: String): Boolean = connectFailedDevices.containsKey(deviceId)

    /** 已打开过仓库的 PC 仍有可用的 HTTPS 配置 */
    fun isRepoReady(): Boolean {
        val id = repoReadyDeviceId ?: return false
        return isHttpBackupReady(id)
    }

    // ==================== 信令与绑定 ====================

    fun connect() {
        if (terminated.get()) return
        requireTransferManager().connect()
    }

    fun reconnectSignaling(reason: String) {
        if (terminated.get()) return
        requireTransferManager().reconnectSignaling(reason)
    }

    /** 绑定 PC，本机自定义名称作为设备别名一并提交 */
    fun bindPC(pcPeerID: String) {
        requireTransferManager().bindPC(pcPeerID, readCustomDeviceAlias())
    }

    fun unbindPC(pcPeerID: String) {
        TransferLog.i(RT_LOG_TAG, "unbindPC: ${pcPeerID.take(8)}...")
        clearBackoff(pcPeerID)
        transferManager?.unbindPC(pcPeerID)
    }

    fun modifyConfig(
        bindingId: String,
        enableAlbumBackup: Boolean? = null,
        enableOptimizeStorage: Boolean? = null,
        thumbnailBackupRange: Int? = null,
        enableAlbumMigrate: Boolean? = null,
        enableAutoBackup: Boolean? = null,
        deviceAlias: String? = null,
        ipList: List<String>? = null
    ) {
        val tm = transferManager ?: run {
            TransferLog.w(RT_LOG_TAG, "modifyConfig: TM 不存在, bindingId=$bindingId")
            return
        }
        tm.modifyConfig(
            bindingId, enableAlbumBackup, enableOptimizeStorage, thumbnailBackupRange,
            enableAlbumMigrate, enableAutoBackup, deviceAlias, ipList
        )
    }

    fun refreshDeviceReachability(deviceId: String, force: Boolean = false) {
        transferManager?.refreshDeviceReachability(deviceId, force)
    }

    @Throws(JSONException::class)
    fun getAesKey(password: String) {
        transferManager?.getAesKey(password)
    }

    /** 向服务端申请 AES key 的参数：账号与本机标识 */
    @Throws(JSONException::class)
    fun buildAesKeyParam(): String {
        return JSONObject()
            .put("accountId", accountId)
            .put("accountType", accountType)
            .put("guid", guid)
            .put("token", token)
            .toString()
    }

    /** 把当前账号的长期令牌推给已连接的 PC，供其以本账号访问云端 */
    fun sendUpdateToken(deviceId: String) {
        val tm = transferManager ?: return
        tm.sendUpdateToken(
            deviceId,
            configInfo.longToken,
            accountId,
            tm.getLocalDevice().deviceId,
            Build.MODEL ?: "",
            accountType,
            pruCode
        )
    }

    fun replyRestoreRequest(fromDeviceId: String, messageId: String, accepted: Boolean, message: String) {
        transferManager?.replyRestoreRequest(fromDeviceId, messageId, accepted, message)
    }

    // ==================== 设备别名 ====================

    private fun readCustomDeviceAlias(): String =
        context.getSharedPreferences(SP_SETUP, Context.MODE_PRIVATE)
            .getString(SP_CUSTOM_DEVICE_NAME, null).orEmpty()

    /** 绑定确认时本地自定义名称与服务端别名不同，则以本地为准回写 */
    fun resyncDeviceAliasOnBinding(binding: BindingInfo) {
        val alias = readCustomDeviceAlias()
        if (alias.isEmpty() || binding.bindingId.isBlank()) return
        if (binding.config.deviceAlias == alias) return
        TransferLog.i(RT_LOG_TAG, "resyncDeviceAlias: binding=${binding.bindingId}, '${binding.config.deviceAlias}' -> '$alias'")
        modifyConfig(binding.bindingId, deviceAlias = alias)
    }

    /** 扫到已绑定的 PC 时重新同步别名 */
    fun resyncDeviceAliasForExistingBinding(pcPeerID: String) {
        val binding = bindings.firstOrNull { it.pcPeerID == pcPeerID } ?: return
        resyncDeviceAliasOnBinding(binding)
    }

    // ==================== 权限 ====================

    fun updatePermissionRequester(requester: ((Array<String>, (Boolean) -> Unit) -> Unit)?) {
        configInfo.permissionRequester = requester
    }

    /**
     * 申请运行期权限。已全部授予时直接回调 true；否则交给宿主注入的请求器。
     * 返回 false 表示没有发起申请（宿主未注入请求器），回调不会被调用。
     */
    fun requestPermissions(permissions: Array<String>, callback: (Boolean) -> Unit): Boolean {
        val allGranted = permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
        if (allGranted) {
            callback(true)
            return true
        }
        val requester = configInfo.permissionRequester ?: return false
        requester(permissions, callback)
        return true
    }

    // ==================== HTTPS 数据通道 ====================

    /**
     * 用绑定配置写入该 PC 的 HTTPS 目标：host 取配置里的 IP 与 PC 上报的 IP 合并去重。
     * @return 写入后该 PC 是否 HTTPS 就绪
     */
    fun configureHttpsFromBinding(config: BindingConfig, pcPeerID: String, pcIpList: List<String>?): Boolean {
        if (!config.hasHttpsConfig() || pcPeerID.isBlank()) return false
        val tm = transferManager ?: return false
        val hosts = (config.ipList + pcIpList.orEmpty()).filter { it.isNotBlank() }.distinct()
        HttpsUploadManager.getInstance(context).configure(
            hosts = hosts,
            httpsPort = config.httpsPort,
            certFingerprint = config.certFingerprint!!,
            checkCode = config.httpsToken!!,
            deviceId = tm.getLocalDevice().deviceId,
            targetPcDeviceId = pcPeerID,
            deviceGuid = guid
        )
        return isHttpBackupReady(pcPeerID)
    }

    /** 用二维码里的 HTTPS 引导信息写入该 PC 的目标，并记为待配对目标 */
    fun configureHttpsFromQr(qrData: QRCodeData) {
        if (!qrData.supportsHttps()) {
            TransferLog.i(RT_LOG_TAG, "configureHttpsFromQr: 二维码不含 HTTPS 信息, pc=${qrData.guid.take(8)}")
            return
        }
        val tm = requireTransferManager()
        pendingHttpsScanTarget = qrData.guid
        HttpsUploadManager.getInstance(context).configure(
            hosts = qrData.hosts,
            httpsPort = qrData.httpsPort,
            certFingerprint = qrData.certFingerprint!!,
            checkCode = qrData.httpsCheckCode(),
            deviceId = tm.getLocalDevice().deviceId,
            targetPcDeviceId = qrData.guid,
            deviceGuid = guid
        )
        HttpsUploadManager.getInstance(context).hintPreferredHost(qrData.guid, qrData.reachableIp)
    }

    /** 清除待配对目标；给出 [deviceId] 时只在它正是待配对目标时清除 */
    fun clearPendingHttpsScanTarget(deviceId: String? = null) {
        if (deviceId == null || pendingHttpsScanTarget == deviceId) {
            pendingHttpsScanTarget = null
        }
    }

    fun checkHttpBackupHealth(deviceId: String, purpose: String, callback: (Boolean, String?) -> Unit) {
        HttpsUploadManager.getInstance(context).checkHealth(
            pcDeviceId = deviceId,
            purpose = purpose,
            callback = HttpBackupHealthCallback(callback)
        )
    }

    /**
     * 打开该 PC 的备份仓库：HTTPS 目标须已配置，并通过一次健康检查。
     * 同一设备已有打开在进行时直接返回 false（结果由进行中的那次给出）。
     */
    suspend fun openPC(deviceId: String): Boolean {
        if (!openingPCDevices.add(deviceId)) {
            TransferLog.i(RT_LOG_TAG, "openPC: ${deviceId.take(8)} 已在打开中")
            return false
        }
        try {
            if (!isHttpBackupReady(deviceId)) {
                TransferLog.w(RT_LOG_TAG, "openPC: ${deviceId.take(8)} HTTPS 未配置")
                connectFailedDevices[deviceId] = true
                return false
            }
            val ok = suspendCancellableCoroutine<Boolean> { cont ->
                checkHttpBackupHealth(deviceId, "open_pc") { success, error ->
                    if (!success) {
                        TransferLog.w(RT_LOG_TAG, "openPC: ${deviceId.take(8)} 健康检查失败: $error")
                    }
                    if (cont.isActive) cont.resume(success)
                }
            }
            synchronized(repositoryStateLock) {
                if (ok) {
                    repoReadyDeviceId = deviceId
                    connectFailedDevices.remove(deviceId)
                } else {
                    connectFailedDevices[deviceId] = true
                }
            }
            TransferReport.report(
                TransferEvents.REPO_OPEN_RESULT,
                mapOf("dimension" to TransferEvents.dimOf(
                    "result" to if (ok) "success" else "fail",
                    "device_id" to deviceId.take(8)
                ))
            )
            return ok
        } finally {
            openingPCDevices.remove(deviceId)
        }
    }

    // ==================== 自动连接与退避 ====================

    /**
     * 对已绑定、在线、未连接的 PC 逐个尝试自动连接；同时为仍需 WebRTC 承载控制指令的 PC
     * 修复控制通道。
     */
    fun triggerAutoConnectScan(reason: String) {
        if (terminated.get()) return
        val tm = transferManager ?: return
        if (!tm.isServerConnected()) return
        val devices = tm.getBindedDevices()
        TransferLog.i(RT_LOG_TAG, "triggerAutoConnectScan($reason): ${devices.size} devices")
        for (device in devices) {
            if (device.isOnline) {
                maybeAutoConnect(device.deviceId, reason)
            }
        }
        if (!mobileAutoConnectEnabled) {
            healWebRtcControlPlane(reason)
        }
    }

    /** 条件满足时向该 PC 发起 WebRTC 连接 */
    fun maybeAutoConnect(deviceId: String, reason: String) {
        if (!mobileAutoConnectEnabled) return
        startConnect(deviceId, reason, ConnectTrigger.AUTO)
    }

    /**
     * 为不支持信令控制通道的在线 PC 建立 WebRTC，使还原 / 删除等控制指令有通道可走。
     */
    fun healWebRtcControlPlane(reason: String) {
        if (terminated.get()) return
        val tm = transferManager ?: return
        for (device in tm.getBindedDevices()) {
            if (device.isOnline && !device.supportsSignalingControl) {
                startConnect(device.deviceId, "heal:$reason", ConnectTrigger.AUTO)
            }
        }
    }

    /** 设备刚变为可达：打断等待中的退避，立即连接 */
    fun interruptAndConnect(deviceId: String, reason: String) {
        val runnable = backoffRunnables.remove(deviceId) ?: return
        autoReconnectHandler.removeCallbacks(runnable)
        TransferLog.i(RT_LOG_TAG, "interruptAndConnect: ${deviceId.take(8)}, reason=$reason")
        startConnect(deviceId, reason, ConnectTrigger.REACHABLE)
    }

    private fun startConnect(deviceId: String, reason: String, trigger: ConnectTrigger) {
        if (terminated.get()) return
        val tm = transferManager ?: return
        if (!tm.isWebRtcEnabled()) return
        if (tm.isDeviceConnected(deviceId)) return
        if (suppressAutoReconnectDevices.containsKey(deviceId)) return
        if (connectingDevices.putIfAbsent(deviceId, SystemClock.elapsedRealtime()) != null) return
        lastConnectTrigger = trigger
        TransferLog.i(RT_LOG_TAG, "connect: ${deviceId.take(8)}, reason=$reason, trigger=${trigger.dim}")
        scheduleConnectTimeout(deviceId)
        tm.connectDevice(deviceId)
    }

    private fun scheduleConnectTimeout(deviceId: String) {
        cancelConnectTimeout(deviceId)
        val timeout = Runnable {
            connectTimeouts.remove(deviceId)
            if (connectingDevices.remove(deviceId) != null) {
                TransferLog.w(RT_LOG_TAG, "connect timeout: ${deviceId.take(8)}")
                connectFailedDevices[deviceId] = true
                scheduleBackoffReconnect(deviceId, "connect_timeout")
            }
        }
        connectTimeouts[deviceId] = timeout
        autoReconnectHandler.postDelayed(timeout, CONNECT_TIMEOUT_MS)
    }

    fun cancelConnectTimeout(deviceId: String) {
        connectTimeouts.remove(deviceId)?.let { autoReconnectHandler.removeCallbacks(it) }
    }

    /** 按 2s、4s、8s … 60s 的间隔重试连接，直到成功、设备离线或被 [clearBackoff] */
    fun scheduleBackoffReconnect(deviceId: String, reason: String) {
        if (terminated.get()) return
        if (suppressAutoReconnectDevices.containsKey(deviceId)) return
        val attempt = (backoffAttempts[deviceId] ?: 0) + 1
        backoffAttempts[deviceId] = attempt
        val delayMs = (BACKOFF_BASE_MS shl (attempt - 1).coerceAtMost(5)).coerceAtMost(BACKOFF_MAX_MS)
        backoffRunnables.remove(deviceId)?.let { autoReconnectHandler.removeCallbacks(it) }
        val runnable = Runnable {
            backoffRunnables.remove(deviceId)
            val online = transferManager?.getDevice(deviceId)?.isOnline == true
            if (!online) {
                TransferLog.i(RT_LOG_TAG, "backoff: ${deviceId.take(8)} 已离线，停止重连")
                return@Runnable
            }
            startConnect(deviceId, "backoff:$reason", ConnectTrigger.BACKOFF)
        }
        backoffRunnables[deviceId] = runnable
        TransferLog.i(RT_LOG_TAG, "scheduleBackoffReconnect: ${deviceId.take(8)}, attempt=$attempt, delay=${delayMs}ms, reason=$reason")
        autoReconnectHandler.postDelayed(runnable, delayMs)
    }

    fun clearBackoff(deviceId: String) {
        backoffAttempts.remove(deviceId)
        backoffRunnables.remove(deviceId)?.let { autoReconnectHandler.removeCallbacks(it) }
    }

    /** 清掉某设备（[deviceId] 为 null 时为全部设备）的连接中、仓库与超时状态 */
    fun resetDeviceState(deviceId: String?, reason: String) {
        TransferLog.i(RT_LOG_TAG, "resetDeviceState: device=${deviceId?.take(8) ?: "all"}, reason=$reason")
        if (deviceId == null) {
            connectingDevices.clear()
            openingPCDevices.clear()
            connectTimeouts.values.forEach { autoReconnectHandler.removeCallbacks(it) }
            connectTimeouts.clear()
            synchronized(repositoryStateLock) { repoReadyDeviceId = null }
        } else {
            connectingDevices.remove(deviceId)
            openingPCDevices.remove(deviceId)
            cancelConnectTimeout(deviceId)
            synchronized(repositoryStateLock) {
                if (repoReadyDeviceId == deviceId) repoReadyDeviceId = null
            }
        }
    }

    /** 本机 IP 变化时重新上报并重探所有设备可达性 */
    fun checkLocalIpChangeAndReconnect(reason: String) {
        val tm = transferManager ?: return
        val before = tm.getLocalDevice().ipList
        tm.refreshLocalDeviceAndReport()
        val after = tm.getLocalDevice().ipList
        if (before != after) {
            TransferLog.i(RT_LOG_TAG, "checkLocalIpChange($reason): $before -> $after")
            tm.refreshAllDevicesReachability(true)
            triggerAutoConnectScan("local_ip_changed:$reason")
        }
    }

    /** 绑定快照中 PC 的 IP 列表有变化时重探其可达性并重连 */
    fun checkPcIpListChangeAndReconnect(bindings: List<BindingInfo>) {
        val tm = transferManager ?: return
        for (binding in bindings) {
            val ips = binding.pcDeviceInfo?.ipList ?: continue
            val previous = cachedPcIpLists.put(binding.pcPeerID, ips)
            if (previous != null && previous != ips) {
                TransferLog.i(RT_LOG_TAG, "PC IP 变化: ${binding.pcPeerID.take(8)} $previous -> $ips")
                clearBackoff(binding.pcPeerID)
                tm.refreshDeviceReachability(binding.pcPeerID, true)
                if (binding.isOnline) {
                    maybeAutoConnect(binding.pcPeerID, "pc_ip_changed")
                }
            }
        }
    }

    // ==================== 漏斗上报 ====================

    /** 每台设备上线后只报一次 device_connected */
    fun reportFunnelDeviceConnected(deviceId: String, channel: String) {
        if (!funnelDeviceConnectedReported.add(deviceId)) return
        funnelWebrtcFailReported.remove(deviceId)
        TransferReport.report(
            "tf_device_connected",
            mapOf(
                "device_id" to deviceId.take(8),
                "channel" to channel,
                "dimension" to TransferEvents.dimOf("trigger" to lastConnectTrigger.dim, "channel" to channel)
            )
        )
    }

    /** WebRTC 连接失败且 HTTPS 也不可达时报一次 webrtc_fail */
    fun reportFunnelWebrtcFailIfNeeded(deviceId: String, isHttpsReachable: Boolean) {
        if (isHttpsReachable) return
        if (funnelDeviceConnectedReported.contains(deviceId)) return
        if (!funnelWebrtcFailReported.add(deviceId)) return
        TransferReport.report(
            "tf_webrtc_fail",
            mapOf(
                "device_id" to deviceId.take(8),
                "dimension" to TransferEvents.dimOf("trigger" to lastConnectTrigger.dim)
            )
        )
    }

    // ==================== 自动备份调度 ====================

    /**
     * 打开某台 PC 的自动备份：拉起无界面自动备份编排（已在运行时触发一轮扫描）。
     * @return 调度说明，供日志
     */
    fun scheduleBackgroundWork(deviceId: String): String {
        HeadlessAutoBackupController.start(context)
        return "headless_auto_backup:${deviceId.take(8)}"
    }

    /** 关闭某台 PC 的自动备份；没有任何 PC 再开着自动备份时停止无界面编排 */
    fun cancelWork(deviceId: String) {
        val configManager = ConfigManager.getInstance()
        val anyEnabled = getBindedDevices().any {
            it.deviceId != deviceId && configManager.isAutoBackupEnabled(it.deviceId)
        }
        if (!anyEnabled) {
            HeadlessAutoBackupController.stop()
        }
    }

    // ==================== 后台还原 ====================

    /** 释放所有等待中的 HTTPS 结果（出错或终止时），还原按失败继续收尾 */
    fun releaseAllLatches(reason: String) {
        if (activeLatches.isEmpty()) return
        TransferLog.w(RT_LOG_TAG, "releaseAllLatches: ${activeLatches.size}, reason=$reason")
        val latches = activeLatches.toList()
        activeLatches.clear()
        latches.forEach { latch ->
            while (latch.count > 0) latch.countDown()
        }
    }

    private fun awaitLatch(latch: CountDownLatch): Boolean {
        activeLatches.add(latch)
        return try {
            latch.await(RESTORE_REQUEST_TIMEOUT_S, TimeUnit.SECONDS)
        } finally {
            activeLatches.remove(latch)
        }
    }

    /**
     * 在后台线程把快照 [snapshotId] 的文件从 PC（HTTPS）取回写入本机相册。
     * [pathList] 为空时还原整个快照，目录会逐级展开。进度进 [RestoreStateCenter]，
     * 结束后记还原历史并通过 HTTPS 报告终态；控制指令走 WebRTC 时稍后断开该通道。
     */
    fun executeBackgroundRestore(
        fromDeviceId: String,
        snapshotId: String,
        pathList: List<String>,
        isWssControlRequest: Boolean
    ) {
        val restoreId = UUID.randomUUID().toString()
        Thread({
            runRestore(fromDeviceId, restoreId, snapshotId, pathList, isWssControlRequest)
        }, "RT-restore-${restoreId.take(8)}").start()
    }

    private fun runRestore(
        fromDeviceId: String,
        restoreId: String,
        snapshotId: String,
        pathList: List<String>,
        isWssControlRequest: Boolean
    ) {
        val startMs = SystemClock.elapsedRealtime()
        val https = HttpsUploadManager.getInstance(context)
        MediaBackupManager.sIsRestoring.set(true)
        var success = 0
        var failed = 0
        var photos = 0
        var videos = 0
        var totalBytes = 0L
        var error: String? = null
        try {
            val files = expandRestorePaths(fromDeviceId, snapshotId, pathList)
            TransferLog.i(RT_LOG_TAG, "[restore] start: restoreId=$restoreId, snapshot=$snapshotId, files=${files.size}")
            RestoreStateCenter.onProgress(fromDeviceId, 0, files.size, 0)
            transferManager?.sendRestoreStart(fromDeviceId, restoreId, files.size, 0L)
            for ((index, path) in files.withIndex()) {
                if (terminated.get()) {
                    error = "terminated"
                    break
                }
                val res = Ref.ObjectRef<HttpsUploadManager.RestoreDownloadResult?>()
                val errMsg = Ref.ObjectRef<String?>()
                val latch = CountDownLatch(1)
                https.downloadRestoreFile(fromDeviceId, snapshotId, path, DownloadRestoreCallback(res, errMsg, latch))
                val finished = awaitLatch(latch)
                val dl = res.element
                if (!finished || dl == null) {
                    failed++
                    error = errMsg.element ?: "download timeout"
                    TransferLog.w(RT_LOG_TAG, "[restore] download failed: $path, $error")
                } else {
                    val isVideo = BackupHistoryStore.isVideoPath(path)
                    val written = try {
                        MediaRestoreWriter.write(
                            context,
                            path,
                            dl.fileName,
                            isVideo,
                            dl.mtime,
                            MediaRestoreWriter.mimeTypeOf(dl.fileName, isVideo),
                            RestoreDownloadWriter(dl)
                        )
                    } catch (e: Throwable) {
                        TransferLog.e(RT_LOG_TAG, "[restore] write failed: $path", e)
                        false
                    } finally {
                        dl.tempFile.delete()
                    }
                    if (written) {
                        success++
                        totalBytes += dl.fileSize
                        if (isVideo) videos++ else photos++
                    } else {
                        failed++
                        error = "write failed: ${dl.fileName}"
                    }
                }
                val done = index + 1
                val progress = if (files.isEmpty()) 100 else done * 100 / files.size
                RestoreStateCenter.onProgress(fromDeviceId, done, files.size, progress)
                transferManager?.sendRestoreProgress(
                    fromDeviceId, restoreId, done, files.size, totalBytes, 0L, progress.toFloat(),
                    path, completedPhotoCount = photos, completedVideoCount = videos
                )
            }
        } catch (e: Throwable) {
            TransferLog.e(RT_LOG_TAG, "[restore] 异常: ${e.message}", e)
            error = e.message ?: e.javaClass.simpleName
        } finally {
            MediaBackupManager.sIsRestoring.set(false)
        }
        val durationMs = SystemClock.elapsedRealtime() - startMs
        val ok = failed == 0 && error == null
        TransferLog.i(RT_LOG_TAG, "[restore] end: restoreId=$restoreId, ok=$ok, success=$success, failed=$failed, bytes=$totalBytes, ${durationMs}ms")
        RestoreStateCenter.onComplete(fromDeviceId, ok, error ?: "")
        RestoreHistoryStore.getInstance(context).add(
            fromDeviceId,
            RestoreHistoryStore.RestoreHistoryEntry(
                restoreId = restoreId,
                pcDeviceId = fromDeviceId,
                success = ok,
                photoCount = photos,
                videoCount = videos,
                timestamp = System.currentTimeMillis(),
                errorMessage = error ?: ""
            )
        )
        https.notifyRestoreComplete(
            fromDeviceId, restoreId, snapshotId, success, failed, totalBytes, durationMs, error,
            RestoreOutcomeLogger(restoreId)
        )
        val tm = transferManager
        if (tm != null) {
            if (ok) {
                tm.sendRestoreComplete(fromDeviceId, restoreId, success, failed, totalBytes, durationMs, snapshotId, photos, videos)
            } else {
                tm.sendRestoreError(fromDeviceId, restoreId, error ?: "restore failed", success, failed, totalBytes, durationMs)
            }
            if (!isWssControlRequest) {
                tm.disconnectDeviceAfterControlOperation(fromDeviceId, "restore_done")
            }
        }
    }

    /** 把要还原的路径展开成文件列表：空列表表示整个快照，目录逐级列出 */
    private fun expandRestorePaths(pcDeviceId: String, snapshotId: String, pathList: List<String>): List<String> {
        val result = ArrayList<String>()
        val pending = ArrayDeque<String>()
        if (pathList.isEmpty()) {
            pending.add("")
        } else {
            for (path in pathList) {
                if (path.endsWith("/")) pending.add(path.trimEnd('/')) else result.add(path)
            }
        }
        while (pending.isNotEmpty()) {
            val dir = pending.removeFirst()
            val arr = JSONArray()
            val errMsg = Ref.ObjectRef<String?>()
            val latch = CountDownLatch(1)
            HttpsUploadManager.getInstance(context).listRestoreFiles(
                pcDeviceId, snapshotId, dir, ListRestoreFilesCallback(arr, errMsg, latch)
            )
            if (!awaitLatch(latch) || errMsg.element != null) {
                throw IllegalStateException("list $dir failed: ${errMsg.element ?: "timeout"}")
            }
            for (i in 0 until arr.length()) {
                val entry = arr.getJSONObject(i)
                val name = entry.optString("name")
                if (name.isEmpty()) continue
                val child = if (dir.isEmpty()) name else "$dir/$name"
                if (entry.optString("type") == "dir") pending.add(child) else result.add(child)
            }
        }
        return result
    }
}
