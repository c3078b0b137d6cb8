/*
 * Checks peer reachability over UDP on a fixed port using a short request/reply exchange. On the
 * responder side, one coroutine binds the port and loops on blocking receives. It replies to each
 * exact request payload and passes the sender's IP to an optional listener. On the prober side,
 * every candidate IP gets its own short-lived socket, and all candidates are probed concurrently.
 * The shared running flag decides whether the responder may start, and stopping clears it before
 * closing the socket so the loop can exit.
 */
package com.tencent.ep.transfer.transport.impl

import com.tencent.ep.transfer.log.TransferLog
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 网络探测工具：
 * - 本端作为 Responder：监听 PROBE_PORT，收到 "PROBE" 后回复 "PONG"
 * - 本端作为 Prober：向对端候选 IP 发送探测，收到 "PONG" 即视为可达
 */
object NetworkProbe {

    private const val TAG = "NetworkProbe"
    const val PROBE_PORT = 23456
    private const val PROBE_REQUEST = "PROBE"
    private const val PROBE_RESPONSE = "PONG"
    private const val DEFAULT_TIMEOUT_MS = 2000L

    @Volatile
    private var inboundProbeListener: ((String) -> Unit)? = null

    fun setInboundProbeListener(listener: ((String) -> Unit)?) {
        inboundProbeListener = listener
    }

    /**
     * Compares by identity, so a caller can clear only the listener it registered and never
     * removes one set later by someone else.
     */
    fun clearInboundProbeListener(listener: (String) -> Unit) {
        if (inboundProbeListener === listener) {
            inboundProbeListener = null
        }
    }

    /**
     * With SupervisorJob, a failed responder coroutine does not cancel the scope, so a later
     * startResponder can still launch into it.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    @Volatile
    private var responderSocket: DatagramSocket? = null
    private var responderJob: Job? = null
    private val isResponderRunning = AtomicBoolean(false)

    /**
     * 启动探测 Responder：监听 PROBE_PORT，收到 "PROBE" 回复 "PONG"。
     */
    fun startResponder() {
        // getAndSet lets only one of several concurrent callers launch the loop; the others log
        // and return.
        if (isResponderRunning.getAndSet(true)) {
            TransferLog.d(TAG, "Responder already running")
            return
        }

        responderJob = scope.launch {
            try {
                // The socket is created unbound so reuseAddress can be set before bind, which is
                // when the option takes effect.
                val socket = DatagramSocket(null)
                socket.reuseAddress = true
                try {
                    socket.bind(InetSocketAddress(PROBE_PORT))
                } catch (e: Exception) {
                    // After a bind failure the socket is closed and rethrown, and the outer catch
                    // resets the flag so a later start can try again.
                    socket.close()
                    throw e
                }
                responderSocket = socket
                if (!isActive) {
                    socket.close()
                    return@launch
                }
                TransferLog.i(TAG, "Probe responder started on port $PROBE_PORT")

                // Datagrams longer than 64 bytes are truncated. A new DatagramPacket each pass
                // resets the usable length, so packet.length limits the decode to the current
                // datagram.
                val buffer = ByteArray(64)
                while (isResponderRunning.get()) {
                    try {
                        val packet = DatagramPacket(buffer, buffer.size)
                        responderSocket?.receive(packet)

                        val received = String(packet.data, 0, packet.length)
                        // The match must be exact, so a payload like "PROBE\n" gets no reply and
                        // does not notify the listener.
                        if (received == PROBE_REQUEST) {
                            val response = PROBE_RESPONSE.toByteArray()
                            val responsePacket = DatagramPacket(
                                response, response.size,
                                packet.address, packet.port
                            )
                            responderSocket?.send(responsePacket)
                            val peerIp = packet.address?.hostAddress
                            TransferLog.d(TAG, "Responded PONG to ${peerIp}:${packet.port}")
                            // The listener runs on this IO thread after PONG is sent. Its
                            // exceptions are logged so one bad callback does not end the loop.
                            if (peerIp != null) {
                                try {
                                    inboundProbeListener?.invoke(peerIp)
                                } catch (e: Exception) {
                                    TransferLog.w(TAG, "Inbound probe listener error: ${e.message}")
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // When stopResponder closes the socket, receive throws. The flag is
                        // already false then, so the error is not logged and the loop ends.
                        if (isResponderRunning.get()) {
                            TransferLog.w(TAG, "Responder receive error: ${e.message}")
                        }
                    }
                }
            } catch (e: Exception) {
                TransferLog.e(TAG, "Failed to start responder: ${e.message}")
                isResponderRunning.set(false)
            }
        }
    }

    /**
     * 停止 Responder。
     */
    fun stopResponder() {
        // The flag is cleared before the socket is closed. Cancelling the job alone does not
        // interrupt a blocking receive, so closing the socket is what wakes the loop.
        if (!isResponderRunning.getAndSet(false)) return

        responderJob?.cancel()
        responderJob = null

        try {
            responderSocket?.close()
        } catch (e: Exception) {
            TransferLog.w(TAG, "Error closing responder socket: ${e.message}")
        }
        responderSocket = null

        TransferLog.i(TAG, "Probe responder stopped")
    }

    /**
     * 探测对端候选 IP 列表中哪个可达。
     * 向每个 IP 发送 "PROBE"，等待 "PONG" 回复。
     *
     * @param ipList 对端候选 IP 列表
     * @param timeoutMs 总超时时间（毫秒）
     * @return 第一个可达的 IP，或 null
     */
    suspend fun probeReachableIp(
        ipList: List<String>,
        timeoutMs: Long = DEFAULT_TIMEOUT_MS
    ): String? = withContext(Dispatchers.IO) {
        // An empty list returns null without opening any socket.
        if (ipList.isEmpty()) return@withContext null
        TransferLog.d(TAG, "Probing ${ipList.size} IPs with timeout ${timeoutMs}ms")

        // 并发探测所有 IP，收集可达结果
        val results = ipList.map { ip ->
            async {
                val reachable = udpProbeWithResponse(ip, PROBE_PORT, timeoutMs)
                if (reachable) ip else null
            }
        }.awaitAll().filterNotNull()

        val reachable = results.firstOrNull()
        TransferLog.d(TAG, "Probe result: ${reachable ?: "none reachable"}")
        reachable
    }

    /**
     * UDP 探测：发送 "PROBE"，等待收到 "PONG" 回复。
     */
    private suspend fun udpProbeWithResponse(ip: String, port: Int, timeoutMs: Long): Boolean =
        withContext(Dispatchers.IO) {
            // The socket is held outside the timeout block so finally can close it whether the
            // probe succeeds, fails or times out.
            var socket: DatagramSocket? = null
            try {
                // withTimeoutOrNull cannot interrupt a blocking receive. soTimeout is what bounds
                // the wait, and a null result becomes false.
                withTimeoutOrNull(timeoutMs) {
                    val s = DatagramSocket()
                    socket = s
                    s.soTimeout = timeoutMs.toInt()

                    // A resolution or send failure escapes to the outer catch and is reported as
                    // unreachable.
                    val address = InetAddress.getByName(ip)
                    val requestData = PROBE_REQUEST.toByteArray()
                    val requestPacket = DatagramPacket(
                        requestData, requestData.size, address, port
                    )
                    s.send(requestPacket)
                    TransferLog.d(TAG, "Sent PROBE to $ip:$port")

                    // 等待回复
                    val responseBuffer = ByteArray(64)
                    val responsePacket = DatagramPacket(responseBuffer, responseBuffer.size)
                    try {
                        s.receive(responsePacket)
                        val response = String(responsePacket.data, 0, responsePacket.length)
                        if (response == PROBE_RESPONSE) {
                            TransferLog.d(TAG, "Received PONG from $ip - reachable")
                            true
                        } else {
                            TransferLog.d(TAG, "Received unexpected response from $ip: $response")
                            false
                        }
                    } catch (e: Exception) {
                        TransferLog.d(TAG, "No response from $ip: ${e.message}")
                        false
                    }
                } ?: false
            } catch (e: Exception) {
                TransferLog.d(TAG, "UDP probe failed for $ip: ${e.message}")
                false
            } finally {
                try {
                    socket?.close()
                } catch (_: Exception) {
                }
            }
        }
}
