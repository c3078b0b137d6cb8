package com.tencent.ep.transfer

/**
 * Wraps one onMediaDeletePermissionRequired event; uris is forwarded exactly as given.
 */
private class ListenerGateOnMediaDeletePermissionRequired(
    private val uris: List<String>,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onMediaDeletePermissionRequired(uris)
    }
}
