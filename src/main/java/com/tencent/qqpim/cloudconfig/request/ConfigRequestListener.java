/*
 * Reports per-file success, or an error with its file id (-1 when request-wide).
 */
package com.tencent.qqpim.cloudconfig.request;

public interface ConfigRequestListener {
    
    void onSuccess(int fileId);
    
    void onError(int fileId, int errorCode);

}
