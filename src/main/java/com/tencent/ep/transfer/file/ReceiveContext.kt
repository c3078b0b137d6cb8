/*
 * Holds one incoming transfer's open file handle, expected size, starting offset and a mutable
 * count of bytes received so far.
 */
package com.tencent.ep.transfer.file

import java.io.File
import java.io.RandomAccessFile

internal data class ReceiveContext(
    val transferId: String,
    val relativePath: String,
    val file: File,
    val raf: RandomAccessFile,
    val size: Long,
    var receivedBytes: Long = 0,
    val baseOffset: Long = 0
) {
    fun close() {
        // Exceptions from close are caught and dropped, so callers need no handler.
        try {
            raf.close()
        } catch (e: Exception) {
        }
    }
}
