/*
 * Routes a device's file-pull message to handleFilePullRequest, suspending until it finishes.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.protocol.FilePullMessage

internal suspend fun TransferManager.handleFilePull(fromDeviceId: String, message: FilePullMessage) {
    handleFilePullRequest(fromDeviceId, message)
}
