package com.tencent.ep.transfer

/**
 * 文件传输过程中的回调接口。
 */
interface FileReceiveDataCallback {

    /**
     * 文件传输开始。
     *
     * @param transferId  传输 ID
     */
    fun onStart(fromDeviceId: String, transferId: String, fileId: String, totalChunks: Int, totalSize: Long)

    /**
     * 收到了一个文件分块。
     *
     * @param transferId    传输 ID
     * @param chunkIndex    当前分块索引（从 0 开始）
     * @param totalChunks   总分块数量
     * @param data          分块数据
     * @param offset        当前分块在原始文件中的偏移量
     */
    fun onChunkReceived(transferId: String, chunkIndex: Int, totalChunks: Int, data: ByteArray?, offset: Long)

    /**
     * 文件传输成功完成。
     */
    fun onSuccess(transferId: String)

    /**
     * 文件传输过程中发生错误。
     *
     * @param transferId    传输 ID
     * @param errorCode     错误码，见 [FileRequestError]
     * @param errorMessage  错误描述
     */
    fun onError(transferId: String, errorCode: Int, errorMessage: String)
}
