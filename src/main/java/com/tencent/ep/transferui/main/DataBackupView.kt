package com.tencent.ep.transferui.main

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.tencent.ep.scanner.ScannerActivity
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.cleanup.CleanupSpaceActivity
import com.tencent.ep.transferui.devices.DeviceAdapter
import com.tencent.ep.transferui.devices.DeviceCardAction
import com.tencent.ep.transferui.info.BackupProgressActivity
import com.tencent.ep.transferui.info.DeviceInfoActivity
import com.tencent.ep.transferui.media.HeadlessAutoBackupController
import com.tencent.ep.transferui.media.MediaBackupManager
import com.tencent.ep.transferui.media.Scanner
import com.tencent.ep.transferui.permission.BackgroundPermissionGuideDialog
import com.tencent.ep.transferui.setting.BackupSetupActivity
import com.tencent.ep.transferui.util.ReleaseSizeFormat

import java.lang.ref.WeakReference

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 扫码后选定备份方式的回调：(设备 ID, 电脑名, 是否立即开始备份)。
 */
typealias AfterSetupCallback = (String, String, Boolean) -> Unit

/**
 * 备份到电脑主视图。
 *
 * 没有已绑定的电脑时展示引导卡片（手机里可备份的老照片、视频、截图、重复照片的大小，
 * 宣传滑动页与"扫码连接电脑"按钮）；有绑定电脑时展示设备列表与"添加电脑"，并在有已备份内容时
 * 展示释放空间卡片。远端事件经 [DeviceEventListener] 进来，界面动作在主线程执行。
 *
 * 宿主可经 [onClickIntercept] 接管"扫码备份电脑"的点击（返回 true 表示已处理）。
 */
class DataBackupView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    internal val onClickIntercept: ((Action, View) -> Boolean)?
) : FrameLayout(context, attrs, defStyleAttr) {

    /** 可被宿主拦截的动作。 */
    enum class Action {
        BACKUP_TO_PC
    }

    /** 宿主提供的相册重复照片统计：回调 (可释放字节数, 重复张数)。 */
    interface DuplicatePhotoDelegate {
        fun requestDuplicatePhotoStats(onResult: (Long, Int) -> Unit)
    }

    companion object {
        private const val TAG = "DataBackupView"

        /** 本进程是否已尝试过保活引导（设备连通后只引导一次）。 */
        @JvmStatic
        var keepAliveGuideTriedThisProcess: Boolean = false

        /** 待弹出的保活引导的触发点；null 表示没有。 */
        @Volatile
        @JvmStatic
        var pendingKeepAliveGuideTrigger: String? = null

        /**
         * 有待弹出的保活引导时，在 [activity] 上弹出并清除标记。
         */
        @JvmStatic
        fun tryFlushPendingKeepAliveGuideOn(activity: Activity) {
            val trigger = pendingKeepAliveGuideTrigger ?: return
            if (activity.isFinishing || activity.isDestroyed) return
            pendingKeepAliveGuideTrigger = null
            TransferLog.d(TAG, "🛡️ [keep-alive] flush on ${activity.javaClass.simpleName}, trigger=$trigger")
            BackgroundPermissionGuideDialog.showIfNeeded(activity, trigger)
        }

        /** 由其它页面自己处理保活时，丢掉待弹出的引导。 */
        @JvmStatic
        fun consumePendingKeepAliveGuide() {
            pendingKeepAliveGuideTrigger = null
        }

        /** 扫码配对的连接处理器：绑定电脑并确认 HTTPS 通道可用。 */
        @JvmStatic
        fun createScanConnectionHandler(): ScannerActivity.ConnectionHandler =
            ScanConnectionHandler(
                Ref.BooleanRef(),
                Ref.ObjectRef(),
                Handler(Looper.getMainLooper()),
                Ref.ObjectRef(),
                Ref.ObjectRef(),
                Ref.ObjectRef()
            )

        /**
         * 扫码页结果：配对成功后进入备份设置页，设置结果交给 [HandleScanResultCallback]；
         * 失败时提示原因，取消时什么也不做。
         */
        @JvmStatic
        fun handleScanResult(context: Context, result: ScannerActivity.Result, afterSetup: AfterSetupCallback?) {
            when (result) {
                is ScannerActivity.Result.Success -> {
                    val data = result.data
                    val connectedId = data.guid
                    TransferLog.i(TAG, "📷 [openScanner] 配对成功: deviceId=${connectedId.take(8)}, name=${data.deviceName}")
                    BackupSetupActivity.start(
                        context,
                        data.deviceName,
                        connectedId,
                        callback = HandleScanResultCallback(afterSetup, connectedId, data, context)
                    )
                }
                is ScannerActivity.Result.Error -> {
                    TransferLog.w(TAG, "📷 [openScanner] 扫码失败: ${result.message}")
                    Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
                }
                is ScannerActivity.Result.Canceled -> {
                    TransferLog.i(TAG, "📷 [openScanner] 用户取消扫码")
                }
            }
        }

        /** 打开设备详情页。 */
        @JvmStatic
        fun startDeviceInfoActivity(context: Context, deviceId: String, deviceName: String?, deviceIp: String?) {
            val intent = Intent(context, DeviceInfoActivity::class.java).apply {
                putExtra(DeviceInfoActivity.EXTRA_DEVICE_ID, deviceId)
                putExtra(DeviceInfoActivity.EXTRA_DEVICE_NAME, deviceName)
                putExtra(DeviceInfoActivity.EXTRA_DEVICE_IP, deviceIp)
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /** 带主题的上下文（Toast、弹窗、启动页面用）。 */
    val resContext: Context = context

    internal val viewScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val uiHandler = Handler(Looper.getMainLooper())

    internal val deviceCache = BindedDeviceCache(context)

    internal val deviceAdapter = DeviceAdapter(context)

    internal val mediaBackupManager: MediaBackupManager? = MediaBackupManager.getInstance(context)

    /** 收到过完整的绑定列表；信令断开后为 false，此时设备列表以本地缓存为准。 */
    @Volatile
    internal var bindingListSynced: Boolean = false

    /** 本视图已拉起无界面自动备份。 */
    @Volatile
    internal var smartBackupStarted: Boolean = false

    internal var duplicatePhotoDelegate: DuplicatePhotoDelegate? = null

    internal var onboardingSubtotalBytes: Long = 0L
    internal var onboardingDupBytes: Long = 0L

    private val eventListener = DeviceEventListener(this)
    private val eventHolder = DataBackupViewDeviceEventListener(this)

    private val scrollView: ScrollView
    private val onboardingCard: View
    private val deviceSection: View
    private val tvOnboardingHeader: TextView
    private val tvOldPhotos: TextView
    private val tvVideos: TextView
    private val tvScreenshots: TextView
    private val tvDuplicates: TextView
    private val btnGuideScan: Button
    internal val promoCard: View
    internal val cleanupSizeText: TextView

    /** 释放空间卡片对应的设备。 */
    private var promoDeviceId: String? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.transferui_view_data_backup, this, true)
        scrollView = findViewById(R.id.transferui_scroll)
        onboardingCard = findViewById(R.id.transferui_onboarding_card)
        deviceSection = findViewById(R.id.transferui_device_section)
        tvOnboardingHeader = findViewById(R.id.transferui_tv_onboarding_header)
        tvOldPhotos = findViewById(R.id.transferui_tv_old_photos)
        tvVideos = findViewById(R.id.transferui_tv_videos)
        tvScreenshots = findViewById(R.id.transferui_tv_screenshots)
        tvDuplicates = findViewById(R.id.transferui_tv_duplicates)
        btnGuideScan = findViewById(R.id.transferui_btn_guide_scan)
        promoCard = findViewById(R.id.transferui_promo_card)
        cleanupSizeText = findViewById(R.id.transferui_tv_cleanup_size)

        Scanner.init(context.applicationContext)

        findViewById<ViewPager>(R.id.transferui_promo_pager).adapter = PromoPagerAdapter()

        val scannerClick = GuideScannerClickFactory(this)
        btnGuideScan.setOnClickListener(GuideScanClickListener(scannerClick))
        findViewById<View>(R.id.transferui_btn_add_device).setOnClickListener(GuideAddDeviceClickListener(scannerClick))
        findViewById<View>(R.id.transferui_tv_qrcode_help).setOnClickListener { showQrcodeHelp() }

        val list = findViewById<RecyclerView>(R.id.transferui_device_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = deviceAdapter
        deviceAdapter.onItemClick = { device ->
            startDeviceInfoActivity(resContext, device.deviceId, device.deviceName, device.reachableIp)
        }
        deviceAdapter.onActionClick = { device, action -> onDeviceAction(device.deviceId, device.deviceName, device.reachableIp, action) }

        promoCard.setOnClickListener {
            val deviceId = promoDeviceId ?: return@setOnClickListener
            resContext.startActivity(
                Intent(resContext, CleanupSpaceActivity::class.java)
                    .putExtra(CleanupSpaceActivity.EXTRA_DEVICE_ID, deviceId)
                    .apply { if (resContext.findActivity() == null) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            )
        }

        onOnboardingScannerStatsReset()
        applyDuplicateFallback()
        adjustCtaLayout()
        RemoteTransferImpl.me?.addListener(eventListener)
        loadDevices()
    }

    // ── 生命周期（由宿主 Fragment 转发）────────────────────────────────────

    fun onResume() {
        // The SDK may have been created after this view, so the listener is (re)added here.
        RemoteTransferImpl.me?.let {
            it.removeListener(eventListener)
            it.addListener(eventListener)
        }
        loadDevices()
        if (deviceSection.visibility != View.VISIBLE) {
            viewScope.launch { loadOnboardingScannerStatsBody() }
        }
        if (RemoteTransferImpl.isInit()) {
            scanAutoBackupCandidates("view_resume")
        }
    }

    fun onPause() {
        uiHandler.removeCallbacksAndMessages(null)
    }

    fun onDestroy() {
        RemoteTransferImpl.me?.removeListener(eventListener)
        uiHandler.removeCallbacksAndMessages(null)
        deviceAdapter.release()
        viewScope.cancel()
    }

    // ── 设备列表 ───────────────────────────────────────────────────────────

    /** 把 [action] 放到主线程执行。 */
    fun postOnUiThread(action: () -> Unit) {
        uiHandler.post { action() }
    }

    /**
     * 重新读取绑定设备并刷新界面：SDK 已同步绑定列表或给出了设备时以 SDK 为准并写入缓存，
     * 否则用本地缓存。有设备时展示设备列表，否则展示引导卡片。
     */
    fun loadDevices() {
        val rt = RemoteTransferImpl.me
        val live = rt?.getBindedDevices().orEmpty()
        val devices = if (live.isNotEmpty() || (rt != null && bindingListSynced)) {
            deviceCache.save(live)
            live
        } else {
            deviceCache.load()
        }
        deviceAdapter.submitList(devices)
        val hasDevices = devices.isNotEmpty()
        deviceSection.visibility = if (hasDevices) View.VISIBLE else View.GONE
        onboardingCard.visibility = if (hasDevices) View.GONE else View.VISIBLE
        applyScrollBehavior(hasDevices)
        val first = devices.firstOrNull()
        promoDeviceId = first?.deviceId
        if (first != null) {
            val deviceId = first.deviceId
            viewScope.launch(Dispatchers.IO) { refreshPromoCardSize(deviceId) }
        } else {
            promoCard.visibility = View.GONE
        }
    }

    /** 只有引导卡片时页面不随手指拖动；有设备列表时恢复滚动。 */
    private fun applyScrollBehavior(scrollable: Boolean) {
        scrollView.setOnTouchListener(if (scrollable) null else DataBackupViewScrollTouchListener)
    }

    private fun onDeviceAction(deviceId: String, deviceName: String?, deviceIp: String?, action: DeviceCardAction) {
        when (action) {
            DeviceCardAction.CONTINUE, DeviceCardAction.RETRY -> {
                val busy = MediaBackupManager.globalBusyUserHint()
                if (busy != null) {
                    Toast.makeText(resContext, busy, Toast.LENGTH_SHORT).show()
                    return
                }
                BackupProgressActivity.start(resContext, deviceId, deviceName, deviceIp, "backup")
            }
            DeviceCardAction.SWITCH_WIFI -> {
                resContext.startActivity(
                    Intent(android.provider.Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
            DeviceCardAction.VIEW -> startDeviceInfoActivity(resContext, deviceId, deviceName, deviceIp)
            DeviceCardAction.NONE -> Unit
        }
    }

    // ── 远端事件的界面处理 ────────────────────────────────────────────────

    fun onDeviceConnectedUI(deviceId: String) {
        DeviceEventListenerDeviceConnected(eventHolder, true, deviceId).invoke()
    }

    fun onDeviceDisconnectedUI(deviceId: String) {
        DeviceEventListenerDeviceDisconnected(eventHolder, deviceId).invoke()
    }

    fun onServerConnectedUI() {
        DeviceEventListenerServerConnected(eventHolder).invoke()
    }

    fun onServerDisconnectedUI() {
        DeviceEventListenerServerDisconnected(eventHolder).invoke()
    }

    fun onAppForegroundUI() {
        DeviceEventListenerAppForeground(eventHolder).invoke()
    }

    /** 设备连通后打开其仓库；仓库就绪时回调 [onRepoReady]。 */
    fun onDeviceConnectedSuccess(deviceId: String, onRepoReady: (() -> Unit)? = null) {
        val rt = RemoteTransferImpl.me
        viewScope.launch(Dispatchers.IO) { onDeviceConnectedSuccessBody(rt, deviceId, onRepoReady) }
    }

    /** 仓库就绪：刷新列表、该设备的快照数与释放空间卡片。 */
    internal fun handleRepoReady(deviceId: String) {
        TransferLog.i(TAG, "🔍 [onDeviceConnectedSuccess] 仓库就绪: deviceId=${deviceId.take(8)}")
        loadDevices()
        deviceAdapter.updateSnapshotCount(deviceId)
    }

    /** 拉起（或补做一次）无界面自动备份扫描。 */
    fun scanAutoBackupCandidates(trigger: String) {
        smartBackupStarted = true
        HeadlessAutoBackupController.ensureStartedAndScan(resContext, trigger)
    }

    /**
     * 设备连通后的保活引导：记下触发点，当前页面在前台时立即弹出，
     * 否则 1 秒后在栈顶页面上补弹（或等下一个页面恢复时弹出）。
     */
    fun tryShowBackgroundPermissionGuide(trigger: String) {
        pendingKeepAliveGuideTrigger = trigger
        val activity = resContext.findActivity()
        if (activity != null && activity.hasWindowFocus()) {
            tryFlushPendingKeepAliveGuideOn(activity)
            return
        }
        viewScope.launch { tryShowBackgroundPermissionGuideAfterDelay() }
    }

    // ── 扫码 ───────────────────────────────────────────────────────────────

    /** 打开扫码配对页；配对并设置完成后按 [OpenScannerActivityCallback] 继续。 */
    fun openScannerActivity(funnelSource: String) {
        val rt = RemoteTransferImpl.me
        val local = rt?.localDevice
        if (rt == null || local == null) {
            TransferLog.w(TAG, "📷 [openScanner] SDK 或本机设备信息未就绪")
            Toast.makeText(resContext, "请先初始化 SDK", Toast.LENGTH_SHORT).show()
            return
        }
        val activity = resContext.findActivity()
        OpenScannerAction(
            activity?.let { WeakReference(it) },
            if (activity == null) resContext.applicationContext else null,
            local,
            rt,
            funnelSource,
            OpenScannerActivityCallback(WeakReference(this))
        ).invoke()
    }

    /** "电脑端二维码在哪里"说明弹窗，两个按钮都关闭弹窗。 */
    private fun showQrcodeHelp() {
        val dialog = Dialog(resContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val content = LayoutInflater.from(resContext).inflate(R.layout.transferui_dialog_two_button, null)
        dialog.setContentView(content)
        content.findViewById<TextView>(R.id.tv_dialog_title).text = "电脑端二维码在哪里？"
        content.findViewById<TextView>(R.id.tv_dialog_message).text =
            "在电脑上打开备份助手，首页即显示配对二维码；手机与电脑连接同一 WiFi 后扫码即可。"
        content.findViewById<TextView>(R.id.btn_dialog_cancel).apply {
            text = "关闭"
            setOnClickListener(QrcodeHelpDismissListener(dialog))
        }
        content.findViewById<TextView>(R.id.btn_dialog_confirm).apply {
            text = "我知道了"
            setOnClickListener(QrcodeHelpDismissSecondListener(dialog))
        }
        dialog.show()
    }

    // ── 引导卡片：可备份内容统计 ──────────────────────────────────────────

    internal fun applyOldPhotosFallback() {
        tvOldPhotos.text = "老照片：备份到电脑后可放心清理"
    }

    internal fun exitOldPhotosFallback(bytes: Long) {
        tvOldPhotos.text = "老照片 ${formatReleaseSize(bytes)}"
    }

    internal fun applyVideoFallback() {
        tvVideos.text = "视频：大文件优先备份，释放更多空间"
    }

    internal fun exitVideoFallback(bytes: Long, count: Int) {
        tvVideos.text = "视频 $count 个，共 ${formatReleaseSize(bytes)}"
    }

    internal fun applyScreenshotFallback() {
        tvScreenshots.text = "截图：备份后一键清理"
    }

    internal fun exitScreenshotFallback(bytes: Long, count: Int) {
        tvScreenshots.text = "截图 $count 张，共 ${formatReleaseSize(bytes)}"
    }

    internal fun applyDuplicateFallback() {
        tvDuplicates.visibility = View.GONE
    }

    internal fun exitDuplicateFallback(bytes: Long, count: Int) {
        tvDuplicates.visibility = View.VISIBLE
        tvDuplicates.text = "重复照片 $count 张，可释放 ${formatReleaseSize(bytes)}"
    }

    /** 引导卡片标题：有统计时给出可备份总量，否则给出一般说明。 */
    internal fun refreshOnboardingHeader() {
        val total = onboardingSubtotalBytes + onboardingDupBytes
        tvOnboardingHeader.text = if (total > 0) {
            "手机里约有 ${formatReleaseSize(total)} 照片和视频可备份到电脑"
        } else {
            "照片和视频自动备份到电脑，释放手机空间"
        }
    }

    /** 按钮文案随可备份总量变化。 */
    internal fun adjustCtaLayout() {
        val total = onboardingSubtotalBytes + onboardingDupBytes
        btnGuideScan.text = if (total > 0) "扫码备份 ${formatReleaseSize(total)} 到电脑" else "扫码连接电脑"
    }

    internal fun formatReleaseSize(bytes: Long): String = ReleaseSizeFormat.format(bytes, "")

    private fun Context.findActivity(): Activity? {
        var ctx: Context? = this
        while (ctx is ContextWrapper) {
            if (ctx is Activity) return ctx
            ctx = ctx.baseContext
        }
        return null
    }
}
