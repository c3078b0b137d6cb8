// Stands in for com.tencent.cos.xml.exception.CosXmlClientException of the COS Android SDK (no
// registry serves it): a failure on the client side (bad argument, missing source, I/O error).
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {

    public final int errorCode;
    public final String errorMessage;

    public CosXmlClientException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public CosXmlClientException(int errorCode, String errorMessage, Throwable cause) {
        super(errorMessage, cause);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
