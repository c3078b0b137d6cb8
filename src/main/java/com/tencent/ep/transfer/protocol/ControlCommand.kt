package com.tencent.ep.transfer.protocol

/**
 * 控制命令类型
 */
enum class ControlCommand {
    // 文件传输相关
    send_file_list,    // 发送文件列表元数据

    send_file_finish,  // 文件发送完成
    file_meta,         // 文件元信息（双向使用）
    file_delete,       // 删除文件
    file_pull,         // 拉取文件（接收方 -> 发送方）
    file_list,         // 文件列表（双向使用）
    // 备份相关
    backup_start,      // 开始备份
    backup_progress,   // 备份进度
    backup_complete,   // 备份完成
    restore_request,   // 请求恢复

    update_token,       //更新token的信令
    ip_update,          //设备IP列表更新的信令
    reply;

    /**
     * Entry names are the exact strings sent in "command", so renaming an entry changes the
     * protocol.
     */
    companion object {
        /**
         * Case-sensitive match; unknown names give null.
         */
        fun fromString(value: String): ControlCommand? {
            return values().find { it.name == value }
        }
    }
}
