/*
 * Routes a device's file-list message to handleFileListRequest, suspending until it finishes.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.protocol.FileListMessage

internal suspend fun TransferManager.handleFileList(fromDeviceId: String, message: FileListMessage) {
    handleFileListRequest(fromDeviceId, message)
}
