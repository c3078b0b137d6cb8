package com.tencent.ep.transfer.https

/**
 * 面向单台 PC 的 HTTPS 传输配置。
 */
data class PerDeviceTransferConfig(
    /** 目标 PC 的 deviceId */
    val targetPcDeviceId: String,
    /** PC 的 host 候选列表 */
    val hosts: List<String>,
    /** PC https 端口 */
    val httpsPort: Int,
    /** PC 服务端证书指纹 */
    val certFingerprint: String,
    val checkCode: String,
    val localDeviceId: String,
    val localDeviceGuid: String = "",
    /** 优先使用的 host，可为空 */
    val preferredHost: String? = null
) {
    /**
     * One non-blank host is enough. localDeviceGuid and preferredHost are not checked.
     */
    fun isValid(): Boolean = targetPcDeviceId.isNotBlank()
        && hosts.any { it.isNotBlank() }
        && httpsPort > 0
        && certFingerprint.isNotBlank()
        && checkCode.isNotBlank()
        && localDeviceId.isNotBlank()
}
