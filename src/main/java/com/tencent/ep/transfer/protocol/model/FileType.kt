/*
 * Classifies a file as an image, a video or other. fromString matches names case-sensitively and
 * falls back to OTHER for any unknown value.
 */
package com.tencent.ep.transfer.protocol.model

/**
 * 文件类型枚举
 * 
 * 用于标识文件的类型
 */
enum class FileType {
    IMAGE,
    VIDEO,
    OTHER;

    companion object {
        fun fromString(value: String): FileType {
            return values().find { it.name == value } ?: OTHER
        }
    }
}
