/*
 * Turns scanned QR text into a QRCodeData. parse checks the text for one of four URL prefixes,
 * takes everything after the first '?' as Base64, decodes it as UTF-8 and splits the result on
 * '||' into positional fields. Each stage logs why it fails and returns null, and parse also
 * catches any exception, so callers get either data or null. Hosts and port are checked during
 * parsing, and the optional HTTPS fields are read only for versions 2.0 and 2.1. validate checks
 * an already-built object again.
 */
package com.tencent.ep.scanner

import android.util.Base64
import com.tencent.ep.scanner.model.QRCodeData
import com.tencent.ep.transfer.log.TransferLog

/**
 * QR Code Parser — 解析 PC 端二维码内容。
 *
 * 二维码内容为以已知前缀开头的 URL，`?` 之后的整个 query 字符串即 base64 编码的数据。
 *
 * QR 码数据 decode 后的堆叠格式：
 * `version||deviceName||guid||platform||hosts||port||field6`，
 * v2.0/v2.1 追加 `||httpsPort||certFingerprint||transports`，v2.1 再追加 `||sessionToken`
 */
object QRCodeParser {
    private const val TAG = "QRCodeParser"

    // 已知的二维码 URL 前缀
    private val URL_PREFIXES = listOf(
        "https://cdn.example/",
        "https://app1.example/",
        "http://app1.example/",
        "https://proxy.example/"
    )

    /**
     * 解析二维码内容并返回 QRCodeData。
     *
     * @param content 二维码内容（URL 格式）
     * @return 解析后的 QRCodeData，如果解析失败返回 null
     */
    fun parse(content: String): QRCodeData? {
        if (content.isBlank()) {
            TransferLog.w(TAG, "QR code content is empty")
            return null
        }

        // Only the first 100 characters of the content reach the log.
        TransferLog.d(TAG, "Parsing QR code: ${content.take(100)}...")

        return try {
            // 1. 提取 base64 编码的 data 字段
            val base64Data = extractBase64Data(content)
            if (base64Data == null) {
                TransferLog.w(TAG, "Failed to extract base64 data from QR code")
                return null
            }
            TransferLog.d(TAG, "Extracted base64 data: length=${base64Data.length}")

            // 2. Decode base64（UTF-8）
            val decodedData = decodeBase64(base64Data)
            if (decodedData == null) {
                TransferLog.w(TAG, "Failed to decode base64 data")
                return null
            }
            TransferLog.d(TAG, "Decoded data: length=${decodedData.length}")

            // 3. 按 `||` 分割字段
            val qrCodeData = parseFields(decodedData)
            qrCodeData
        } catch (e: Exception) {
            TransferLog.e(TAG, "Failed to parse QR code: ${e.message}", e)
            null
        }
    }

    /**
     * 从 URL 中提取 base64 编码的 data 字段。
     */
    private fun extractBase64Data(content: String): String? {
        // 检查 URL 前缀（过滤非已知二维码）
        val prefixMatch = URL_PREFIXES.any { prefix ->
            content.startsWith(prefix)
        }
        if (!prefixMatch) {
            TransferLog.w(TAG, "Content does not match any known QR code URL prefix, not a QQ Gallery PC QR code")
            return null
        }

        // 从 `?` 后获取 query 参数
        val queryStartIndex = content.indexOf('?')
        // Rejects text with no '?' or with '?' as the last character. Only the first '?' counts,
        // so any later '?' stays inside the Base64 data.
        if (queryStartIndex == -1 || queryStartIndex >= content.length - 1) {
            TransferLog.w(TAG, "URL does not contain query parameter")
            return null
        }

        // The base64 blob is the entire query string.
        val queryString = content.substring(queryStartIndex + 1)
        return queryString
    }

    /**
     * Decode base64 字符串（标准 base64，UTF-8）。
     */
    private fun decodeBase64(base64Data: String): String? {
        return try {
            // Base64.DEFAULT accepts line breaks. Bad Base64 throws IllegalArgumentException,
            // which becomes null here, while malformed UTF-8 bytes are replaced rather than
            // rejected.
            val decodedBytes = Base64.decode(base64Data, Base64.DEFAULT)
            String(decodedBytes, Charsets.UTF_8)
        } catch (e: Exception) {
            TransferLog.e(TAG, "Base64 decode failed: ${e.message}")
            null
        }
    }

    /**
     * 解析堆叠数据字段。
     *
     * 期望格式：`version||deviceName||guid||platform||hosts||port||field6`（至少 7 个字段），
     * v2.0/v2.1 可带 HTTPS 扩展字段。
     */
    private fun parseFields(decodedData: String): QRCodeData? {
        // Empty fields are kept, so "a||||b" gives three fields with an empty middle one.
        // Everything below depends on the field count and positions.
        val fields = decodedData.split("||")

        // 检查最少 7 个字段
        if (fields.size < 7) {
            TransferLog.w(TAG, "Invalid field count: ${fields.size}, expected at least 7")
            TransferLog.w(TAG, "Fields: $fields")
            return null
        }

        val version = fields[0]
        val deviceName = fields[1]
        val guid = fields[2]
        val platform = fields[3]
        val hostsStr = fields[4]
        val portStr = fields[5]
        // The seventh field is passed on as checkCode without any check.
        val randomJunk = fields[6]

        // 验证并解析 hosts（逗号分隔）
        val hosts = hostsStr.split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
        // Entries are trimmed and blanks dropped, so " a, ,b " gives [a, b]. The parse fails only
        // when nothing is left.
        if (hosts.isEmpty()) {
            TransferLog.w(TAG, "No valid hosts found")
            return null
        }

        // 验证并解析端口
        val port = portStr.toIntOrNull()
        // Only 1 to 65535 is accepted. "0", "-1", "abc" and "70000" all fail the parse.
        if (port == null || port <= 0 || port > 65535) {
            TransferLog.w(TAG, "Invalid port: $portStr")
            return null
        }

        // v2.0/v2.1: 解析可选的 HTTPS 字段（第8-10字段）
        // v2.1 额外包含 sessionToken (第11字段)
        var httpsPort = 0
        var certFingerprint: String? = null
        var transports: List<String> = emptyList()
        var sessionToken: String? = null

        // The 2.1 branch is checked first so that an 11-field 2.1 code gets its token. A 2.1 code
        // with exactly 10 fields falls through to the next branch and keeps sessionToken null. Any
        // other version never gets HTTPS fields, however many fields it carries.
        if (fields.size >= 11 && version == "2.1") {
            // v2.1: 包含 sessionToken
            httpsPort = fields[7].toIntOrNull() ?: 0
            certFingerprint = fields[8].takeIf { it.isNotBlank() }?.lowercase()
            transports = fields[9].split(",").map { it.trim() }.filter { it.isNotEmpty() }
            sessionToken = fields[10].takeIf { it.isNotBlank() }
            TransferLog.i(TAG, "Parsed v2.1 HTTPS: port=$httpsPort, certFP=${certFingerprint?.take(16)}..., transports=$transports, hasToken=${sessionToken != null}")
        } else if (fields.size >= 10 && (version == "2.0" || version == "2.1")) {
            // v2.0/v2.1 兼容: 不含 sessionToken
            httpsPort = fields[7].toIntOrNull() ?: 0
            certFingerprint = fields[8].takeIf { it.isNotBlank() }?.lowercase()
            transports = fields[9].split(",").map { it.trim() }.filter { it.isNotEmpty() }
            TransferLog.i(TAG, "Parsed v2.0 HTTPS: port=$httpsPort, certFP=${certFingerprint?.take(16)}..., transports=$transports")
        } else if (fields.size > 7) {
            // 有多余字段但格式不识别，忽略HTTPS扩展字段
            TransferLog.i(TAG, "QR code has ${fields.size} fields (version=$version), HTTPS extension not recognized; using first 7 fields")
        }

        // Fields beyond what the chosen branch reads, such as a twelfth field, are dropped.
        val result = QRCodeData(
            version = version,
            deviceName = deviceName,
            guid = guid,
            platform = platform,
            hosts = hosts,
            port = port,
            checkCode = randomJunk,
            httpsPort = httpsPort,
            certFingerprint = certFingerprint,
            supportedTransports = transports,
            httpsToken = sessionToken
        )

        TransferLog.d(TAG, "Parsed QR code data: device=${result.deviceName}, platform=${result.platform}, hosts=${result.hosts}, port=${result.port}, supportsHttps=${result.supportsHttps()}")
        return result
    }

    /**
     * 验证二维码数据是否有效。
     *
     * @param data 要验证的 QRCodeData
     * @return 如果数据有效返回 true，否则返回 false
     */
    fun validate(data: QRCodeData?): Boolean {
        // Repeats the hosts and port checks that parseFields already makes. So for data from
        // parse, only a blank guid, which parsing allows, can fail here. The other checks matter
        // for QRCodeData instances that did not come from parse.
        if (data == null) return false

        // 检查 guid（必填）
        if (data.guid.isBlank()) {
            TransferLog.w(TAG, "guid is required")
            return false
        }

        // 检查 hosts（必填）
        if (data.hosts.isEmpty()) {
            TransferLog.w(TAG, "hosts is required")
            return false
        }

        // 检查 port 范围
        if (data.port <= 0 || data.port > 65535) {
            TransferLog.w(TAG, "invalid port")
            return false
        }

        return true
    }

}
