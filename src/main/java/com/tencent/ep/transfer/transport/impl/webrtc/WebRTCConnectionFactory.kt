/*
 * Builds a WebRTC data connection to another device, either as initiator (connect) or as answerer
 * (accept). Each attempt gets a ConnectionSession stored in sessions under the remote device id.
 * The signaling listener sends responses, SDP and ICE from SignalingClient to that session, or
 * holds SDP and ICE in pendingSignaling while no session exists. The initiator asks for
 * permission, creates the PeerConnection and init channel, sends an offer and waits for the
 * channel to open. The answerer creates its PeerConnection, agrees, replays cached signaling,
 * answers the offer and waits for the remote init channel to open.
 */
package com.tencent.ep.transfer.transport.impl.webrtc

import android.content.Context

import com.tencent.ep.transfer.TransferManager
import com.tencent.ep.transfer.TransferResult
import com.tencent.ep.transfer.log.TransferLog

import java.util.concurrent.ConcurrentHashMap

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

import org.webrtc.DataChannel
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * WebRTC 连接工厂（Init Channel 方案）
 *
 * 建立 PeerConnection + Init Channel
 */
class WebRTCConnectionFactory(
    private val context: Context,
    private val signalingClient: SignalingClient
) {
    companion object {
        private const val TAG = "WebRTCConnectionFactory"
        // 「WebRTC 通道打开」的整体超时
        private const val CONNECTION_TIMEOUT_MS = 6000L
        /**
         * Label of the only data channel used here: the initiator creates a channel with this
         * label, and the answerer keeps only a remote channel with this label, closing any other.
         */
        const val INIT_CHANNEL_NAME = "init_channel"

        /**
         * Passed to every PeerConnection this factory creates; it holds a single STUN entry.
         */
        private val ICE_SERVERS = listOf(
            PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer()
        )
    }

    /**
     * Handshakes still in progress, keyed by remote device id, at most one per device. The
     * signaling listener looks sessions up here to route messages, and every outcome of
     * connect/accept removes the entry.
     */
    private val sessions = ConcurrentHashMap<String, ConnectionSession>()

    /**
     * Signaling for devices that have no session yet. It is created by an incoming request, filled
     * by early SDP/ICE, drained by accept, and dropped by reject or cleanup.
     */
    private val pendingSignaling = ConcurrentHashMap<String, PendingSignaling>()

    /**
     * Receives the device id of each incoming request. While null, requests are still recorded in
     * pendingSignaling but nobody is told.
     */
    private var onConnectionRequest: ((String) -> Unit)? = null

    /**
     * The listener is registered at construction, so signaling that arrives before any
     * connect/accept call is already captured.
     */
    init {
        setupSignalingListener()
    }

    suspend fun connect(targetDeviceId: String): TransferResult<WebRTCConnection> {
        TransferLog.w(TAG, "🔗 [WebRTC] connect START: targetDeviceId=${targetDeviceId.take(8)}..., timeout=${CONNECTION_TIMEOUT_MS}ms, existingSessions=${sessions.size}")
        // Any earlier attempt for this device is released before being replaced, so later
        // signaling for the device reaches only the new session.
        sessions.remove(targetDeviceId)?.cleanup()

        val session = ConnectionSession(targetDeviceId)
        // Registered before the request is sent, so the peer's response, routed through
        // onConnectionResponse, finds this session.
        sessions[targetDeviceId] = session

        return try {
            // On expiry withTimeout throws TimeoutCancellationException, a CancellationException
            // and so an Exception, which the catch below turns into a failure result after
            // cleanup.
            withTimeout(CONNECTION_TIMEOUT_MS) {
                // Step 1: 发送连接请求
                TransferLog.i(TAG, "[WebRTC] Step 1: sending connection request to ${targetDeviceId.take(8)}...")
                // Suspends until the listener delivers the peer's agree flag through the session's
                // responseCallback.
                val accepted = session.requestConnection()
                if (!accepted) {
                    TransferLog.w(TAG, "[WebRTC] Connection rejected by ${targetDeviceId.take(8)}...")
                    // No PeerConnection exists yet at this point, so the entry is only dropped;
                    // return@withTimeout makes the failure the block's value.
                    sessions.remove(targetDeviceId)
                    return@withTimeout TransferResult.failure(Exception("Connection rejected"))
                }
                TransferLog.i(TAG, "[WebRTC] Step 1 done: connection request accepted by ${targetDeviceId.take(8)}...")

                // Step 2: 创建 PeerConnection
                TransferLog.i(TAG, "[WebRTC] Step 2: creating PeerConnection (initiator=true) for ${targetDeviceId.take(8)}...")
                // The initiator creates the init channel here, before the offer, so the offer
                // describes a data channel.
                session.createPeerConnection(true)

                // Step 3: 发送 Offer
                TransferLog.i(TAG, "[WebRTC] Step 3: creating and sending SDP Offer to ${targetDeviceId.take(8)}...")
                val offer = session.createOffer()
                // The local description is applied before the offer is sent; gathered candidates
                // then go out one by one through onIceCandidate.
                session.setLocalDescription(offer)
                signalingClient.sendSdp(targetDeviceId, offer.description, SdpType.OFFER)
                TransferLog.i(TAG, "[WebRTC] Step 3 done: SDP Offer sent to ${targetDeviceId.take(8)}...")

                // Step 4: 等待 Init Channel 打开
                TransferLog.i(TAG, "[WebRTC] Step 4: waiting for DataChannel to open for ${targetDeviceId.take(8)}...")
                // The peer's ANSWER arrives through the listener into onSdpReceived. This waits
                // until the init channel opens, ICE fails or the timeout fires.
                val connection = session.waitForConnection()
                // Removed without cleanup: the returned WebRTCConnection now holds the channel and
                // PeerConnection.
                sessions.remove(targetDeviceId)
                TransferLog.w(TAG, "[WebRTC] connect SUCCESS: deviceId=${targetDeviceId.take(8)}...")
                TransferResult.success(connection)
            }
        } catch (e: Exception) {
            TransferLog.e(TAG, "[WebRTC] connect FAILED: deviceId=${targetDeviceId.take(8)}..., error=${e.message}, errorType=${e.javaClass.simpleName}, sessionExists=${sessions.containsKey(targetDeviceId)}", e)
            sessions.remove(targetDeviceId)?.cleanup()
            TransferResult.failure(e)
        }
    }

    /**
     * Answers a request previously reported through onConnectionRequest, using signaling cached
     * for that device.
     */
    suspend fun accept(fromDeviceId: String): TransferResult<WebRTCConnection> {
        TransferLog.w(TAG, "🔗 [WebRTC] accept START: fromDeviceId=${fromDeviceId.take(8)}..., timeout=${CONNECTION_TIMEOUT_MS}ms, existingSessions=${sessions.size}")
        // Same replacement as in connect: a stale session for this device is released first.
        sessions.remove(fromDeviceId)?.cleanup()

        val session = ConnectionSession(fromDeviceId)
        // Registered before the response is sent, so SDP and ICE sent after it go straight to this
        // session instead of pendingSignaling.
        sessions[fromDeviceId] = session

        return try {
            withTimeout(CONNECTION_TIMEOUT_MS) {
                // Step 2: 创建 PeerConnection
                TransferLog.i(TAG, "[WebRTC] Step 2: creating PeerConnection (initiator=false) for ${fromDeviceId.take(8)}...")
                // The PeerConnection comes before the response despite the step labels:
                // onSdpReceived silently ignores an offer while peerConnection is null, and the
                // offer may follow the response at once.
                session.createPeerConnection(false)

                // Step 1: 发送接受响应
                TransferLog.i(TAG, "[WebRTC] Step 1: sending connection response (agree=true) to ${fromDeviceId.take(8)}...")
                // Tells the requester to continue; its requestConnection call resumes with true.
                signalingClient.sendConnectionResponse(fromDeviceId, true)

                // Step 3: 处理缓存的 SDP 和 ICE
                val pending = pendingSignaling.remove(fromDeviceId)
                if (pending != null) {
                    TransferLog.i(TAG, "[WebRTC] Step 3: processing cached signaling for ${fromDeviceId.take(8)}: ${pending.iceCandidates.size} ICE, hasSDP=${pending.sdp != null}")
                    // Cached candidates go in before the cached SDP; they are buffered until the
                    // remote description is set.
                    pending.iceCandidates.forEach { session.onIceReceived(it) }
                    // An OFFER here sets the remote description, flushes buffered candidates and
                    // sends the answer from within onSdpReceived.
                    pending.sdp?.let { (sdp, type) ->
                        TransferLog.i(TAG, "[WebRTC] Processing cached SDP type=$type for ${fromDeviceId.take(8)}...")
                        session.onSdpReceived(sdp, type)
                    }
                }

                // Step 4: 等待 Init Channel 打开
                TransferLog.i(TAG, "[WebRTC] Step 4: waiting for DataChannel to open for ${fromDeviceId.take(8)}...")
                val connection = session.waitForConnection()
                // As in connect, the session leaves the map without cleanup because the connection
                // now owns its resources.
                sessions.remove(fromDeviceId)
                TransferLog.w(TAG, "[WebRTC] accept SUCCESS: deviceId=${fromDeviceId.take(8)}...")
                TransferResult.success(connection)
            }
        } catch (e: Exception) {
            TransferLog.e(TAG, "[WebRTC] accept FAILED: deviceId=${fromDeviceId.take(8)}..., error=${e.message}, errorType=${e.javaClass.simpleName}", e)
            sessions.remove(fromDeviceId)?.cleanup()
            // Cached signaling is discarded so a later attempt from this device does not replay
            // it.
            pendingSignaling.remove(fromDeviceId)
            TransferResult.failure(e)
        }
    }

    /**
     * Declines a pending request. No session exists for it, so only the cached signaling is
     * dropped.
     */
    fun reject(fromDeviceId: String) {
        signalingClient.sendConnectionResponse(fromDeviceId, false)
        pendingSignaling.remove(fromDeviceId)
    }

    /**
     * Removes one device's attempt from both maps. A connection already returned by connect/accept
     * is no longer in sessions and is unaffected.
     */
    fun cleanupSession(deviceId: String) {
        sessions.remove(deviceId)?.cleanup()
        pendingSignaling.remove(deviceId)
    }

    /**
     * Releases every in-progress session, then empties both maps.
     */
    fun cleanupAllSessions() {
        sessions.forEach { (_, session) -> session.cleanup() }
        sessions.clear()
        pendingSignaling.clear()
    }

    fun getAesKey(password: String) {
        signalingClient.getAesKey(password)
    }

    /**
     * Replacing the handler affects only requests arriving afterwards; passing null stops
     * notifications but keeps caching.
     */
    fun setOnConnectionRequest(handler: ((String) -> Unit)?) {
        onConnectionRequest = handler
    }

    private fun setupSignalingListener() {
        signalingClient.setInternalListener(object : InternalSignalingListener {
            override fun onConnectionRequest(fromDeviceId: String) {
                // A new request resets that device's cache to an empty record, dropping leftovers
                // from an earlier request, before the handler is told.
                pendingSignaling[fromDeviceId] = PendingSignaling()
                onConnectionRequest?.invoke(fromDeviceId)
            }

            override fun onConnectionResponse(fromDeviceId: String, agree: Boolean) {
                // Only sessions created by connect have a waiting responseCallback. Responses for
                // unknown devices are ignored.
                sessions[fromDeviceId]?.onConnectionResponse(agree)
            }

            override fun onSdpReceived(fromDeviceId: String, sdp: String, type: SdpType) {
                // Routed to a live session when one exists, otherwise cached for a later accept.
                val session = sessions[fromDeviceId]
                if (session != null) {
                    session.onSdpReceived(sdp, type)
                } else {
                    TransferLog.d(TAG, "[$fromDeviceId] Caching SDP (session not ready)")
                    val existing = pendingSignaling.getOrPut(fromDeviceId) { PendingSignaling() }
                    // The sdp slot is immutable, so the record is replaced. copy is shallow, so
                    // the new record shares the same iceCandidates list and cached candidates
                    // survive. A second early SDP overwrites the first.
                    pendingSignaling[fromDeviceId] = existing.copy(sdp = Pair(sdp, type))
                }
            }

            override fun onIceReceived(fromDeviceId: String, candidate: IceCandidate) {
                val session = sessions[fromDeviceId]
                if (session != null) {
                    session.onIceReceived(candidate)
                } else {
                    TransferLog.d(TAG, "[$fromDeviceId] Caching ICE candidate (session not ready)")
                    // Candidates are appended in arrival order and later replayed by accept in
                    // that order.
                    pendingSignaling.getOrPut(fromDeviceId) { PendingSignaling() }.iceCandidates.add(candidate)
                }
            }
        })
    }

    /**
     * Holds the state of one handshake. As an inner class it uses the factory's signalingClient
     * and constants.
     */
    inner class ConnectionSession(val deviceId: String) {
        var peerConnection: PeerConnection? = null
        var initChannel: DataChannel? = null
        /**
         * Set only after the init channel opens. The ICE-failure handler uses it to tell an
         * established link from a handshake still in progress.
         */
        var webRTCConnection: WebRTCConnection? = null
        /**
         * Candidates that arrive before a remote description is set wait here until it is set.
         */
        val pendingIceCandidates = mutableListOf<org.webrtc.IceCandidate>()
        /**
         * Guarded by the pendingIceCandidates lock. It turns true once, after setRemoteDescription
         * succeeds.
         */
        private var remoteDescriptionSet = false

        /**
         * One-shot hook that completes requestConnection.
         */
        private var responseCallback: ((Boolean) -> Unit)? = null
        /**
         * Kept so failPendingConnection can fail the wait early; cleared whenever the wait is
         * resumed.
         */
        var connectionContinuation: CancellableContinuation<WebRTCConnection>? = null
        /**
         * Installed by waitForConnection and invoked by the channel observer on OPEN. An OPEN
         * before it is installed is handled by the check in waitForConnection.
         */
        var dataChannelOpenCallback: (() -> Unit)? = null

        suspend fun requestConnection(): Boolean {
            TransferLog.i(TAG, "[WebRTC][Session] requestConnection: sending request to ${deviceId.take(8)}...")
            return suspendCancellableCoroutine { continuation ->
                responseCallback = { agree -> continuation.resume(agree) }
                signalingClient.sendConnectionRequest(deviceId)
            }
        }

        /**
         * Runs the hook at most once; a duplicate response finds it null and is ignored.
         */
        fun onConnectionResponse(agree: Boolean) {
            TransferLog.i(TAG, "[WebRTC][Session] onConnectionResponse: deviceId=${deviceId.take(8)}..., agree=$agree")
            responseCallback?.invoke(agree)
            responseCallback = null
        }

        fun createPeerConnection(isInitiator: Boolean) {
            val rtcConfig = PeerConnection.RTCConfiguration(ICE_SERVERS).apply {
                // Unified Plan SDP semantics for the session descriptions this PeerConnection
                // creates and accepts.
                sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            }

            // TransferManager.createPeerConnection may return null, which is checked right after
            // this call.
            peerConnection = TransferManager.createPeerConnection(
                rtcConfig,
                object : PeerConnection.Observer {
                    // Each locally gathered candidate is converted to the signaling IceCandidate
                    // type and sent at once, without waiting for gathering to finish.
                    override fun onIceCandidate(candidate: org.webrtc.IceCandidate) {
                        signalingClient.sendIce(
                            deviceId,
                            IceCandidate(
                                sdp = candidate.sdp,
                                sdpMLineIndex = candidate.sdpMLineIndex,
                                sdpMid = candidate.sdpMid
                            )
                        )
                    }

                    override fun onDataChannel(channel: DataChannel) {
                        val label = channel.label()
                        TransferLog.d(TAG, "[$deviceId] onDataChannel: $label")

                        when {
                            // Only the answerer adopts a remote channel, and only one labelled
                            // init_channel. The initiator closes any remote-opened channel, since
                            // its own init channel already exists.
                            label == INIT_CHANNEL_NAME && !isInitiator -> {
                                initChannel = channel
                                setupInitChannelObserver(channel)
                            }
                            else -> {
                                TransferLog.w(TAG, "[$deviceId] Rejecting unsupported DataChannel: $label")
                                channel.close()
                            }
                        }
                    }

                    override fun onSignalingChange(state: PeerConnection.SignalingState) {}

                    override fun onIceConnectionChange(state: PeerConnection.IceConnectionState) {
                        TransferLog.d(TAG, "[$deviceId] onIceConnectionChange: $state")
                        when (state) {
                            PeerConnection.IceConnectionState.FAILED -> {
                                // 区分两个阶段：
                                // 1. 连接已建立（webRTCConnection != null）→ 主动断开
                                // 2. 握手阶段（webRTCConnection == null）→ 快速失败
                                val conn = webRTCConnection
                                // The observer still refers to this session after connect/accept
                                // returns, so an ICE failure after handoff is passed to the live
                                // connection.
                                if (conn != null) {
                                    TransferLog.w(TAG, "[$deviceId] ICE FAILED（连接已建立）→ 主动断开")
                                    conn.notifyIceFailure()
                                } else {
                                    TransferLog.w(TAG, "[$deviceId] ICE FAILED（握手阶段）→ 快速失败，不再等 30s 超时")
                                    // Fails waitForConnection right away; the catch in
                                    // connect/accept then cleans up the session.
                                    failPendingConnection("ICE FAILED during handshake")
                                }
                            }
                            else -> {}
                        }
                    }

                    override fun onIceConnectionReceivingChange(receiving: Boolean) {}
                    override fun onIceGatheringChange(state: PeerConnection.IceGatheringState) {}
                    override fun onIceCandidatesRemoved(candidates: Array<org.webrtc.IceCandidate>?) {}
                    override fun onAddStream(stream: MediaStream?) {}
                    override fun onRemoveStream(stream: MediaStream?) {}
                    override fun onAddTrack(receiver: RtpReceiver?, mediaStreams: Array<out MediaStream>?) {}
                    override fun onRenegotiationNeeded() {}
                }
            )
            if (peerConnection == null) {
                TransferLog.e(TAG, "[WebRTC][Session] createPeerConnection returned null for ${deviceId.take(8)}...")
                // This exception leaves withTimeout and becomes the failure result of connect or
                // accept.
                throw IllegalStateException("Failed to create PeerConnection")
            }

            TransferLog.i(TAG, "[WebRTC][Session] PeerConnection created: deviceId=${deviceId.take(8)}..., initiator=$isInitiator")

            // Initiator 端创建 Init Channel
            if (isInitiator) {
                val init = DataChannel.Init().apply {
                    // Messages on the init channel are delivered in order.
                    ordered = true
                }
                // Created locally; it reaches OPEN only once the peers have connected.
                initChannel = peerConnection?.createDataChannel(INIT_CHANNEL_NAME, init)
                TransferLog.i(TAG, "[WebRTC][Session] init_channel created: deviceId=${deviceId.take(8)}..., state=${initChannel?.state()}")
                initChannel?.let {
                    setupInitChannelObserver(it)
                }
            }
        }

        /**
         * Only state changes matter here; messages are ignored. Only OPEN is acted on, so a
         * channel that closes first leaves the wait to the timeout or to ICE failure.
         */
        fun setupInitChannelObserver(channel: DataChannel) {
            channel.registerObserver(object : DataChannel.Observer {
                override fun onBufferedAmountChange(previousAmount: Long) {}
                override fun onMessage(buffer: DataChannel.Buffer) {}

                override fun onStateChange() {
                    TransferLog.d(TAG, "[$deviceId] Init channel state: ${channel.state()}")
                    if (channel.state() == DataChannel.State.OPEN) {
                        dataChannelOpenCallback?.invoke()
                    }
                }
            })
        }

        suspend fun createOffer(): SessionDescription {
            // Throws if createPeerConnection has not run or cleanup has already cleared the field.
            val pc = peerConnection ?: throw Exception("PeerConnection is null")
            TransferLog.i(TAG, "[WebRTC][Session] createOffer: deviceId=${deviceId.take(8)}...")
            // Wraps the callback-based createOffer. If the timeout cancels this continuation
            // first, a later resume is ignored.
            return suspendCancellableCoroutine { continuation ->
                pc.createOffer(object : SdpObserver {
                    override fun onCreateSuccess(sdp: SessionDescription) {
                        TransferLog.i(TAG, "[WebRTC][Session] createOffer success: deviceId=${deviceId.take(8)}..., sdpLen=${sdp.description.length}")
                        continuation.resume(sdp)
                    }
                    override fun onSetSuccess() {}
                    override fun onCreateFailure(error: String?) {
                        TransferLog.e(TAG, "[WebRTC][Session] createOffer failed: deviceId=${deviceId.take(8)}..., error=$error")
                        continuation.resumeWithException(Exception("createOffer failed: $error"))
                    }
                    override fun onSetFailure(error: String?) {}
                }, MediaConstraints())
            }
        }

        suspend fun setLocalDescription(sdp: SessionDescription) {
            val pc = peerConnection ?: throw Exception("PeerConnection is null")
            TransferLog.i(TAG, "[WebRTC][Session] setLocalDescription: deviceId=${deviceId.take(8)}...")
            // Resumes only on onSetSuccess/onSetFailure; the create callbacks are unused for a set
            // operation.
            return suspendCancellableCoroutine { continuation ->
                pc.setLocalDescription(object : SdpObserver {
                    override fun onSetSuccess() {
                        TransferLog.i(TAG, "[WebRTC][Session] setLocalDescription success: deviceId=${deviceId.take(8)}...")
                        continuation.resume(Unit)
                    }
                    override fun onCreateSuccess(p0: SessionDescription?) {}
                    override fun onSetFailure(error: String?) {
                        TransferLog.e(TAG, "[WebRTC][Session] setLocalDescription failed: deviceId=${deviceId.take(8)}..., error=$error")
                        continuation.resumeWithException(Exception("setLocalDescription failed: $error"))
                    }
                    override fun onCreateFailure(error: String?) {}
                }, sdp)
            }
        }

        suspend fun waitForConnection(): WebRTCConnection {
            TransferLog.i(TAG, "[WebRTC][Session] waitForConnection: deviceId=${deviceId.take(8)}..., initChannelState=${initChannel?.state()}")
            return suspendCancellableCoroutine { continuation ->
                connectionContinuation = continuation
                // The callback clears connectionContinuation before resuming, so a later ICE
                // failure cannot resume the finished wait a second time.
                dataChannelOpenCallback = {
                    val channel = initChannel
                    val pc = peerConnection
                    connectionContinuation = null
                    if (channel != null && pc != null) {
                        TransferLog.i(TAG, "[WebRTC][Session] DataChannel OPEN, creating WebRTCConnection: deviceId=${deviceId.take(8)}...")
                        val conn = WebRTCConnection(channel, pc, deviceId)
                        webRTCConnection = conn
                        continuation.resume(conn)
                    } else {
                        TransferLog.e(TAG, "[WebRTC][Session] DataChannel open but initChannel=${channel != null}, peerConnection=${pc != null} for ${deviceId.take(8)}...")
                        continuation.resumeWithException(Exception("InitChannel or PeerConnection is null"))
                    }
                    dataChannelOpenCallback = null
                }
                // 竞态检查：如果 channel 已经 OPEN
                if (initChannel?.state() == DataChannel.State.OPEN) {
                    TransferLog.i(TAG, "[WebRTC][Session] initChannel already OPEN, invoking callback immediately for ${deviceId.take(8)}...")
                    dataChannelOpenCallback?.invoke()
                }
            }
        }

        /**
         * ICE 连接失败时让等待中的 continuation 快速失败，不必等到超时
         */
        fun failPendingConnection(reason: String) {
            // Both hooks are cleared first, so a channel opening afterwards cannot resume the
            // already-failed wait. The isActive check skips a continuation already cancelled by
            // the timeout.
            connectionContinuation?.let { cont ->
                connectionContinuation = null
                dataChannelOpenCallback = null
                if (cont.isActive) {
                    cont.resumeWithException(Exception(reason))
                }
            }
        }

        fun onSdpReceived(sdp: String, type: SdpType) {
            // Without a PeerConnection the SDP is dropped, not cached; callers create the
            // PeerConnection before any SDP can reach the session.
            val pc = peerConnection ?: return
            val rtcSdpType = when (type) {
                SdpType.OFFER -> SessionDescription.Type.OFFER
                SdpType.ANSWER -> SessionDescription.Type.ANSWER
            }
            val remoteDesc = SessionDescription(rtcSdpType, sdp)
            pc.setRemoteDescription(object : SdpObserver {
                override fun onSetSuccess() {
                    TransferLog.d(TAG, "[$deviceId] setRemoteDescription success")
                    // 处理缓存的 ICE
                    val cached = synchronized(pendingIceCandidates) {
                        remoteDescriptionSet = true
                        pendingIceCandidates.toList().also { pendingIceCandidates.clear() }
                    }
                    // Candidates are added outside the lock, in the order they were buffered.
                    cached.forEach { pc.addIceCandidate(it) }
                    // Answerer 端创建并发送 Answer
                    if (type == SdpType.OFFER) {
                        createAndSendAnswer()
                    }
                }
                override fun onCreateSuccess(p0: SessionDescription?) {}
                // A failure is only logged; the handshake then ends by timeout or ICE failure.
                override fun onSetFailure(error: String?) {
                    TransferLog.e(TAG, "[$deviceId] setRemoteDescription failed: $error")
                }
                override fun onCreateFailure(error: String?) {}
            }, remoteDesc)
        }

        fun createAndSendAnswer() {
            val pc = peerConnection ?: return
            // Chains three steps: create the answer, apply it as the local description, then send
            // it. The peer gets the answer only after it has been applied locally.
            pc.createAnswer(object : SdpObserver {
                override fun onCreateSuccess(sdp: SessionDescription) {
                    pc.setLocalDescription(object : SdpObserver {
                        override fun onSetSuccess() {
                            signalingClient.sendSdp(deviceId, sdp.description, SdpType.ANSWER)
                        }
                        override fun onCreateSuccess(p0: SessionDescription?) {}
                        override fun onSetFailure(error: String?) {}
                        override fun onCreateFailure(error: String?) {}
                    }, sdp)
                }
                override fun onSetSuccess() {}
                override fun onCreateFailure(error: String?) {
                    TransferLog.e(TAG, "[$deviceId] createAnswer failed: $error")
                }
                override fun onSetFailure(error: String?) {}
            }, MediaConstraints())
        }

        fun onIceReceived(candidate: IceCandidate) {
            // org.webrtc.IceCandidate takes its arguments as (sdpMid, sdpMLineIndex, sdp), a
            // different order from the signaling type.
            val iceCandidate = org.webrtc.IceCandidate(
                candidate.sdpMid,
                candidate.sdpMLineIndex,
                candidate.sdp
            )
            val pc = peerConnection
            // Example: a candidate arriving before the offer or answer has been applied sees
            // remoteDescriptionSet false and is buffered, to be added later by onSdpReceived.
            val addNow = synchronized(pendingIceCandidates) {
                if (pc != null && remoteDescriptionSet) {
                    true
                } else {
                    pendingIceCandidates.add(iceCandidate)
                    false
                }
            }
            if (addNow) {
                pc?.addIceCandidate(iceCandidate)
            }
        }

        /**
         * The observer is unregistered before the channel closes, so closing does not call back
         * into this session. Each resource has its own try, so a failing channel does not keep the
         * PeerConnection from being closed and disposed.
         */
        fun cleanup() {
            try {
                initChannel?.let {
                    try {
                        it.unregisterObserver()
                    } catch (e: Exception) {
                        TransferLog.w(TAG, "[$deviceId] Error unregistering observer: ${e.message}")
                    }
                }
                initChannel?.let {
                    try {
                        it.close()
                        it.dispose()
                    } catch (e: Exception) {
                        TransferLog.w(TAG, "[$deviceId] Error closing channel: ${e.message}")
                    }
                }
                initChannel = null

                peerConnection?.let {
                    try {
                        it.close()
                        it.dispose()
                    } catch (e: Exception) {
                        TransferLog.w(TAG, "[$deviceId] Error closing peer connection: ${e.message}")
                    }
                }
                peerConnection = null
            } catch (e: Exception) {
                TransferLog.w(TAG, "[$deviceId] Error during cleanup: ${e.message}")
            }
            // The hooks are cleared so a late response or OPEN event after cleanup does nothing.
            webRTCConnection = null
            pendingIceCandidates.clear()
            responseCallback = null
            dataChannelOpenCallback = null
        }
    }

    /**
     * Signaling cached before accept: one SDP slot, last one wins, and a mutable candidate list
     * that copy shares rather than duplicates.
     */
    private data class PendingSignaling(
        val sdp: Pair<String, SdpType>? = null,
        val iceCandidates: MutableList<IceCandidate> = mutableListOf()
    )
}
