/*
 * Per-call action that ProcessChannelStub creates by class name and runs.
 */
package com.tencent.qqpimsecure.pushcore.connect.multiprocess;

import android.os.Bundle;

public interface RemoteRequest {
    Bundle handle(ChannelWrapper calleChannelWrapper, Bundle parameters);
}
