package com.tencent.ep.transfer

import kotlin.jvm.internal.Lambda

/**
 * paths and files share the List<Any?> type, so their order here is unchecked by types.
 */
private class TransferManagerListenerGateOnFilePullRequest(
    private val fromDeviceId: String,
    private val paths: List<Any?>,
    private val files: List<Any?>,
) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        it.onFilePullRequest(this.fromDeviceId, this.paths, this.files)
    }
}
