// Stand-in for the secure-download SDK's RequestListener: receives the events of a DownloadRequest.
package com.tencent.securedownload.sdk.access;

public interface RequestListener {

    void onEvent(SecureSdkEvent event);
}
