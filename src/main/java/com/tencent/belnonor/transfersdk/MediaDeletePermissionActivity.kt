/*
 * Deletes a list of media content Uris while this screen is in the foreground, asks the user for
 * system consent when a delete needs it, then checks that the underlying file is gone. launch
 * packs the Uris into an Intent, and onCreate copies them into pendingUris before starting
 * deleteNextUri. deleteNextUri walks the list in order, using currentIndex as a shared cursor.
 * When a delete throws RecoverableSecurityException, the loop returns and hands control to the
 * system dialog; onActivityResult retries that Uri, moves currentIndex past it and resumes the
 * loop. The activity finishes once every Uri is handled, or at once if there is nothing to do.
 */
package com.tencent.belnonor.transfersdk

import android.app.Activity
import android.app.RecoverableSecurityException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Toast

import com.tencent.ep.transfer.log.TransferLog

import java.io.File

/**
 * 媒体文件删除授权 Activity
 *
 * 通过 content Uri 删除媒体文件时可能抛 RecoverableSecurityException，需要由前台 Activity 弹出系统授权确认框。
 * 此 Activity 在前台遍历提交 URI 删除，抛错就弹窗，捕捉结果后继续删除剩余 URI。
 */
class MediaDeletePermissionActivity : Activity() {

    companion object {
        private const val TAG = "MediaDeletePerm"
        private const val EXTRA_URIS = "uris"
        /**
         * This is the base request code, and each consent request adds the Uri's index to it so
         * onActivityResult can recover the index; for example, index 3 gives 20003.
         */
        private const val REQUEST_SINGLE_DELETE = 20000

        /** 启动授权 Activity */
        fun launch(context: Context, uris: List<Uri>) {
            val intent = Intent(context, MediaDeletePermissionActivity::class.java).apply {
                putParcelableArrayListExtra(EXTRA_URIS, ArrayList(uris))
                // NEW_TASK lets launch work when the caller passes a non-Activity Context.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val pendingUris = mutableListOf<Uri>()
    private var currentIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 低于 Android 10 不走授权流程，直接 finish
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            finish()
            return
        }

        // A missing extra gives null; null and an empty list both end the activity without
        // deleting anything.
        val uris = intent.getParcelableArrayListExtra<Uri>(EXTRA_URIS)
        if (uris.isNullOrEmpty()) {
            TransferLog.w(TAG, "onCreate: uris 为空，直接退出")
            finish()
            return
        }

        TransferLog.i(TAG, "onCreate: ${uris.size} 个媒体文件需要授权删除, SDK=${Build.VERSION.SDK_INT}")
        // The state is reset so the loop starts from the first Uri of this intent.
        pendingUris.clear()
        pendingUris.addAll(uris)
        currentIndex = 0
        deleteNextUri()
    }

    /**
     * 顺序删除当前 index 下的 URI。若抛 RecoverableSecurityException 则弹系统授权确认框，授权后在 onActivityResult 重试；否则跳过继续下一个。
     */
    private fun deleteNextUri() {
        // Each pass either advances currentIndex or returns while a consent dialog is open, so the
        // loop always ends; onActivityResult re-enters it after the dialog closes.
        while (currentIndex < pendingUris.size) {
            val uri = pendingUris[currentIndex]
            try {
                // The path is read before the delete, because afterwards the MediaStore row may no
                // longer give the _data value.
                val filePath = queryFilePath(uri)
                val deleted = contentResolver.delete(uri, null, null)
                TransferLog.i(TAG, "MediaStore 删除成功: $uri, deleted=$deleted")
                // The Boolean result is ignored here, so a failed physical delete is only logged
                // and the Uri still counts as done.
                deletePhysicalFileAndVerify(uri, filePath)
                currentIndex++
            } catch (e: RecoverableSecurityException) {
                TransferLog.i(TAG, "需要用户授权: $uri")
                // startIntentSender 可能抛异常，失败时提示并跳过当前 URI
                try {
                    // The request code carries currentIndex. The return leaves currentIndex
                    // unchanged while the dialog is shown, and the result handler continues from
                    // that point.
                    startIntentSenderForResult(
                        e.userAction.actionIntent.intentSender,
                        REQUEST_SINGLE_DELETE + currentIndex,
                        null, 0, 0, 0
                    )
                    return
                } catch (innerE: Exception) {
                    Toast.makeText(this, "本机暂不支持删除操作", Toast.LENGTH_SHORT).show()
                    TransferLog.w(TAG, "startIntentSender 失败: ${innerE.message}")
                    currentIndex++
                }
            } catch (e: SecurityException) {
                // RecoverableSecurityException is caught by the branch above, so only a plain
                // SecurityException reaches this branch; the Uri is skipped after a toast.
                Toast.makeText(this, "本机暂不支持删除操作", Toast.LENGTH_SHORT).show()
                TransferLog.w(TAG, "SecurityException: $uri, ${e.message}")
                currentIndex++
            }
        }

        TransferLog.i(TAG, "所有 URI 处理完毕")
        finish()
    }

    /** 查询 content Uri 对应的物理文件路径（_data 字段），查询失败返回 null */
    private fun queryFilePath(uri: Uri): String? {
        return try {
            // Only the DATA column is requested. A null cursor or a cursor with no rows gives
            // null, and any thrown error also gives null.
            val cursor = contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
            cursor?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        } catch (e: Exception) {
            TransferLog.w(TAG, "查询文件路径失败: ${e.message}")
            null
        }
    }

    /**
     * 验证物理文件是否已删除；若仍存在则尝试 File.delete()（仅对 _data 路径有效）。
     * @param knownFilePath 授权后调用时传入删除前查询到的路径
     * @return true 表示文件已不存在（删除成功），false 表示仍存在（删除失败）
     */
    private fun deletePhysicalFileAndVerify(uri: Uri, knownFilePath: String? = null): Boolean {
        // When the caller has no path, the Uri is queried again; if that also gives null, the
        // method reports success.
        val path = knownFilePath ?: queryFilePath(uri)
        if (path == null) {
            TransferLog.w(TAG, "无法获取文件路径，跳过物理文件删除验证: $uri")
            // 无法获取路径时视为删除成功，不阻断主流程
            return true
        }
        val file = File(path)
        if (!file.exists()) {
            TransferLog.i(TAG, "物理文件已不存在（contentResolver.delete 已删）: $path")
            return true
        }
        TransferLog.w(TAG, "物理文件仍存在，尝试 File.delete: $path (size=${file.length()})")
        // The delete() result is only logged. The return value comes from exists() afterward, so a
        // file that vanished by other means still counts as removed.
        val fileDeleted = file.delete()
        if (!fileDeleted) {
            TransferLog.w(TAG, "File.delete 失败: $path")
        }
        val fileGone = !file.exists()
        if (fileGone) {
            TransferLog.i(TAG, "删除成功，文件已不存在: $path")
        } else {
            TransferLog.w(TAG, "删除失败，文件仍存在: $path")
        }
        return fileGone
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any code at or above the base is treated as a delete consent; for example, 20002 maps
        // back to index 2.
        if (requestCode >= REQUEST_SINGLE_DELETE) {
            val index = requestCode - REQUEST_SINGLE_DELETE
            if (resultCode == RESULT_OK) {
                // 用户授权成功，重试删除当前 URI；删除前先保存路径
                val uri = pendingUris[index]
                // The path is queried again because deleteNextUri did not keep the value it read
                // before the failed delete.
                val filePath = queryFilePath(uri)
                TransferLog.i(TAG, "用户授权，重新删除: index=$index, uri=$uri, filePath=$filePath")
                try {
                    val deleted = contentResolver.delete(uri, null, null)
                    TransferLog.i(TAG, "授权后 MediaStore 删除完成: deleted=$deleted")
                    // 授权后删除仍需验证；若文件未被实际删除则 Toast 提示
                    val fileRemoved = deletePhysicalFileAndVerify(uri, filePath)
                    if (!fileRemoved) {
                        Toast.makeText(this, "本机暂不支持删除操作", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    TransferLog.w(TAG, "授权后删除仍失败: ${e.message}")
                    Toast.makeText(this, "本机暂不支持删除操作", Toast.LENGTH_SHORT).show()
                }
            } else {
                TransferLog.w(TAG, "用户拒绝授权: index=$index")
            }
            // The cursor advances past this Uri whether consent was granted, the retry failed, or
            // the user refused, so each Uri gets at most one prompt.
            currentIndex = index + 1
            // This repeats the Android 10 gate from onCreate before the loop resumes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                deleteNextUri()
            }
        }
    }
}
