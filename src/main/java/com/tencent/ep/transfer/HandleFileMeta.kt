/*
 * Routes a device's file-meta message to handleFileMetaRequest, suspending until it finishes.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.protocol.FileMetaMessage

internal suspend fun TransferManager.handleFileMeta(fromDeviceId: String, message: FileMetaMessage) {
    handleFileMetaRequest(fromDeviceId, message)
}
