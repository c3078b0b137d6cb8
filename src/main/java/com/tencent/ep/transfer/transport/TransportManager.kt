/*
 * Wraps a single WebRTCTransport. Connection add, remove and lookup calls are logged and passed to
 * it. Every send through sendViaWebRTC or sendToDevice is reported as a "tf_proto_rtc_send_result"
 * event. sendToDevice checks the connection first and reports a not-connected failure without
 * calling the transport. Broadcasts are not reported. The report parses the payload back into a
 * ControlMessage to label it, so useful labels need UTF-8 JSON payloads.
 */
package com.tencent.ep.transfer.transport

import com.tencent.ep.transfer.TransferResult
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.ControlCommand
import com.tencent.ep.transfer.protocol.ControlMessage
import com.tencent.ep.transfer.protocol.ReplyMessage
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transfer.transport.impl.webrtc.WebRTCConnection
import com.tencent.ep.transfer.transport.impl.webrtc.WebRTCTransport

/**
 * 传输管理器
 *
 * 管理WebRTC数据通道传输方式的连接和消息发送。
 */
class TransportManager {
    
    /**
     * Created together with the manager and handed out by getWebRTCTransport. Callers using it
     * directly skip this class's logging and send reports.
     */
    private val webRTCTransport = WebRTCTransport()
    
    /**
     * 注册WebRTC连接
     *
     * @param deviceId 设备ID
     * @param connection WebRTC连接
     */
    fun addWebRTCConnection(deviceId: String, connection: WebRTCConnection) {
        TransferLog.i(TAG, "Adding WebRTC connection: $deviceId")
        webRTCTransport.addConnection(deviceId, connection)
    }
    
    /**
     * 移除WebRTC连接
     *
     * @param deviceId 设备ID
     */
    fun removeWebRTCConnection(deviceId: String) {
        TransferLog.i(TAG, "Removing WebRTC connection: $deviceId")
        webRTCTransport.removeConnection(deviceId)
    }

    /** 只有当前登记仍是本次连接时才移除，避免误删新连接。 */
    fun removeWebRTCConnectionIfCurrent(
        deviceId: String,
        connection: WebRTCConnection
    ): Boolean {
        // The transport decides whether a newer connection blocks the removal. Here the result is
        // only logged and returned.
        val removed = webRTCTransport.removeConnectionIfCurrent(deviceId, connection)
        TransferLog.i(
            TAG,
            "Removing WebRTC connection conditionally: $deviceId, removed=$removed"
        )
        return removed
    }
    
    /**
     * 清除所有WebRTC连接
     */
    fun clearWebRTCConnections() {
        TransferLog.i(TAG, "Clearing all WebRTC connections")
        webRTCTransport.clearConnections()
    }
    
    /**
     * 判断WebRTC连接是否已建立
     *
     * @param deviceId 设备ID
     * @return 是否已连接
     */
    fun isWebRTCConnected(deviceId: String): Boolean {
        return webRTCTransport.isConnected(deviceId)
    }
    
    /**
     * 获取WebRTC连接
     *
     * @param deviceId 设备ID
     * @return WebRTC连接
     */
    fun getWebRTCConnection(deviceId: String): WebRTCConnection? {
        return webRTCTransport.getConnection(deviceId)
    }
    
    /**
     * 通过WebRTC发送消息
     *
     * @param requestId 请求ID
     * @param message 消息内容(JSON字符串字节数组)
     * @return 发送是否成功
     */
    suspend fun sendViaWebRTC(requestId: String, message: ByteArray): TransferResult<Unit> {
        val result = webRTCTransport.sendMessage(requestId, message)
        // The report is made after the send finishes, for success and failure alike. The result
        // returned to the caller is unchanged.
        reportRtcSendResult(result, message)
        return result
    }
    
    /**
     * 发送消息到设备(仅WebRTC)
     *
     * @param requestId 请求ID
     * @param message 消息内容(JSON字符串字节数组)
     * @return 发送是否成功
     */
    suspend fun sendToDevice(requestId: String, message: ByteArray): TransferResult<Unit> {
        // 通道未就绪：直接上报 fail 并返回
        if (!isWebRTCConnected(requestId)) {
            // The message contains "not connected", so reportRtcSendResult records it with
            // errorCode -2.
            val notConnectedResult: TransferResult<Unit> = TransferResult.failure(Exception("Device $requestId not connected"))
            reportRtcSendResult(notConnectedResult, message)
            return notConnectedResult
        }
        return sendViaWebRTC(requestId, message)
    }
    
    /**
     * 广播消息到所有WebRTC设备
     *
     * @param message 消息内容(JSON字符串字节数组)
     * @return 广播是否成功
     */
    suspend fun broadcastWebRTC(message: ByteArray): TransferResult<Unit> {
        // Goes straight to the transport, and no send-result report is made.
        return webRTCTransport.broadcast(message)
    }
    
    /**
     * 获取已连接的WebRTC设备列表
     *
     * @return 设备ID集合
     */
    fun getConnectedWebRTCDevices(): Set<String> {
        return webRTCTransport.getConnectedDevices()
    }
    
    /**
     * 获取WebRTC连接数量
     *
     * @return 连接数量
     */
    fun getWebRTCConnectionCount(): Int {
        return webRTCTransport.getConnectionCount()
    }
    
    /**
     * 获取WebRTC传输
     *
     * @return WebRTC传输适配器
     */
    fun getWebRTCTransport(): WebRTCTransport {
        return webRTCTransport
    }
    
    /**
     * 清理所有连接
     */
    suspend fun cleanup() {
        TransferLog.i(TAG, "Cleaning up TransportManager")
        clearWebRTCConnections()
    }

    companion object {
        private const val TAG = "TransportManager"

        /**
         * Maps the parsed command to a fixed label. A null message, which means the payload did
         * not parse, and any other command both give "unknown".
         */
        private fun rtcMsgLabel(message: ControlMessage?): String = when (message?.command) {
            ControlCommand.file_delete -> "file_delete"
            ControlCommand.reply -> "reply"
            ControlCommand.restore_request -> "restore_request"
            else -> "unknown"
        }

        /**
         * Only a ReplyMessage gets a label, taken from the command it answers. Non-replies,
         * unparsable payloads and other reply commands give "unknown".
         */
        private fun rtcReplyCommandLabel(message: ControlMessage?): String =
            (message as? ReplyMessage)?.let {
                when (it.replyCommand) {
                    ControlCommand.file_delete -> "file_delete"
                    ControlCommand.restore_request -> "restore_request"
                    else -> "unknown"
                }
            } ?: "unknown"

        private fun reportRtcSendResult(result: TransferResult<Unit>, payload: ByteArray) {
            // runCatching swallows parse errors, so a non-JSON payload is still reported, with msg
            // and replyCommand set to "unknown".
            val message = runCatching { ControlMessage.fromJson(String(payload, Charsets.UTF_8)) }.getOrNull()
            val msg = rtcMsgLabel(message)
            val replyCommand = rtcReplyCommandLabel(message)
            // The error code comes from the exception message and is checked in order: "closed"
            // gives -1, "not connected" gives -2, and anything else gives -3. For example, "Device
            // abc not connected" gives -2. A message containing both phrases gives -1, because
            // "closed" is tested first.
            val (resultLabel, errorCode) = when {
                result.isSuccess -> "success" to 0
                result.exceptionOrNull()?.message?.contains("closed", ignoreCase = true) == true -> "fail" to -1
                result.exceptionOrNull()?.message?.contains("not connected", ignoreCase = true) == true -> "fail" to -2
                else -> "fail" to -3
            }
            // dataSize is the payload's byte length, not its character count.
            TransferReport.report("tf_proto_rtc_send_result", mapOf(
                "dimension" to TransferEvents.dimOf(
                    "result" to resultLabel,
                    "msg" to msg,
                    "replyCommand" to replyCommand,
                    "errorCode" to errorCode,
                    "dataSize" to payload.size
                )
            ))
        }
    }
}
