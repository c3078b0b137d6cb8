/*
 * Receives control messages as a ControlMessageHandler and passes each one to TransferManager:
 * every callback logs, then launches the matching manager work on manager.scope, so that work runs
 * after the callback has returned. File-transfer messages run on Dispatchers.IO, while backup,
 * restore and IP update messages run on Dispatchers.Default. Delete and restore requests first
 * cancel any deferred control disconnect for the sending device, on the caller's thread. IP
 * updates write the new list into the device manager before launching. Restore requests go
 * straight to the optional listener instead of a manager method.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.BackupCompleteMessage
import com.tencent.ep.transfer.protocol.BackupProgressMessage
import com.tencent.ep.transfer.protocol.BackupStartMessage
import com.tencent.ep.transfer.protocol.ControlMessageHandler
import com.tencent.ep.transfer.protocol.FileDeleteMessage
import com.tencent.ep.transfer.protocol.FileListMessage
import com.tencent.ep.transfer.protocol.FileMetaMessage
import com.tencent.ep.transfer.protocol.FilePullMessage
import com.tencent.ep.transfer.protocol.IpUpdateMessage
import com.tencent.ep.transfer.protocol.RestoreRequestMessage
import com.tencent.ep.transfer.protocol.SendFileFinishMessage
import com.tencent.ep.transfer.protocol.SendFileListMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The tag is "TransferManager", so these logs appear under the manager's tag rather than this
 * class's name.
 */
private const val TAG = "TransferManager"

/**
 * 控制消息协议处理器
 *
 * 负责分发和处理各类协议消息
 */
internal class ProtocolHandler(
    private val manager: TransferManager
) : ControlMessageHandler {
    /**
     * Each callback only logs and launches on manager.scope, so it returns before the handling
     * finishes; file-transfer messages launch with Dispatchers.IO.
     */
    override fun onSendFileList(fromDeviceId: String, message: SendFileListMessage) {
        TransferLog.d(TAG, "Received file list from $fromDeviceId, batchId=${message.batchId}, files=${message.files.size}")
        // Each message gets its own launch, and Dispatchers.IO is multi-threaded, so these
        // launches have no order among themselves; handleReceivedFileFinish for a batchId can
        // start while handleReceivedFileList for the same batch is still running.
        manager.scope.launch(Dispatchers.IO) {
            manager.handleReceivedFileList(fromDeviceId, message)
        }
    }

    override fun onSendFileFinish(fromDeviceId: String, message: SendFileFinishMessage) {
        TransferLog.d(TAG, "Received file finish from $fromDeviceId, batchId=${message.batchId}")
        manager.scope.launch(Dispatchers.IO) {
            manager.handleReceivedFileFinish(fromDeviceId, message)
        }
    }

    override fun onFileMeta(fromDeviceId: String, message: FileMetaMessage) {
        TransferLog.d(TAG, "Received file meta request from $fromDeviceId, paths=${message.paths.size}")
        manager.scope.launch(Dispatchers.IO) {
            manager.handleFileMeta(fromDeviceId, message)
        }
    }

    override fun onFileDelete(fromDeviceId: String, message: FileDeleteMessage) {
        TransferLog.d(TAG, "Received file delete request from $fromDeviceId, paths=${message.paths.size}")
        // The cancel runs on the callback thread, before launching, so a pending deferred
        // disconnect for this device is already cancelled when the delete work is queued;
        // "new_file_delete" is passed as the argument for this trigger.
        manager.cancelDeferredControlDisconnect(fromDeviceId, "new_file_delete")
        manager.scope.launch(Dispatchers.IO) {
            manager.handleFileDelete(fromDeviceId, message)
        }
    }

    override fun onFilePull(fromDeviceId: String, message: FilePullMessage) {
        TransferLog.d(TAG, "Received file pull request from $fromDeviceId, paths=${message.paths.size}")
        manager.scope.launch(Dispatchers.IO) {
            manager.handleFilePull(fromDeviceId, message)
        }
    }

    override fun onFileList(fromDeviceId: String, message: FileListMessage) {
        TransferLog.d(TAG, "Received file list request from $fromDeviceId, path=${message.path}")
        manager.scope.launch(Dispatchers.IO) {
            manager.handleFileList(fromDeviceId, message)
        }
    }

    override fun onBackupStart(fromDeviceId: String, message: BackupStartMessage) {
        TransferLog.d(TAG, "Received backup start from $fromDeviceId, backupId=${message.backupId}")
        // Backup, restore and IP update messages launch with Dispatchers.Default rather than Dispatchers.IO.
        manager.scope.launch(Dispatchers.Default) {
            manager.handleBackupStart(fromDeviceId, message)
        }
    }

    override fun onBackupProgress(fromDeviceId: String, message: BackupProgressMessage) {
        TransferLog.d(TAG, "Received backup progress from $fromDeviceId, progress=${message.progress}%")
        manager.scope.launch(Dispatchers.Default) {
            manager.handleBackupProgress(fromDeviceId, message)
        }
    }

    override fun onBackupComplete(fromDeviceId: String, message: BackupCompleteMessage) {
        TransferLog.d(TAG, "Received backup complete from $fromDeviceId, result=${message.result}")
        manager.scope.launch(Dispatchers.Default) {
            manager.handleBackupComplete(fromDeviceId, message)
        }
    }

    override fun onRestoreRequest(fromDeviceId: String, message: RestoreRequestMessage) {
        TransferLog.d(
            TAG,
            "Received restore request from $fromDeviceId, snapshotId=${message.snapshotId}, restoreType=${message.restoreType}, pathList=${message.pathList}"
        )
        // This cancels on the callback thread, as onFileDelete does, before the listener is
        // called, and passes "new_restore_request".
        manager.cancelDeferredControlDisconnect(fromDeviceId, "new_restore_request")
        manager.scope.launch(Dispatchers.Default) {
            // The listener is nullable, so when none is set the safe call does nothing and the
            // request is only logged; message.id is passed along with the request fields.
            manager.listener?.onRestoreRequest(
                fromDeviceId,
                message.id,
                message.snapshotId,
                message.restoreType,
                message.categories,
                message.pathList
            )
        }
    }

    override fun onIpUpdate(fromDeviceId: String, message: IpUpdateMessage) {
        TransferLog.i(TAG, "[ip_update] Received from $fromDeviceId: ${message.ips}")
        // 即使设备未找到也仍然通知监听器。
        val updated = manager.deviceManager.updateDeviceIpList(fromDeviceId, message.ips)
        if (updated == null) {
            TransferLog.w(TAG, "[ip_update] device $fromDeviceId not found, listener still notified")
        }
        // This launch does not depend on updated, so handleIpUpdate runs for unknown devices too.
        manager.scope.launch(Dispatchers.Default) {
            manager.handleIpUpdate(fromDeviceId, message)
        }
    }

}
