/*
 * Wraps the media URIs that need delete permission and hands them to a listener's
 * onMediaDeletePermissionRequired.
 */
package com.tencent.ep.transfer

import android.net.Uri

private class ListenerGateOnMediaDeletePermissionRequired(
    private val uris: List<Uri>,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onMediaDeletePermissionRequired(uris)
    }
}
