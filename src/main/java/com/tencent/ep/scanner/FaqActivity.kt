/*
 * Shows a FAQ page built from string resources and a contact dialog whose save button copies a
 * bundled QR code PNG into the public Pictures gallery. The save flow branches on API level: on
 * API 29+ it writes through MediaStore without a permission, while on older levels it first needs
 * WRITE_EXTERNAL_STORAGE. When that permission is missing, it asks ScannerPermissionBus for a
 * result and also posts a 30-second timeout on the main-thread handler; whichever fires first wins
 * through a shared AtomicBoolean, and the timeout path falls back to the activity's own permission
 * request. The destroyed flag and the handler cleanup in onDestroy keep late callbacks from
 * touching a finished activity.
 */
package com.tencent.ep.scanner

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transferui.util.setupStatusBarColor

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Deferred
import com.tencent.belnonor.R

/**
 * 常见问题页面。
 *
 * - 顶部：返回按钮
 * - 中部：问题列表
 * - 底部：「联系客服」按钮，点击弹出客服二维码弹窗（含取消 / 保存二维码）
 */
class FaqActivity : Activity() {

    /**
     * Set in onDestroy and checked by both bus callbacks after they settle, so a result or timeout
     * that arrives late does no UI work.
     */
    private var destroyed: Boolean = false

    /**
     * Both the bus timeout and the marshalled bus result run on this main-looper handler, so they
     * never run concurrently with each other or with onDestroy.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
        // 防止存储权限总线超时回调在 Activity 已销毁后再调度
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupStatusBarColor(Color.WHITE)
        setContentView(R.layout.activity_faq)

        TransferReport.report("tf_scan_faq_show")

        findViewById<ImageButton>(R.id.btnBack).setOnClickListener {
            finish()
        }

        findViewById<LinearLayout>(R.id.btnContact).setOnClickListener {
            TransferReport.report("tf_scan_faq_contact_click")
            showContactDialog()
        }

        // 渲染问答列表。
        renderFaqList(loadFaqList())
    }

    /**
     * 从字符串资源加载 FAQ 问答列表。
     */
    private fun loadFaqList(): List<FaqItem> {
        val items = ArrayList<FaqItem>()
        val questions = arrayOf(
            getString(R.string.scanner_faq_q1),
            getString(R.string.scanner_faq_q2)
        )
        val answers = arrayOf(
            getString(R.string.scanner_faq_a1),
            getString(R.string.scanner_faq_a2)
        )
        // Pairs questions with answers by index and drops any extra entries from the longer array;
        // with the current two and two resources this yields two items.
        for (i in 0 until minOf(questions.size, answers.size)) {
            items.add(FaqItem(questions[i], answers[i]))
        }
        return items
    }

    private fun renderFaqList(items: List<FaqItem>) {
        val container = findViewById<LinearLayout>(R.id.llFaqContainer)
        container.removeAllViews()
        // Converts 12dp to pixels; for example, at density 3.0 the gap is 36px.
        val margin = (12 * resources.displayMetrics.density).toInt()
        items.forEachIndexed { index, item ->
            val view = layoutInflater.inflate(
                R.layout.item_faq,
                container,
                false
            )
            view.findViewById<TextView>(R.id.tvFaqQuestion).text = item.question
            view.findViewById<TextView>(R.id.tvFaqAnswer).text = item.answer
            // 除第一项外，item 之间留出间距
            if (index > 0) {
                val lp = view.layoutParams
                // The view is inflated with the container as parent but not attached, so its
                // params should match the container's type; the check skips the margin if they do
                // not.
                if (lp is LinearLayout.LayoutParams) {
                    lp.topMargin = margin
                }
            }
            container.addView(view)
        }
    }

    /**
     * 显示「联系客服」二维码弹窗，含「取消」 / 「保存二维码到相册」按钮。
     *
     * 「保存二维码到相册」把 drawable 里的二维码 PNG 写入系统相册。
     */
    private fun showContactDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        val view = layoutInflater.inflate(
            R.layout.dialog_faq_contact_qrcode,
            null
        )
        dialog.setContentView(view)
        dialog.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(0.5f)
            // 卡片宽度左右各留出 48dp 边距
            val margin = (48 * resources.displayMetrics.density).toInt()
            window.setLayout(
                resources.displayMetrics.widthPixels - margin * 2,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            window.setGravity(Gravity.CENTER)
        }
        view.findViewById<TextView>(R.id.btnQrCancel).setOnClickListener {
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.btnQrSave).setOnClickListener {
            // Saving may continue asynchronously through the permission flow after the dialog is
            // dismissed; later feedback comes only as toasts.
            saveQrCodeToGallery()
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * 点击「保存二维码到相册」后的统一入口：
     * - API >= 29：无须运行时权限，直接 MediaStore 写入公共 Pictures 目录。
     * - API <= 28：
     *     - 已授权 WRITE_EXTERNAL_STORAGE → 直接写入。
     *     - 未授权 → 通过 [ScannerPermissionBus] 发出权限请求；
     *       若 30 秒内未返回结果，自己 [requestPermissions] 兜底；
     *       用户最终同意后回调里再写入。
     */
    private fun saveQrCodeToGallery() {
        TransferLog.i(TAG, "[save] click save, SDK_INT=${Build.VERSION.SDK_INT}")
        // Greater than P is the same as API 29 (Q) and above, matching the branch in
        // writeQrCodeToGallery.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            TransferLog.i(TAG, "[save] API>=29, MediaStore direct write (no permission)")
            writeQrCodeToGallery()
            return
        }
        val granted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
        TransferLog.i(TAG, "[save] API<=28, WRITE_EXTERNAL_STORAGE alreadyGranted=$granted")
        if (granted) {
            writeQrCodeToGallery()
            return
        }
        TransferLog.i(TAG, "[save] no permission, request via ScannerPermissionBus")
        requestStoragePermissionViaBus()
    }

    /**
     * 通过 [ScannerPermissionBus] 请求代为申请系统权限，并以 [BUS_PERMISSION_TIMEOUT_MS]
     * 超时与 [Deferred.invokeOnCompletion] 双重兜底，避免无人响应时一直等待。
     *
     * - 收到结果：根据 granted 继续写入或提示失败。
     * - 超时：兜底走 [requestStoragePermissionSelf]。
     */
    private fun requestStoragePermissionViaBus() {
        val requestId = System.currentTimeMillis()
        TransferLog.i(TAG, "[bus] emit request id=$requestId, waiting result (timeout=${BUS_PERMISSION_TIMEOUT_MS}ms)")
        // The result slot is registered and the timeout is posted before the request is emitted,
        // so a reply that arrives while emitRequest runs already has a listener.
        val resultDeferred = ScannerPermissionBus.registerResult(requestId)
        // 原子标志位：结果回调与超时只处理其一。
        val settled = AtomicBoolean(false)
        val timeoutRunnable = Runnable {
            // Whichever of the timeout and the result flips this flag first handles the request;
            // the other one returns immediately.
            if (!settled.compareAndSet(false, true)) return@Runnable
            ScannerPermissionBus.clearResult(requestId)
            // The bus entry is cleared before the destroyed check, so it is released even when the
            // activity is gone.
            if (destroyed) return@Runnable
            TransferLog.w(TAG, "[bus] timeout/no-listener, fallback to self system request (id=$requestId)")
            requestStoragePermissionSelf()
        }
        // The completion handler can run on whatever thread completes the Deferred, so the work is
        // posted to the main handler before any UI calls.
        resultDeferred.invokeOnCompletion { _ ->
            mainHandler.post(Runnable {
                if (!settled.compareAndSet(false, true)) return@Runnable
                // Removes the pending timeout so it does not stay queued; if it had run first,
                // settled would already block this path.
                mainHandler.removeCallbacks(timeoutRunnable)
                ScannerPermissionBus.clearResult(requestId)
                if (destroyed) return@Runnable
                val granted = try {
                    // getCompleted throws if the Deferred was cancelled or failed; that case is
                    // treated as a denial.
                    resultDeferred.getCompleted()
                } catch (e: Throwable) {
                    TransferLog.w(TAG, "[bus] getCompleted failed id=$requestId: ${e.message}")
                    false
                }
                TransferLog.i(TAG, "[bus] result for id=$requestId -> granted=$granted")
                if (granted) {
                    writeQrCodeToGallery()
                } else {
                    Toast.makeText(
                        this,
                        R.string.scanner_faq_qr_save_failed,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
        }
        // If nothing completes the Deferred within 30,000 ms, the timeout runnable triggers the
        // self-request fallback.
        mainHandler.postDelayed(timeoutRunnable, BUS_PERMISSION_TIMEOUT_MS)
        ScannerPermissionBus.emitRequest(ScannerPermissionBus.PermissionRequest(requestId))
    }

    /**
     * 自己直接走 [requestPermissions] 兜底（仅在总线等待超时时触发）。
     */
    private fun requestStoragePermissionSelf() {
        TransferLog.i(TAG, "[self] requestPermissions WRITE_EXTERNAL_STORAGE")
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            REQ_SAVE_QRCODE_STORAGE
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only results for the fallback request code are handled here; an empty grantResults array
        // counts as a denial.
        if (requestCode == REQ_SAVE_QRCODE_STORAGE) {
            val granted = grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED
            TransferLog.i(TAG, "[self] onRequestPermissionsResult granted=$granted")
            if (granted) {
                writeQrCodeToGallery()
            } else {
                Toast.makeText(
                    this,
                    R.string.scanner_faq_qr_save_failed,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * 把 drawable 里的 PNG 实际写入系统相册：
     *   - API 29+：MediaStore 直接写入 `Pictures/`（无需存储权限）。
     *   - API < 29：写入公共 `Pictures/` 目录并触发 MediaScanner 扫描，使系统相册可见。
     */
    private fun writeQrCodeToGallery() {
        // Catches any Throwable from decoding or from either save path, including I/O errors, and
        // reports it with the same failure toast.
        try {
            val bitmap = BitmapFactory.decodeResource(
                resources,
                R.drawable.scanner_faq_customer_qrcode
            )
            // decodeResource returns null when the drawable cannot be decoded as a bitmap.
            if (bitmap == null) {
                Toast.makeText(
                    this,
                    R.string.scanner_faq_qr_save_failed,
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
            // Appending current epoch milliseconds gives repeated saves distinct names.
            val fileName = "gallery_kefu_qrcode_${System.currentTimeMillis()}.png"
            // Chooses between the same two API levels as saveQrCodeToGallery, so the MediaStore
            // path is the one that needs no permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveViaMediaStoreQ(bitmap, fileName)
            } else {
                saveToPublicPicturesLegacy(bitmap, fileName)
            }
        } catch (e: Throwable) {
            TransferLog.w(TAG, "save qrcode failed: ${e.message}")
            Toast.makeText(
                this,
                R.string.scanner_faq_qr_save_failed,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    @androidx.annotation.RequiresApi(Build.VERSION_CODES.Q)
    private fun saveViaMediaStoreQ(bitmap: Bitmap, fileName: String) {
        val resolver = contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            // IS_PENDING = 1 keeps the new row hidden from other apps until the bytes are written;
            // it is reset to 0 after the write.
            put(MediaStore.Images.Media.IS_PENDING, 1)
        }
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        if (uri == null) {
            Toast.makeText(this, R.string.scanner_faq_qr_save_failed, Toast.LENGTH_SHORT).show()
            return
        }
        val out = resolver.openOutputStream(uri)
        if (out == null) {
            // Removes the inserted row when no stream can be opened, so an empty entry is not left
            // in the gallery.
            resolver.delete(uri, null, null)
            Toast.makeText(this, R.string.scanner_faq_qr_save_failed, Toast.LENGTH_SHORT).show()
            return
        }
        // use closes the stream after compressing; PNG is lossless, so the quality argument of 100
        // has no effect.
        out.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        values.clear()
        values.put(MediaStore.Images.Media.IS_PENDING, 0)
        resolver.update(uri, values, null, null)
        TransferLog.i(TAG, "save qrcode ok (Q+) uri=$uri")
        Toast.makeText(this, R.string.scanner_faq_qr_saved, Toast.LENGTH_SHORT).show()
    }

    @Suppress("DEPRECATION")
    private fun saveToPublicPicturesLegacy(bitmap: Bitmap, fileName: String) {
        val pictures = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES
        )
        // Fails early when the public Pictures directory is unavailable or cannot be created.
        if (pictures == null || (!pictures.exists() && !pictures.mkdirs())) {
            Toast.makeText(this, R.string.scanner_faq_qr_save_failed, Toast.LENGTH_SHORT).show()
            return
        }
        val file = java.io.File(pictures, fileName)
        // FileOutputStream creates the file, or truncates it if one with the same name exists,
        // before the PNG is written.
        java.io.FileOutputStream(file).use { fos ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
        }
        // 通知媒体库刷新，使系统相册可见
        MediaScannerConnection.scanFile(
            applicationContext,
            arrayOf(file.absolutePath),
            arrayOf("image/png")
        ) { path, uri ->
            TransferLog.i(TAG, "media scan done path=$path uri=$uri")
        }
        // The success toast is shown right away without waiting for the media scan callback.
        TransferLog.i(TAG, "save qrcode ok (legacy) path=${file.absolutePath}")
        Toast.makeText(this, R.string.scanner_faq_qr_saved, Toast.LENGTH_SHORT).show()
    }

    /**
     * 单条问题条目。
     */
    data class FaqItem(val question: CharSequence, val answer: CharSequence)

    companion object {
        // 日志 TAG
        private const val TAG = "FaqActivity"

        // 本地兜底自申请的 requestCode。
        private const val REQ_SAVE_QRCODE_STORAGE = 8961

        // 等待总线结果的最长时间（毫秒）。超时即走兜底。
        private const val BUS_PERMISSION_TIMEOUT_MS = 30_000L

        /**
         * 从任意 Context 启动常见问题页。
         */
        fun start(context: Context) {
            val intent = Intent(context, FaqActivity::class.java)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; an
            // Activity context starts it in its own task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
