/*
 * Runs the scan-to-pair flow. It first applies the HTTPS settings carried by the QR code. It then
 * binds the PC over signaling, or reuses an existing binding, and health-checks the HTTP backup
 * before reporting through resultCallback. State shared with the caller lives in Ref holders:
 * canceled and pendingNewBindGuid decide whether late results are dropped and what to roll back,
 * and the listener and handler refs are what cleanupListener removes. When signaling is down it
 * forces a reconnect, waits up to 15 seconds, then re-enters bindAndConnect.
 */
package com.tencent.ep.transferui.main

import android.Manifest
import android.app.Activity
import android.os.Handler
import com.tencent.ep.scanner.ScannerActivity
import com.tencent.ep.scanner.model.QRCodeData
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transferui.RemoteTransferEventListener
import com.tencent.ep.transferui.RemoteTransferImpl
import kotlin.jvm.internal.Ref

/**
 * 扫码配对连接回调处理器
 */
internal class ScanConnectionHandler(
    private val canceled: Ref.BooleanRef,
    private val pendingNewBindGuid: Ref.ObjectRef<String?>,
    private val uiHandler: Handler,
    private val waitListener: Ref.ObjectRef<RemoteTransferEventListener?>,
    private val waitHandler: Ref.ObjectRef<Handler?>,
    private val bindConnectListener: Ref.ObjectRef<RemoteTransferEventListener?>
) : ScannerActivity.ConnectionHandler {

    override fun bindAndConnect(
        qrData: QRCodeData,
        statusCallback: (String) -> Unit,
        resultCallback: (Boolean, String?) -> Unit
    ) {
        val pcGuid = qrData.guid
        TransferLog.w(TAG, "🔗 [ScanHandler.bindAndConnect] START: pcGuid=${pcGuid.take(8)}..., " +
                "serverConnected=${transfer?.isServerConnected()}, " +
                "supportsHttps=${qrData.supportsHttps()}, " +
                "httpsPort=${qrData.httpsPort}")
        // 读取二维码携带的 HTTPS 引导信息（用于后续 HTTP 传输）
        try {
            // A failure here is only logged; verifyHttpsAndFinish tries the configuration again if
            // the HTTP backup is still not ready.
            transfer?.configureHttpsFromQr(qrData)
        } catch (e: Exception) {
            TransferLog.w(TAG, "configureHttpsFromQr failed: ${e.message}")
        }

        // This is the single exit for results. It always clears the pending HTTPS scan target for
        // pcGuid, but once canceled is set it drops the result so a late outcome cannot reach the
        // UI. Clearing pendingNewBindGuid stops cancelConnection from unbinding a bind that has
        // already finished.
        val handleResult: (Boolean, String?) -> Unit = { ok, error ->
            transfer?.clearPendingHttpsScanTarget(pcGuid)
            if (canceled.element) {
                TransferLog.w(TAG, "🔗 [ScanHandler] 已取消，忽略迟到结果 ok=$ok, pcGuid=${pcGuid.take(8)}")
            } else {
                pendingNewBindGuid.element = null
                resultCallback(ok, error)
            }
        }

        fun verifyHttpsAndFinish() {
            // The retry runs only when readiness is reported as false and the QR advertises HTTPS;
            // a null transfer yields null, which is not false, so it skips.
            if (transfer?.isHttpBackupReady(pcGuid) == false && qrData.supportsHttps()) {
                try {
                    transfer?.configureHttpsFromQr(qrData)
                } catch (t: Throwable) {
                    TransferLog.w(TAG, "configureHttpsFromQr retry failed: ${t.message}")
                }
            }
            if (transfer?.isHttpBackupReady(pcGuid) == true) {
                // Listeners are removed before the health check, so binding events that arrive
                // afterwards no longer re-enter this flow.
                cleanupListener()
                statusCallback("正在检查设备连接…")
                transfer?.checkHttpBackupHealth(
                    pcGuid,
                    "post_pairing_verify"
                ) { healthResult, error ->
                    uiHandler.post {
                        if (canceled.element) {
                            TransferLog.w(TAG, "🔗 [ScanHandler] 已取消，忽略 health 回调 pcGuid=${pcGuid.take(8)}")
                            return@post
                        }
                        if (healthResult) {
                            handleResult(true, null)
                        } else {
                            TransferLog.e(TAG, "🔗 [ScanHandler] HTTPS health failed: $error")
                            handleResult(false, "无法通过 HTTP 连接设备，请检查电脑和手机网络")
                        }
                    }
                }
                return
            }
            cleanupListener()
            handleResult(false, "HTTP 传输配置未就绪，请重新扫码")
        }

        if (transfer?.isServerConnected() == true) {
            // 注册一次性监听器，等待 onBindingConfirmed 回调
            bindConnectListener.element = object : RemoteTransferEventListener() {
                override fun onBindingConfirmed(binding: BindingInfo) {
                    if (binding.pcPeerID == pcGuid) {
                        verifyHttpsAndFinish()
                    }
                }

                override fun onBindingFailed(pcPeerID: String, message: String) {
                    if (pcPeerID == pcGuid) {
                        cleanupListener()
                        handleResult(false, "绑定失败: $message")
                    }
                }

                override fun onServerDisconnected() {
                    // 绑定期间信令断开：清理监听后重新发起绑定流程
                    cleanupListener()
                    TransferLog.w(TAG, "🔗 [ScanHandler] 扫码绑定过程中信令断开，等待重连后重试")
                    // Re-entry finds isServerConnected no longer true and takes the
                    // reconnect-and-wait path below.
                    bindAndConnect(qrData, statusCallback, resultCallback)
                }

                override fun onError(error: String) {
                    // onError carries no PC id, so it only counts while a new bind of this pcGuid
                    // is pending; on the existing-binding path the guid is not recorded and errors
                    // are ignored.
                    if (pendingNewBindGuid.element != pcGuid) return
                    TransferLog.e(TAG, "🔗 [ScanHandler] 绑定期间信令错误: $error")
                    cleanupListener()
                    handleResult(false, "绑定失败: $error")
                }
            }
            transfer?.addListener(bindConnectListener.element!!)

            val existingBinding = transfer?.bindings?.firstOrNull { it.pcPeerID == pcGuid }
            if (existingBinding != null) {
                // 已配对：重新同步设备别名，再校验 HTTP 就绪状态
                transfer?.resyncDeviceAliasForExistingBinding(pcGuid)
                verifyHttpsAndFinish()
            } else {
                // Recorded before bindPC so that cancelConnection can roll this bind back with
                // unbindPC.
                pendingNewBindGuid.element = pcGuid
                statusCallback("正在绑定设备…")
                transfer?.bindPC(pcGuid)
            }
            return
        }

        // 信令未连接 → 主动强制重连，到达后再绑定
        TransferLog.w(TAG, "🔗 [ScanHandler] 信令未连接，主动强制重连后再绑定（15s 超时）…")
        statusCallback("正在连接服务器…")
        transfer?.reconnectSignaling("scan_bindAndConnect")

        // Shared by the connect listener and the timeout runnable; whichever runs first sets it
        // and the other returns without acting.
        var timedOut = false

        // 等待信令重连成功后再绑定
        val timeoutListener = object : RemoteTransferEventListener() {
            override fun onServerConnected() {
                if (timedOut) return  // 已超时，不再处理
                timedOut = true
                // This clears every pending callback and message on uiHandler, which includes the
                // 15000 ms timeout posted below.
                uiHandler.removeCallbacksAndMessages(null)  // 清除超时
                transfer?.removeListener(this)
                waitListener.element = null
                waitHandler.element = null
                // 信令已重连：重新走绑定流程
                bindAndConnect(qrData, statusCallback, resultCallback)
            }
        }
        waitListener.element = timeoutListener
        // Pointing waitHandler at uiHandler lets cleanupListener cancel the pending timeout when
        // the attempt is reset or cancelled.
        waitHandler.element = uiHandler
        transfer?.addListener(timeoutListener)

        // 15 秒超时：提示用户检查网络
        uiHandler.postDelayed({
            if (!timedOut) {
                timedOut = true
                transfer?.removeListener(timeoutListener)
                waitListener.element = null
                waitHandler.element = null
                handleResult(false, "无法连接到服务器，请检查网络后重试")
            }
        }, 15000)
    }

    /**
     * Resets the per-attempt state so a previous cancellation does not suppress the results of
     * this attempt.
     */
    override fun onPairingAttemptStart() {
        canceled.element = false
        pendingNewBindGuid.element = null
        cleanupListener()
    }

    override fun cancelConnection() {
        canceled.element = true
        cleanupListener()
        // Only a bind started in this attempt and not yet finished is undone; an existing binding
        // never sets pendingNewBindGuid.
        pendingNewBindGuid.element?.let { guid ->
            TransferLog.w(TAG, "🔗 [ScanHandler] 用户取消配对，回滚绑定 ${guid.take(8)}")
            transfer?.unbindPC(guid)
        }
        pendingNewBindGuid.element = null
        transfer?.clearPendingHttpsScanTarget()
    }

    override fun requestCameraPermission(
        activity: Activity,
        onResult: (Boolean) -> Unit
    ): Boolean {
        // Returns false when no transfer instance exists; the activity argument is not used.
        return transfer?.requestPermissions(arrayOf(Manifest.permission.CAMERA)) { granted ->
            onResult(granted)
        } ?: false
    }

    override fun requestStoragePermission(
        activity: Activity,
        onResult: (Boolean) -> Unit
    ): Boolean {
        val transfer = transfer ?: return false
        return transfer.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)) { isGranted ->
            onResult.invoke(isGranted)
        }
    }

    /**
     * Each ref is removed and nulled, so a repeated call finds nulls and does nothing more.
     */
    private fun cleanupListener() {
        bindConnectListener.element?.let { transfer?.removeListener(it) }
        bindConnectListener.element = null
        waitListener.element?.let { transfer?.removeListener(it) }
        waitListener.element = null
        waitHandler.element?.removeCallbacksAndMessages(null)
        waitHandler.element = null
    }
}

private const val TAG = "DataBackupView"
/**
 * The getter reads RemoteTransferImpl.me on every access, so every transfer call above becomes a
 * no-op whenever it is null.
 */
private val transfer: RemoteTransferImpl? get() = RemoteTransferImpl.me
