package com.tencent.ep.transferui.media

import android.content.Context
import android.net.wifi.WifiManager
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transferui.RemoteTransferImpl

/**
 * 备份相关事件共享的环境字段采集。
 *
 * 字段定义（布尔值按 `1/0` 渲染）：
 *  - `is_background`：每次调用现查 [RemoteTransferImpl.isAppInBackground]。1=后台 / 0=前台。
 *  - `wifi_ssid`：当前 Wi-Fi SSID，拿不到时为空串。
 *  - `has_network`：[RemoteTransferImpl.isNetworkAvailable] 的结果。
 *  - `mobile_ips`：手机端本机 IP，逗号分隔。
 *  - `pc_ips`：PC 端 IP 列表，逗号分隔；缺失时为空串。
 *  - `same_network`：手机 IP 与 PC IP 是否同子网（按 IPv4 前 3 段比较）。
 *  - `reachable_ip`：[RemoteTransferImpl.getDeviceReachableIp] 返回的 PC 端 IP；无时为 ""。
 *  - `wifiBand`：缓存的 PC Wi-Fi 频段，见 [setPcWifiBand]。
 */
object TransferBackupReportEnv {

    private const val TAG = "TransferBackupReportEnv"

    /** 频段未知时的固定值。 */
    const val WIFI_BAND_UNKNOWN = "Unknown"

    /**
     * PC Wi-Fi 频段缓存。由 [setPcWifiBand] 写入、[resetPcWifiBand] 清空，
     * [commonPairs] 采集时读取。
     */
    @Volatile
    private var wifiBand: String = "Unknown"

    /** 当前缓存的 PC WifiBand 值（只读）。 */
    val pcWifiBand: String get() = wifiBand

    /**
     * 清空 wifiBand 缓存，回到 [WIFI_BAND_UNKNOWN]。
     */
    @JvmStatic
    fun resetPcWifiBand() {
        wifiBand = WIFI_BAND_UNKNOWN
    }

    /**
     * 刷新 wifiBand 缓存。去掉首尾空白后为空时回退成 `"Unknown"`，避免存空字符串。
     */
    @JvmStatic
    fun setPcWifiBand(raw: String?) {
        // "  5G " is stored as "5G". Null or blank input is stored as WIFI_BAND_UNKNOWN.
        val v = raw?.trim().orEmpty()
        wifiBand = if (v.isEmpty()) WIFI_BAND_UNKNOWN else v
    }

    /**
     * 返回环境字段与任务字段的扁平化 Pair 数组。
     *
     * @param pcDeviceId 当前连接的 PC 端 deviceId，为空白时 PC 端 IP 字段为空。
     * @param task 本次备份任务的字段。
     */
    @JvmStatic
    fun commonPairs(pcDeviceId: String, task: TaskFields): Array<Pair<String, Any>> {
        // 先刷新本机设备信息，失败不影响采集。
        // me 可能未初始化，此时依赖它的字段都为空。
        val me = RemoteTransferImpl.me
        // Refresh failures are swallowed, so the ipList read below may be stale.
        runCatching { me?.transferManager?.refreshLocalDevice() }

        val mobileIps = me?.localDevice?.ipList.orEmpty()
        val mobileIpsStr = mobileIps.joinToString(",")

        // 只查一次 PC 端设备；pcDeviceId 为空白时 pcIps 为空集。
        val lookupDevice = pcDeviceId.takeIf(String::isNotBlank)?.let { id -> me?.getDevice(id) }
        val pcIps = lookupDevice?.ipList.orEmpty()
        val pcIpsStr = pcIps.joinToString(",")

        // Unlike pc_ips, this lookup is not skipped when pcDeviceId is blank.
        val reachableIp = me?.getDeviceReachableIp(pcDeviceId).orEmpty()

        // Either IP list being empty yields 0.
        val sameNetwork = if (isSameSubnet(mobileIps, pcIps)) 1 else 0

        // me 为 null（未初始化）时按"无网络"处理。
        val hasNetwork = if (me?.isNetworkAvailable() == true) 1 else 0

        // is_background：每次调用都现查，不做缓存。
        val isBackground = if (RemoteTransferImpl.isAppInBackground()) 1 else 0
        TransferLog.i(
            TAG,
            "[BG_DIAG] 采样 is_background=$isBackground backupId=${task.backupId.take(8)} thread=${Thread.currentThread().name}",
        )

        // The volatile field is read once, so a concurrent setPcWifiBand cannot change the value
        // mid-collection.
        val wifiBand = pcWifiBand
        // 未拿到 Context 时 SSID 为空串。
        val ssid = readWifiSsid(me?.appContext())

        return arrayOf(
            "is_background" to isBackground,
            "wifi_ssid" to ssid,
            "has_network" to hasNetwork,
            "mobile_ips" to mobileIpsStr,
            "pc_ips" to pcIpsStr,
            "same_network" to sameNetwork,
            "reachable_ip" to reachableIp,
            "trigger" to task.trigger,
            "isFirst" to task.isFirst,
            "backupId" to task.backupId,
            "totalFiles" to task.totalFiles,
            "totalBytes" to task.totalBytes,
            "photos" to task.photos,
            "videos" to task.videos,
            "successFiles" to task.successFiles,
            "successBytes" to task.successBytes,
            "failedFiles" to task.failedFiles,
            "failedBytes" to task.failedBytes,
            "duration" to task.duration,
            "speedMBps" to task.speedMBps,
            "wifiBand" to wifiBand,
        )
    }

    /**
     * 返回 [commonPairs] 拼成的 dim 字符串，供 [TransferEvents] 使用。
     */
    @JvmStatic
    fun commonDim(pcDeviceId: String, task: TaskFields): String =
        TransferEvents.dimOf(*commonPairs(pcDeviceId, task))

    /**
     * 判断两组 IPv4 是否在同一子网 (`x.x.x`)。任一组为空返回 false。
     */
    @JvmStatic
    fun isSameSubnet(localIps: List<String>, pcIps: List<String>): Boolean {
        if (localIps.isEmpty() || pcIps.isEmpty()) return false
        val localPrefixes = localIps.mapNotNull(::prefix24).toHashSet()
        // This is reached when no phone IP is a valid IPv4 address, such as IPv6-only addresses;
        // the result is then false.
        if (localPrefixes.isEmpty()) return false
        return pcIps.any { ip -> prefix24(ip)?.let(localPrefixes::contains) == true }
    }

    /** 取 IPv4 字符串的前 3 段（`x.x.x`）；非法 IPv4 / 空字符串 / null 返回 null。 */
    private fun prefix24(ip: String?): String? {
        val trimmed = ip?.trim().orEmpty()
        if (trimmed.isEmpty()) return null
        val parts = trimmed.split('.')
        if (parts.size != 4) return null
        for (part in parts) {
            // Empty segments such as those in "1..2.3" and non-numeric segments both make the
            // address invalid.
            val v = part.toIntOrNull() ?: return null
            if (v !in 0..255) return null
        }
        return "${parts[0]}.${parts[1]}.${parts[2]}"
    }

    /**
     * 读取当前 Wi-Fi SSID（去掉首尾引号）。拿不到时返回空串；
     * 系统返回 `<unknown ssid>`（不区分大小写）时统一返回 `<unknown ssid>`。
     */
    @JvmStatic
    fun readWifiSsid(context: Context?): String {
        if (context == null) return ""
        return runCatching {
            // Gets "" if the service is not a WifiManager. Any exception thrown inside the block
            // also falls back to "" through getOrDefault.
            val wm = context.applicationContext
                .getSystemService(Context.WIFI_SERVICE) as? WifiManager ?: return@runCatching ""
            // Quotes are stripped after trimming, so "\"Home\"" becomes Home, and spaces inside
            // the quotes are kept.
            val ssid = wm.connectionInfo?.ssid?.trim().orEmpty()
                .removePrefix("\"")
                .removeSuffix("\"")
            // Any casing of the unknown marker is folded into this single literal.
            if (ssid.equals("<unknown ssid>", ignoreCase = true)) "<unknown ssid>" else ssid
        }.getOrDefault("")
    }

    /** 单次备份任务的上报字段。 */
    data class TaskFields(
        val trigger: String,
        val isFirst: String,
        val backupId: String,
        val totalFiles: Long,
        val totalBytes: Long,
        val photos: Int,
        val videos: Int,
        val successFiles: Long = 0L,
        val successBytes: Long = 0L,
        val failedFiles: Long = 0L,
        val failedBytes: Long = 0L,
        val duration: String = "0",
        val speedMBps: String = "0.00",
    )
}
