/*
 * Per-file transfer states, parsed by exact name, with INIT as the fallback for unknown values.
 */
package com.tencent.ep.transfer.protocol.model

/**
 * 文件状态
 */
enum class FileState {
    INIT,
    PROGRESS,
    COMPLETE,
    ERROR;

    companion object {
        fun fromString(value: String): FileState = values().find { it.name == value } ?: INIT
    }
}
