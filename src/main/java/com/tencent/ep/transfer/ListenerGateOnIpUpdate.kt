/*
 * Carries the IP list reported for a device and passes it to onIpUpdate on the listener it is
 * applied to.
 */
package com.tencent.ep.transfer

private class ListenerGateOnIpUpdate(
    private val fromDeviceId: String,
    private val ips: List<String>,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onIpUpdate(
            fromDeviceId = fromDeviceId,
            ips = ips
        )
    }
}
