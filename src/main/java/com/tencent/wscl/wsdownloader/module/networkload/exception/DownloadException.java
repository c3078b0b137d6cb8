package com.tencent.wscl.wsdownloader.module.networkload.exception;

/**
 * 下载过程中的错误，带错误码和错误信息
 * 错误码为负数，如 -7052 网络变化，HTTP 响应码错误时为 响应码 - 3000
 */
public class DownloadException extends Exception {

    private final int errorCode;

    private final String errorMessage;

    public DownloadException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "DownloadException[" + errorCode + "]: " + errorMessage;
    }
}
