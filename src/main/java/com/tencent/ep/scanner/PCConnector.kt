/*
 * Pairs the phone with a PC whose hosts, port and check code come from a scanned QR code, using
 * plain UDP datagrams. connect runs the steps in order: it logs the local IPv4 interfaces, probes
 * every host at once until one answers with a matching pong, opens one socket toward that host,
 * and sends an encrypted token with device and account details until the PC accepts or rejects it.
 * The socket, target address, port and connected flag are shared by connect, sendTokenAndWaitResp
 * and cleanupSocket. Progress goes both to a Listener on the main thread and to the returned
 * Result, and disconnect mutes later callbacks.
 */
package com.tencent.ep.scanner

import android.os.Build
import android.os.Handler
import android.os.Looper
import com.tencent.ep.scanner.model.QRCodeData
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.belnonor.NetworkInterfaceHelper
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketTimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class PCConnector {

    companion object {

        private const val TAG = "PCConnector"

        /**
         * Each probe attempt waits this long for a reply; with PROBE_MAX_RETRY at 3, a silent host
         * gives up after about 9 s, and all hosts are probed at the same time.
         */
        private const val PROBE_TIMEOUT_MS = 3000

        private const val PROBE_MAX_RETRY = 3

        private const val BUFFER_SIZE = 4096

        private const val SEND_TOKEN_TIMEOUT_MS = 30000

        private const val MAX_RETRY = 3

        /**
         * Used as the send_token socket's read timeout; with MAX_RETRY at 3, a silent PC makes
         * sendTokenAndWaitResp block for about 90 s before it fails.
         */
        private const val RESPONSE_TIMEOUT_MS = 30000L

    }

    interface Listener {

        fun onConnecting(host: String, port: Int)

        fun onProbing()

        fun onSendingToken()

        fun onSuccess(reachableIp: String, pcGuid: String)

        fun onError(error: String)

    }

    sealed class Result {

        data class Success(val reachableIp: String, val pcGuid: String) : Result()

        data class Error(val message: String) : Result()

    }

    private val qrCodeData: QRCodeData

    private val accountId: String

    private val accountType: Int

    private val nickName: String

    private val token: String

    private val deviceName: String

    private val deviceId: String

    private val mobileGuid: String

    private val deviceModel: String

    private val displayName: String

    private val appVersion: String

    private val pruCode: Int

    /**
     * Set only in connect step 2 and cleared by cleanupSocket; sendTokenAndWaitResp sends and
     * receives on it.
     */
    private var udpSocket: DatagramSocket? = null

    /**
     * Address of the host that answered the probe; null whenever no token socket is open.
     */
    private var pcAddress: InetAddress? = null

    private var pcPort: Int = 0

    private var listener: Listener? = null

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Probe jobs run here; disconnect cancels it, so a connector cannot probe again after
     * disconnect.
     */
    private val scope = CoroutineScope(Dispatchers.IO + Job())

    /**
     * First filled with the pc_guid from the winning pong; a non-empty pc_guid in send_token_resp
     * replaces it, so the key used for encryption and the GUID reported on success can differ.
     */
    private val pcGuidRef = AtomicReference<String?>(null)

    /**
     * Written by sendTokenAndWaitResp before each false return, so connect can report why the
     * token step failed.
     */
    private val errorRef = AtomicReference<String?>(null)

    private val isConnected = AtomicBoolean(false)

    /**
     * Set once by disconnect and never cleared; notify checks it to drop callbacks.
     */
    private val disconnected = AtomicBoolean(false)

    private val checkCode: String get() = qrCodeData.checkCode

    constructor(
        qrCodeData: QRCodeData,
        accountId: String,
        accountType: Int,
        nickName: String,
        token: String,
        deviceName: String,
        deviceId: String,
        mobileGuid: String = "",
        deviceModel: String,
        displayName: String = "",
        appVersion: String = "",
        pruCode: Int
    ) {

        this.qrCodeData = qrCodeData

        this.accountId = accountId

        this.accountType = accountType

        this.nickName = nickName

        this.token = token

        this.deviceName = deviceName

        this.deviceId = deviceId

        this.mobileGuid = mobileGuid

        this.deviceModel = deviceModel

        this.displayName = displayName

        this.appVersion = appVersion

        this.pruCode = pruCode

    }

    fun setListener(listener: Listener?) {

        this.listener = listener

    }

    /**
     * Blocking socket work runs on the IO dispatcher. Every failure is reported twice: through
     * notifyError and as Result.Error. The only exception is an unreachable PC while
     * ScannerActivity.sIsConnecting is false, which only returns the error.
     */
    suspend fun connect(): Result = withContext(Dispatchers.IO) {

        TransferLog.w(TAG,

            "🔗 [PCConnector] connect START: hosts=${qrCodeData.hosts}, port=${qrCodeData.port}, " +

            "qrGuid=${qrCodeData.guid.take(8)}..., deviceName=${qrCodeData.deviceName}, " +

            "accountId=${accountId.take(8)}..., tokenLen=${token.length}, mobileGuid=${mobileGuid}"

        )

        // 扫码阶段全量网卡诊断：确认手机这边是否有任何同子网网卡能直达 PC hosts

        runCatching { dumpLocalNetworkInterfaces(qrCodeData.hosts) }

            .onFailure { TransferLog.w(TAG, "dumpLocalNetworkInterfaces failed: ${it.message}") }

        // Cleanup runs on every exit after step 2, so a failed, cancelled or successful pairing
        // never leaves the token socket open.
        try {

            // Step 1: 探测所有 hosts，找到可达的 PC

            TransferLog.i(TAG, "🔗 [PCConnector] Step 1: probing all hosts (concurrent)...")

            val reachableResult = probeAllHosts(qrCodeData.hosts, qrCodeData.port)
            if (reachableResult == null) {

                TransferLog.e(TAG, "❌ [PCConnector] Step 1 FAILED: 无法连接到PC，请检查手机与PC是否是同一个网络 (all ${qrCodeData.hosts.size} hosts probed, none responded)")

                // An unreachable PC is shown to the listener only while the scanner flag says
                // pairing is in progress; the Result.Error is returned either way.
                if (ScannerActivity.sIsConnecting) {
                    notifyError("无法连接到PC，请检查手机与PC是否是同一个网络")
                } else {
                    TransferLog.i(TAG, "🔗 [PCConnector] drop callback (not in CONNECTING state, sIsConnecting=false): 当前没有处于正在配对页面。")
                }

                return@withContext Result.Error("无法连接到PC，请检查手机与PC是否是同一个网络")

            }

            val (reachableIp, pcGuid) = reachableResult

            pcGuidRef.set(pcGuid)

            TransferLog.w(TAG, "🔗 [PCConnector] Step 1 DONE: found reachable PC: $reachableIp, pcGuid=${pcGuid.take(8)}...")



            // Step 2: 创建 UDP socket，连接到 PC

            val socket = DatagramSocket()

            // The 30000 ms read timeout bounds each receive in sendTokenAndWaitResp; without it a
            // lost reply would block the retry loop forever.
            socket.soTimeout = RESPONSE_TIMEOUT_MS.toInt()

            udpSocket = socket

            pcAddress = InetAddress.getByName(reachableIp)

            pcPort = qrCodeData.port

            // Must be set before sendTokenAndWaitResp, whose first guard fails with "未连接到 PC" if
            // this flag is false or pcAddress is null.
            isConnected.set(true)

            TransferLog.i(TAG, "🔗 [PCConnector] Step 2: created send_token socket, connected to $reachableIp:$pcPort")



            // Step 3: 用 PC GUID 加密 token 后发送，并等待 PC 响应

            TransferLog.i(TAG, "🔗 [PCConnector] Step 3: sending token...")

            notifySendingToken()
            // On false, errorRef normally holds the reason; the fixed text is only a fallback if
            // it is still null.
            if (!sendTokenAndWaitResp()) {

                val error = errorRef.get() ?: "发送 token 失败"

                TransferLog.e(TAG, "❌ [PCConnector] Step 3 FAILED: $error (reachableIp=$reachableIp)")

                notifyError(error)

                cleanupSocket()

                return@withContext Result.Error(error)

            }

            TransferLog.i(TAG, "🔗 [PCConnector] Step 3 DONE: token accepted by PC")



            // Step 4: 调用 notifySuccess 并清理 socket

            val finalGuid = pcGuidRef.get() ?: qrCodeData.guid

            TransferLog.w(TAG, "✅ [PCConnector] connect SUCCESS: reachableIp=$reachableIp, pcGuid=${finalGuid.take(8)}...")

            // The success callback is queued before the socket is closed. The socket is only for
            // pairing, so it is released even on success.
            notifySuccess(reachableIp, finalGuid)

            cleanupSocket()

            Result.Success(reachableIp, finalGuid)

        } catch (e: CancellationException) {

            // Cancellation is rethrown after closing the socket so the caller's coroutine still
            // ends as cancelled and is not turned into Result.Error.
            cleanupSocket()

            throw e

        } catch (e: Exception) {

            val error = "连接异常: ${e.message}"

            TransferLog.e(TAG, "❌ [PCConnector] connect EXCEPTION: $error, errorType=${e.javaClass.simpleName}", e)

            notifyError(error)

            cleanupSocket()

            Result.Error(error)

        }

    }

    /**
     * Returns the first (host, pc_guid) pair any host answers with, or null once every probe has
     * failed. Example: for hosts [A, B, C], if B answers first, the result completes with B and
     * the finally block cancels the jobs for A and C. If all three fail, the counter reaches 0 on
     * the third failure and the result completes with null.
     */
    private suspend fun probeAllHosts(hosts: List<String>, port: Int): Pair<String, String>? {

        TransferLog.d(TAG, "Probing hosts: $hosts, port: $port")

        notifyProbing()

        // With an empty list no job would ever complete the deferred, so await would hang; hence
        // the early null.
        if (hosts.isEmpty()) return null

        // 第一个探测到的 host 即返回；全部失败时返回 null

        val result = CompletableDeferred<Pair<String, String>?>()

        // Counts probes that have not failed yet; only the last failure may complete the result
        // with null.
        val remaining = AtomicInteger(hosts.size)

        val jobs = hosts.map { host ->

            scope.launch {

                // 每个 job 使用独立的 socket

                val r = probeHostWithOwnSocket(host, port)

                if (r != null) {

                    // complete is a no-op after the first call, so a later success or null from
                    // another host cannot overwrite the winner.
                    result.complete(r)

                } else {

                    if (remaining.decrementAndGet() == 0) {

                        result.complete(null)

                    }

                }

            }.apply { invokeOnCompletion { cause -> if (cause != null) result.complete(null) } }

        }

        // A job that ends with an exception or cancellation completes the result with null through
        // invokeOnCompletion, so await cannot hang when jobs are cancelled.
        return try {

            result.await()

        } finally {

            jobs.forEach { it.cancel() }

        }

    }

    /**
     * Uses its own ephemeral socket so that concurrent probes never read each other's replies.
     * Returns (host, pc_guid) on a valid pong, or null after PROBE_MAX_RETRY timeouts or on any
     * other error.
     */
    private fun probeHostWithOwnSocket(host: String, port: Int): Pair<String, String>? {

        TransferLog.d(TAG, "Probing $host:$port")

        notifyConnecting(host, port)

        var socket: DatagramSocket? = null

        return try {

            // Port 0 picks a free ephemeral port, and the wildcard address accepts the reply on
            // any interface.
            val probeSocket = DatagramSocket(0, InetAddress.getByName("0.0.0.0"))

            socket = probeSocket

            probeSocket.soTimeout = PROBE_TIMEOUT_MS

            val address = InetAddress.getByName(host)

            val probeMsg = JSONObject().apply {

                put("type", "probe")

                put("check_code", checkCode)

            }.toString().toByteArray(Charsets.UTF_8)

            // repeat is inline, so the return inside the loop leaves probeHostWithOwnSocket at
            // once with the pair.
            repeat(PROBE_MAX_RETRY) { attempt ->

                try {

                    val packet = DatagramPacket(probeMsg, probeMsg.size, address, port)

                    probeSocket.send(packet)

                    val srcAddr = runCatching { probeSocket.localAddress?.hostAddress }.getOrNull()

                    val srcPort = runCatching { probeSocket.localPort }.getOrDefault(-1)

                    TransferLog.d(TAG, "Sent probe to $host:$port (attempt=${attempt + 1}/$PROBE_MAX_RETRY, srcAddr=$srcAddr, srcPort=$srcPort)")

                    val buffer = ByteArray(BUFFER_SIZE)

                    val response = DatagramPacket(buffer, buffer.size)

                    probeSocket.receive(response)

                    val responseStr = String(response.data, 0, response.length, Charsets.UTF_8)

                    TransferLog.d(TAG, "Received from $host: $responseStr")

                    val json = JSONObject(responseStr)

                    val respType = json.optString("type")

                    val respCheckCode = json.optString("check_code")

                    // A reply of another type, or with another check code, is ignored, and the
                    // next attempt sends the probe again. The pc_guid becomes an empty string if
                    // missing, which later makes the token step fail.
                    if (respType == "pong" && respCheckCode == checkCode) {

                        val pcGuid = json.optString("pc_guid", "")

                        TransferLog.i(TAG, "Received valid pong from $host, pc_guid=$pcGuid (attempt=${attempt + 1})")

                        return Pair(host, pcGuid)

                    }

                } catch (e: SocketTimeoutException) {

                    TransferLog.d(TAG, "Probe timeout for $host:$port (attempt=${attempt + 1}/$PROBE_MAX_RETRY)")

                }

            }

            null

        } catch (e: Exception) {

            TransferLog.d(TAG, "Probe failed for $host:$port - ${e.message}")

            null

        } finally {

            // 无论成功/失败，都关闭探测用 socket

            try {

                socket?.close()

            } catch (_: Exception) {}

        }

    }

    /**
     * Returns true only when the PC answers send_token_resp with the matching check code and
     * result=true. Every false return sets errorRef first. Runs synchronously on the token socket
     * opened by connect.
     */
    private fun sendTokenAndWaitResp(): Boolean {

        if (!isConnected.get() || pcAddress == null) {

            errorRef.set("未连接到 PC")

            TransferLog.w(TAG, "[sendToken] not connected (isConnected=${isConnected.get()}, pcAddress=${pcAddress != null})")

            return false

        }

        val pcGuid = pcGuidRef.get()

        if (pcGuid.isNullOrEmpty()) {

            errorRef.set("PC GUID 为空，无法加密")

            TransferLog.w(TAG, "[sendToken] pcGuid is null or empty, cannot encrypt token")

            return false

        }

        // 用 PC GUID 加密 token

        TransferLog.i(TAG, "[sendToken] encrypting token with pcGuid=${pcGuid.take(8)}..., plainTokenLen=${token.length}")

        // A null result is treated as an encryption failure and reported before anything is sent.
        val encryptedToken = AESUtil.encrypt(token, pcGuid)

        if (encryptedToken == null) {

            errorRef.set("Token 加密失败")

            TransferLog.e(TAG, "[sendToken] AES encrypt failed, pcGuid=${pcGuid.take(8)}..., tokenLen=${token.length}")

            return false

        }

        TransferLog.i(TAG, "[sendToken] token encrypted OK (encryptedLen=${encryptedToken.length})")

        val sendMsg = JSONObject().apply {

            put("type", "send_token")

            put("check_code", checkCode)

            put("token", encryptedToken)

            put("encrypted", true)

            put("account_id", accountId)

            put("device_name", deviceName)

            put("device_id", deviceId)

            put("mobile_guid", mobileGuid)

            put("device_model", deviceModel)

            put("displayName", displayName)

            put("device_brand", Build.BRAND)

            put("nickname", nickName)

            put("mobile_app_version", appVersion)

            put("pru_code", pruCode)

            put("account_type", accountType)

        }.toString()

        TransferLog.i(TAG, "[sendToken] sending send_token to ${pcAddress?.hostAddress}:${pcPort} (msgLen=${sendMsg.length})")

        // Each retry resends the same message and waits for one datagram. A reply of the wrong
        // type, a timeout, or a send/parse error all use up one retry, counted 0 to 2 in the logs.
        // Returning true or false from inside repeat leaves the method at once.
        repeat(MAX_RETRY) { retry ->

            try {

                val sendBytes = sendMsg.toByteArray(Charsets.UTF_8)

                val packet = DatagramPacket(sendBytes, sendBytes.size, pcAddress, pcPort)

                udpSocket?.send(packet)

                TransferLog.i(TAG, "[sendToken] sent send_token (retry=$retry/$MAX_RETRY, target=${pcAddress?.hostAddress}:${pcPort})")

                val buffer = ByteArray(BUFFER_SIZE)

                val response = DatagramPacket(buffer, buffer.size)

                try {

                    udpSocket?.receive(response)

                    val responseStr = String(response.data, 0, response.length, Charsets.UTF_8)

                    TransferLog.i(TAG, "[sendToken] received response: $responseStr")

                    val json = JSONObject(responseStr)

                    val respType = json.optString("type")

                    val respCheckCode = json.optString("check_code")

                    if (respType == "send_token_resp" && respCheckCode == checkCode) {

                        val result = json.optBoolean("result", false)

                        val msg = json.optString("msg", "")

                        val respPcGuid = json.optString("pc_guid", "")

                        // An empty pc_guid keeps the GUID from the probe, so the later fallback
                        // and success report still have a value.
                        if (respPcGuid.isNotEmpty()) {

                            pcGuidRef.set(respPcGuid)

                        }

                        if (result) {

                            TransferLog.w(TAG, "[sendToken] ✅ token accepted by PC (result=true, msg=$msg)")

                            return true

                        } else {

                            // A rejection is final: it returns without further retries, and the
                            // PC's msg is shown to the user.
                            errorRef.set("PC 拒绝连接: $msg")

                            TransferLog.w(TAG, "[sendToken] ❌ token rejected by PC (result=false, msg=$msg)")

                            return false

                        }

                    }

                    TransferLog.w(TAG, "[sendToken] unexpected response type=$respType, checkCode match=${respCheckCode == checkCode}")

                } catch (e: SocketTimeoutException) {

                    TransferLog.w(TAG, "[sendToken] response timeout (retry=$retry/$MAX_RETRY, timeout=${RESPONSE_TIMEOUT_MS}ms)")

                }

            } catch (e: Exception) {

                TransferLog.e(TAG, "[sendToken] send/receive failed (retry=$retry/$MAX_RETRY): ${e.message}", e)

            }

        }

        TransferLog.e(TAG, "[sendToken] ❌ all $MAX_RETRY retries exhausted, token send failed")

        errorRef.set("发送 token 超时，请重试")

        return false

    }

    /**
     * Marks the connector disconnected before dropping the listener, so callbacks already queued
     * are dropped on the main thread. It also closes the token socket and cancels the probe scope;
     * a connect already running in the caller's coroutine is not cancelled by this.
     */
    fun disconnect() {

        disconnected.set(true)

        listener = null

        cleanupSocket()

        scope.cancel()

    }

    /**
     * Idempotent: closing a null or already closed socket is harmless. Resetting the fields makes
     * sendTokenAndWaitResp's guard fail afterwards.
     */
    private fun cleanupSocket() {

        try {

            udpSocket?.close()

        } catch (e: Exception) {

            TransferLog.w(TAG, "Error closing UDP socket: ${e.message}")

        }

        udpSocket = null

        pcAddress = null

        pcPort = 0

        isConnected.set(false)

    }

    /**
     * disconnected is checked twice: once before posting, and again on the main thread, because
     * disconnect may run between the post and its execution. The listener is read at run time, so
     * a later setListener applies to callbacks already queued.
     */
    private fun notify(what: String, block: (Listener) -> Unit) {

        if (disconnected.get()) {

            TransferLog.i(TAG, "🔗 [PCConnector] already disconnected, drop callback: $what")

            return

        }

        handler.post {

            if (disconnected.get()) {

                TransferLog.i(TAG, "🔗 [PCConnector] already disconnected, drop callback: $what")

                return@post

            }

            listener?.let { block(it) }

        }

    }

    private fun notifyConnecting(host: String, port: Int) = notify("onConnecting") { it.onConnecting(host, port) }

    private fun notifyProbing() = notify("onProbing") { it.onProbing() }

    private fun notifySendingToken() = notify("onSendingToken") { it.onSendingToken() }

    private fun notifySuccess(reachableIp: String, pcGuid: String) =

        notify("onSuccess") { it.onSuccess(reachableIp, pcGuid) }

    private fun notifyError(error: String) = notify("onError($error)") { it.onError(error) }

    /**
     * Diagnostic only, and its result does not affect connect. It lists every interface and its
     * IPv4 addresses, then logs for each PC host whether some up, non-loopback local IPv4 address
     * shares its subnet.
     */
    private fun dumpLocalNetworkInterfaces(pcHosts: List<String>) {

        TransferLog.i(TAG, "==== 手机本机网卡诊断 (PCConnector.dumpLocalNetworkInterfaces) ====")

        val ifaces = runCatching { NetworkInterface.getNetworkInterfaces() }

            .onFailure { TransferLog.w(TAG, "getNetworkInterfaces failed: ${it.message}") }

            .getOrNull()

            ?: return



        data class IfaceInfo(

            val name: String,

            val displayName: String,

            val isUp: Boolean,

            val isLoopback: Boolean,

            val isVirtual: Boolean,

            val isP2P: Boolean,

            val mac: String,

            val ip: String,

            val prefixLen: Int,

        )



        val localIfaces = ArrayList<IfaceInfo>()

        for (nif in ifaces) {

            val name = nif.name ?: "?"

            val display = runCatching { nif.displayName }.getOrDefault(name) ?: name

            val up = runCatching { nif.isUp }.getOrDefault(false)

            val loopback = runCatching { nif.isLoopback }.getOrDefault(false)

            val virtual = runCatching { nif.isVirtual }.getOrDefault(false)

            val p2p = runCatching { nif.isPointToPoint }.getOrDefault(false)

            val mac = runCatching {

                NetworkInterfaceHelper.getHardwareAddress(nif)?.joinToString(":") { b -> "%02x".format(b) } ?: "?"

            }.getOrDefault("?")



            val addrs = runCatching { nif.interfaceAddresses }.getOrNull().orEmpty()

            if (addrs.isEmpty()) {

                TransferLog.i(TAG, "iface[$name/$display] up=$up loopback=$loopback virtual=$virtual p2p=$p2p mac=$mac (no addresses)")

                continue

            }

            for (ia in addrs) {

                // Only IPv4 addresses are kept; an interface with only IPv6 addresses logs no
                // address line and adds no entry.
                val ip = (ia.address as? Inet4Address)?.hostAddress ?: continue

                val prefix = ia.networkPrefixLength.toInt()

                TransferLog.i(TAG, "iface[$name/$display] up=$up loopback=$loopback virtual=$virtual p2p=$p2p mac=$mac ipv4=$ip/$prefix")

                localIfaces += IfaceInfo(

                    name = name,

                    displayName = display,

                    isUp = up,

                    isLoopback = loopback,

                    isVirtual = virtual,

                    isP2P = p2p,

                    mac = mac,

                    ip = ip,

                    prefixLen = prefix,

                )

            }

        }



        // 结论诊断：逐个 pcHost 判断是否和手机任何网卡同子网

        TransferLog.i(TAG, "---- 与 PC hosts 的同子网比对 ----")

        for (pcHost in pcHosts) {

            val pcInt = runCatching { ipv4ToInt(pcHost) }.getOrNull()

            if (pcInt == null) {

                TransferLog.i(TAG, "  pcHost=$pcHost: 解析失败，跳过")

                continue

            }



            var matched: IfaceInfo? = null

            for (info in localIfaces) {

                if (info.isLoopback || !info.isUp) continue

                val myInt = runCatching { ipv4ToInt(info.ip) }.getOrNull() ?: continue

                // Prefixes outside 1 to 32 are skipped, since a zero prefix would match every
                // host.
                if (info.prefixLen <= 0 || info.prefixLen > 32) continue

                val mask = if (info.prefixLen == 0) 0 else (0xffffffff.toInt() shl (32 - info.prefixLen))

                if ((myInt and mask) == (pcInt and mask)) {

                    matched = info

                    break

                }

            }



            if (matched != null) {

                TransferLog.i(TAG, "  pcHost=$pcHost: ✅ 与本机 iface[${matched.name}](${matched.ip}/${matched.prefixLen}) 同子网，理论可达")

            } else {

                TransferLog.w(TAG, "  pcHost=$pcHost: ❌ 不与手机任何网卡同子网（手机这边没有路由能直达）→ 几乎可以确定 PC 给的是虚拟网卡/错误网段 IP")

            }

        }

        TransferLog.i(TAG, "==== 网卡诊断 end ====")

    }

    private fun ipv4ToInt(ip: String): Int {

        val parts = ip.split('.')

        if (parts.size != 4) throw IllegalArgumentException("not ipv4: $ip")

        var v = 0

        for (p in parts) {

            // A non-numeric octet throws NumberFormatException from toInt; callers wrap this in
            // runCatching and skip the address.
            val x = p.toInt()

            if (x < 0 || x > 255) throw IllegalArgumentException("not ipv4: $ip")

            v = (v shl 8) or x

        }

        return v

    }

}
