package com.tencent.ep.transfer

import android.os.SystemClock
import kotlin.jvm.internal.Lambda

// Short description of a live manager: instance id, first 8 characters of its token and its age.
private object SnapshotTransferManagerSummary : Lambda<String>(1), Function1<TransferManager, String> {
    /**
     * Only the first 8 token characters are printed, then a literal "..." whatever the token's
     * length. Age is measured on elapsedRealtime.
     */
    override fun invoke(tm: TransferManager): String =
        "TransferManager#" + tm.instanceId + "{token=" + tm.token.take(8) + "..., ageMs=" + (SystemClock.elapsedRealtime() - tm.createdAtMs) + "}"
}
