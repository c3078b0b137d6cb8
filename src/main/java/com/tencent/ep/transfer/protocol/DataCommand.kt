package com.tencent.ep.transfer.protocol

/**
 * 数据协议命令类型。
 *
 * 数据协议用于文件内容传输，包括文件内容发送/拉取等。
 */
enum class DataCommand {
    /** 发送文件内容 */
    data_file_send,

    /** 发送文件内容回复 */
    data_file_send_reply,

    /** 发送文件内容完成 */
    data_file_send_complete,

    /** 拉取文件内容 */
    data_file_request,

    /** 拉取文件内容回复 */
    data_file_request_reply,

    /** 分块数据 */
    data_chunk_data;

    companion object {
        /**
         * 从字符串解析命令。
         *
         * @param value 命令字符串
         * @return DataCommand 枚举值，未找到时返回 null
         */
        fun fromString(value: String): DataCommand? {
            // The match is exact and case-sensitive against the constant names, so these lowercase
            // names are the wire strings. Unknown values yield null.
            return values().find { it.name == value }
        }
    }
}
