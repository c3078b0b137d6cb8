package com.tencent.ep.transfer

import android.net.Uri
import com.tencent.ep.transfer.file.FileTransferHandler
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.model.DeleteResult
import com.tencent.ep.transfer.protocol.model.FileInfo
import com.tencent.ep.transfer.protocol.model.FileMeta
import com.tencent.ep.transfer.protocol.model.FilePullInfo
import com.tencent.ep.transfer.protocol.model.FileStateInfo
import com.tencent.ep.transfer.signaling.BindingConfig
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transfer.signaling.SignalingClient
import com.tencent.ep.transfer.transport.impl.webrtc.IceCandidate
import com.tencent.ep.transfer.transport.impl.webrtc.InternalSignalingListener
import com.tencent.ep.transfer.transport.impl.webrtc.SdpType
import java.io.File
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.PeerConnection

/**
 * Transfer manager: signaling with other devices and file transfers.
 */
class TransferManager {

    /**
     * Copy-on-write set: every add or remove copies the backing array, so reads and iteration need
     * no lock and never see a half-applied change.
     */
    companion object {
        private val LIVE_INSTANCES: MutableSet<TransferManager> = CopyOnWriteArraySet()

        /**
         * Snapshot of currently live TransferManager instances.
         */
        @JvmStatic
        fun snapshotLiveTransferManagers(): String {
            // toList() takes a point-in-time copy, so instances added or removed meanwhile don't
            // affect this string. An empty set yields "[]".
            return LIVE_INSTANCES.toList().joinToString(prefix = "[", postfix = "]") { instance ->
                instance.describeLiveInstance()
            }
        }

        /**
         * WebRTC PeerConnection creation handler
         * Parameters: (rtcConfig, observer) -> PeerConnection?
         */
        var peerConnectionCreator: ((Any, Any) -> Any?)? = null

        /**
         * Create PeerConnection for WebRTC transport layer
         * Uses [peerConnectionCreator]; returns null if it is not set
         */
        @JvmStatic
        fun createPeerConnection(
            rtcConfig: PeerConnection.RTCConfiguration,
            observer: PeerConnection.Observer
        ): PeerConnection? {
            // Read the field once into a local so the null check and the invoke use the same value
            // even if another thread reassigns the creator in between.
            val creator = peerConnectionCreator
            if (creator == null) {
                TransferLog.e("TransferManager", "peerConnectionCreator is not set!")
                return null
            }
            // The creator is called with (rtcConfig, observer) in that order. A null result passes
            // through as null. A non-null result that is not a PeerConnection throws
            // ClassCastException here.
            return creator.invoke(rtcConfig, observer) as PeerConnection?
        }
    }

    // ==================== Internal Components ====================
    internal var listener: TransferListener? = null
    /**
     * Must be assigned before a SignalingAdapter is constructed, because its init block reads it.
     * Any earlier access throws UninitializedPropertyAccessException.
     */
    lateinit var signalingClient: SignalingClient
    /**
     * Every business method below goes through this field, so calling one before it is assigned
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var fileHandler: FileTransferHandler

    // ==================== Business API ====================

    /**
     * Cancel transfer
     */
    fun cancelTransfer(transferId: String) {
        // The same id is cancelled in both directions, receive first and then send, so the caller
        // need not know which direction the transfer runs.
        fileHandler.cancelReceive(transferId)
        fileHandler.cancelSend(transferId)
    }

    /**
     * Get absolute path
     */
    fun getAbsolutePath(relativePath: String): File {
        return fileHandler.getAbsoluteFile(relativePath)
    }

    /**
     * Calculate MD5
     */
    fun calculateFileMd5(relativePath: String): String {
        return fileHandler.calculateMd5(relativePath)
    }

    fun clearDeviceTransferCanceled(deviceId: String) {
    }

    fun isDeviceTransferCanceled(deviceId: String): Boolean {
        return false
    }

    fun markDeviceTransferCanceled(deviceId: String) {
    }

    @Deprecated("File payload transport moved to HTTPS")
    fun registerFileReceiveCallback(callback: FileReceiveDataCallback) = Unit

    /**
     * Turns an out-projected result into the invariant type. Generics are erased, so this cast
     * performs no runtime check on T.
     */
    private fun <T> TransferResult<out T>.toTransferResult(): TransferResult<T> {
        @Suppress("UNCHECKED_CAST")
        return this as TransferResult<T>
    }

    /**
     * Wraps a listener so it can be switched off. Once deactivate() returns, no further callback
     * reaches the delegate.
     */
    private class ListenerGate(
        private val delegate: TransferListener,
        private val lock: Any
    ) : TransferListener {

        private var active: Boolean = true

        fun deactivate() {
            // Taking the same lock that dispatch holds makes deactivate wait for any callback
            // already running on another thread.
            synchronized(lock) {
                active = false
            }
        }

        private fun dispatch(action: TransferListener.() -> Unit) {
            // The delegate runs while the lock is held. Callbacks are therefore serialized across
            // threads, and each one blocks deactivate until it returns. The lock is reentrant, so
            // a delegate that triggers another callback on the same thread does not block itself.
            synchronized(lock) {
                if (!active) return
                delegate.action()
            }
        }

        override fun onServerConnected() = dispatch { onServerConnected() }

        override fun onServerDisconnected() = dispatch { onServerDisconnected() }

        override fun onWaitingForNetwork() = dispatch { onWaitingForNetwork() }

        override fun onReconnectFailed() = dispatch { onReconnectFailed() }

        override fun onDeviceListUpdated(devices: List<DeviceInfo>) = dispatch { onDeviceListUpdated(devices) }

        override fun onDeviceOnline(device: DeviceInfo) = dispatch { onDeviceOnline(device) }

        override fun onDeviceOffline(deviceId: String, leftReason: String) = dispatch { onDeviceOffline(deviceId, leftReason) }

        override fun onDeviceReachabilityChanged(deviceId: String, reachableIp: String?) =
            dispatch { onDeviceReachabilityChanged(deviceId, reachableIp) }

        override fun onIpUpdate(fromDeviceId: String, ips: List<String>) = dispatch { onIpUpdate(fromDeviceId, ips) }

        override fun onBindingConfirmed(binding: BindingInfo) = dispatch { onBindingConfirmed(binding) }

        override fun onBindingFailed(pcPeerID: String, message: String) = dispatch { onBindingFailed(pcPeerID, message) }

        override fun onBindingsUpdated(bindings: List<BindingInfo>) = dispatch { onBindingsUpdated(bindings) }

        override fun onUnbindSuccess(pcPeerID: String) = dispatch { onUnbindSuccess(pcPeerID) }

        override fun onUnbindFailed(pcPeerID: String, message: String) = dispatch { onUnbindFailed(pcPeerID, message) }

        override fun onConfigModified(bindingId: String, config: BindingConfig) = dispatch { onConfigModified(bindingId, config) }

        override fun onConfigModifyFailed(bindingId: String, message: String) = dispatch { onConfigModifyFailed(bindingId, message) }

        override fun onConfigUpdated(bindingId: String, config: BindingConfig) = dispatch { onConfigUpdated(bindingId, config) }

        override fun onMessageReceived(from: String, payload: JSONObject) = dispatch { onMessageReceived(from, payload) }

        /**
         * This callback is not routed through dispatch, because the caller is waiting on onResult.
         * A plain drop when inactive would leave the request unanswered.
         */
        override fun onConnectionRequest(from: DeviceInfo, onResult: (Boolean) -> Unit) {
            synchronized(lock) {
                if (active) {
                    delegate.onConnectionRequest(from, onResult)
                } else {
                    // When inactive, the request is rejected straight away, and onResult(false) is
                    // still called while holding the lock.
                    onResult(false)
                }
            }
        }

        override fun onDeviceConnected(deviceId: String, isSuccess: Boolean) = dispatch { onDeviceConnected(deviceId, isSuccess) }

        override fun onDeviceDisconnected(deviceId: String) = dispatch { onDeviceDisconnected(deviceId) }

        override fun onError(error: String) = dispatch { onError(error) }

        override fun receiveAesResult(key: String, value: String) = dispatch { receiveAesResult(key, value) }

        override fun onFileListReceived(
            fromDeviceId: String,
            batchId: String,
            files: List<FileInfo>,
            instantTransfer: List<String>,
            needTransfer: List<String>
        ) = dispatch {
            onFileListReceived(fromDeviceId, batchId, files, instantTransfer, needTransfer)
        }

        override fun onFileFinishReceived(
            fromDeviceId: String,
            batchId: String,
            fileStates: List<FileStateInfo>,
            completedCount: Int,
            failedCount: Int,
            totalSize: Long
        ) = dispatch {
            onFileFinishReceived(fromDeviceId, batchId, fileStates, completedCount, failedCount, totalSize)
        }

        override fun onFileMetaRequest(fromDeviceId: String, paths: List<String>, metadata: List<FileMeta>) =
            dispatch { onFileMetaRequest(fromDeviceId, paths, metadata) }

        override fun onFileDeleteRequest(fromDeviceId: String, paths: List<String>, results: List<DeleteResult>) =
            dispatch { onFileDeleteRequest(fromDeviceId, paths, results) }

        override fun onMediaDeletePermissionRequired(uris: List<Uri>) =
            dispatch { onMediaDeletePermissionRequired(uris) }

        override fun onFilePullRequest(fromDeviceId: String, paths: List<String>, files: List<FilePullInfo>) =
            dispatch { onFilePullRequest(fromDeviceId, paths, files) }

        override fun onFileReceiveStarted(fromDeviceId: String, transferId: String, fileId: String, size: Long) =
            dispatch { onFileReceiveStarted(fromDeviceId, transferId, fileId, size) }

        override fun onFileReceiveProgress(
            fromDeviceId: String,
            transferId: String,
            receivedBytes: Long,
            totalBytes: Long,
            progress: Float
        ) = dispatch { onFileReceiveProgress(fromDeviceId, transferId, receivedBytes, totalBytes, progress) }

        override fun onFileReceiveComplete(fromDeviceId: String, transferId: String, fileId: String, success: Boolean) =
            dispatch { onFileReceiveComplete(fromDeviceId, transferId, fileId, success) }

        override fun onFileSendProgress(
            deviceId: String,
            transferId: String,
            sentBytes: Long,
            totalBytes: Long,
            progress: Float
        ) = dispatch { onFileSendProgress(deviceId, transferId, sentBytes, totalBytes, progress) }

        override fun onFileSendComplete(deviceId: String, transferId: String, success: Boolean) =
            dispatch { onFileSendComplete(deviceId, transferId, success) }

        override fun onBackupStart(
            fromDeviceId: String,
            backupId: String,
            totalFiles: Int,
            totalSize: Long,
            backupType: String,
            backupPhotoCount: Int,
            backupVideoCount: Int,
            timestamp: Long
        ) = dispatch {
            onBackupStart(
                fromDeviceId,
                backupId,
                totalFiles,
                totalSize,
                backupType,
                backupPhotoCount,
                backupVideoCount,
                timestamp
            )
        }

        override fun onBackupProgress(
            fromDeviceId: String,
            backupId: String,
            completedFiles: Int,
            totalFiles: Int,
            completedSize: Long,
            totalSize: Long,
            progress: Float,
            currentFile: String,
            backupType: String,
            completedPhotoCount: Int,
            completedVideoCount: Int
        ) = dispatch {
            onBackupProgress(
                fromDeviceId,
                backupId,
                completedFiles,
                totalFiles,
                completedSize,
                totalSize,
                progress,
                currentFile,
                backupType,
                completedPhotoCount,
                completedVideoCount
            )
        }

        override fun onBackupComplete(
            fromDeviceId: String,
            backupId: String,
            result: Int,
            errorMessage: String,
            successFiles: Int,
            failedFiles: Int,
            totalSize: Long,
            duration: Long,
            snapshotId: String,
            backupPhotoCount: Int,
            backupVideoCount: Int,
            timestamp: Long,
            backupType: String
        ) = dispatch {
            onBackupComplete(
                fromDeviceId,
                backupId,
                result,
                errorMessage,
                successFiles,
                failedFiles,
                totalSize,
                duration,
                snapshotId,
                backupPhotoCount,
                backupVideoCount,
                timestamp,
                backupType
            )
        }

        override fun onRestoreRequest(
            fromDeviceId: String,
            messageId: String,
            snapshotId: String,
            restoreType: String,
            categories: List<String>,
            pathList: List<String>
        ) = dispatch { onRestoreRequest(fromDeviceId, messageId, snapshotId, restoreType, categories, pathList) }
    }

    /**
     * Bridges the WebRTC transport's signaling interface onto the app-level signalingClient, so
     * signalingClient must already be initialized.
     */
    private inner class SignalingAdapter : com.tencent.ep.transfer.transport.impl.webrtc.SignalingClient {

        private var internalListener: InternalSignalingListener? = null

        init {
            // Construction registers this adapter with signalingClient, wrapped in
            // InternalListenerAdapter, so each new adapter replaces whatever was registered
            // before.
            signalingClient.setInternalListener(InternalListenerAdapter(this))
        }

        @Throws(JSONException::class)
        override fun getAesKey(password: String) {
            signalingClient.getAesKey(password)
        }

        override fun sendConnectionRequest(targetDeviceId: String) {
            signalingClient.requestConnection(targetDeviceId)
        }

        override fun sendConnectionResponse(targetDeviceId: String, agree: Boolean) {
            // A single boolean chooses between two distinct signaling calls: true accepts and
            // false rejects.
            if (agree) {
                signalingClient.acceptConnection(targetDeviceId)
            } else {
                signalingClient.rejectConnection(targetDeviceId)
            }
        }

        override fun sendSdp(targetDeviceId: String, sdp: String, type: SdpType) {
            // Only OFFER and ANSWER are forwarded. Any other SDP type is dropped without an error
            // or a log entry.
            when (type) {
                SdpType.OFFER -> signalingClient.sendOffer(targetDeviceId, sdp)
                SdpType.ANSWER -> signalingClient.sendAnswer(targetDeviceId, sdp)
                else -> {
                    // Do nothing for other types
                }
            }
        }

        @Throws(JSONException::class)
        override fun sendIce(targetDeviceId: String, candidate: IceCandidate) {
            // The candidate's three fields are passed separately, in the order sdp, sdpMid,
            // sdpMLineIndex.
            signalingClient.sendIceCandidate(
                targetDeviceId,
                candidate.sdp,
                candidate.sdpMid,
                candidate.sdpMLineIndex
            )
        }

        override fun setInternalListener(listener: InternalSignalingListener) {
            // Only the latest listener is kept, and each call overwrites the previous one.
            internalListener = listener
        }
    }

}
