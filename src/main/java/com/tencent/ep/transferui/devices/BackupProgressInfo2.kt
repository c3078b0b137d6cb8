package com.tencent.ep.transferui.devices

/**
 * 备份进度 UI 数据类
 */
data class BackupProgressInfo2(
    val isBackingUp: Boolean = false,
    val isComplete: Boolean = false,
    /**
     * 中断（如连接断开）。
     */
    val isInterrupted: Boolean = false,
    val isFailed: Boolean = false,
    val isPartialFailure: Boolean = false,
    val success: Boolean = false,
    val completedFiles: Int = 0,
    val totalFiles: Int = 0,
    val progress: Int = 0,
    val message: String = ""
)
