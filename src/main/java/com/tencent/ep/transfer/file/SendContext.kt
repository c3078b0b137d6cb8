/*
 * Holds one outgoing transfer's id, relative path, source file, open handle and size.
 */
package com.tencent.ep.transfer.file

import java.io.File
import java.io.RandomAccessFile

internal data class SendContext(
    val transferId: String,
    val relativePath: String,
    val file: File,
    val raf: RandomAccessFile,
    val size: Long
) {
    fun close() {
        // Exceptions from close are caught and dropped, so callers need no handler.
        try {
            raf.close()
        } catch (e: Exception) {
        }
    }
}
