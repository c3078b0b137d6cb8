/*
 * Takes a typed request with integer args and a parameter bundle, and reports back through the
 * optional callback.
 */
package com.tencent.qqpimsecure.pushcore.connect;

import android.os.Bundle;

public interface RequestHandler {
    void handle(int type, int[] args, Bundle parameters, ResponseCallback callback);
}
