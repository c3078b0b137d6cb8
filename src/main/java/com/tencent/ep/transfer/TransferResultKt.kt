@file:JvmName("TransferResultKt")

package com.tencent.ep.transfer

/**
 * Runs [block] with the receiver and wraps its result, or any [Throwable] it
 * throws, in a [TransferResult].
 */
inline fun <T, R> T.runCatchingTransfer(block: (T) -> R): TransferResult<R> =
    try {
        // Catches every Throwable, including Errors and coroutine cancellation.
        TransferResult.success(block(this))
    } catch (t: Throwable) {
        TransferResult.failure(t)
    }
