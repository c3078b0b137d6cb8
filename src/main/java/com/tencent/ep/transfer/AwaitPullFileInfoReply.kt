package com.tencent.ep.transfer

import kotlinx.coroutines.CompletableDeferred

/**
 * Suspends until the reply arrives; rethrows if completed exceptionally or cancelled.
 */
private suspend fun CompletableDeferred<TransferMessage>.awaitPullFileInfoReply(): TransferMessage {
    return await()
}
