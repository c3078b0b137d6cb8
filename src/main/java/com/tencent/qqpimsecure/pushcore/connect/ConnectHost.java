/*
 * Remote peer that supplies a Context and runs dispatched requests, writing replies into a results
 * bundle.
 */
package com.tencent.qqpimsecure.pushcore.connect;

import android.content.Context;
import android.os.Bundle;

public interface ConnectHost {
    Context getContext();
    boolean dispatch(int type, int[] args, Bundle parameters, Bundle results);
}
