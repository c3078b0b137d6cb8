/*
 * Carries a batch id and its file descriptions as a send_file_list control message, converting
 * them to a JSON payload and back. toPayloadData writes each FileInfo through its own toJson into
 * a "files" array, and fromPayload rebuilds the list in that array's order.
 */
package com.tencent.ep.transfer.protocol

import com.tencent.ep.transfer.protocol.model.FileInfo
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

data class SendFileListMessage(
    override val id: String = UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    val batchId: String,
    val files: List<FileInfo>
) : ControlMessage() {
    override val command: ControlCommand = ControlCommand.send_file_list

    override fun toPayloadData(): JSONObject {
        return JSONObject().apply {
            put("batchId", batchId)
            val filesArray = JSONArray()
            files.forEach { filesArray.put(it.toJson()) }
            put("files", filesArray)
        }
    }

    companion object {
        fun fromPayload(id: String, timestamp: Long, data: JSONObject): SendFileListMessage {
            // getJSONArray and getString throw JSONException when "files" or "batchId" is absent,
            // so a malformed payload fails instead of giving an empty batch; an empty array yields
            // an empty list.
            val filesArray = data.getJSONArray("files")
            val files = (0 until filesArray.length()).map {
                FileInfo.fromJson(filesArray.getJSONObject(it))
            }
            return SendFileListMessage(
                id = id,
                timestamp = timestamp,
                batchId = data.getString("batchId"),
                files = files
            )
        }
    }
}
