/*
 * String values written to and read from the backupType field of backup messages.
 */
package com.tencent.ep.transfer.protocol

/**
 * 备份类型常量
 */
object BackupType {
    const val FULL = "full"               // 完整备份
    const val INCREMENTAL = "incremental" // 增量备份
    const val MIGRATION = "migration"     // 数据迁移
    const val RESTORE = "restore"         // 恢复备份
}
