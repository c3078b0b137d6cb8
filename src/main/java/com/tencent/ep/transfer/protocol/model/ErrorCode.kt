/*
 * Protocol error codes, each holding its wire string, plus a reverse lookup from that string.
 */
package com.tencent.ep.transfer.protocol.model

/**
 * 错误码枚举
 */
enum class ErrorCode(val code: String) {
    INVALID_MESSAGE("INVALID_MESSAGE"),
    UNSUPPORTED_COMMAND("UNSUPPORTED_COMMAND"),
    FILE_NOT_FOUND("FILE_NOT_FOUND"),
    PERMISSION_DENIED("PERMISSION_DENIED"),
    NETWORK_ERROR("NETWORK_ERROR"),
    PROTOCOL_VERSION_MISMATCH("PROTOCOL_VERSION_MISMATCH"),
    SESSION_EXPIRED("SESSION_EXPIRED"),
    INSUFFICIENT_SPACE("INSUFFICIENT_SPACE"),
    SNAPSHOT_NOT_FOUND("SNAPSHOT_NOT_FOUND"),
    RESTORE_IN_PROGRESS("RESTORE_IN_PROGRESS"),
    UNKNOWN_ERROR("UNKNOWN_ERROR");

    companion object {
        /**
         * The match is exact and case-sensitive; any unrecognized string, such as
         * "file_not_found", yields UNKNOWN_ERROR instead of throwing.
         */
        fun fromString(value: String): ErrorCode = values().find { it.code == value } ?: UNKNOWN_ERROR
    }
}
