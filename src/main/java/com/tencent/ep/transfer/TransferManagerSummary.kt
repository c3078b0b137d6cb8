package com.tencent.ep.transfer

import android.os.SystemClock
import kotlin.jvm.internal.Lambda

// Short description of a manager: instance id, first 8 characters of its token and its age.
private object TransferManagerSummary : Lambda<String>(1), Function1<TransferManager, String> {
    /**
     * Age uses elapsedRealtime, so createdAtMs must come from that clock too; created 1000, now
     * 4500 gives ageMs=3500.
     */
    override fun invoke(it: TransferManager): String =
        "TransferManager#" + it.instanceId + "{token=" + it.token.take(8) + "..., ageMs=" + (SystemClock.elapsedRealtime() - it.createdAtMs) + "}"
}
