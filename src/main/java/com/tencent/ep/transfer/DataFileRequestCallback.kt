/*
 * Callbacks for a file write stream: its start with chunk count and total size, each received
 * chunk, an error, and success.
 */
package com.tencent.ep.transfer

/**
 * 文件写入流的回调接口。
 */
interface DataFileRequestCallback {
    /**
     * 对端已确认接受请求，回调中携带文件的分块总数和总大小。
     */
    fun onStart(transferId: String, totalChunks: Int, totalSize: Long)
    fun onChunkReceived(
        chunkIndex: Int,
        totalChunks: Int,
        data: ByteArray,
        offset: Long
    )
    /**
     * Only this callback in the package takes a nullable error message.
     */
    fun onError(errorCode: Int, errorMessage: String?)
    fun onSuccess()
}
