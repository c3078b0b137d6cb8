/*
 * Produces a log tag from the client's instanceId and at most the first eight characters of its
 * token, followed by an ellipsis.
 */
package com.tencent.ep.transfer.signaling

/** [SignalingClient] 的日志标签：`#<instanceId>(token=<token 前 8 位>...)`。 */
internal object SignalingClientLabel : (SignalingClient) -> String {
    override fun invoke(c: SignalingClient): String {
        val scope = c.instanceId.toString()
        return "#${scope}(token=${c.token.take(8)}...)"
    }
}
