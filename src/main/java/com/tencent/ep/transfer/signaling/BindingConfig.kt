/*
 * Turns a binding's settings into JSON and back. toJson writes them out and fromJson reads them
 * in, using the constructor defaults for absent keys. The four HTTPS fields are optional: they are
 * written only when set and come back as 0, null or empty when missing. hasHttpsConfig checks
 * whether all four HTTPS fields are usable together.
 */
package com.tencent.ep.transfer.signaling

import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

data class BindingConfig(
    val enableAlbumBackup: Boolean = false,
    val enableOptimizeStorage: Boolean = false,
    val thumbnailBackupRange: Int = 0,
    val enableAlbumMigrate: Boolean = false,
    val enableAutoBackup: Boolean = false,
    val deviceAlias: String = "",
    val httpsPort: Int = 0,
    val httpsToken: String? = null,
    val certFingerprint: String? = null,
    val ipList: List<String> = emptyList()
) {
    /**
     * The six plain settings are always written. Each HTTPS field is left out when it is unset, so
     * a later fromJson fills in its default instead.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("enableAlbumBackup", enableAlbumBackup)
        json.put("enableOptimizeStorage", enableOptimizeStorage)
        json.put("thumbnailBackupRange", thumbnailBackupRange)
        json.put("enableAlbumMigrate", enableAlbumMigrate)
        json.put("enableAutoBackup", enableAutoBackup)
        json.put("deviceAlias", deviceAlias)
        if (httpsPort > 0) json.put("httpsPort", httpsPort)
        if (!httpsToken.isNullOrBlank()) json.put("httpsToken", httpsToken)
        if (!certFingerprint.isNullOrBlank()) json.put("certFingerprint", certFingerprint)
        // JSONArray wraps the list, so each address is written as a string element.
        if (ipList.isNotEmpty()) json.put("ipList", JSONArray(ipList))
        return json
    }

    /**
     * True only when port, token, fingerprint and addresses are all set. For example, port 8443
     * with a token and fingerprint but an empty ipList gives false.
     */
    fun hasHttpsConfig(): Boolean {
        return httpsPort > 0 &&
            !httpsToken.isNullOrBlank() &&
            !certFingerprint.isNullOrBlank() &&
            ipList.isNotEmpty()
    }

    companion object {
        /**
         * A missing key falls back to the same default the constructor uses, so an empty object
         * yields BindingConfig().
         */
        fun fromJson(json: JSONObject): BindingConfig {
            val ipListJson = json.optJSONArray("ipList")
            val ipList = mutableListOf<String>()
            if (ipListJson != null) {
                for (i in 0 until ipListJson.length()) {
                    // Null and blank entries are dropped, so ipList only ever holds non-blank
                    // strings.
                    val ip = ipListJson.optString(i, null)
                    if (!ip.isNullOrBlank()) {
                        ipList.add(ip)
                    }
                }
            }
            // A blank token or fingerprint becomes null, matching how toJson omits them. The
            // fingerprint is also lowercased in the default locale, so "AB:CD" is stored as
            // "ab:cd".
            return BindingConfig(
                enableAlbumBackup = json.optBoolean("enableAlbumBackup", false),
                enableOptimizeStorage = json.optBoolean("enableOptimizeStorage", false),
                thumbnailBackupRange = json.optInt("thumbnailBackupRange", 0),
                enableAlbumMigrate = json.optBoolean("enableAlbumMigrate", false),
                enableAutoBackup = json.optBoolean("enableAutoBackup", false),
                deviceAlias = json.optString("deviceAlias", ""),
                httpsPort = json.optInt("httpsPort", 0),
                httpsToken = json.optString("httpsToken", null)?.takeIf { it.isNotBlank() },
                certFingerprint = json.optString("certFingerprint", null)
                    ?.takeIf { it.isNotBlank() }
                    ?.lowercase(Locale.getDefault()),
                ipList = ipList
            )
        }
    }
}
