package com.tencent.ep.transfer.transport

import com.tencent.ep.transfer.TransferResult
import com.tencent.ep.transfer.transport.impl.ConnectionListener

/**
 * 传输适配器接口
 *
 * 所有传输方式（WebRTC等）都需要实现此接口。
 * 提供统一的连接管理和消息收发能力。
 */
interface TransportAdapter {
    /**
     * 获取传输类型
     */
    fun getTransportType(): TransportType
    
    /**
     * 连接到设备
     * 
     * @param host 设备地址
     * @param port 设备端口
     * @return 连接是否成功
     */
    suspend fun connect(host: String, port: Int): TransferResult<Boolean>
    
    /**
     * 断开连接
     * 
     * @param requestId 请求ID或设备ID
     */
    suspend fun disconnect(requestId: String)
    
    /**
     * 断开所有连接
     */
    suspend fun disconnectAll()
    
    /**
     * 发送消息
     * 
     * @param requestId 请求ID或设备ID
     * @param message 消息内容(JSON字符串字节数组)
     * @return 发送是否成功
     */
    suspend fun sendMessage(requestId: String, message: ByteArray): TransferResult<Unit>
    
    /**
     * 判断连接是否已建立
     * 
     * @param connectionId 连接ID
     * @return 是否已连接
     */
    fun isConnected(connectionId: String): Boolean
    
    /**
     * 判断是否存在可用连接
     * 
     * @return 是否有活跃连接
     */
    fun hasActiveConnection(): Boolean
    
    /**
     * 设置连接事件监听器
     * 
     * @param listener 监听器
     */
    fun setListener(listener: ConnectionListener)
    
    /**
     * 广播消息到所有连接的设备
     * 
     * @param message 消息内容(JSON字符串字节数组)
     * @return 广播是否成功
     */
    suspend fun broadcast(message: ByteArray): TransferResult<Unit>
}
