/*
 * Reports that a batch of files has finished sending, with one state entry per file under the
 * batch id. toPayloadData writes fileStates as an array of FileStateInfo JSON in list order, and
 * fromPayload reads them back in the same order.
 */
package com.tencent.ep.transfer.protocol

import com.tencent.ep.transfer.protocol.model.FileStateInfo
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * 发送完成消息
 */
data class SendFileFinishMessage(
    override val id: String = UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    val batchId: String,
    val fileStates: List<FileStateInfo>
) : ControlMessage() {
    override val command: ControlCommand get() = ControlCommand.send_file_finish

    override fun toPayloadData(): JSONObject {
        return JSONObject().apply {
            put("batchId", batchId)
            val fileStatesArray = JSONArray()
            fileStates.forEach { fileStatesArray.put(it.toJson()) }
            put("fileStates", fileStatesArray)
        }
    }

    companion object {
        fun fromPayload(id: String, timestamp: Long, data: JSONObject): SendFileFinishMessage {
            // Unlike the restore request lists, fileStates is required: getJSONArray throws when
            // it is missing, and an empty list is sent as [].
            val fileStatesArray = data.getJSONArray("fileStates")
            val fileStates = (0 until fileStatesArray.length()).map {
                FileStateInfo.fromJson(fileStatesArray.getJSONObject(it))
            }

            return SendFileFinishMessage(
                id = id,
                timestamp = timestamp,
                batchId = data.getString("batchId"),
                fileStates = fileStates
            )
        }
    }
}
