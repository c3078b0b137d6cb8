/*
 * Connects to a PC using the data decoded from a scanned QR code and exchanges text lines with it.
 * handleScanResult parses the content and passes it to connect, which tries each host on a
 * background coroutine. The first socket that connects becomes the shared socket, and a reader
 * coroutine delivers each received line. sendMessage writes lines to the same socket, and
 * disconnect closes it. The volatile flags isConnecting and isConnected guard against parallel
 * attempts, and every listener callback is posted to the main dispatcher.
 */
package com.tencent.ep.scanner

import android.content.Context
import com.tencent.ep.scanner.model.QRCodeData
import com.tencent.ep.transfer.log.TransferLog
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 扫描管理器
 *
 * 负责管理与 PC 端的连接，以及处理扫描结果。
 */
class ScannerManager(
    private val context: Context
) {
    // 连接状态
    @Volatile
    private var isConnecting = false
    /**
     * connect() refuses to start while either flag is set. isConnecting clears once a host
     * succeeds or all hosts fail, and disconnect() clears both.
     */
    @Volatile
    private var isConnected = false

    // Socket 连接
    @Volatile
    private var socket: Socket? = null

    // 协程作用域
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    // 连接状态监听器
    interface ConnectionListener {
        fun onConnecting(host: String, port: Int)
        fun onConnected(data: QRCodeData, host: String)
        fun onMessageReceived(message: String)
        fun onError(error: String)
        fun onDisconnected()
    }

    /**
     * While this is null, every event is dropped, so set the listener before handleScanResult to
     * see the outcome.
     */
    private var connectionListener: ConnectionListener? = null

    // 当前二维码数据
    private var currentData: QRCodeData? = null

    companion object {
        private const val TAG = "ScannerManager"
        /**
         * This timeout applies to each host, so three unreachable hosts can take about 15 s before
         * onError fires.
         */
        private const val CONNECT_TIMEOUT_MS = 5000
        /**
         * The socket uses this as its read timeout, so 10 s without a line makes readLine throw,
         * which ends the read loop and disconnects.
         */
        private const val READ_TIMEOUT_MS = 10000
    }

    /**
     * 设置连接状态监听器
     */
    fun setConnectionListener(listener: ConnectionListener) {
        this.connectionListener = listener
    }

    /**
     * 处理扫描结果
     *
     * @param content 扫描到的二维码内容
     * @return 是否成功处理
     */
    fun handleScanResult(content: String): Boolean {
        TransferLog.d(TAG, "Handling scan result: ${content.take(50)}...")

        // A null result from the parser counts as unreadable content: the listener gets an error
        // and no connection starts.
        val qrData = QRCodeParser.parse(content)
        if (qrData == null) {
            TransferLog.w(TAG, "Failed to parse QR code")
            connectionListener?.onError("无法解析二维码内容")
            return false
        }

        // 连接到 PC
        return connect(qrData)
    }

    /**
     * 连接到 PC
     *
     * @param data 二维码数据
     * @return 是否开始连接
     */
    fun connect(data: QRCodeData): Boolean {
        // A repeated call while an attempt is running or a link is up returns false and leaves
        // currentData unchanged.
        if (isConnecting || isConnected) {
            TransferLog.w(TAG, "Already connecting or connected")
            return false
        }

        TransferLog.d(TAG, "Connecting to PC: ${data.deviceName}, hosts=${data.hosts}, port=${data.port}")

        // Both fields are set before launching, so a second call that arrives at once is already
        // rejected.
        isConnecting = true
        currentData = data

        // A return of true only means the attempt started; success or failure arrives later
        // through the listener.
        scope.launch {
            var connected = false
            var lastError: String? = null

            // 尝试所有 hosts
            for (host in data.hosts) {
                // Hosts are tried in list order. For example, with hosts [a, b], if a times out
                // then lastError holds its message, and if b connects the listener gets
                // onConnected(data, b).
                TransferLog.d(TAG, "Trying to connect to $host:${data.port}")

                // 通知连接中
                notifyOnMainThread {
                    connectionListener?.onConnecting(host, data.port)
                }

                // tryConnect reports a refused or timed-out host by throwing, so such a host
                // sets lastError.
                try {
                    if (tryConnect(host, data.port)) {
                        connected = true
                        // isConnected must be true before startReading, because the read loop
                        // checks it on every pass.
                        isConnected = true
                        isConnecting = false

                        TransferLog.d(TAG, "Connected to $host:${data.port}")

                        // 通知连接成功
                        notifyOnMainThread {
                            connectionListener?.onConnected(data, host)
                        }

                        // 开始读取消息
                        startReading()
                        break
                    }
                } catch (e: Exception) {
                    TransferLog.w(TAG, "Failed to connect to $host:${data.port}: ${e.message}")
                    // Only the message of the last failing host is kept for the final error.
                    lastError = e.message
                }
            }

            // This branch covers both an empty hosts list and the case where every host failed;
            // with no lastError the fallback text is used.
            if (!connected) {
                isConnecting = false

                // 通知连接失败
                notifyOnMainThread {
                    connectionListener?.onError("无法连接到 PC: ${lastError ?: "未知错误"}")
                }
            }
        }

        return true
    }

    /**
     * 尝试连接到指定 host
     */
    private fun tryConnect(host: String, port: Int): Boolean {
        // Returns true on success and rethrows any failure, so the caller learns of a failure only
        // through the exception.
        return try {
            val newSocket = Socket()
            newSocket.connect(InetSocketAddress(host, port), CONNECT_TIMEOUT_MS)
            newSocket.soTimeout = READ_TIMEOUT_MS

            // The socket is published only after connect succeeds, so readers and writers never
            // see one that is half connected.
            socket = newSocket
            true
        } catch (e: Exception) {
            TransferLog.e(TAG, "Connect failed: ${e.message}")
            throw e
        }
    }

    /**
     * 开始读取消息
     */
    private fun startReading() {
        // The captured socket lets the finally block tell whether it is still current, so a stale
        // reader cannot close a newer connection.
        val readSocket = socket
        scope.launch {
            try {
                val reader = BufferedReader(InputStreamReader(readSocket?.getInputStream(), Charsets.UTF_8))

                // The loop stops when disconnect() clears isConnected, or when readLine returns
                // null at the end of the stream.
                while (isConnected && readSocket?.isConnected == true) {
                    val line = reader.readLine() ?: break

                    TransferLog.d(TAG, "Received: $line")

                    // 通知消息接收
                    notifyOnMainThread {
                        connectionListener?.onMessageReceived(line)
                    }
                }
            } catch (e: Exception) {
                TransferLog.e(TAG, "Read error: ${e.message}")
            } finally {
                // Every exit from the loop (end of stream, read timeout, error, or a local close)
                // ends in disconnect() while this socket is still the current one.
                synchronized(this@ScannerManager) {
                    // This locks the same monitor as the synchronized disconnect(). After a manual
                    // disconnect the socket is null, so the identity check fails and
                    // onDisconnected fires only once.
                    if (socket === readSocket) disconnect()
                }
            }
        }
    }

    /**
     * 发送消息到 PC
     *
     * @param message 要发送的消息
     * @return 是否已提交发送
     */
    fun sendMessage(message: String): Boolean {
        if (!isConnected || socket == null) {
            TransferLog.w(TAG, "Not connected")
            return false
        }

        return try {
            // Each send builds a new auto-flushing PrintWriter, so println reaches the socket at
            // once. The socket is read when the coroutine runs, and write failures are only
            // logged.
            scope.launch {
                try {
                    val writer = PrintWriter(
                        OutputStreamWriter(socket?.getOutputStream(), Charsets.UTF_8),
                        true
                    )
                    writer.println(message)

                    TransferLog.d(TAG, "Sent: $message")
                } catch (e: Exception) {
                    TransferLog.e(TAG, "Send failed: ${e.message}")
                }
            }
            true
        } catch (e: Exception) {
            TransferLog.e(TAG, "Send error: ${e.message}")
            false
        }
    }

    /**
     * 断开连接
     */
    @Synchronized
    fun disconnect() {
        TransferLog.d(TAG, "Disconnecting...")

        // The flags are cleared first so the read loop stops at its next check. Closing the socket
        // also makes a blocked readLine throw.
        isConnected = false
        isConnecting = false

        try {
            socket?.close()
        } catch (e: Exception) {
            TransferLog.e(TAG, "Close socket error: ${e.message}")
        }

        socket = null

        // 通知断开
        notifyOnMainThread {
            // This fires on every call, even when no connection existed.
            connectionListener?.onDisconnected()
        }
    }

    /**
     * 是否已连接
     */
    fun isConnected(): Boolean {
        // Reports true only when the flag and the socket's own state agree.
        return isConnected && socket?.isConnected == true
    }

    /**
     * 获取当前二维码数据
     */
    fun getCurrentData(): QRCodeData? {
        // Stays set after a disconnect; each accepted connect replaces it.
        return currentData
    }

    /**
     * 在主线程执行
     */
    private fun notifyOnMainThread(action: () -> Unit) {
        // Runs the listener on the main dispatcher so its code can update the UI.
        CoroutineScope(Dispatchers.Main).launch {
            action()
        }
    }
}
