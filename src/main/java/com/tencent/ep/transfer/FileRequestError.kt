/*
 * Defines integer error codes for file requests, with client errors in the 1000s and network
 * errors in the 2000s, and maps each code to a Chinese description.
 */
package com.tencent.ep.transfer

/**
 * 文件请求的错误码定义。
 */
object FileRequestError {
    // ========== 成功码 ==========
    const val SUCCESS = 0

    // ========== 客户端错误码（1000~1999）==========
    /** 设备未连接 */
    const val DEVICE_NOT_CONNECTED = 1001

    /** 根目录未设置 */
    const val ROOT_NOT_SET = 1002

    /** 文件不存在 */
    const val FILE_NOT_FOUND = 1003

    /** 读取文件失败 */
    const val READ_ERROR = 1004

    /** 创建传输通道失败 */
    const val CHANNEL_CREATE_FAILED = 1005

    /** 发送失败 */
    const val SEND_FAILED = 1006

    /** 无效的偏移量 */
    const val INVALID_OFFSET = 1007

    /** 传输通道关闭 */
    const val CHANNEL_CLOSED = 1008

    // ========== 网络错误码（2000~2999）==========
    /** 请求超时 */
    const val TIMEOUT = 2001

    /** 连接丢失 */
    const val CONNECTION_LOST = 2002

    /**
     * 获取错误描述。
     */
    fun getMessage(errorCode: Int): String {
        // Branches match literal numbers, not the constants, so adding or renumbering a constant
        // needs a matching branch here.
        return when (errorCode) {
            0 -> "成功"

            // 客户端错误
            1001 -> "设备未连接"
            1002 -> "根目录未设置"
            1003 -> "文件不存在"
            1004 -> "读取文件失败"
            1005 -> "创建传输通道失败"
            1006 -> "发送失败"
            1007 -> "无效的偏移量"
            1008 -> "传输通道关闭"

            // 网络错误
            2001 -> "请求超时"
            // An unlisted code such as 1009 falls to the else branch, which returns the
            // unknown-error text with the number appended.
            2002 -> "连接丢失"

            else -> "未知错误: $errorCode"
        }
    }
}
