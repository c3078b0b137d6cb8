// Stand-in for the secure-download SDK's access DownloadRequest: a caller's handle on one download
// run of the SDK (NetworkRequest is the one there is).
package com.tencent.securedownload.sdk.access;

import android.content.Context;

public interface DownloadRequest {

    void init(Context context);

    /** Whether the run is shown to the user (false: it runs in the background). */
    void setForeground(boolean foreground);

    void setListener(RequestListener listener);

    void start();

    /** Drops the listener and what the run collected. */
    void release();
}
