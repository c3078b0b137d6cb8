package com.tencent.ep.transfer.protocol

/**
 * Interface for handling control messages received from remote devices.
 */
interface ControlMessageHandler {
    /**
     * Called when a send file list message is received.
     *
     * @param fromDeviceId The device ID of the sender.
     * @param message The send file list message.
     */
    fun onSendFileList(fromDeviceId: String, message: SendFileListMessage)

    /**
     * Called when a send file finish message is received.
     *
     * @param fromDeviceId The device ID of the sender.
     * @param message The send file finish message.
     */
    fun onSendFileFinish(fromDeviceId: String, message: SendFileFinishMessage)

    /**
     * Called when a file meta message is received.
     *
     * @param fromDeviceId The device ID of the sender.
     * @param message The file meta message.
     */
    fun onFileMeta(fromDeviceId: String, message: FileMetaMessage)

    /**
     * Called when a file delete message is received.
     *
     * @param fromDeviceId The device ID of the sender.
     * @param message The file delete message.
     */
    fun onFileDelete(fromDeviceId: String, message: FileDeleteMessage)

    /**
     * Called when a file pull message is received.
     *
     * @param fromDeviceId The device ID of the sender.
     * @param message The file pull message.
     */
    fun onFilePull(fromDeviceId: String, message: FilePullMessage)

    /**
     * Called when a file list message is received.
     *
     * @param fromDeviceId The device ID of the sender.
     * @param message The file list message.
     */
    fun onFileList(fromDeviceId: String, message: FileListMessage)

    /**
     * 收到备份开始通知
     */
    fun onBackupStart(fromDeviceId: String, message: BackupStartMessage) {}

    /**
     * 收到备份进度更新
     */
    fun onBackupProgress(fromDeviceId: String, message: BackupProgressMessage) {}

    /**
     * 收到备份完成通知
     */
    fun onBackupComplete(fromDeviceId: String, message: BackupCompleteMessage) {}

    /**
     * 收到还原请求
     */
    fun onRestoreRequest(fromDeviceId: String, message: RestoreRequestMessage) {}

    /**
     * 收到 Token 更新
     */
    fun onUpdateToken(fromDeviceId: String, message: UpdateTokenMessage) {}

    /**
     * 收到 IP 更新
     */
    fun onIpUpdate(fromDeviceId: String, message: IpUpdateMessage) {}
}
