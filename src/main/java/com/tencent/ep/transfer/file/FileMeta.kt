/*
 * Immutable record of a file's path, existence, size, optional MD5, name and modification time,
 * compared by value.
 */
package com.tencent.ep.transfer.file

data class FileMeta(
    val path: String,
    val exists: Boolean,
    val size: Long,
    val md5: String?,
    val name: String,
    val mtime: Long,
)
