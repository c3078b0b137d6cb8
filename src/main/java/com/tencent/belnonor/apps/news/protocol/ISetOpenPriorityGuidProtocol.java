/*
 * Declares open and close status codes and a success or failure callback.
 */
package com.tencent.belnonor.apps.news.protocol;

public interface ISetOpenPriorityGuidProtocol {
    @interface STATUS_TYPE {
        int open = 0;
        int close = 1;
    }

    interface GuidCallback {
        void onSuccess();
        void onFailure();
    }
}
