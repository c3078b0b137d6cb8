package com.tencent.ep.scanner.model

/**
 * 二维码协议数据模型
 * 
 * 各字段以 [SEPARATOR] 分隔，多个 IP 地址以 [HOST_SEPARATOR] 分隔。
 */
data class QRCodeData(
    /** 协议版本号 */
    val version: String,
    
    /** PC端唯一标识（GUID 字符串） */
    val guid: String,
    
    /** PC设备名（可读性名称，如 "Desktop-ABC"） */
    val deviceName: String,
    
    /** PC平台 */
    val platform: String,
    
    /** PC的IP地址列表（支持多个，逗号分隔解析） */
    val hosts: List<String>,
    
    /** 服务端口号 */
    val port: Int,
    
    /** 动态校验码 */
    val checkCode: String,

    /** HTTPS 内容服务端口（0 表示服务端不支持 HTTPS 内容服务） */
    val httpsPort: Int = 0,

    /** HTTPS 证书指纹 */
    val certFingerprint: String? = null,

    /** 服务端支持的传输能力（如 "https"） */
    val supportedTransports: List<String> = emptyList(),

    /** HTTPS 首次连接令牌 */
    val httpsToken: String? = null,

    /** 调用方变量 - 保存找到的可达 PC IP */
    var reachableIp: String? = null,

    /** 调用方变量 - 保存 PC 端此时的 GUID */
    var pcGuid: String? = null
) {
    /**
     * 服务端是否支持 HTTPS 内容服务。
     */
    fun supportsHttps(): Boolean = httpsPort > 0 &&
        !certFingerprint.isNullOrBlank() &&
        supportedTransports.any { it.equals("https", ignoreCase = true) }

    /** HTTPS 首次配对校验码，令牌为空时回退到动态校验码。 */
    fun httpsCheckCode(): String = httpsToken?.takeIf { it.isNotBlank() } ?: checkCode

    /**
     * 获取首选 IP 地址（第一个）
     */
    fun getPrimaryHost(): String? = hosts.firstOrNull()
    
    /**
     * 获取带端口的连接地址（使用第一个候选IP）
     */
    fun getConnectionAddress(): String? = 
        getPrimaryHost()?.let { "$it:$port" }

    /**
     * 获取所有可能的连接地址（用于尝试连接）
     */
    fun getAllConnectionAddresses(): List<String> =
        hosts.map { "$it:$port" }

    override fun toString(): String {
        // Prints the derived supportsHttps flag, not the HTTPS inputs: httpsToken,
        // certFingerprint, reachableIp and pcGuid never appear in this string, while checkCode
        // does.
        return "QRCodeData(version='$version', guid='$guid', deviceName='$deviceName', " +
                "platform='$platform', hosts=$hosts, port=$port, checkCode='$checkCode', " +
                "httpsPort=$httpsPort, supportsHttps=${supportsHttps()}, transports=$supportedTransports)"
    }

    /**
     * FIELD_COUNT matches the seven constructor parameters without defaults (version through
     * checkCode). The HTTPS values and the caller variables all default, so those seven alone are
     * enough to build an instance.
     */
    companion object {
        /** 字段分隔符，用于分割二维码内容的各个字段 */
        const val SEPARATOR = "||"
        
        /** IP地址分隔符，用于分割多个IP地址 */
        const val HOST_SEPARATOR = ","
        
        /** 二维码内容预期的字段数量 */
        const val FIELD_COUNT = 7
    }
}
