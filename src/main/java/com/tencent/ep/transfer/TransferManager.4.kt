package com.tencent.ep.transfer

import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.tencent.ep.transfer.file.FileTransferHandler
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.ControlChannel
import com.tencent.ep.transfer.protocol.ControlChannelTracker
import com.tencent.ep.transfer.protocol.ControlProtocolManager
import com.tencent.ep.transfer.protocol.FileDeleteMessage
import com.tencent.ep.transfer.protocol.FileListMessage
import com.tencent.ep.transfer.protocol.FilePullMessage
import com.tencent.ep.transfer.protocol.SendFileListMessage
import com.tencent.ep.transfer.protocol.model.DeleteResult
import com.tencent.ep.transfer.protocol.model.FileMeta
import com.tencent.ep.transfer.protocol.model.FilePullInfo
import com.tencent.ep.transfer.transport.TransportManager
import com.tencent.ep.transfer.util.KopiaPathMapper
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class TransferManager(private val context: Context) {

    internal val LOG_TAG = "TransferManager"

    // 核心组件
    internal val protocolManager = ControlProtocolManager()
    private val controlChannelTracker = ControlChannelTracker()
    private val fileHandler = FileTransferHandler(context)

    // 传输管理器（WebRTC）
    internal val transportManager = TransportManager(context)

    // 协程作用域
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // 传输监听器
    var listener: TransferListener? = null

    /**
     * 处理文件删除请求（自动回复）
     */
    internal suspend fun handleFileDeleteRequest(
        fromDeviceId: String,
        message: FileDeleteMessage
    ) {
        val paths = message.paths

        // 对每个路径执行删除操作
        val deleteResults = mutableListOf<DeleteResult>()
        val deletedUris = mutableListOf<android.net.Uri>()

        for (path in paths) {
            val realFile = KopiaPathMapper.resolveRealFile(path)

            val deleteResult = when {
                realFile == null -> {
                    TransferResult.failure(Exception("路径无效: $path"))
                }

                !realFile.exists() -> {
                    // 文件不存在，视为删除成功
                    TransferResult.success(Unit)
                }

                else -> {
                    deleteRealFileAndMediaStoreEntry(
                        realFile = realFile,
                        pendingPermissionUris = deletedUris
                    )
                }
            }

            TransferLog.i("TransferManager", "delete file:$path result:${deleteResult.isSuccess}")

            deleteResults.add(
                DeleteResult(
                    path = path,
                    success = deleteResult.isSuccess,
                    message = if (deleteResult.isSuccess) "删除成功"
                    else deleteResult.exceptionOrNull()?.message ?: fileDeleteFailureMessage()
                )
            )
        }

        // 自动回复删除结果
        val replyMessage = protocolManager.createFileDeleteReply(
            replyTo = message.id,
            results = deleteResults
        )
        val channel = controlChannelTracker.origin(fromDeviceId, message.id)
            ?: ControlChannel.WEBRTC
        sendTrackedReply(fromDeviceId, message.id, replyMessage)

        TransferLog.i("TransferManager", "Auto replied file delete: ${deleteResults.size} files via $channel")

        // 通知监听器
        scope.launch(Dispatchers.IO) {
            listener?.onFileDeleteRequest(fromDeviceId, paths, deleteResults)
        }
        if (channel == ControlChannel.WEBRTC) {
            disconnectDeviceAfterControlOperation(fromDeviceId, "file_delete_done")
        }
    }

    /**
     * 删除物理文件，并补删图片/视频的 MediaStore 索引记录。
     */
    private fun deleteRealFileAndMediaStoreEntry(
        realFile: File,
        pendingPermissionUris: MutableList<android.net.Uri>? = null
    ): TransferResult<Unit> {
        val realPath = realFile.absolutePath
        val ext = realFile.extension.toLowerCase(Locale.ROOT)
        val isImage = ext in MEDIA_IMAGE_EXTENSIONS
        val isVideo = ext in MEDIA_VIDEO_EXTENSIONS
        val deletedFromMediaStore = try {
            if (isImage || isVideo) {
                tryDeleteFromMediaStore(realFile, isImage, pendingPermissionUris)
            } else {
                false
            }
        } catch (t: Throwable) {
            TransferLog.w(LOG_TAG, "⚠️ MediaStore 删除流程异常: $realPath, err=${t.javaClass.simpleName}: ${t.message}")
            false
        }

        var fileDeleteError: String? = null
        val deletedOnDisk = runCatching {
            realFile.delete()
        }.getOrElse { t ->
            fileDeleteError = t.message
            false
        }
        if (deletedFromMediaStore || deletedOnDisk) {
            TransferLog.i(
                LOG_TAG,
                "✅ 已删除: $realPath (mediaStore=$deletedFromMediaStore, file=$deletedOnDisk)"
            )
            return TransferResult.success(Unit)
        }

        val friendlyMessage = fileDeleteFailureMessage()
        TransferLog.w(LOG_TAG, "❌ $friendlyMessage path=$realPath fileErr=$fileDeleteError sdk=${Build.VERSION.SDK_INT}")
        return TransferResult.failure(Exception(friendlyMessage))
    }

    private fun fileDeleteFailureMessage(): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            "删除失败，请在手机端开启文件访问权限"
        } else {
            "删除失败，此手机版本不支持电脑端删除"
        }
    }

    /**
     * 图片/视频删除时，额外从 MediaStore 抹除对应记录。
     * 需要用户授权的记录会加入 pendingPermissionUris。
     */
    private fun tryDeleteFromMediaStore(
        realFile: File,
        isImage: Boolean,
        pendingPermissionUris: MutableList<android.net.Uri>? = null
    ): Boolean {
        val contentUri = if (isImage) {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        }
        val absolutePath = realFile.absolutePath
        val resolver = context.contentResolver
        val projection = arrayOf(MediaStore.MediaColumns._ID)
        val selection = "${MediaStore.MediaColumns.DATA} = ?"
        val args = arrayOf(absolutePath)

        var deletedAny = false
        resolver.query(contentUri, projection, selection, args, null)?.use { cursor ->
            val idCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
            while (cursor.moveToNext()) {
                val id = cursor.getLong(idCol)
                val uri = android.net.Uri.withAppendedPath(contentUri, id.toString())
                try {
                    val count = resolver.delete(uri, null, null)
                    if (count > 0) {
                        deletedAny = true
                        TransferLog.i(LOG_TAG, "🗂️ MediaStore 索引已移除: $uri")
                    }
                } catch (e: SecurityException) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                        e is android.app.RecoverableSecurityException
                    ) {
                        pendingPermissionUris?.add(uri)
                        TransferLog.w(
                            LOG_TAG,
                            "⚠️ MediaStore.delete 需要用户授权 (RecoverableSecurityException): $uri"
                        )
                    } else {
                        TransferLog.w(LOG_TAG, "⚠️ MediaStore.delete 被拒 (scoped storage): $uri, err=${e.message}")
                    }
                }
            }
        }

        // 未能从 MediaStore 删除时再用 MediaScanner 兜底（尽力而为）
        if (!deletedAny && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            runCatching {
                android.media.MediaScannerConnection.scanFile(
                    context,
                    arrayOf(absolutePath),
                    null,
                    null
                )
            }
        }
        return deletedAny
    }

    /**
     * 处理文件拉取请求（自动回复）
     */
    internal suspend fun handleFilePullRequest(
        fromDeviceId: String,
        message: FilePullMessage
    ) {
        val paths = message.paths

        // 检查每个文件是否存在
        val pullInfos = mutableListOf<FilePullInfo>()

        for (path in paths) {
            val realFile = KopiaPathMapper.resolveRealFile(path)

            val pullInfo = if (realFile != null && realFile.exists()) {
                FilePullInfo(
                    path = path,
                    exists = true,
                    size = realFile.length(),
                    type = if (realFile.isDirectory) "directory" else "file",
                    lastModified = realFile.lastModified()
                )
            } else {
                FilePullInfo(
                    path = path,
                    exists = false,
                    size = 0L,
                    type = "file",
                    lastModified = 0L
                )
            }

            pullInfos.add(pullInfo)
        }

        // 自动回复拉取信息
        replyFilePull(fromDeviceId, message.id, pullInfos)

        TransferLog.i("TransferManager", "Auto replied file pull: ${pullInfos.size} files")

        // 通知监听器
        scope.launch(Dispatchers.IO) {
            listener?.onFilePullRequest(fromDeviceId, paths, pullInfos)
        }
    }

    /**
     * 处理文件列表请求（自动回复）
     */
    internal suspend fun handleFileListRequest(
        fromDeviceId: String,
        message: FileListMessage
    ) {
        val path = message.path

        // 空路径或 "/" 表示外部存储根目录
        val realDir = if (path.isNotEmpty() && path != "/") {
            KopiaPathMapper.resolveRealFile(path)
        } else {
            Environment.getExternalStorageDirectory()
        }

        // 列出目录内容：目录在前，按名称排序
        val files = if (realDir != null && realDir.exists() && realDir.isDirectory) {
            val children = (realDir.listFiles() ?: arrayOf<File>()).sortedWith(
                compareBy({ !it.isDirectory }, { it.name.toLowerCase(Locale.ROOT) })
            )
            val prefix = if (path.isEmpty()) "" else if (path.endsWith("/")) path else "$path/"
            children.map { child ->
                FileMeta(
                    prefix + child.name,
                    true,
                    if (child.isFile) child.length() else 0L,
                    "",
                    child.name,
                    getTypeName(child),
                    child.lastModified()
                )
            }
        } else {
            TransferLog.w("TransferManager", "listDirectory: real dir not found, path=$path, realDir=$realDir")
            emptyList()
        }

        // 自动回复文件列表
        replyFileList(fromDeviceId, message.id, files)

        TransferLog.i("TransferManager", "Auto replied file list: ${files.size} files in path: $path")
    }

    /**
     * 自动回复文件列表
     */
    internal suspend fun replyFileList(
        toDeviceId: String,
        messageId: String,
        files: List<FileMeta>
    ) {
        val replyMessage = protocolManager.createFileListReply(
            replyTo = messageId,
            files = files
        )
            val messageBytes = replyMessage.toBytes()

            val result = transportManager.sendViaWebRTC(toDeviceId, messageBytes)

            if (result.isFailure) {
                TransferLog.w("TransferManager", "Cannot reply file list: ${result.exceptionOrNull()?.message}")
            }
    }

    /**
     * 处理收到的文件清单（SendFileListMessage），回复不接受
     */
    internal suspend fun handleReceivedFileList(
        fromDeviceId: String,
        message: SendFileListMessage
    ) {
        replyFileList(fromDeviceId, message.id, false)
    }

    /**
     * 根据MD5检查文件是否已存在（视为已缓存）
     */
    private fun checkFileExistsByMd5(fileId: String, md5: String): Boolean {
        if (!fileHandler.isRootDirectorySet()) return false
        val calculatedMd5 = fileHandler.calculateMd5(fileId)
        return calculatedMd5 != null && calculatedMd5 == md5
    }

    companion object {
        private val MEDIA_IMAGE_EXTENSIONS = setOf(
            "jpg", "jpeg", "jpe", "png", "heic",
            "heif", "webp", "gif", "bmp", "wbmp", "dng"
        )
        private val MEDIA_VIDEO_EXTENSIONS = setOf(
            "mp4", "mov", "m4v", "3gp", "3gpp",
            "mkv", "avi", "webm", "ts", "mts", "m2ts"
        )
    }

}
