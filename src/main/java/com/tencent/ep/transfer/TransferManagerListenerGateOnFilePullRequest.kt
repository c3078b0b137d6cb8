package com.tencent.ep.transfer

import com.tencent.ep.transfer.protocol.model.FilePullInfo
import kotlin.jvm.internal.Lambda

/**
 * Carries one pull request: the requested paths and the file info answered for them.
 */
private class TransferManagerListenerGateOnFilePullRequest(
    private val fromDeviceId: String,
    private val paths: List<String>,
    private val files: List<FilePullInfo>,
) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        it.onFilePullRequest(this.fromDeviceId, this.paths, this.files)
    }
}
