/*
 * Runs a two-stage barcode decoding pipeline for camera preview frames behind a lazily created
 * singleton. addDecodeTask hands each frame to one single-thread executor, which crops it to
 * grayscale and keeps only the newest result in cacheParam. A decode is queued on a second
 * single-thread executor unless one is already running. Decode tasks take the cached frame, run
 * the decoder, and then either report results or ask for another frame through the current
 * session's ScanDecodeCallBack. Session fields and the cache are guarded by syncObject, and
 * decoder calls are guarded by the decoder object itself.
 */
package com.tencent.ep.scanner.decoder

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.qbar.BaseQBarAIDecoder
import com.tencent.qbar.QBarResult
import com.tencent.qbar.QbarNative
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors

class ScanDecodeQueue private constructor() {

    companion object {
        private const val TAG = "ScanDecodeQueue"
        /**
         * Delay passed to postTakeShot after each cropped frame is cached, so new frames keep
         * arriving while a decode may still be running.
         */
        private const val TAKE_ONE_SHOT_DELAY = 20L

        @JvmStatic
        val instance: ScanDecodeQueue by lazy { ScanDecodeQueue() }
    }

    /**
     * onDecodeSuccess only receives non-empty result lists, and postTakeShot asks the camera side
     * for another preview frame after the given delay.
     */
    interface ScanDecodeCallBack {
        fun onDecodeSuccess(session: Long, results: List<QBarResult>)
        fun postTakeShot(session: Long, delay: Long)
    }

    /**
     * Zero means no session is active, so addDecodeTask drops incoming frames.
     */
    private var curSession: Long = 0
    private var curCallBack: ScanDecodeCallBack? = null
    /**
     * Set while a DecodeGrayTask is working. CropGrayTask queues a new decode only while this is
     * false; otherwise the running decode picks up the cached frame through decodeNextInternal.
     */
    private var isDecoding: Boolean = false
    /**
     * Holds only the latest cropped frame, under the keys gray_data and out_size. Each new crop
     * overwrites the previous one, so of the frames cropped during a decode only the newest
     * survives.
     */
    private val cacheParam = mutableMapOf<String, Any>()
    private val syncObject = Any()

    /**
     * Separate executors keep cropping from waiting on a slow decode, and each one runs its tasks
     * in submission order.
     */
    private val grayThreadPool = Executors.newSingleThreadExecutor()
    private val decodeThreadPool = Executors.newSingleThreadExecutor()
    private var readers = intArrayOf(2, 1)

    private val qBarAIDecoder = BaseQBarAIDecoder(TAG)

    /**
     * Builds the model paths with getAiModelParam, which returns null if copying failed. Stored
     * readers are applied only if initialization succeeded, and once the decoder has initialized,
     * later calls do nothing.
     */
    fun init(context: Context) {
        synchronized(qBarAIDecoder) {
            if (!qBarAIDecoder.hasInited()) {
                val userParams = getAiModelParam(context)
                qBarAIDecoder.init(0, userParams)
                if (qBarAIDecoder.hasInited()) {
                    qBarAIDecoder.setReaders(readers)
                }
            }
        }
    }

    /**
     * Copies the model files from assets into filesDir/qbar whenever the stored version or copy
     * version differs from 101, then records both as 101 so later calls skip the copy. Any
     * exception, including a failed copy, is logged and yields null without updating the
     * preferences.
     */
    private fun getAiModelParam(context: Context): QbarNative.QbarAiModelParam? {
        return try {
            val baseDir = context.filesDir.absolutePath + "/qbar"
            val detectModelPath = "$baseDir/detect_model.bin"
            val detectModelParamPath = "$baseDir/detect_model.param"
            val srModelPath = "$baseDir/srnet.bin"
            val srModelParamPath = "$baseDir/srnet.param"
            val sp = context.getSharedPreferences("qbar_ai_preference_file", Context.MODE_PRIVATE)
            val version: Int = sp.getInt("qbar_ai_model_version", 0)
            val copyVersion = sp.getInt("qbar_ai_model_copy_version", 0)
            TransferLog.d(TAG, "version=$version, copyVersion=$copyVersion, target=101")
            if (version != 101 || version != copyVersion) {
                //需要更新模型，复制assets目录中的模型文件
                copyAssetFile(context, "qbar/detect_model.bin", detectModelPath)
                copyAssetFile(context, "qbar/detect_model.param", detectModelParamPath)
                copyAssetFile(context, "qbar/srnet.bin", srModelPath)
                copyAssetFile(context, "qbar/srnet.param", srModelParamPath)
                sp.edit().putInt("qbar_ai_model_version", 101)
                    .putInt("qbar_ai_model_copy_version", 101)
                    .apply()
            }
            QbarNative.QbarAiModelParam().apply {
                detect_model_bin_path_ = detectModelPath
                detect_model_param_path_ = detectModelParamPath
                superresolution_model_bin_path_ = srModelPath
                superresolution_model_param_path_ = srModelParamPath
            }
        } catch (e: Exception) {
            TransferLog.e(TAG, "getAiModelParam error", e)
            null
        }
    }

    /**
     * Creates missing parent directories and overwrites destPath with the asset bytes; use closes
     * both streams even if the copy throws.
     */
    @Throws(IOException::class)
    private fun copyAssetFile(context: Context, assetPath: String, destPath: String) {
        val file = File(destPath)
        file.parentFile?.mkdirs()
        context.assets.open(assetPath).use { inputStream ->
            file.outputStream().use { outputStream ->
                inputStream.copyTo(outputStream)
            }
        }
    }

    /**
     * An empty array is ignored. Otherwise the array is stored so init applies it later, and it is
     * pushed to the decoder now if the decoder is already initialized.
     */
    fun setReaders(readers: IntArray) {
        if (readers.isNotEmpty()) {
            synchronized(qBarAIDecoder) {
                this.readers = readers
                if (qBarAIDecoder.hasInited()) {
                    qBarAIDecoder.setReaders(readers)
                }
            }
        }
    }

    /**
     * Replaces any previous session and callback; tasks still in flight for an older session
     * discard their work when they see the mismatch.
     */
    fun startSession(session: Long, callback: ScanDecodeCallBack) {
        synchronized(syncObject) {
            curSession = session
            curCallBack = callback
        }
    }

    /**
     * Captures curSession at submit time so the crop task can later detect a session change.
     */
    fun addDecodeTask(previewData: ByteArray, resolution: Point, cameraRotation: Int, rect: Rect?) {
        synchronized(syncObject) {
            TransferLog.d(TAG, "$curSession submit crop gray")
            if (curSession == 0L) {
                return
            }
            grayThreadPool.execute(
                CropGrayTask(curSession,
                    previewData,
                    resolution,
                    cameraRotation,
                    rect)
            )
        }
    }

    /**
     * Only the matching session is cleared, so a late stop for an older session cannot end a newer
     * one. Clearing the cache leaves pending decode tasks with nothing to decode.
     */
    fun stopSession(session: Long) {
        synchronized(syncObject) {
            if (curSession == session) {
                curSession = 0
                curCallBack = null
                cacheParam.clear()
            }
        }
    }

    /**
     * Takes the decoder lock so release cannot overlap a crop or decode call.
     */
    fun release() {
        TransferLog.d(TAG, "release QBar")
        synchronized(qBarAIDecoder) {
            qBarAIDecoder.release()
        }
    }

    /**
     * Called with syncObject held. With an empty cache it asks for a new frame at once. Example:
     * if frame B is cropped while frame A decodes and A yields nothing, B waits in the cache and
     * is queued here.
     */
    private fun decodeNextInternal() {
        if (cacheParam.isEmpty() || curSession == 0L) {
            curCallBack?.postTakeShot(curSession, 0)
        } else {
            TransferLog.d(TAG, "$curSession decode hit cache")
            decodeThreadPool.execute(DecodeGrayTask(curSession))
        }
    }

    private inner class CropGrayTask(
        private val session: Long,
        private val previewData: ByteArray,
        private val resolution: Point,
        private val cameraRotation: Int,
        private val cropRect: Rect?
    ) : Runnable {

        override fun run() {
            val outSize = IntArray(2)
            val grayData: ByteArray?
            synchronized(qBarAIDecoder) {
                // The decoder writes the output width and height into outSize, and these are
                // stored as a Point beside the gray bytes.
                grayData = qBarAIDecoder.cropGrayData(previewData, resolution, cameraRotation, cropRect, outSize)
            }
            synchronized(syncObject) {
                if (grayData == null || session != curSession) {
                    return
                }
                cacheParam["gray_data"] = grayData
                cacheParam["out_size"] = Point(outSize[0], outSize[1])
                // Queues a decode only when none is running, because a running decode will reach
                // this cached frame through decodeNextInternal.
                if (!isDecoding) {
                    TransferLog.d(TAG, "$curSession submit decode gray")
                    decodeThreadPool.execute(DecodeGrayTask(session))
                }
                // Requests the next frame whether or not a decode is running, so cropping stays
                // ahead of decoding.
                curCallBack?.postTakeShot(curSession, TAKE_ONE_SHOT_DELAY)
            }
        }
    }

    /**
     * On each normal return it either reports results or calls decodeNextInternal, which keeps the
     * scan loop going.
     */
    private inner class DecodeGrayTask(private val session: Long) : Runnable {

        private var grayData: ByteArray? = null
        private var size: Point? = null

        override fun run() {
            synchronized(syncObject) {
                if (session != curSession) {
                    isDecoding = false
                    decodeNextInternal()
                    return
                }
                isDecoding = true
                if (cacheParam.isNotEmpty()) {
                    (cacheParam["gray_data"] as? ByteArray)?.let {
                        // Copies the bytes and the Point so decoding works on its own data while
                        // newer crops refill the cache.
                        grayData = it.copyOf()
                    }
                    size = (cacheParam["out_size"] as? Point)?.let { Point(it) }
                    // Clearing marks the frame as taken, so decodeNextInternal later sees only
                    // frames cropped during this decode.
                    cacheParam.clear()
                }
            }
            // The cache can be empty if another decode task already took the frame this task was
            // queued for.
            if (grayData == null || size == null) {
                synchronized(syncObject) {
                    isDecoding = false
                    decodeNextInternal()
                }
                return
            }
            var resultList: List<QBarResult?>? = null
            // Crop tasks wait while decoding holds the decoder lock. If the decoder never
            // initialized, the frame is dropped and the loop moves on.
            synchronized(qBarAIDecoder) {
                //扫描之前判断Qbar是否已经初始化成功
                if (qBarAIDecoder.hasInited()) {
                    resultList = qBarAIDecoder.decodeGrayData(grayData!!, size!!.x, size!!.y)
                } else {
                    synchronized(syncObject) {
                        isDecoding = false
                        decodeNextInternal()
                    }
                    return
                }
            }
            synchronized(syncObject) {
                // Results are delivered only if the session is unchanged since the task was
                // created; results for a stale session are discarded.
                if (session == curSession) {
                    TransferLog.d(TAG, "qbar get ${resultList?.size ?: 0} decode results")
                    if (resultList.isNullOrEmpty()) {
                        decodeNextInternal()
                    } else {
                        resultList!!.forEach { result ->
                            TransferLog.d(TAG, "result ${result?.typeName}, ${result?.data}")
                        }
                        // decodeNextInternal is not called after a success, so a frame left in the
                        // cache waits until the next crop queues a decode.
                        curCallBack?.onDecodeSuccess(curSession, resultList as List<QBarResult>)
                    }
                    isDecoding = false
                } else {
                    isDecoding = false
                    decodeNextInternal()
                }
            }
        }
    }
}
