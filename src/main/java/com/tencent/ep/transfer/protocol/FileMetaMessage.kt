/*
 * Represents a request for metadata of specific paths, written to the payload as a paths string
 * array and read back by index in the same order. Id and timestamp are passed in on decode so the
 * parsed message keeps the sender's values.
 */
package com.tencent.ep.transfer.protocol

import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 拉取指定文件元信息请求消息。
 *
 * payload:
 *  {
 *    "paths": ["...", "..."]
 *  }
 */
data class FileMetaMessage(
    override val id: String = UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    val paths: List<String>
) : ControlMessage() {

    override val command: ControlCommand = ControlCommand.file_meta

    @Throws(JSONException::class)
    override fun toPayloadData(): JSONObject {
        val data = JSONObject()
        data.put("paths", JSONArray(paths))
        return data
    }

    companion object {
        @Throws(JSONException::class)
        fun fromPayload(id: String, timestamp: Long, data: JSONObject): FileMetaMessage {
            // Throws JSONException when paths is missing or not an array; an empty array gives an
            // empty list.
            val arr = data.getJSONArray("paths")
            val list = (0 until arr.length()).map { arr.getString(it) }
            return FileMetaMessage(id = id, timestamp = timestamp, paths = list)
        }
    }
}
