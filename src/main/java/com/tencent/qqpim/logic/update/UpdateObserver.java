package com.tencent.qqpim.logic.update;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

/**
 * Told of the data upgrade's course by UpdateController, on its worker thread. msgId 1 begun, 2
 * progress (arg1 percent), 3 done, 4 failed (arg1 the fail point, arg2 the error code).
 */
public interface UpdateObserver {
    void onUpdateEvent(PMessage pm);
}
