/*
 * Suspends until a delete reply's deferred completes, returning its value or rethrowing its
 * failure.
 */
package com.tencent.ep.transfer

import kotlinx.coroutines.Deferred

private suspend fun <T> awaitDeleteReply(deferred: Deferred<T>): T {
    return deferred.await()
}
