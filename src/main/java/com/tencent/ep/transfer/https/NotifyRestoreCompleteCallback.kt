/*
 * No-op completion callback that ignores both the success flag and the error message.
 */
package com.tencent.ep.transfer.https

internal object NotifyRestoreCompleteCallback : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, error: String?) = Unit
}
