/*
 * Routes a device's file-delete message to handleFileDeleteRequest, suspending until it finishes.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.protocol.FileDeleteMessage

internal suspend fun TransferManager.handleFileDelete(fromDeviceId: String, message: FileDeleteMessage) {
    handleFileDeleteRequest(fromDeviceId, message)
}
