/*
 * Receives whether a request was handled, plus the result bundle filled during dispatch.
 */
package com.tencent.qqpimsecure.pushcore.connect;

import android.os.Bundle;

public interface ResponseCallback {
    void onResult(boolean finished, Bundle result);
}
