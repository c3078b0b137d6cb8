/*
 * Gives a host app a single entry point to a transfer SDK. setHostBridge stores the bridge, hands
 * its background check to RemoteTransferImpl, and installs the killed-process detection and the
 * recovery handler. ensureSdkReady runs one bootstrap at a time through the sdkState machine and
 * the pendingCallbacks queue, and always posts its results to the main thread. openScannerPage
 * chains ensureSdkReady, then ensureServerConnected, then the caller's runnable, behind a guard
 * against repeated taps. onLogout and onAccountSessionChanged clear caches, reset the state
 * machine and notify logout listeners, then bootstrap again while the host is still logged in.
 */
package com.tencent.belnonor.transfersdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.bralevik.rcsdk.RCSdk
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.RemoteTransferEventListener
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.main.BindedDeviceCache
import com.tencent.ep.transferui.media.HeadlessAutoBackupController
import com.tencent.ep.transferui.setting.ConfigManager
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * 传输 SDK 接入入口。
 *
 * 宿主先调 [setHostBridge] 注入宿主桥，
 * 之后再调 [openBackupPage]（它会先检查 [setHostBridge] 是否调过）。
 */
object TransferEntry {

    /**
     * Log tag shared by every message in this object.
     */
    private const val TAG = "TransferEntry"
    /**
     * SharedPreferences file that holds the alive flag, read and written only in
     * installRecoveryAndKilledDetection.
     */
    private const val SP_FILE = "transfersdk_state"
    /**
     * Key of the alive flag: set to true at install and to false once the last started Activity
     * stops, so a true value at the next install means the process ended without that stop.
     */
    private const val SP_KEY_ALIVE = "alive"

    /** 上次进程是否未正常退出（alive 标记仍为 true） */
    @Volatile
    @JvmField
    internal var wasKilledLastTime: Boolean = false

    /** 权限请求回调，同步给 [RemoteTransferImpl]。 */
    @Volatile
    private var permissionRequesterValue: ((Array<String>, (Boolean) -> Unit) -> Unit)? = null

    /**
     * Returns whatever setPermissionRequester last stored, or null if it was never set or was
     * cleared.
     */
    internal fun getPermissionRequester(): ((Array<String>, (Boolean) -> Unit) -> Unit)? =
        permissionRequesterValue

    @JvmStatic
    fun setPermissionRequester(permissionRequester: ((Array<String>, (Boolean) -> Unit) -> Unit)?) {
        // Stored before the sync below, so getPermissionRequester returns the new value even if
        // the sync throws.
        permissionRequesterValue = permissionRequester
        // 同步更新已创建的 RemoteTransferImpl
        try {
            // While me is null there is no live instance, so only the stored value changes.
            RemoteTransferImpl.me
                ?.updatePermissionRequester(permissionRequester)
        } catch (e: Throwable) {
            // The failure is logged and not rethrown; the new value stays stored.
            TransferLog.w(TAG, "setPermissionRequester: 同步更新 configInfo 失败: ${e.message}")
        }
    }


    /** 宿主侧注入桥。必须在 [openBackupPage] 之前调用一次。 */
    @Volatile
    private var hostBridge: TransferHostBridge? = null

    /** ensureSdkReady 状态机（单例串行，避免并发 bootstrap） */
    enum class SdkState { IDLE, INITIALIZING, READY }

    /**
     * Moves IDLE → INITIALIZING when a bootstrap starts, then READY on success or back to IDLE on
     * failure; resetSdkState forces IDLE. Every write happens under synchronized(this).
     */
    @Volatile
    private var sdkState: SdkState = SdkState.IDLE
    @Volatile
    private var rcSdkInitialized: Boolean = false

    /**
     * Callers waiting for the bootstrap in flight. Touched only under synchronized(this) and
     * drained once when each bootstrap finishes.
     */
    private val pendingCallbacks = ArrayList<(Boolean) -> Unit>()
    /**
     * Every callback in this object is posted through this handler, so callers always receive
     * results on the main thread, even when the answer is known at once.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /** openScannerPage 防连点：一旦发起一次 ensureSdkReady 就锁住，回调结束前不接受新请求 */
    private val openingScannerPage = AtomicBoolean(false)

    /** 等待信令连接的总超时（毫秒）。 */
    private const val SERVER_CONNECT_TIMEOUT_MS: Long = 15_000

    /**
     * 设置宿主侧桥。**必须在 [openBackupPage] 之前调用**。
     */
    @JvmStatic
    fun setHostBridge(bridge: TransferHostBridge) {
        // Stored first, so requireHostBridge already succeeds while the hooks below are installed.
        hostBridge = bridge
        // 把应用前后台状态提供给 RemoteTransferImpl
        RemoteTransferImpl
            .setAppBackgroundProvider { bridge.isAppInBackground() }
        // 安装被杀检测与恢复钩子
        installRecoveryAndKilledDetection(bridge.application)
    }

    /**
     * 取出宿主桥。
     *
     * @throws IllegalStateException 未调用 [setHostBridge] 就调用
     */
    @JvmStatic
    fun requireHostBridge(): TransferHostBridge =
        hostBridge ?: throw IllegalStateException(
            "TransferEntry.setHostBridge() 必须在 openBackupPage() 之前调用一次"
        )

    /**
     * 跳转到传输备份主页面。
     *
     * @throws IllegalStateException 如果未调用 [setHostBridge]
     */
    @JvmStatic
    fun openBackupPage(activity: android.app.Activity) {
        // Runs before the ABI check, so a missing bridge throws even on devices the SDK does not
        // support.
        requireHostBridge()
        // rcsdk 仅支持 arm64-v8a；其它 ABI 直接提示不支持。
        if (!android.os.Build.SUPPORTED_ABIS.contains("arm64-v8a")) {
            TransferLog.w(TAG, "openBackupPage: rcsdk only supports arm64-v8a")
            Toast.makeText(activity, "当前设备暂不支持备份到电脑", Toast.LENGTH_SHORT).show()
            return
        }
        // The Intent carries no extras or flags; the page itself is TransferBackupHostActivity.
        activity.startActivity(Intent(activity, TransferBackupHostActivity::class.java))
    }

    // ── 内部基础设施：rcsdk init ──────────────────────────────────────────────

    /** 幂等式初始化 rcsdk。 */
    @Synchronized
    @JvmStatic
    fun ensureRcSdkInit(application: Application) {
        // Makes repeat calls cheap; because the method is @Synchronized, two concurrent callers
        // cannot both reach RCSdk.init.
        if (rcSdkInitialized) return
        try {
            // If this throws, the flag stays false and the next call tries again.
            RCSdk.init(application, false)
            rcSdkInitialized = true
            TransferLog.d(TAG, "ensureRcSdkInit: RCSdk.init 成功")
        } catch (e: Throwable) {
            TransferLog.e(TAG, "ensureRcSdkInit: RCSdk.init 失败", e)
            // 不置 rcSdkInitialized；下次可继续尝试
        }
    }

    /** SDK 当前是否可用（状态机 READY 且 RemoteTransferImpl 已 init） */
    @JvmStatic
    fun isSdkReady(): Boolean =
        sdkState == SdkState.READY && RemoteTransferImpl.isInit()

    /**
     * 确保 SDK 就绪：无论 SDK 当前处于哪一阶段，都把这次回调塞进待执行队列，
     * 等 bootstrap 完成（或失败）后统一触发一次。
     *
     * - 若已 READY：在主线程回调 true
     * - 否则：首次调用触发 bootstrap，完成后回到主线程批量触发所有等待方的回调；
     *   并发调用共享同一次 bootstrap。
     *
     * @param callback SDK 就绪状态回调；true = READY，false = bootstrap 失败
     */
    @JvmStatic
    fun ensureSdkReady(context: Context, callback: (Boolean) -> Unit) {
        // rcsdk 只支持 arm64-v8a；其它 ABI 直接判定不可用。
        if (!android.os.Build.SUPPORTED_ABIS.contains("arm64-v8a")) {
            // Unsupported ABIs never touch the state machine, and the false result is still
            // delivered through a post, like every other path.
            TransferLog.w(TAG, "ensureSdkReady: rcsdk only supports arm64-v8a")
            mainHandler.post { callback(false) }
            return
        }
        synchronized(this) {
            // READY alone is not enough: if RemoteTransferImpl.isInit() is false, the call falls
            // through, queues the callback and starts a new bootstrap.
            if (isSdkReady()) {
                TransferLog.d(TAG, "ensureSdkReady: 已 READY，直接回调")
                mainHandler.post { callback(true) }
                return
            }
            // Queued before the INITIALIZING check, so a caller that joins a bootstrap already in
            // flight is notified when it finishes.
            pendingCallbacks.add(callback)
            if (sdkState == SdkState.INITIALIZING) {
                TransferLog.d(TAG, "ensureSdkReady: 已有 in-flight 初始化，加入回调队列")
                return
            }
            // Claimed under the lock, so only the first caller goes on to run bootstrap below.
            sdkState = SdkState.INITIALIZING
        }

        TransferLog.i(TAG, "ensureSdkReady: 开始 bootstrap")
        // Runs outside the lock, so callers that arrive meanwhile can join the queue. Whatever
        // thread invokes this lambda, results are re-posted to the main thread.
        CornerAdView.bootstrap(context) { success ->
            val toNotify: List<(Boolean) -> Unit>
            synchronized(this) {
                // Failure returns to IDLE, so the next ensureSdkReady retries instead of waiting
                // forever.
                sdkState = if (success) SdkState.READY else SdkState.IDLE
                // Snapshot and clear happen under the lock. For example, A and B queued during a
                // bootstrap both receive success, in order; a caller C that arrives after this
                // point finds READY, or IDLE, and starts a fresh bootstrap.
                toNotify = pendingCallbacks.toList()
                pendingCallbacks.clear()
            }
            TransferLog.i(TAG, "ensureSdkReady: bootstrap done, success=$success, callbacks=${toNotify.size}")
            mainHandler.post {
                toNotify.forEach { cb ->
                    try { cb(success) } catch (e: Throwable) {
                        TransferLog.e(TAG, "ensureSdkReady callback 异常: ${e.message}", e)
                    }
                }
            }
        }
    }

    /**
     * 打开扫一扫页面。流程：
     *
     * 1. 防连点（AtomicBoolean）
     * 2. 调 [ensureSdkReady] 等引擎就绪
     * 3. 检查 activity 仍存活
     * 4. 调 [ensureServerConnected] 确保信令已连接（未连接则重连并等待，带超时）
     * 5. 信令连上后再调 [openEmbeddedScanner]
     *
     * 中间任一阶段失败都提示用户。
     *
     * @param openEmbeddedScanner 真正打开扫码页的 runnable，由调用方提供
     */
    @JvmStatic
    fun openScannerPage(activity: Activity, openEmbeddedScanner: Runnable) {
        // Checked before the guard is claimed, so a dead Activity never leaves the guard locked.
        if (activity.isFinishing || activity.isDestroyed) {
            TransferLog.w(TAG, "openScannerPage: activity 已销毁，忽略")
            return
        }
        // Only one request runs at a time, and every exit path below sets the guard back to false.
        if (!openingScannerPage.compareAndSet(false, true)) {
            TransferLog.d(TAG, "openScannerPage: 已有进行中的请求，忽略连点")
            return
        }

        TransferLog.i(TAG, "openScannerPage: 开始 ensureSdkReady")
        ensureSdkReady(activity) { ready ->
            // 等待期间 activity 可能已销毁
            if (activity.isFinishing || activity.isDestroyed) {
                // Released before returning, or later taps would be ignored for good.
                openingScannerPage.set(false)
                TransferLog.w(TAG, "openScannerPage: ensureSdkReady 回调时 activity 已销毁")
                return@ensureSdkReady
            }
            // ready is false both when bootstrap fails and on an unsupported ABI.
            if (!ready) {
                openingScannerPage.set(false)
                TransferLog.w(TAG, "openScannerPage: SDK 初始化失败")
                Toast.makeText(activity, "传输服务初始化失败，请稍后重试", Toast.LENGTH_SHORT).show()
                return@ensureSdkReady
            }

            // 打开扫码页前先确保信令已连接
            ensureServerConnected(activity) { connected ->
                openingScannerPage.set(false)
                // The guard was released just above, so it is freed even when the Activity is gone
                // by now.
                if (activity.isFinishing || activity.isDestroyed) {
                    TransferLog.w(TAG, "openScannerPage: 等待信令时 activity 已销毁")
                    return@ensureServerConnected
                }
                if (!connected) {
                    TransferLog.w(TAG, "openScannerPage: 信令未连接，放弃打开扫码页")
                    Toast.makeText(activity, "无法连接到服务器，请检查网络后重试", Toast.LENGTH_SHORT).show()
                    return@ensureServerConnected
                }

                // Exceptions from the host's runnable are caught and shown as a toast instead of
                // crashing the main thread.
                try {
                    TransferLog.i(TAG, "openScannerPage: 信令就绪，打开扫码页")
                    openEmbeddedScanner.run()
                } catch (t: Throwable) {
                    TransferLog.e(TAG, "openScannerPage: 宿主打开扫码失败: ${t.message}", t)
                    Toast.makeText(activity, "打开扫码页失败，请稍后重试", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * 确保信令连接就绪；未就绪则主动重连并等待。
     *
     * [callback] 在主线程（含超时分支）触发一次且仅一次：
     * - 监听 `onServerConnected` 一次性事件
     * - 通过 [AtomicBoolean] 保证成功路径与超时路径互斥
     * - 超时后摘除监听
     */
    private fun ensureServerConnected(activity: Activity, callback: (Boolean) -> Unit) {
        // No instance means nothing to reconnect, so the caller gets false, posted.
        val me = RemoteTransferImpl.me
        if (me == null) {
            TransferLog.w(TAG, "ensureServerConnected: RemoteTransferImpl 未初始化")
            mainHandler.post { callback(false) }
            return
        }
        // The connected check skips the listener, the reconnect and the timeout entirely.
        if (me.isServerConnected()) {
            TransferLog.d(TAG, "ensureServerConnected: 已连接，直接放行")
            mainHandler.post { callback(true) }
            return
        }

        TransferLog.w(TAG, "ensureServerConnected: 信令未连接，主动重连并等待…")
        Toast.makeText(activity, "正在连接服务器，请稍等", Toast.LENGTH_SHORT).show()

        // Exactly one of three paths wins this flag: the connection event, the timeout, or a
        // failed reconnect call. The losers return without calling back.
        val settled = AtomicBoolean(false)
        // 超时 runnable 先于 listener 创建，通过引用取到 listener
        val listenerRef = AtomicReference<RemoteTransferEventListener?>(null)

        // Runs on the main thread through postDelayed, so it calls callback directly.
        val timeoutRunnable = Runnable {
            if (!settled.compareAndSet(false, true)) return@Runnable
            // 摘除监听（如果它还在）
            try { listenerRef.get()?.let { me.removeListener(it) } } catch (e: Throwable) {
                TransferLog.w(TAG, "ensureServerConnected: 超时摘监听失败: ${e.message}")
            }
            TransferLog.e(TAG, "ensureServerConnected: 等待信令连接超时（${SERVER_CONNECT_TIMEOUT_MS}ms）")
            callback(false)
        }

        // The thread that delivers onServerConnected is not assumed; the result is posted to the
        // main thread.
        val listener = object : RemoteTransferEventListener() {
            override fun onServerConnected() {
                if (!settled.compareAndSet(false, true)) return
                // 先摘监听，再在主线程取消超时并回调
                try { me.removeListener(this) } catch (e: Throwable) {
                    TransferLog.w(TAG, "ensureServerConnected: 摘监听失败: ${e.message}")
                }
                TransferLog.i(TAG, "ensureServerConnected: 信令已连接")
                mainHandler.post {
                    // Cancels the pending timeout; if the timeout already ran, settled has made
                    // this path return early anyway.
                    mainHandler.removeCallbacks(timeoutRunnable)
                    callback(true)
                }
            }
        }
        // Set before addListener, so the timeout can always find the listener and remove it.
        listenerRef.set(listener)

        try {
            // The listener is added before the reconnect, so a connection event raised during
            // reconnectSignaling is not missed.
            me.addListener(listener)
            me.reconnectSignaling("scan_entry")
        } catch (t: Throwable) {
            TransferLog.e(TAG, "ensureServerConnected: 发起重连失败: ${t.message}", t)
            // If the connection event already won, the exception only gets logged and the success
            // result stands.
            if (settled.compareAndSet(false, true)) {
                try { me.removeListener(listener) } catch (e: Throwable) {}
                mainHandler.post { callback(false) }
            }
            return
        }

        // Scheduled only after a reconnect call that did not throw. If the connection has already
        // settled, the timeout returns early when it fires.
        mainHandler.postDelayed(timeoutRunnable, SERVER_CONNECT_TIMEOUT_MS)
    }

    /** 启动无界面自动备份编排。 */
    @JvmStatic
    fun startHeadlessAutoBackup(context: Context) {
        TransferLog.i(TAG, "startHeadlessAutoBackup: 拉起无界面自动备份编排")
        // Only forwards to the controller; this object keeps no backup state of its own.
        HeadlessAutoBackupController.start(context)
    }

    /**
     * 强制重置 SDK 状态机为 IDLE 并清空等待回调。
     *
     * [sdkState] = READY 时 [ensureSdkReady] 直接回调 true，不会重新 bootstrap，
     * 因此账号变化时需要重置。
     */
    @JvmStatic
    fun resetSdkState() {
        synchronized(this) {
            // Waiters still queued are dropped without being called, and the next ensureSdkReady
            // bootstraps again.
            sdkState = SdkState.IDLE
            pendingCallbacks.clear()
        }
        TransferLog.i(TAG, "resetSdkState: SDK 状态机已重置为 IDLE")
    }

    /**
     * 登出清理：
     * 1. 停无界面自动备份
     * 2. 清业务缓存（BindedDeviceCache.clear、ConfigManager.resetAll）
     * 3. RemoteTransferImpl.init(app, null)
     * 4. 重置 SDK 状态机并通知登出监听者
     *
     * 任何环节失败都不阻断后续。
     */
    @JvmStatic
    fun onLogout() {
        // Each step below has its own try/catch, so one failure does not skip the later steps.
        TransferLog.w(TAG, "onLogout: 开始清理传输 SDK")

        // ① 停无界面自动备份
        try {
            HeadlessAutoBackupController.stop()
        } catch (e: Exception) {
            TransferLog.w(TAG, "onLogout: HeadlessAutoBackupController.stop 异常: ${e.message}")
        }

        // ② 清业务缓存（HostBridge.getApplication 提供 Context）
        val app: android.app.Application? = try {
            // Throws IllegalStateException when no bridge is set; that is an Exception, so app
            // becomes null here.
            requireHostBridge().application
        } catch (e: Exception) {
            TransferLog.w(TAG, "onLogout: HostBridge 不可用: ${e.message}")
            null
        }
        if (app != null) {
            try {
                // Skipped, together with the init below, when app is null; the state reset and
                // listener notification still run.
                BindedDeviceCache(app).clear()
                ConfigManager.getInstance().resetAll()
                TransferLog.i(TAG, "onLogout: 已清空 BindedDeviceCache 与 ConfigManager")
            } catch (e: Exception) {
                TransferLog.w(TAG, "onLogout: 清空绑定缓存失败: ${e.message}")
            }

            // ③ RemoteTransferImpl.init(app, null)
            try {
                // Runs after the caches are cleared, and only when the bridge could supply an
                // Application.
                RemoteTransferImpl.init(app, null)
            } catch (e: Exception) {
                TransferLog.w(TAG, "onLogout: RemoteTransferImpl.init(null) 异常: ${e.message}")
            }
        }

        // ④ SDK 状态机复位
        resetSdkState()

        // ⑤ 通知登出监听者
        notifyAccountLoggedOutListeners()

        // Logged once onLogout has gone through every step, whether or not any of them failed.
        TransferLog.w(TAG, "onLogout: 传输 SDK 清理完成")
    }

    // ── 账号登出钩子 ──────────────────────────────────────────────────────

    private val accountLoggedOutListeners = ArrayList<Runnable>()

    @JvmStatic
    fun addAccountLoggedOutListener(listener: Runnable) {
        // The contains check makes adding the same Runnable twice a no-op, so it runs at most once
        // per logout.
        synchronized(accountLoggedOutListeners) {
            if (!accountLoggedOutListeners.contains(listener)) {
                accountLoggedOutListeners.add(listener)
            }
        }
    }

    @JvmStatic
    fun removeAccountLoggedOutListener(listener: Runnable) {
        synchronized(accountLoggedOutListeners) {
            // Removing a listener that was never added changes nothing.
            accountLoggedOutListeners.remove(listener)
        }
    }

    private fun notifyAccountLoggedOutListeners() {
        // Copied under the lock, so listeners may add or remove listeners while they run without
        // changing this round.
        val snapshot = synchronized(accountLoggedOutListeners) { accountLoggedOutListeners.toList() }
        if (snapshot.isEmpty()) {
            TransferLog.d(TAG, "notifyAccountLoggedOutListeners: 无监听者")
            return
        }
        // Runs on the main thread; a listener that throws is logged and the rest still run.
        mainHandler.post {
            snapshot.forEach { listener ->
                try { listener.run() } catch (t: Throwable) {
                    TransferLog.e(TAG, "accountLoggedOutListener 异常: ${t.message}", t)
                }
            }
        }
    }

    // ── 账号切换 / 真正登出自动重建 ────────────────────────────────────────

    /**
     * 账号会话变化：调 [onLogout] 做完整清理，宿主仍处于登录状态时重新 bootstrap
     * 并启动无界面自动备份。
     */
    @JvmStatic
    fun onAccountSessionChanged(context: Context) {
        // 1. 完整清理
        onLogout()

        // 2. 重建
        val host = try {
            // Without a bridge the teardown stands and no rebuild is attempted.
            requireHostBridge()
        } catch (e: Throwable) {
            TransferLog.w(TAG, "onAccountSessionChanged: HostBridge 不可用，跳过重建: ${e.message}")
            return
        }
        // A host that is logged out ends with the SDK torn down and idle.
        if (!host.isLoggedIn) {
            TransferLog.i(TAG, "onAccountSessionChanged: 当前未登录，完成 teardown")
            return
        }

        // The callback below keeps only the application context, not the Context that was passed
        // in.
        val appContext = context.applicationContext
        TransferLog.i(TAG, "onAccountSessionChanged: 为新账号重新 bootstrap 传输 SDK")
        // Headless backup starts only if this bootstrap succeeds; on failure nothing starts and
        // nothing is retried here.
        ensureSdkReady(appContext) { ok ->
            if (ok) {
                startHeadlessAutoBackup(appContext)
            }
        }
    }

    // ── 内部：被杀检测 + 自动恢复 ────────────────────────────────────

    /**
     * 安装：
     *  - alive 标记机制：进程启动时写 true，全部 Activity 离开后写 false；
     *    下次启动时若 alive=true 说明上次没正常退出 → 视为"被杀"
     *  - 全局 RecoveryHandler：拉起宿主页 [TransferBackupHostActivity]
     */
    @Synchronized
    private fun installRecoveryAndKilledDetection(application: Application) {
        // Reads the alive flag left by the previous run before it is overwritten below.
        val sp = application.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE)

        // 1) 进程启动时读上次 alive 标记：true → 说明没正常退出 → 等同"被杀过"
        wasKilledLastTime = sp.getBoolean(SP_KEY_ALIVE, false)
        // Logged before step 2 overwrites the flag, so this records the result of the previous
        // run.
        TransferLog.w(TAG, "🩺 wasKilledLastTime=$wasKilledLastTime")
        // A kill detected here resets the state machine, so the next ensureSdkReady runs a full
        // bootstrap.
        if (wasKilledLastTime) {
            // 上次被杀后把状态机重置为 IDLE
            resetSdkState()
        }

        // 2) 立刻写入 alive=true 标记
        sp.edit().putBoolean(SP_KEY_ALIVE, true).apply()

        // 3) Activity 生命周期：所有 Activity 都 stop 后清 alive=false
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Count of started minus stopped Activities. For example, A starts (1), B starts (2),
            // A stops (1), B stops (0), and the flag is cleared. Activities started before this
            // registration stop without a matching increment, which is why the check below is <=
            // 0.
            private var startedCount = 0
            override fun onActivityCreated(a: Activity, saved: Bundle?) {}
            override fun onActivityStarted(a: Activity) { startedCount++ }
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {
                // A stop that brings the count to zero or below clears the alive flag.
                startedCount--
                if (startedCount <= 0) {
                    // 最后一个 Activity 离开 → 清标记
                    try {
                        // apply() writes asynchronously, so a process killed right afterwards may
                        // still leave the flag true.
                        application.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE)
                            .edit().putBoolean(SP_KEY_ALIVE, false).apply()
                    } catch (e: Throwable) {
                        TransferLog.w(TAG, "清 alive 标记失败: ${e.message}")
                    }
                }
            }
            override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(a: Activity) {}
        })

        // 4) 恢复回调：拉回宿主页，返回 true
        RemoteTransferImpl.setRecoveryHandler { srcActivity ->
            TransferLog.w(TAG, "🛟 RecoveryHandler 触发，srcActivity=${srcActivity.javaClass.simpleName}, " +
                    "wasKilled=$wasKilledLastTime, sdkReady=${isSdkReady()}")
            try {
                // NEW_TASK plus CLEAR_TASK clears the current task and starts the host page as its
                // new root.
                val intent = android.content.Intent(srcActivity, TransferBackupHostActivity::class.java).apply {
                    flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or
                            android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                srcActivity.startActivity(intent)
            } catch (e: Throwable) {
                TransferLog.e(TAG, "RecoveryHandler 跳转 Host 失败: ${e.message}", e)
            }
            // Returns true even when startActivity threw above; the failure is only logged.
            true
        }
    }
}
