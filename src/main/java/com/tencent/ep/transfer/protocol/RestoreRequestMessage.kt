/*
 * Asks the peer to restore data from a snapshot, optionally limited to some categories or paths.
 * toPayloadData leaves out empty lists, and fromPayload turns a missing array back into an empty
 * list. After a round trip, an empty list and an absent one are therefore the same. restoreType is
 * a plain string that defaults to full on both sides.
 */
package com.tencent.ep.transfer.protocol

import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * 数据恢复请求
 *
 * @property restoreType 恢复模式，参考 [RestoreType]，默认 full
 * @property pathList 要恢复的路径列表
 */
data class RestoreRequestMessage(
    override val id: String = UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    val snapshotId: String,
    val restoreType: String = RestoreType.FULL,
    val categories: List<String> = emptyList(),
    val pathList: List<String> = emptyList()
) : ControlMessage() {
    override val command: ControlCommand get() = ControlCommand.restore_request

    override fun toPayloadData(): JSONObject {
        return JSONObject().apply {
            put("snapshotId", snapshotId)
            put("restoreType", restoreType)
            if (categories.isNotEmpty()) {
                put("categories", JSONArray(categories))
            }
            if (pathList.isNotEmpty()) {
                put("pathList", JSONArray(pathList))
            }
        }
    }

    companion object {
        /**
         * Only snapshotId is required: getString throws JSONException when it is absent, while the
         * other three fields may be missing.
         */
        fun fromPayload(id: String, timestamp: Long, data: JSONObject): RestoreRequestMessage {
            val categoriesArray = data.optJSONArray("categories")
            val categories = if (categoriesArray != null) {
                (0 until categoriesArray.length()).map { categoriesArray.getString(it) }
            } else {
                emptyList()
            }
            val pathListArray = data.optJSONArray("pathList")
            val pathList = if (pathListArray != null) {
                (0 until pathListArray.length()).map { pathListArray.getString(it) }
            } else {
                emptyList()
            }

            return RestoreRequestMessage(
                id = id,
                timestamp = timestamp,
                snapshotId = data.getString("snapshotId"),
                restoreType = data.optString("restoreType", RestoreType.FULL),
                categories = categories,
                pathList = pathList
            )
        }
    }
}
