/*
 * Collects storage permission requests from ScannerPermissionBus while the calling coroutine stays
 * alive.
 */
package com.tencent.ep.scanner

import com.tencent.ep.transfer.log.TransferLog

import kotlinx.coroutines.flow.collect

/**
 * 存储权限申请桥接监听。
 */
internal suspend fun ScannerActivity.listenStoragePermissionRequest() {
    ScannerPermissionBus.requestFlow.collect { request ->
        TransferLog.i("ScannerActivity", "[bus] received storage request id=${request.requestId}, handler=${connectionHandler != null}")
        // The id is stored before handling so handleStoragePermissionRequest can read it. A newer
        // request overwrites any earlier pending id.
        pendingStoragePermissionRequestId = request.requestId
        handleStoragePermissionRequest()
    }
}
