package com.tencent.ep.dococr.api.config;

/**
 * 云端上传回调
 */
public interface IUploadFileCallback
{
    /**
     * 上传结果回调
     *  @param fileId String 文件的ID
     * @param code   int 结果
     */
    void onFinish(String fileId, int code);
}
