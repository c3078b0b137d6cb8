/*
 * Collects restore listing entries into a caller-owned JSONArray and records failures in errMsg,
 * so a blocked caller can read one or the other after the latch opens.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.TransferResult
import com.tencent.ep.transfer.https.HttpsUploadManager
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * 列表结果回调：填充 JSONArray 后 countDown。
 */
internal class ListRestoreFilesCallback(
    private val arr: JSONArray,
    private val errMsg: Ref.ObjectRef<String?>,
    private val latch: CountDownLatch
) : (TransferResult<List<HttpsUploadManager.RestoreListEntry>>) -> Unit {

    override fun invoke(result: TransferResult<List<HttpsUploadManager.RestoreListEntry>>) {
        if (result.isSuccess) {
            // A successful result with a null list adds nothing, leaving arr empty and errMsg
            // untouched.
            result.getOrNull()?.forEach { e ->
                val o = JSONObject()
                o.put("name", e.name)
                // Each entry becomes "file" when isFile is true and "dir" in every other case.
                o.put("type", if (e.isFile) "file" else "dir")
                o.put("size", e.size)
                o.put("mtime", e.modTime)
                arr.put(o)
            }
        } else {
            errMsg.element = result.exceptionOrNull()?.message ?: "list error"
        }
        latch.countDown()
    }

}
