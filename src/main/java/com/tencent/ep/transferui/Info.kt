package com.tencent.ep.transferui

/**
 * 配置类，包含启动传输模块所需的云盘配置信息。
 *
 * @property server 信令服务器地址
 * @property guid 设备唯一标识
 * @property accountId 云盘账号ID
 * @property nickname 设备名称
 * @property shortToken 短期令牌
 * @property longToken 长期令牌
 * @property accountType 可选账号类型（默认为 1）
 * @property pruCode 可选 PRU 代码（默认为 1）
 * @property permissionRequester 宿主注入的运行期权限请求：入参为待申请的权限列表，
 *   结果通过 `callback(allGranted: Boolean)` 回传。`null` 表示宿主未注入。
 */
data class Info(
    val server: String,
    val guid: String,
    val accountId: String,
    val nickname: String,
    val shortToken: String,
    val longToken: String,
    val accountType: Int = 1,
    val pruCode: Int = 1,
    var permissionRequester: ((Array<String>, (Boolean) -> Unit) -> Unit)? = null,
)
