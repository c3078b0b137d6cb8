/*
 * Suspends until this deferred completes, then returns its ReplyMessage or rethrows its failure.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.protocol.ReplyMessage
import kotlinx.coroutines.CompletableDeferred

private suspend fun CompletableDeferred<ReplyMessage>.awaitListRemoteFilesReply(): ReplyMessage {
    return await()
}
