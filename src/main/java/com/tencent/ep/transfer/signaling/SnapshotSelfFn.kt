/*
 * Function object that returns the result of snapshotSelf() for the given client.
 */
package com.tencent.ep.transfer.signaling

/** [SignalingClient]：委托到 [SignalingClient.snapshotSelf]。 */
internal object SnapshotSelfFn : (SignalingClient) -> String {
    override fun invoke(c: SignalingClient): String = c.snapshotSelf()
}
