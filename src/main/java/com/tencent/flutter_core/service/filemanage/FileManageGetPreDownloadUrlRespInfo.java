/*
 * Reply for a pre-signed download URL request: a success flag and the URL, both set through the
 * constructor.
 */
package com.tencent.flutter_core.service.filemanage;

public class FileManageGetPreDownloadUrlRespInfo {
    /**
     * 是否成功。
     */
    boolean success;
    /**
     * 预签名的url。
     */
    String preSignDownloadUrl;


    /**
     * 构造器。
     * @param successInfo           是否成功。
     * @param preSignDownloadUrlInfo   预签名的url。
     */
    public FileManageGetPreDownloadUrlRespInfo(boolean successInfo,
                                               String preSignDownloadUrlInfo) {
        success = successInfo;
        preSignDownloadUrl = preSignDownloadUrlInfo;
    }
}
