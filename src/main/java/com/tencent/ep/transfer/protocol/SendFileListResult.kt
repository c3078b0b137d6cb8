package com.tencent.ep.transfer.protocol

import org.json.JSONArray
import org.json.JSONObject

/**
 * Result payload for a sent file list
 *
 * @property accepted Overall acceptance flag
 * @property instantTransfer File IDs handled via instant transfer
 * @property needTransfer File IDs that require actual transfer
 */
data class SendFileListResult(
    val accepted: Boolean,
    val instantTransfer: List<String> = emptyList(),
    val needTransfer: List<String> = emptyList()
) {
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("accepted", accepted)
            // Empty lists are still written as empty arrays, so both keys are always present.
            put("instantTransfer", JSONArray(instantTransfer))
            put("needTransfer", JSONArray(needTransfer))
        }
    }

    companion object {
        /**
         * Only accepted is required and throws if absent. Either ID list becomes empty when its
         * key is missing or not an array.
         */
        fun fromJson(json: JSONObject): SendFileListResult {
            return SendFileListResult(
                accepted = json.getBoolean("accepted"),
                instantTransfer = json.optJSONArray("instantTransfer")?.let { array ->
                    (0 until array.length()).map { array.getString(it) }
                } ?: emptyList(),
                needTransfer = json.optJSONArray("needTransfer")?.let { array ->
                    (0 until array.length()).map { array.getString(it) }
                } ?: emptyList()
            )
        }
    }
}
