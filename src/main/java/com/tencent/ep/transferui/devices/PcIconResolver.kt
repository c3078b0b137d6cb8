/*
 * Picks one of four drawable ids from the platform text and the online flag. A case-insensitive
 * substring match decides Mac; null, empty or any other text falls back to the Windows icons.
 */
package com.tencent.ep.transferui.devices

import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transferui.R
import java.util.Locale

/**
 * 根据 [DeviceInfo.platform] 字符串选择对应平台 + 在线状态的 icon。
 *
 * 命中规则（不区分大小写）：
 * - 含 "mac" / "darwin" / "osx" / "os x" → MAC
 * - 空 / 其他 → WINDOWS（默认）
 */
object PcIconResolver {

    fun iconFor(platform: String?, online: Boolean): Int {
        val isMac = isMac(platform)
        return when {
            isMac && online -> R.drawable.transferui_ic_pc_mac_blue
            isMac -> R.drawable.transferui_ic_pc_mac_gray
            online -> R.drawable.transferui_ic_pc_windows_blue
            else -> R.drawable.transferui_ic_pc_windows_gray
        }
    }

    fun iconFor(device: DeviceInfo?, online: Boolean): Int {
        return iconFor(device?.platform, online)
    }

    private fun isMac(platform: String?): Boolean {
        if (platform.isNullOrEmpty()) return false
        // Locale.ROOT keeps the lowercasing the same in every device locale, so a Turkish locale
        // cannot change how "I" in "OS X" is lowercased.
        val s = platform.lowercase(Locale.ROOT)
        return s.contains("mac") || s.contains("darwin") || s.contains("osx") || s.contains("os x")
    }
}
