// Stands in for com.tencent.cos.xml.exception.CosXmlServiceException of the COS Android SDK (no
// registry serves it): an error answered by the storage side, with an HTTP-like status, an error
// code such as "NoSuchKey" or "NoSuchUpload", a message and a request id.
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {

    private final int statusCode;
    private final String errorCode;
    private final String errorMessage;
    private final String requestId;

    public CosXmlServiceException(int statusCode, String errorCode, String errorMessage, String requestId) {
        super(errorMessage);
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.requestId = requestId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return "CosXmlServiceException{statusCode=" + statusCode + ", errorCode=" + errorCode
                + ", errorMessage=" + errorMessage + ", requestId=" + requestId + "}";
    }
}
