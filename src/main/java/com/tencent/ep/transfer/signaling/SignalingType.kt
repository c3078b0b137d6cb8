/*
 * Holds the string values used in the type field of signaling messages, grouped by purpose.
 * SignalingMessage's builders pass these constants to toJson, which writes them verbatim.
 */
package com.tencent.ep.transfer.signaling

/**
 * 信令消息类型定义
 */
object SignalingType {
    // ========== 基础连接管理 ==========
    const val DEVICE_INFO = "device_info"           // 设备信息上报
    /**
     * PEERS, PEER_JOINED, PEER_LEFT, ERROR, BINDING_CONFIRM and CONFIG_UPDATE have no builder in
     * SignalingMessage.
     */
    const val PEERS = "peers"                       // 接收设备列表
    const val PEER_JOINED = "peer_joined"           // 设备上线通知
    const val PEER_LEFT = "peer_left"               // 设备下线通知
    const val ERROR = "error"                       // 错误响应

    // ========== 绑定/解绑管理 ==========
    const val BIND_REQUEST = "bind_request"         // 发起绑定请求
    const val BINDING_CONFIRM = "binding_confirm"   // 绑定确认通知
    const val QUERY_BINDINGS = "query_bindings"     // 查询绑定列表
    const val UNBIND = "unbind"                     // 解绑

    // ========== 配置管理 ==========
    const val MODIFY_CONFIG = "modify_config"       // 修改配置
    const val CONFIG_UPDATE = "config_update"       // 配置更新通知

    // ========== WebRTC信令转发 ==========
    const val REQUEST_CONNECTION = "request_connection"  // 连接请求（type/to/payload格式）
    const val MESSAGE = "message"                        // 点对点消息（转发WebRTC信令）
    const val SDP = "sdp"                                // SDP信令
    const val ICE = "ice"                                // ICE候选信令

    // ========== 连接密码与密钥交换 ==========
    const val GET_AES_KEY = "get_aes_key"           // 获取AES密钥
}
