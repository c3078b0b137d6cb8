/*
 * Runs a QR scanning screen that previews the back camera, sends frames to a background decode
 * queue and, once a valid code is read, switches in place to a connecting page. From there it
 * drives pairing through PCConnector and an optional host ConnectionHandler, then returns a
 * Result. Callers use start(), which stores the result callback and handler in companion fields;
 * onCreate reads them along with account and device values passed as Intent extras. Frames reach
 * ScanDecodeQueue through one-shot preview callbacks armed by takeShotHandler and tagged with
 * curSession, and decoded text comes back to handleScanResult. The camera and isPreviewing are
 * guarded by locking the activity, and pairingAborted lets late asynchronous callbacks drop their
 * results.
 */
package com.tencent.ep.scanner

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.tencent.ep.scanner.decoder.ScanDecodeQueue
import com.tencent.ep.scanner.model.QRCodeData
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferFunnelSession
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transfer.util.hostAppVersion

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import com.tencent.belnonor.R

/**
 * 主扫码 Activity
 *
 * 状态机:
 * SCANNING -> CONNECTING -> (success -> return / cancel -> SCANNING)
 */
class ScannerActivity : Activity(), TextureView.SurfaceTextureListener, Camera.PreviewCallback {

    /**
     * Outcome handed to the callback given to start(): Success carries the parsed code, Error a
     * message, and Canceled is sent only when back is pressed on the scanning page.
     */
    sealed class Result {
        data class Success(val data: QRCodeData) : Result()
        data class Error(val message: String) : Result()
        object Canceled : Result()
    }

    /**
     * Both pages live in one window; the current value decides what back press, onResume and
     * onPause do, and switchToState is the only place that changes it.
     */
    private enum class PageState {
        SCANNING,
        CONNECTING
    }

    // UI 组件
    private lateinit var layoutScan: FrameLayout
    /**
     * Preview target; this activity is its SurfaceTextureListener, so preview can start only after
     * its texture becomes available.
     */
    private lateinit var textureView: TextureView
    private lateinit var tvHint: TextView
    /**
     * Shown only on the scanning page; updateStatus ignores calls made while the connecting page
     * is up.
     */
    private lateinit var tvStatus: TextView
    private lateinit var btnBack: ImageButton
    private lateinit var btnFlash: ImageButton
    private lateinit var btnCancel: Button

    /**
     * Its bottom margin, and that of btnFaqEntry, is set once in the first pre-draw pass of
     * layoutScan.
     */
    private lateinit var btnQrHelp: LinearLayout
    private lateinit var btnFaqEntry: LinearLayout
    /**
     * Hidden until the pre-draw pass has placed it below the scan frame.
     */
    private lateinit var layoutHintArea: LinearLayout

    // 连接等待页连接中状态 UI 组件
    private lateinit var layoutConnecting: View
    private lateinit var tvConnectingTitle: TextView
    private lateinit var tvWifiName: TextView
    private lateinit var btnCancelConnecting: View
    private lateinit var btnBackConnecting: ImageButton
    /**
     * Faded in turn by startWaveAnimation; their alpha values are left as they are when the
     * animators are cancelled.
     */
    private lateinit var waveDot1: View
    private lateinit var waveDot2: View
    private lateinit var waveDot3: View

    // 动画 ValueAnimator 列表
    private val waveAnimators = mutableListOf<ValueAnimator>()

    // 解码相关
    private var visibleResolution: Point? = null

    // 页面状态
    private var currentState = PageState.SCANNING

    // 相机相关
    private var camera: Camera? = null
    /**
     * Set in onSurfaceTextureAvailable; startPreview returns early while it is null, so both the
     * camera and this texture must exist before preview starts.
     */
    private var surfaceTexture: SurfaceTexture? = null
    /**
     * Degrees computed in openCamera as (sensor orientation − display rotation + 360) % 360; a
     * value of 90 or 270 makes every size and coordinate calculation swap width and height.
     */
    private var cameraRotation: Int = 0
    /**
     * Factor from camera pixels to preview pixels, set by calculatePreviewResolution;
     * getScanPreviewPoint divides by it to map view points back to camera pixels.
     */
    private var resolutionScale: Float = 1f

    // 相机参数
    private var cameraResolution: Point? = null
    /**
     * Camera resolution scaled up to cover the view; its surplus over visibleResolution is split
     * into equal crop offsets on both sides.
     */
    private var previewResolution: Point? = null

    // 状态
    /**
     * 配对流程是否已被放弃（取消/返回/销毁）。
     * 异步回调用它来丢弃过时的结果。
     */
    @Volatile
    private var pairingAborted: Boolean = false

    /**
     * closeCamera resets it together with the icon, because releasing the camera also drops the
     * torch setting.
     */
    private var isFlashOn = false

    /**
     * Cleared once a valid code is consumed, so handleScanResult drops later results until
     * cancelConnecting sets it again; volatile so other threads read the latest value.
     */
    @Volatile
    private var isScanning = true
    /**
     * Together with lastScanTime this skips the same text seen again within 3000 ms; it is also
     * put into the success result Intent.
     */
    private var lastScannedContent: String? = null
    private var lastScanTime: Long = 0
    /**
     * Limits the invalid-code toast to one every 5000 ms.
     */
    private var lastInvalidScanTime: Long = 0
    internal var successData: QRCodeData? = null

    // 扫码参数（从启动参数获取）
    private var accountId: String = ""
    /**
     * Launch values are read once in onCreate; missing strings become empty, missing ints 0, and a
     * missing deviceName falls back to Build.MODEL.
     */
    private var accountType: Int = 0
    private var nickName: String = ""
    private var pruCode: Int = 0
    private var token: String = ""
    private var deviceName: String = ""
    private var deviceId: String = ""
    private var mobileGuid: String = ""
    private var deviceModel: String = ""

    // 宿主集成回调
    private var activityConnectionHandler: ConnectionHandler? = null
    /**
     * A new connector is built for each valid code; the cancel, back and destroy paths disconnect
     * it and set it to null.
     */
    private var pcConnector: PCConnector? = null
    /**
     * Hosts the storage-permission collector on the main thread; cancelling it in onDestroy ends
     * that collection.
     */
    private val activityScope = CoroutineScope(Dispatchers.Main)

    // 当前待回复的存储权限请求 id，-1 表示无
    internal var pendingStoragePermissionRequestId: Long = -1L

    // 自动对焦
    internal val autoFocusHandler = Handler(Looper.getMainLooper())
    internal val autoFocusInterval = 2000L

    /**
     * Time the last one-shot capture was armed; onPreviewFrame sets it to 0 when a frame arrives,
     * so takeOneShot only adds throttle delay while a requested frame is still outstanding.
     */
    private var lastShotTime: Long = 0

    // TakeShot Handler
    private val takeShotHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Recorded even when preview is off, so takeOneShot measures its 80 ms gap from this
            // attempt.
            lastShotTime = System.currentTimeMillis()
            // Locking the activity makes the check and the call atomic with closeCamera and
            // stopPreview, which change camera and isPreviewing under the same lock.
            synchronized(this@ScannerActivity) {
                if (isPreviewing && camera != null) {
                    camera?.setOneShotPreviewCallback(this@ScannerActivity)
                }
            }
        }
    }

    /**
     * Id of the active decode session, equal to its start time in ms; 0 means no session, and
     * onPreviewFrame drops frames while it is 0.
     */
    internal var curSession: Long = 0

    /**
     * Read and written under the activity lock; when it is already true, startPreview returns at
     * once instead of restarting preview.
     */
    internal var isPreviewing: Boolean = false

    // 解码回调
    private val scanDecodeCallBack = ScanDecodeCallbackImpl(this)

    companion object {
        private const val TAG = "ScannerActivity"

        // Result codes given to setResult; the same outcome also goes to the stored callback.
        const val RESULT_SUCCESS = 1
        const val RESULT_ERROR = 2
        const val RESULT_CANCELED = 3

        // Camera 参数
        private const val REQUEST_CAMERA_PERMISSION = 1001
        // Request codes that onRequestPermissionsResult uses to route the camera and storage
        // answers.
        private const val REQUEST_STORAGE_PERMISSION = 1002
        // 480 × 640 = 307200 pixels; findBestPreviewSize skips any size with fewer pixels.
        private const val MIN_PREVIEW_PIXELS = 480 * 640

        // 最小解码间隔（毫秒）
        private const val MIN_TAKE_SHOT_INTERVAL = 80L

        // Intent 启动入参 key（外部调用 ScannerActivity.start 或自行拉起时使用）
        const val EXTRA_ACCOUNT_ID = "account_id"
        // Extra keys read in onCreate; start() fills every one of them.
        const val ACCOUNT_TYPE = "account_type"
        const val NICKNAME = "nickname"
        const val PRU_CODE = "pru_code"
        const val EXTRA_TOKEN = "token"
        const val EXTRA_DEVICE_NAME = "device_name"
        const val EXTRA_DEVICE_ID = "device_id"
        const val EXTRA_MOBILE_GUID = "mobile_guid"
        const val EXTRA_DEVICE_MODEL = "device_model"
        // Keys used in the result Intent: the raw scanned text on success, the message on error.
        const val EXTRA_RESULT_DATA = "result_data"
        const val EXTRA_RESULT_ERROR = "result_error"

        /**
         * 漏斗启动来源透传。
         */
        const val EXTRA_FUNNEL_SOURCE = "funnel_source"

        // 静态回调引用（由 start() 设置，返回结果后清理）
        private var resultCallback: ((Result) -> Unit)? = null

        /**
         * ConnectionHandler，进程内共享。
         * 由 start() 写入，Activity 创建时读取。
         */
        private var connectionHandler: ConnectionHandler? = null

        // Written by switchToState as "connecting page is showing" and cleared in onDestroy; it is
        // public so other code can read it.
        @Volatile
        var sIsConnecting = false

        /**
         * 启动扫码页面
         *
         * @param connectionHandler 连接处理器（进程内回调形式）。可省略；
         *        未提供时配对完成后直接以成功结束。
         * @param funnelSource 漏斗启动来源（可选）
         *                     默认空串；为空时自动读取 TransferFunnelSession.sourceOrEmpty 兜底
         * @param callback      结果回调
         */
        fun start(
            context: Context,
            accountId: String,
            accountType: Int,
            nickName: String,
            pruCode: Int,
            token: String,
            deviceName: String,
            deviceId: String,
            mobileGuid: String = "",
            deviceModel: String,
            connectionHandler: ConnectionHandler? = null,
            funnelSource: String = "",
            callback: (Result) -> Unit
        ) {
            // 立即保存 lambda + 刷新 handler 到静态变量，再拉起 Activity。
            resultCallback = callback
            // Only the latest caller's handler is kept, and a null argument clears any handler
            // left by an earlier launch.
            ScannerActivity.connectionHandler = connectionHandler
            // A non-blank source starts the funnel session here, before the activity exists.
            if (funnelSource.isNotBlank()) {
                TransferFunnelSession.begin(funnelSource)
            }

            // NEW_TASK lets a context that is not an Activity launch this screen.
            val intent = Intent(context, ScannerActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(EXTRA_ACCOUNT_ID, accountId)
                putExtra(EXTRA_TOKEN, token)
                putExtra(EXTRA_DEVICE_NAME, deviceName)
                putExtra(EXTRA_DEVICE_ID, deviceId)
                putExtra(EXTRA_MOBILE_GUID, mobileGuid)
                putExtra(EXTRA_DEVICE_MODEL, deviceModel)
                putExtra(ACCOUNT_TYPE, accountType)
                putExtra(PRU_CODE, pruCode)
                putExtra(NICKNAME, nickName)
                // 漏斗来源：调用方显式传入优先，否则透传当前 session 的来源。
                if (funnelSource.isNotBlank()) {
                    // An explicit source wins; otherwise the current session's source, if any, is
                    // passed along so onCreate can rebuild the session.
                    putExtra(EXTRA_FUNNEL_SOURCE, funnelSource)
                } else if (TransferFunnelSession.sourceOrEmpty().isNotBlank()) {
                    putExtra(EXTRA_FUNNEL_SOURCE, TransferFunnelSession.sourceOrEmpty())
                }
            }
            // Returns at once; the outcome arrives later through the stored callback.
            context.startActivity(intent)
        }
    }

    /**
     * 优先通过宿主的 toast 服务展示短提示，宿主不可用时使用系统 Toast。
     */
    internal fun showHostToast(text: String) {
        // Finds the host toast service by reflection through a static get(Class) call on the
        // registry class; any Throwable, such as a missing class or method, drops through to the
        // platform Toast.
        try {
            val serviceRegistry = Class.forName("eg.a")
            val toastService = Class.forName("eh.g")
            val service = serviceRegistry.getMethod("get", Class::class.java).invoke(null, toastService)
            // A null service also leads to the platform Toast.
            if (service != null) {
                toastService.getMethod("ShowShortToast", String::class.java).invoke(service, text)
                return
            }
        } catch (e: Throwable) {
        }
        // The fallback uses LENGTH_LONG, while the host path calls its short-toast method.
        Toast.makeText(this, text, Toast.LENGTH_LONG).show()
    }

    /**
     * Order matters here: extras and the static handler are read before the storage listener
     * starts, and views are bound before switchToState touches them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scanner)

        // 从 Intent 获取参数
        accountId = intent.getStringExtra(EXTRA_ACCOUNT_ID) ?: ""
        // Token and account values are logged elsewhere only in truncated or length form.
        token = intent.getStringExtra(EXTRA_TOKEN) ?: ""
        // 设备名称缺失时以 Build.MODEL 兜底
        deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME) ?: Build.MODEL
        deviceId = intent.getStringExtra(EXTRA_DEVICE_ID) ?: ""
        mobileGuid = intent.getStringExtra(EXTRA_MOBILE_GUID) ?: ""
        deviceModel = intent.getStringExtra(EXTRA_DEVICE_MODEL) ?: ""
        nickName = intent.getStringExtra(NICKNAME) ?: ""

        // Missing int extras become 0.
        accountType = intent.getIntExtra(ACCOUNT_TYPE, 0)
        pruCode = intent.getIntExtra(PRU_CODE, 0)

        TransferLog.w(TAG, "[DeviceNameDebug] onCreate: intent extra deviceName='$deviceName', deviceModel='$deviceModel', Build.MODEL='${Build.MODEL}', rawExtraDeviceName='${intent.getStringExtra(EXTRA_DEVICE_NAME)}', rawExtraDeviceModel='${intent.getStringExtra(EXTRA_DEVICE_MODEL)}'")

        // 从静态字段读取 ConnectionHandler（由 start() 设置）
        activityConnectionHandler = connectionHandler

        // Started after activityConnectionHandler is set, because each incoming request asks the
        // host handler first.
        listenStoragePermissionRequest()

        // Must precede switchToState, which changes the visibility of layoutScan and
        // layoutConnecting.
        initViews()
        // On SCANNING this only sets sIsConnecting to false and stops any wave animation; camera
        // work happens below.
        switchToState(PageState.SCANNING)

        // 扫码功能：打开扫码页
        TransferReport.report("tf_scan_show")

        // 漏斗可视化：把进入扫码页的事件归到总来源 source
        val source = intent.getStringExtra(EXTRA_FUNNEL_SOURCE).orEmpty()
        // 兜底：若 session 的 source 为空但 Intent 携带了 source，以 Intent 的来源开启 session。
        if (source.isNotBlank() && TransferFunnelSession.sourceOrEmpty().isBlank()) {
            // The Intent's source starts a session only when none exists yet, so a session opened
            // by start() keeps priority.
            TransferFunnelSession.begin(source)
        }
        // Marks the funnel step before the show event is reported.
        TransferFunnelSession.markScanOpened()
        // Falls back to the Intent source while the session source is blank; unlike
        // reportScanFunnel, this value is not normalized.
        TransferReport.report(
            "tf_scan_show_new",
            mapOf("dimension" to TransferEvents.dimOf("source" to TransferFunnelSession.sourceOrEmpty().ifBlank { source }))
        )

        // 初始化解码队列
        ScanDecodeQueue.instance.init(this)

        // 检查权限并打开相机
        if (checkCameraPermission()) {
            // With permission already granted the camera opens now; preview still waits until the
            // texture is available.
            openCamera()
        } else {
            // Otherwise the camera opens from the permission answer, or the screen ends with an
            // error on denial.
            requestCameraPermission()
        }
    }

    private fun initViews() {
        layoutScan = findViewById(R.id.layoutScan)
        textureView = findViewById(R.id.textureView)

        tvHint = findViewById(R.id.tvHint)
        tvStatus = findViewById(R.id.tvStatus)
        btnBack = findViewById(R.id.btnBack)
        btnFlash = findViewById(R.id.btnFlash)
        btnCancel = findViewById(R.id.btnCancel)

        // Goes through onBackPressed so the scanning-page path runs: pairing is aborted and
        // Canceled is reported.
        btnBack.setOnClickListener { onBackPressed() }
        btnFlash.setOnClickListener { toggleFlash() }
        // Registered after the camera may already be open; onSurfaceTextureAvailable either starts
        // preview or opens the camera.
        textureView.surfaceTextureListener = this

        // 二维码获取帮助
        btnQrHelp = findViewById(R.id.btnQrHelp)
        // Each help entry reports its click before opening its own page.
        btnQrHelp.setOnClickListener {
            // 无二维码点击
            TransferReport.report("tf_no_qrcode_click")
            InstallGuideActivity.start(this)
        }
        btnFaqEntry = findViewById(R.id.btnFaqEntry)
        btnFaqEntry.setOnClickListener {
            TransferReport.report("tf_scan_faq_click")
            FaqActivity.start(this)
        }
        layoutHintArea = findViewById(R.id.layoutHintArea)

        // 扫描框位置适配：提示区域紧跟扫描框下方，二维码获取区域固定底部
        layoutScan.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            // Removing the listener first makes this layout math run only on the first frame.
            override fun onPreDraw(): Boolean {
                layoutScan.viewTreeObserver.removeOnPreDrawListener(this)
                val screenHeight = layoutScan.height
                val density = resources.displayMetrics.density
                // Assumes the scan frame is a 260dp square whose top sits at 20% of layoutScan
                // height; at height 2000 px and density 3 that is top 400, size 780, bottom 1180,
                // and hint top 1180 + 93 = 1273.
                val verticalBiasRatio = 0.2f
                val frameSizeDp = 260f
                val frameTop = (screenHeight * verticalBiasRatio).toInt()
                val frameSizePx = (frameSizeDp * density).toInt()
                val frameBottom = frameTop + frameSizePx
                val gapDp = 31f
                val hintTop = frameBottom + (gapDp * density).toInt()
                val params = layoutHintArea.layoutParams as FrameLayout.LayoutParams
                params.topMargin = hintTop
                layoutHintArea.layoutParams = params
                // PreDraw 定位后再显示提示区，避免默认定位造成闪动
                layoutHintArea.visibility = View.VISIBLE
                // Adds the hint area's current measured height to get its bottom edge.
                val hintBottom = hintTop + layoutHintArea.height

                // 提示区过低、与底部区域重叠时，二维码入口改用较小的底边距；
                // FAQ 入口的底边距按二维码入口的底边距推算，且不小于间距。
                val qrDefaultBottom = (82f * density).toInt()
                val qrAdaptiveBottom = (20f * density).toInt()
                val screenBottomMargin = (12f * density).toInt()
                val faqHeight = (44f * density).toInt()
                // At density 3 the default margin is 246, the FAQ height 132 and the screen margin
                // 36; with height 2000 the small margin of 60 is used once hintBottom exceeds 2000
                // − 246 − 132 − 36 = 1586.
                val qrBottomMargin = if (hintBottom > screenHeight - qrDefaultBottom - faqHeight - screenBottomMargin) {
                    qrAdaptiveBottom
                } else {
                    qrDefaultBottom
                }
                val qrParams = btnQrHelp.layoutParams as FrameLayout.LayoutParams
                qrParams.bottomMargin = qrBottomMargin
                btnQrHelp.layoutParams = qrParams

                val faqGap = (6f * density).toInt()
                val faqParams = btnFaqEntry.layoutParams as FrameLayout.LayoutParams
                // Places the FAQ entry below the QR entry: 246 − 132 − 18 = 96 px at density 3,
                // while the small margin gives 60 − 132 − 18 < 0, which is clamped to 18.
                faqParams.bottomMargin = (qrBottomMargin - faqHeight - faqGap).coerceAtLeast(faqGap)
                btnFaqEntry.layoutParams = faqParams

                // Returning true lets this frame draw with the new margins.
                return true
            }
        })

        // 连接等待页连接中状态视图
        layoutConnecting = findViewById(R.id.layoutConnecting)
        tvConnectingTitle = findViewById(R.id.tvConnectingTitle)
        tvWifiName = findViewById(R.id.tvWifiName)
        btnCancelConnecting = findViewById(R.id.btnCancelConnecting)
        btnBackConnecting = findViewById(R.id.btnBackConnecting)
        waveDot1 = findViewById(R.id.waveDot1)
        waveDot2 = findViewById(R.id.waveDot2)
        waveDot3 = findViewById(R.id.waveDot3)

        // Cancel and the top back button send the same report and both call cancelConnecting.
        btnCancelConnecting.setOnClickListener {
            // 公共连接：正在连接页点击取消
            TransferReport.report("tf_pairing_cancel_click")
            cancelConnecting()
        }
        btnBackConnecting.setOnClickListener {
            // 公共连接：正在连接页点击顶部返回
            TransferReport.report("tf_pairing_cancel_click")
            cancelConnecting()
        }
    }

    /**
     * 切换页面状态，控制扫码页和连接等待页的显隐，以及边界链路埋点。
     */
    private fun switchToState(state: PageState) {
        // State and sIsConnecting change on the calling thread right away, so onBackPressed and
        // updateStatus see the new state before the posted view work runs.
        currentState = state
        sIsConnecting = state == PageState.CONNECTING
        // Called on the UI thread this runs at once; from any other thread it is posted.
        runOnUiThread {
            layoutScan.visibility = if (state == PageState.SCANNING) View.VISIBLE else View.GONE
            layoutConnecting.visibility = if (state == PageState.CONNECTING) View.VISIBLE else View.GONE
            when (state) {
                // Going back to SCANNING only stops the animation; the caller has to restart the
                // camera and session, as cancelConnecting does.
                PageState.SCANNING -> stopWaveAnimation()
                PageState.CONNECTING -> {
                    // 进入配对态：停相机、停解码、刷 UI、启波纹。
                    stopPreview()
                    stopCurrentSession()
                    updateWifiName()
                    startWaveAnimation()
                    // 扫码功能：展示「配对联接中」页
                    TransferReport.report("tf_pairing_show")
                }
            }
        }
    }

    /**
     * 启动波纹动画：三个圆点依次淡显淡隐。
     * 使用 ValueAnimator 直接控制 alpha，每个点延迟 300ms 启动，循环播放。
     */
    private fun startWaveAnimation() {
        // Cancels earlier animators first, so entering the connecting page again does not stack
        // animators on the same dots.
        stopWaveAnimation()
        val dots = listOf(waveDot1, waveDot2, waveDot3)
        dots.forEachIndexed { index, dot ->
            val animator = ValueAnimator.ofFloat(0.2f, 1.0f, 0.2f).apply {
                // One cycle takes 1600 ms, alpha 0.2 → 1.0 → 0.2; the dots start at 0, 300 and 600
                // ms and then repeat without end.
                duration = 1600L
                startDelay = index * 300L
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                addUpdateListener { anim ->
                    dot.alpha = anim.animatedValue as Float
                }
                start()
            }
            // Kept so stopWaveAnimation can cancel them; the update listeners hold the dot views.
            waveAnimators.add(animator)
        }
    }

    /**
     * 停止波纹动画
     */
    private fun stopWaveAnimation() {
        // Cancelling stops the alpha updates, and clearing the list keeps it from growing across
        // repeated connects.
        waveAnimators.forEach { it.cancel() }
        waveAnimators.clear()
    }

    /**
     * 更新连接等待页 WiFi 名称
     */
    private fun updateWifiName() {
        try {
            val wifiManager = applicationContext
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo: WifiInfo? = wifiManager.connectionInfo
            // The platform returns SSIDs wrapped in double quotes, which are stripped here; a null
            // info or SSID yields an empty string.
            val ssid = wifiInfo?.ssid
                ?.removePrefix("\"")?.removeSuffix("\"") ?: ""
            // An empty value or the platform's unknown-SSID placeholder shows the generic WiFi
            // label.
            tvWifiName.text = if (ssid.isEmpty() || ssid == "<unknown ssid>") "WiFi" else ssid
        } catch (e: Exception) {
            // Any exception shows the same generic label.
            tvWifiName.text = "WiFi"
        }
    }

    // ========== UI 方法 ==========

    /**
     * 取漏斗 source 维度并上报。统一入口避免事件重复埋点与维度遗漏。
     */
    private fun reportScanFunnel(eventCode: String) {
        // The session source wins, and the Intent extra is used only while the session source is
        // blank; the result is normalized before it is reported.
        val rawSource = intent.getStringExtra(EXTRA_FUNNEL_SOURCE).orEmpty()
        val effectiveSource = TransferFunnelSession.sourceOrEmpty().ifBlank { rawSource }
        TransferReport.report(
            eventCode,
            mapOf("dimension" to TransferEvents.dimOf("source" to TransferEvents.normalizeScanSource(effectiveSource)))
        )
    }

    /**
     * 新漏斗配对失败上报，只允许一次。
     */
    internal fun reportPairFailNew(stage: String, reason: String) {
        // Relies on finishPair returning true only for the first finish, so at most one of the
        // pair-fail and pair-success events is sent per pairing.
        if (!TransferFunnelSession.finishPair()) return
        TransferReport.report(
            "tf_pair_fail_new",
            mapOf(
                "dimension" to TransferEvents.dimOf("reason" to TransferEvents.normalizePairFailReason(reason)),
                "reason" to TransferEvents.normalizePairFailReason(reason)
            )
        )
    }

    /**
     * 取消连接，返回扫码状态并恢复扫码能力。
     *
     * 覆盖范围：
     * 1. 连接等待页点击取消。
     * 2. 连接等待页点击顶部返回或系统返回。
     *
     * 语义：把外部回调链路（PCConnector + ConnectionHandler）标记为废弃，
     * 切回 SCANNING 状态并重新拉起相机与解码 session，避免用户卡死在连接等待页。
     */
    internal fun cancelConnecting() {
        // Runs from the connecting page's cancel, its top back button and the system back button.
        TransferLog.w(TAG, "🔄 [cancelConnecting] cancelling connection, returning to scanning state")
        // 1. 标记为已废弃，回调时可识别
        pairingAborted = true
        // 2. 中止新漏斗的配对流程
        TransferFunnelSession.abortPair()
        // 3. 断开 PC 连接器、取消宿主配对
        pcConnector?.disconnect()
        // Cleared so that later back or destroy paths find no connector to disconnect.
        pcConnector = null
        // The host may get this call even when its bind step never started.
        activityConnectionHandler?.cancelConnection()
        // 4. 重置状态机：恢复可继续扫码能力。
        isScanning = true
        // Clearing it lets the same code be accepted again right away instead of waiting out the
        // 3000 ms repeat filter.
        lastScannedContent = null
        // 5. 切回扫码页，并只重启相机与解码链路。
        // switchToState 主 UI 线程处理 view 切换，相机和 session 必须显式拉起。
        switchToState(PageState.SCANNING)
        // onPause may have released the camera, so it is reopened here, and openCamera starts
        // preview itself when the texture exists; with a live camera only preview restarts.
        if (camera == null && checkCameraPermission()) {
            openCamera()
        } else if (camera != null && surfaceTexture != null) {
            startPreview()
        }
        // A fresh session id makes frames count again and arms the first one-shot capture.
        startCurrentSession()
    }

    /**
     * 异步回调执行时，用它校验是否已经被用户取消或页面销毁。
     */
    internal fun isPairingAbandoned(from: String): Boolean {
        // True after any cancel, back or destroy, and while finishing; asynchronous callbacks use
        // it to discard results that arrive late.
        val abandoned = pairingAborted || isFinishing || isDestroyed
        if (abandoned) {
            TransferLog.w(TAG, "🔄 [$from] pairing abandoned (aborted=$pairingAborted, finishing=$isFinishing), ignore callback")
        }
        return abandoned
    }

    /**
     * Posted to the UI thread and checked against currentState there, so text sent while the
     * connecting page shows is dropped.
     */
    internal fun updateStatus(message: String, isError: Boolean = false) {
        runOnUiThread {
            // 仅扫码页展示状态文案
            if (currentState == PageState.SCANNING) {
                tvStatus.visibility = View.VISIBLE
                tvStatus.text = message
                // Error text and normal text use two fixed ARGB colors.
                tvStatus.setTextColor(if (isError) 0xFFF44336.toInt() else 0xFF4CAF50.toInt())
            }
        }
    }

    // ========== 权限处理 ==========

    private fun checkCameraPermission(): Boolean {
        // Checks only the current grant; it never asks the user.
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestCameraPermission() {
        // 宿主侧可 override ConnectionHandler.requestCameraPermission 拦截权限弹窗。
        // 未覆写时返回 false 走公共降级逻辑。
        val channel = activityConnectionHandler
        TransferLog.w(TAG, "📷 [requestCameraPermission] connectionHandler=${channel != null}")
        // The host may run its own permission flow and answer later: granted opens the camera,
        // denied ends the screen with an error.
        val handledByHost = channel?.requestCameraPermission(this) { granted ->
            if (granted) openCamera() else finishWithError("相机权限被拒绝")
        } ?: false
        TransferLog.w(TAG, "📷 [requestCameraPermission] handledByHost=$handledByHost")
        // A null handler also counts as not handled, so the system dialog is shown.
        if (!handledByHost) {
            // 兜底：宿主未处理时，走系统权限请求
            TransferLog.w(TAG, "📷 [requestCameraPermission] 走默认系统权限请求")
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                REQUEST_CAMERA_PERMISSION
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty results array, which the platform sends when the request is interrupted, is
            // treated as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera()
            } else {
                finishWithError("相机权限被拒绝")
            }
            // Camera answers stop here; only the storage code goes on to the bus reply.
            return
        }
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            // Reply goes to whatever request id is pending at this moment.
            replyStoragePermissionResult(granted)
        }
    }

    /**
     * 监听存储权限申请请求。
     */
    private fun listenStoragePermissionRequest() {
        TransferLog.i(TAG, "[bus] ScannerActivity start listening storage permission requests")
        // Collects for as long as activityScope lives; each request replaces the pending id before
        // it is handled.
        activityScope.launch {
            ScannerPermissionBus.storageRequests.collect { request ->
                pendingStoragePermissionRequestId = request.requestId
                TransferLog.i(TAG, "[bus] storage request received, id=${request.requestId}")
                handleStoragePermissionRequest()
            }
        }
    }

    /**
     * 处理单次存储权限请求，根据宿主是否 handled 选择自行申请。
     */
    internal fun handleStoragePermissionRequest() {
        // The host answers through its callback; otherwise the system dialog answers through
        // onRequestPermissionsResult with REQUEST_STORAGE_PERMISSION.
        val handledByHost = activityConnectionHandler?.requestStoragePermission(this) { granted ->
            replyStoragePermissionResult(granted)
        } ?: false
        TransferLog.i(TAG, "[bus] handleStorageRequest handledByHost=$handledByHost")
        if (!handledByHost) {
            TransferLog.i(TAG, "[bus] host not handled, ScannerActivity system requestPermissions")
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_STORAGE_PERMISSION
            )
        }
    }

    /**
     * 将存储权限结果回传总线。
     */
    internal fun replyStoragePermissionResult(granted: Boolean) {
        // A negative id means nothing is pending, so a second reply for the same request is
        // ignored.
        val requestId = pendingStoragePermissionRequestId
        if (requestId < 0) return
        // 清除当前请求，避免同一 requestId 被重复完成。
        pendingStoragePermissionRequestId = -1L
        TransferLog.i(TAG, "[bus] reply storage result id=$requestId granted=$granted")
        // Completes the request on the bus with the pending id read above.
        ScannerPermissionBus.completeResult(requestId, granted)
    }

    // ========== 相机操作 ==========

    private fun getBackCameraId(): Int {
        // Returns the first back-facing camera, or id 0 when there is none; if 0 cannot be opened,
        // openCamera ends the screen with an error.
        val cameraCount = Camera.getNumberOfCameras()
        val info = Camera.CameraInfo()
        for (i in 0 until cameraCount) {
            Camera.getCameraInfo(i, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i
            }
        }
        return 0
    }

    internal fun openCamera() {
        try {
            val cameraId = getBackCameraId()
            // Any failure from here on, for example when the camera cannot be opened, is caught
            // below and ends the screen with an error.
            camera = Camera.open(cameraId)

            val info = Camera.CameraInfo()
            Camera.getCameraInfo(cameraId, info)

            // Display rotation is turned into degrees to offset the sensor orientation.
            val rotation = windowManager.defaultDisplay.rotation
            var displayOrientation = 0
            when (rotation) {
                Surface.ROTATION_0 -> displayOrientation = 0
                Surface.ROTATION_90 -> displayOrientation = 90
                Surface.ROTATION_180 -> displayOrientation = 180
                Surface.ROTATION_270 -> displayOrientation = 270
            }

            // Example: a back sensor at 90 with the display at ROTATION_0 gives 90, and at
            // ROTATION_90 it gives (90 − 90 + 360) % 360 = 0.
            cameraRotation = (info.orientation - displayOrientation + 360) % 360

            camera?.setDisplayOrientation(cameraRotation)

            // 设置相机参数
            camera?.parameters?.let { params ->
                // 自动对焦
                params.supportedFocusModes?.let { modes ->
                    when {
                        // Continuous modes are preferred; only FOCUS_MODE_AUTO leads startPreview
                        // to call triggerAutoFocus.
                        modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ->
                            params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                        modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) ->
                            params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                        modes.contains(Camera.Parameters.FOCUS_MODE_AUTO) ->
                            params.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
                    }
                }

                // NV21 is selected when offered; otherwise the camera's default preview format
                // stays.
                params.supportedPreviewFormats?.let { formats ->
                    if (formats.contains(ImageFormat.NV21)) {
                        params.previewFormat = ImageFormat.NV21
                    }
                }

                // The Parameters object is a copy, so changes take effect only when assigned back.
                camera?.parameters = params
            }

            TransferLog.d(TAG, "Camera opened, rotation: $cameraRotation")

            // If the texture arrived first, preview starts now; otherwise
            // onSurfaceTextureAvailable starts it later.
            if (surfaceTexture != null && textureView.isAvailable) {
                startPreview()
            }

        } catch (e: Exception) {
            TransferLog.e(TAG, "Failed to open camera", e)
            finishWithError("无法打开相机")
        }
    }

    /**
     * Removes the preview callback before stopping and releasing, so no frame is delivered for a
     * released camera; torch state and icon are reset.
     */
    private fun closeCamera() {
        synchronized(this) {
            camera?.setPreviewCallback(null)
            camera?.stopPreview()
            isPreviewing = false
            camera?.release()
            camera = null
        }
        isFlashOn = false
        btnFlash.setImageResource(R.drawable.scanner_ic_flash_off)
    }

    private fun startPreview() {
        synchronized(this) {
            // Returns quietly when either the camera or the texture is still missing; the other
            // arrival point retries.
            val cam = camera ?: return
            val st = surfaceTexture ?: return

            if (isPreviewing) return

            try {
                // 计算预览分辨率
                if (visibleResolution == null) {
                    // Used only when no texture callback has supplied the size yet.
                    visibleResolution = Point(textureView.width, textureView.height)
                }

                if (cameraResolution == null) {
                    // 找到最优预览分辨率（接近屏幕比例）
                    val params = cam.parameters
                    // Computed once and cached; later calls reuse it even if the view size
                    // changes.
                    cameraResolution = findBestPreviewSize(params, visibleResolution!!)
                    previewResolution = calculatePreviewResolution(cameraResolution!!)
                }

                // 设置相机参数
                val params = cam.parameters
                // The size is applied on every start because a camera reopened after onPause has
                // default parameters.
                params.setPreviewSize(cameraResolution!!.x, cameraResolution!!.y)
                cam.parameters = params

                cam.setPreviewTexture(st)
                // Reported on every preview start that reaches this point.
                reportScanFunnel("tf_scan_camera_open")
                cam.startPreview()
                isPreviewing = true

                // 设置预览变换
                textureView.setTransform(computePreviewMatrix())

                // 启动自动对焦
                val currentParams = cam.parameters
                // Continuous modes focus on their own; only AUTO needs a manual focus cycle.
                if (currentParams?.focusMode == Camera.Parameters.FOCUS_MODE_AUTO) {
                    triggerAutoFocus()
                }

                // 触发解码
                takeOneShot(0)

                TransferLog.d(TAG, "Preview started, resolution: $cameraResolution")

            } catch (e: Exception) {
                // Failures are only logged; if one happens before isPreviewing is set, a later
                // call can try again.
                TransferLog.e(TAG, "Failed to start preview", e)
            }
        }
    }

    // ========== 自动对焦 ==========

    /**
     * 触发自动对焦
     */
    internal fun triggerAutoFocus() {
        try {
            val cam = camera ?: return
            // The result goes to ScannerAutoFocusCallback; with no open camera this returns
            // without focusing.
            cam.autoFocus(ScannerAutoFocusCallback(this))
        } catch (e: Exception) {
            TransferLog.e(TAG, "AutoFocus error", e)
        }
    }

    private fun stopPreview() {
        // Drops everything queued on autoFocusHandler before stopping preview; the camera itself
        // stays open.
        autoFocusHandler.removeCallbacksAndMessages(null)
        synchronized(this) {
            try {
                camera?.stopPreview()
                isPreviewing = false
            } catch (e: Exception) {
                TransferLog.e(TAG, "Failed to stop preview", e)
            }
        }
    }

    /**
     * 寻找最佳预览分辨率
     */
    private fun findBestPreviewSize(params: Camera.Parameters, screenResolution: Point): Point {
        val rawSupportedSizes = params.supportedPreviewSizes
        // Sorting by pixel count and taking one means only the largest supported size is examined;
        // if it has fewer than MIN_PREVIEW_PIXELS, the camera's current preview size is returned.
        val supportedPreviewSizes = rawSupportedSizes.sortedByDescending { it.width * it.height }.take(1)

        // At 90 or 270 degrees the sensor size is compared with the view using swapped axes.
        val isCameraRotated = cameraRotation % 180 != 0
        val screenAspectRatio = screenResolution.x.toFloat() / screenResolution.y

        var bestSize: Point? = null
        var diff = Float.MAX_VALUE

        for (rawSize in supportedPreviewSizes) {
            if (rawSize.width * rawSize.height < MIN_PREVIEW_PIXELS) {
                continue
            }

            val realWidth = if (isCameraRotated) {
                // When rotated, the shorter side is taken as width: 1920×1080 becomes 1080 wide
                // and 1920 high.
                min(rawSize.width, rawSize.height)
            } else {
                rawSize.width
            }
            val realHeight = if (isCameraRotated) {
                max(rawSize.width, rawSize.height)
            } else {
                rawSize.height
            }

            // An exact match returns at once, in sensor orientation.
            if (realWidth == screenResolution.x && realHeight == screenResolution.y) {
                return Point(rawSize.width, rawSize.height)
            }

            // Example: a view of 1080×2340 has ratio 0.4615 and a real size of 1080×1920 has
            // 0.5625, giving a diff of 0.101.
            val newDiff = abs(realWidth.toFloat() / realHeight - screenAspectRatio)
            if (newDiff < diff) {
                bestSize = Point(rawSize.width, rawSize.height)
                diff = newDiff
            }
        }

        if (bestSize == null) {
            // Reached when the only size examined falls below the pixel minimum.
            val defaultSize = params.getPreviewSize()
            bestSize = Point(defaultSize.width, defaultSize.height)
        }

        return bestSize
    }

    /**
     * 计算预览分辨率（铺满屏幕）
     */
    private fun calculatePreviewResolution(cameraResolution: Point): Point {
        val isCameraRotated = cameraRotation % 180 != 0
        // Without a view size no scale is computed, and resolutionScale keeps its previous value.
        val screenResolution = visibleResolution ?: return cameraResolution

        // 计算缩放比例
        resolutionScale = if (isCameraRotated) {
            val scaleWidth = screenResolution.x / cameraResolution.y.toFloat()
            val scaleHeight = screenResolution.y / cameraResolution.x.toFloat()
            // The larger factor makes the preview cover the view and crop the other axis; a view
            // of 1080×2340 with a rotated 1920×1080 camera gives 1080/1080 = 1.0 and 2340/1920 =
            // 1.21875, so the scale is 1.21875.
            max(scaleWidth, scaleHeight)
        } else {
            val scaleWidth = screenResolution.x / cameraResolution.x.toFloat()
            val scaleHeight = screenResolution.y / cameraResolution.y.toFloat()
            max(scaleWidth, scaleHeight)
        }

        // Stays in sensor orientation: 1920×1080 at scale 1.21875 becomes 2340×1316.
        return Point(
            (cameraResolution.x * resolutionScale).toInt(),
            (cameraResolution.y * resolutionScale).toInt()
        )
    }

    /**
     * 计算预览变换矩阵（铺满 TextureView）
     */
    private fun computePreviewMatrix(): Matrix {
        val matrix = Matrix()
        if (cameraResolution == null || previewResolution == null || visibleResolution == null) {
            // Identity until all three sizes are known, which leaves the texture stretched to the
            // view.
            return matrix
        }

        val isCameraRotated = cameraRotation % 180 != 0
        val scaleX: Float
        val scaleY: Float
        val offsetX: Int
        val offsetY: Int

        if (isCameraRotated) {
            scaleX = visibleResolution!!.x / cameraResolution!!.y.toFloat()
            scaleY = visibleResolution!!.y / cameraResolution!!.x.toFloat()
            offsetX = (previewResolution!!.y - visibleResolution!!.x) / 2
            offsetY = (previewResolution!!.x - visibleResolution!!.y) / 2
        } else {
            scaleX = visibleResolution!!.x / cameraResolution!!.x.toFloat()
            scaleY = visibleResolution!!.y / cameraResolution!!.y.toFloat()
            offsetX = (previewResolution!!.x - visibleResolution!!.x) / 2
            offsetY = (previewResolution!!.y - visibleResolution!!.y) / 2
        }

        // TextureView stretches the buffer to the view, so the pre-scale undoes that stretch; with
        // the example sizes this is (1, 1/1.21875).
        matrix.preScale(1.0f / scaleX, 1.0f / scaleY)
        val scale = max(scaleX, scaleY)
        // A uniform scale then covers the view: x ends at 1.21875 and y at 1.0.
        matrix.postScale(scale, scale)
        // Centers the crop: offsetX = (1316 − 1080) / 2 = 118 and offsetY = 0 in the example.
        matrix.postTranslate(-offsetX.toFloat(), -offsetY.toFloat())

        return matrix
    }

    /**
     * 将屏幕坐标转换为相机坐标
     */
    private fun getScanPreviewPoint(screenPoint: Point): Point {
        // Adds the crop offset to a view point and divides by resolutionScale to get camera
        // pixels; without sizes the point is returned unchanged.
        if (visibleResolution == null || previewResolution == null) {
            return screenPoint
        }

        val isCameraRotated = cameraRotation % 180 != 0
        val resultPoint: Point

        // Axes are swapped: view y becomes camera x, and camera y grows as view x shrinks; with
        // the example, view (0, 0) gives (0, 1198) / 1.21875 = (0, 982).
        if (isCameraRotated) {
            val offsetX = (previewResolution!!.y - visibleResolution!!.x) / 2
            val offsetY = (previewResolution!!.x - visibleResolution!!.y) / 2
            resultPoint = Point(
                screenPoint.y + offsetY,
                offsetX + (visibleResolution!!.x - screenPoint.x)
            )
        } else {
            val offsetX = (previewResolution!!.x - visibleResolution!!.x) / 2
            val offsetY = (previewResolution!!.y - visibleResolution!!.y) / 2
            resultPoint = Point(
                screenPoint.x + offsetX,
                screenPoint.y + offsetY
            )
        }

        return Point(
            (resultPoint.x / resolutionScale).toInt(),
            (resultPoint.y / resolutionScale).toInt()
        )
    }

    /**
     * 将 UI 扫描区域转换为相机预览坐标
     */
    private fun getScanPreviewRect(rect: Rect): Rect {
        // Without sizes the view rect is passed through unchanged.
        if (visibleResolution == null || previewResolution == null) {
            return rect
        }

        val isCameraRotated = cameraRotation % 180 != 0
        val point1: Point
        val point2: Point

        // The corners are chosen so the mapped rect keeps left < right and top < bottom; the full
        // example view maps to (0, 96, 1920, 982).
        if (isCameraRotated) {
            point1 = getScanPreviewPoint(Point(rect.right, rect.top))
            point2 = getScanPreviewPoint(Point(rect.left, rect.bottom))
        } else {
            point1 = getScanPreviewPoint(Point(rect.left, rect.top))
            point2 = getScanPreviewPoint(Point(rect.right, rect.bottom))
        }

        return Rect(point1.x, point1.y, point2.x, point2.y)
    }

    // ========== 解码相关 ==========

    internal fun takeOneShot(delay: Long) {
        // Example: a capture armed at t = 1000 with no frame yet, then a call at t = 1030 with
        // delay 0: 30 ≤ 80, so the message fires after 50 ms.
        var outtime = delay
        val curTime = System.currentTimeMillis()
        if (curTime - lastShotTime <= MIN_TAKE_SHOT_INTERVAL) {
            outtime += MIN_TAKE_SHOT_INTERVAL - (curTime - lastShotTime)
        }
        // Only one capture is ever queued, because a new request replaces the pending one.
        takeShotHandler.removeMessages(0)
        takeShotHandler.sendEmptyMessageDelayed(0, outtime)
    }

    private fun toggleFlash() {
        try {
            // Does nothing when no camera is open.
            camera?.let { cam ->
                isFlashOn = !isFlashOn
                val params = cam.parameters
                params.flashMode = if (isFlashOn) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
                cam.parameters = params

                // 更新手电筒图标（根据状态切换 drawable 资源）
                btnFlash.setImageResource(
                    if (isFlashOn) R.drawable.scanner_ic_flash_on else R.drawable.scanner_ic_flash_off
                )
            }
        } catch (e: Exception) {
            TransferLog.e(TAG, "Toggle flash error", e)
        }
    }

    // ========== SurfaceTextureListener ==========

    override fun onSurfaceTextureAvailable(st: SurfaceTexture, width: Int, height: Int) {
        surfaceTexture = st
        // The real texture size replaces any earlier value, but startPreview uses it only while
        // cameraResolution is not yet cached.
        visibleResolution = Point(width, height)

        // An open camera just starts preview; otherwise the camera is opened, and it starts
        // preview itself.
        if (camera != null) {
            startPreview()
        } else if (checkCameraPermission()) {
            openCamera()
        }
    }

    /**
     * Size changes are ignored, so the cached resolutions and transform stay as they are.
     */
    override fun onSurfaceTextureSizeChanged(st: SurfaceTexture, width: Int, height: Int) {}

    /**
     * Returning true lets the framework release the texture.
     */
    override fun onSurfaceTextureDestroyed(st: SurfaceTexture): Boolean = true

    override fun onSurfaceTextureUpdated(st: SurfaceTexture) {}

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        // 已收到预览帧，重置单次取帧时间
        lastShotTime = 0

        // Frames that arrive with no session, for example right after a valid code, are dropped.
        if (curSession == 0L || data == null) return

        synchronized(this) {
            // Rechecked under the lock because stopPreview may have run since the frame was
            // captured.
            if (!isPreviewing) return

            val cResolution = cameraResolution ?: return
            val vResolution = visibleResolution ?: return

            // 计算扫描区域
            val screenRect = Rect(0, 0, vResolution.x, vResolution.y)
            // The whole view is mapped, so the decode area is the visible part of the frame in
            // camera pixels.
            val previewRect = getScanPreviewRect(screenRect)

            // 添加到解码队列
            ScanDecodeQueue.instance.addDecodeTask(
                data,
                cResolution,
                cameraRotation,
                previewRect
            )
        }
    }

    internal fun handleScanResult(result: String) {
        val currentTime = System.currentTimeMillis()
        // The same text within 3000 ms is ignored before the isScanning check, so it is neither
        // logged nor reported again.
        if (result == lastScannedContent && (currentTime - lastScanTime) < 3000) {
            return
        }
        if (!isScanning) return

        TransferLog.w(TAG, "📷 [handleScanResult] Scanned content: ${result.take(120)}...")

        lastScannedContent = result
        lastScanTime = currentTime

        // Both funnel events are reported for any non-empty text, whether or not the code is
        // valid.
        if (result.isNotEmpty()) {
            reportScanFunnel("tf_scan_success")
            // 扫码类动作：扫码连接成功
            reportScanFunnel("tf_scan_continue_pairing")
        }

        val data = QRCodeParser.parse(result)
        // Only codes that parse and validate move on to pairing; all others leave scanning
        // running.
        if (data != null && QRCodeParser.validate(data)) {
            // 二维码已消费：停止扫码与解码 session，避免重复处理。
            isScanning = false
            // Sets the session id to 0, so frames already on their way are dropped.
            stopCurrentSession()

            reportScanFunnel("tf_scan_valid_qr_success")

            TransferLog.w(TAG, "📷 [handleScanResult] QR code parsed OK: guid=${data.guid.take(8)}..., deviceName=${data.deviceName}, platform=${data.platform}, hosts=${data.hosts}, port=${data.port}")
            TransferLog.i(TAG, "📷 [handleScanResult] Switching to CONNECTING state, starting PC interaction...")

            // 切换到「配对联接中」页并发起配对/连接。
            switchToState(PageState.CONNECTING)
            // Runs after the state change, so preview and session are already stopped when pairing
            // begins.
            startPCInteraction(data)
        } else {
            TransferLog.w(TAG, "📷 [handleScanResult] Failed to parse/validate QR code, continue scanning...")
            val now = System.currentTimeMillis()
            // Invalid codes toast at most once every 5000 ms.
            if (now - lastInvalidScanTime > 5000) {
                lastInvalidScanTime = now
                Toast.makeText(this, R.string.scanner_invalid_qr_code, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * 启动当前解码 session 和首帧解码请求。
     */
    private fun startCurrentSession() {
        // The session id is the current time in ms and so is never 0, which lets onPreviewFrame
        // accept frames.
        curSession = System.currentTimeMillis()
        ScanDecodeQueue.instance.startSession(curSession, scanDecodeCallBack)
        takeOneShot(0)
    }

    /**
     * 停止解码并清除 session，避免已解码成功后回调被重复消费。
     */
    private fun stopCurrentSession() {
        // Must run before curSession is cleared, since the current id tells the queue which
        // session to stop.
        ScanDecodeQueue.instance.stopSession(curSession)
        curSession = 0
    }

    // ========== PC 交互 ==========

    /**
     * 读取系统设备名（通用 Settings 常量，跨平台，无厂商耦合）。
     *
     * 读取 [Settings.Global.DEVICE_NAME]，读不到返回空串，调用方需自行兜底。
     *
     * @return 系统设备名，读不到返回空串
     */
    private fun readSystemDeviceName(): String {
        // Reads the system device-name key; a null value becomes an empty string, and any
        // exception also gives an empty string.
        return try {
            @Suppress("DEPRECATION")
            Settings.Global.getString(
                contentResolver, "device_name"
            )?.trim().orEmpty()
        } catch (e: Exception) {
            TransferLog.w(TAG, "read Settings.Global.DEVICE_NAME failed: ${e.message}")
            ""
        }
    }

    private fun startPCInteraction(data: QRCodeData) {
        TransferLog.w(TAG, "🔗 [startPCInteraction] START: pcGuid=${data.guid.take(8)}..., " +
                "hosts=${data.hosts}, port=${data.port}, " +
                "accountId=${accountId.take(8)}..., tokenLen=${token.length}, " +
                "deviceName=$deviceName, deviceModel=$deviceModel")
        TransferLog.w(TAG, "[DeviceNameDebug] startPCInteraction: deviceName='$deviceName', deviceModel='$deviceModel'")

        val desc = getString(R.string.scanner_connecting_desc)
        // Sets the connecting description through the status path.
        updateStatus(desc)

        // 新漏斗：开始配对
        pairingAborted = false
        // Clearing the abort flag here makes callbacks from this new attempt count again.
        activityConnectionHandler?.onPairingAttemptStart()
        // beginPair comes before the attempt, so the one-time finishPair check applies to this
        // pairing.
        TransferFunnelSession.beginPair()
        TransferReport.report("tf_pair_start_new")

        // The system name goes in as displayName, while deviceName still carries the launch value.
        val systemName = readSystemDeviceName()
        val appVersion = hostAppVersion(applicationContext)
        pcConnector = PCConnector(
            qrCodeData = data,
            accountId = accountId,
            accountType = accountType,
            nickName = nickName,
            token = token,
            // deviceName 透传给 PCConnector
            deviceName = deviceName,
            deviceId = deviceId,
            mobileGuid = mobileGuid,
            deviceModel = deviceModel,
            displayName = systemName,
            appVersion = appVersion,
            pruCode = pruCode
        )
        // The listener is set before connect starts, so no event from the connector is missed.
        pcConnector?.setListener(StartPCInteractionListener(this, data))

        // 使用 Kotlin Coroutine 处理异步连接
        CoroutineScope(Dispatchers.Main).launch {
            TransferLog.i(TAG, "🔗 [startPCInteraction] calling pcConnector.connect()...")
            // Reads the field when the coroutine runs, so a cancel that happens first leaves it
            // null and nothing connects; this scope is not activityScope, so onDestroy does not
            // cancel it.
            pcConnector?.connect()
        }
    }

    internal fun startBindAndConnect(data: QRCodeData) {
        TransferLog.w(TAG, "🔗 [startBindAndConnect] START: pcGuid=${data.guid.take(8)}..., " +
                "reachableIp=${data.reachableIp}, hasConnectionHandler=${activityConnectionHandler != null}")

        val handler = activityConnectionHandler
        // Without a host handler, a finished pairing alone counts as success.
        if (handler == null) {
            TransferLog.w(TAG, "🔗 [startBindAndConnect] No ConnectionHandler, finishing with success directly")
            finishWithSuccess(data)
            return
        }

        val title = getString(R.string.scanner_binding)
        updateStatus(title)

        // The host reports binding progress and the final result through these two callback
        // objects.
        handler.bindAndConnect(data, BindAndConnectStatusCallback(this, data), BindAndConnectResultCallback(this, data))
    }

    internal fun finishWithSuccess(data: QRCodeData) {
        TransferLog.w(TAG, "✅ [finishWithSuccess] pcGuid=${data.guid.take(8)}..., " +
                "deviceName=${data.deviceName}, reachableIp=${data.reachableIp}, " +
                "pcGuidFromPC=${data.pcGuid?.take(8)}")

        // 配对成功上报。幂等：仅允许第一次调用。
        TransferFunnelSession.let { session ->
            if (session.finishPair()) {
                // Reported only if this call is the first to finish the pair; the events below are
                // sent on every call.
                TransferReport.report(
                    "tf_pair_success_new",
                    mapOf(
                        "dimension" to TransferEvents.dimOf(
                            "source" to session.sourceOrEmpty(),
                            "connectDuration_ms" to session.connectDurationMs(),
                            "pairDuration_ms" to session.pairDurationMs()
                        )
                    )
                )
            }
        }

        // 公共连接：连接成功页（从正在连接页进入）
        TransferReport.report("tf_pairing_success_show")
        // 宿主连接成功页展示：携带来源与双维度耗时。
        val session = TransferFunnelSession
        // Carries the same source and durations as the pair-success event, but is sent
        // unconditionally.
        TransferReport.report(
            "tf_connect_success_show_new",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "source" to session.sourceOrEmpty(),
                    "connectDuration_ms" to session.connectDurationMs(),
                    "pairDuration_ms" to session.pairDurationMs()
                )
            )
        )

        // 使用静态回调返回结果（Activity 模式）
        resultCallback?.invoke(Result.Success(data))
        // Cleared so that no later exit path calls the callback a second time.
        resultCallback = null

        // The result Intent holds the raw scanned text, not the parsed data.
        val intent = Intent().apply {
            putExtra(EXTRA_RESULT_DATA, lastScannedContent)
        }
        // setResult must come before finish to reach a caller that used startActivityForResult.
        setResult(RESULT_SUCCESS, intent)
        finish()
    }

    internal fun finishWithError(message: String) {
        // Also used for camera and permission failures that happen before any pairing.
        TransferLog.e(TAG, "❌ [finishWithError] message=$message")

        // 使用静态回调返回错误（Activity 模式）
        resultCallback?.invoke(Result.Error(message))
        // Cleared after one call, matching finishWithSuccess.
        resultCallback = null

        val intent = Intent().apply {
            putExtra(EXTRA_RESULT_ERROR, message)
        }
        setResult(RESULT_ERROR, intent)
        // No pairing cleanup is done here; onDestroy handles it after finish.
        finish()
    }

    override fun onBackPressed() {
        when (currentState) {
            // On the connecting page, back returns to scanning instead of leaving the screen.
            PageState.CONNECTING -> {
                // 连接等待页点击返回：取消连接
                cancelConnecting()
            }
            PageState.SCANNING -> {
                // Back from the scanning page abandons any pairing, reports Canceled once, then
                // finishes through the default back handling.
                pairingAborted = true
                TransferFunnelSession.abortPair()
                pcConnector?.disconnect()
                pcConnector = null
                resultCallback?.invoke(Result.Canceled)
                resultCallback = null
                setResult(RESULT_CANCELED)
                // RESULT_CANCELED is set before the default handling finishes the activity.
                super.onBackPressed()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 仅在扫码页/返回扫码页做相机恢复，连接等待页不重开相机。
        if (currentState == PageState.SCANNING) {
            // Only the scanning page restores the camera; the connecting page keeps it closed.
            if (camera == null && checkCameraPermission()) {
                openCamera()
            }
            // Covers the case where the camera already exists but preview was stopped.
            if (camera != null && surfaceTexture != null && !isPreviewing) {
                startPreview()
            }
            // Skipped once a valid code has been consumed, so no new session starts during
            // pairing.
            if (isScanning) {
                startCurrentSession()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // 仅在扫码页停止预览与解码会话；相机总是关闭。
        if (currentState == PageState.SCANNING) {
            stopPreview()
            stopCurrentSession()
        }
        // The camera is released on both pages; cancelConnecting reopens it when the user returns
        // to scanning.
        closeCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending captures and focus retries are removed first, so none run after the camera
        // closes.
        takeShotHandler.removeCallbacksAndMessages(null)
        autoFocusHandler.removeCallbacksAndMessages(null)
        stopWaveAnimation()

        // 取消所有协程
        activityScope.cancel()

        // 通知当前配对任务标记为废弃，回调时不再处理
        pairingAborted = true
        sIsConnecting = false
        // Aborts the funnel pairing, then disconnects the connector and cancels host pairing.
        TransferFunnelSession.abortPair()
        pcConnector?.disconnect()
        pcConnector = null
        activityConnectionHandler?.cancelConnection()

        // 清除静态 ConnectionHandler，避免内存泄漏
        connectionHandler = null
        // Both the static and the instance reference are cleared, so a later launch must pass its
        // handler again through start().
        activityConnectionHandler = null

        closeCamera()
        // Releases the decode queue that onCreate initialized, after the camera has stopped
        // producing frames.
        ScanDecodeQueue.instance.release()
    }

    /**
     * 宿主连接处理回调接口
     */
    interface ConnectionHandler {
        /**
         * onBound receives a string during binding; onResult receives the success flag and an
         * optional message.
         */
        fun bindAndConnect(
            data: QRCodeData,
            onBound: (String) -> Unit,
            onResult: (Boolean, String?) -> Unit
        )
        /**
         * Called from cancel, back on the connecting page, and destroy, even when no bind is in
         * progress.
         */
        fun cancelConnection()

        /**
         * 请求相机权限。
         *
         * 默认返回 false，表示"宿主未处理"，SDK 将走默认的系统 `requestPermissions`。
         *
         * @param activity 当前扫码 Activity，宿主可用来拉起权限页。
         * @param onResult 权限授权结果回调，true=授权成功，false=拒绝。
         * @return true=宿主已处理本次请求；false=宿主未处理，SDK 走默认系统权限请求。
         */
        fun requestCameraPermission(activity: Activity, onResult: (Boolean) -> Unit): Boolean = false

        /**
         * 请求存储权限。
         *
         * @param activity 当前扫码 Activity。
         * @param onResult 权限授权结果回调，true=授权成功，false=拒绝。
         * @return true=宿主已处理；false=SDK 将使用 ActivityCompat.requestPermissions 自行申请。
         */
        fun requestStoragePermission(activity: Activity, onResult: (Boolean) -> Unit): Boolean = false

        /**
         * 新一次配对尝试开始。
         *
         * 扫码 Activity 每次收到有效二维码后即将发起一次新的配对动作时回调。
         *
         * 默认空实现，宿主可选覆写。
         */
        fun onPairingAttemptStart() {}
    }
}
