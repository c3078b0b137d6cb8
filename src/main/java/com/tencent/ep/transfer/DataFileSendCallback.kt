package com.tencent.ep.transfer

/**
 * 文件读取流程的回调接口。
 */
interface DataFileSendCallback {

    /**
     * 对端已接受文件请求。
     *
     * @param transferId  传输 ID
     */
    fun onAccepted(transferId: String)

    /**
     * 单个分块传输完成的进度回调。
     *
     * @param transferId    传输 ID
     * @param sentChunks    已完成传输的分块数量
     * @param totalChunks   总分块数量
     * @param sentBytes     已发送字节数
     * @param totalBytes    总字节数
     */
    fun onProgress(transferId: String, sentChunks: Int, totalChunks: Int, sentBytes: Long, totalBytes: Long)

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
