package com.tencent.ep.transferui.setting

import android.content.Context
import com.tencent.ep.transfer.log.TransferLog

/**
 * 传输完成后通知开关持久化 (UI 层,**全局开关**)
 *
 *   - 开关值写入 `transferui_setup` 的单一 key [KEY_GLOBAL]，对所有设备一致。
 *
 * 迁移（过渡性读取兼容）：
 *   - 读取历史版本写入的 per-device key [KEY_DEVICE_PREFIX]`<设备>`：
 *     - 若全局 key 已设置 → 直接读全局；
 *     - 若全局 key 未设置但存在 per-device key → 将这些历史值**收敛为全局值**
 *       （任一设备关闭 → 全局关闭），**不删除**旧 key；
 *     - 若全局与 per-device 均未设置 → 默认开启。
 *   - 写入只走全局 key。
 *
 * 持久化 SP：`transferui_setup` / `transferui_notify_complete`（UI 层）
 */
object NotifyCompletePreference {
    private const val TAG = "NotifyCompletePreference"
    const val SP_NAME = "transferui_setup"
    /** 全局开关 key。 */
    const val KEY_GLOBAL = "transferui_notify_complete"
    /** 历史 per-device key 前缀（兼容读取 + 收敛迁移，只读不新增写）。 */
    const val KEY_DEVICE_PREFIX = "transferui_notify_complete_"

    /**
     * 查询传输完成通知开关状态。
     *
     * 读取顺序：
     *   1. 全局 key 已设置 → 直接返回。
     *   2. 否则扫描历史 per-device key（任一关闭即关闭）→
     *      有则按收敛结果返回并落盘到全局 key；无则返回默认 true。
     *
     * @param context 任意 Context
     * @return true 表示用户启用完成通知；false 表示关闭
     */
    fun isEnabled(context: Context): Boolean {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        // Checked with contains() so that only an absent global key leads to the legacy scan.
        if (sp.contains(KEY_GLOBAL)) {
            return sp.getBoolean(KEY_GLOBAL, true)
        }
        // 不删除旧 key，仅多读一次。
        // 收敛：任一历史 per-device 值为 false ⇒ 全局 false。
        val legacy = sp.all.entries
            .filter { it.key.startsWith(KEY_DEVICE_PREFIX) }
            .mapNotNull { it.value as? Boolean }
        if (legacy.isNotEmpty()) {
            // Every legacy value must be true: {true, true} gives true, {true, false} gives false.
            // Non-Boolean entries were dropped above.
            val converged = legacy.all { it }
            // Writing the global key makes later calls return at the contains() check, so
            // migration runs once; old keys stay.
            setEnabled(context, converged)
            TransferLog.d(TAG, "从按设备 key 迁移完成后通知开关: enabled=$converged, legacyCount=${legacy.size}")
            return converged
        }
        return true
    }

    /**
     * 保存传输完成通知开关状态（仅写全局 key）。
     *
     * @param context 任意 Context
     * @param enabled true 启用完成通知；false 关闭
     */
    fun setEnabled(context: Context, enabled: Boolean) {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        sp.edit().putBoolean(KEY_GLOBAL, enabled).apply()
        TransferLog.d(TAG, "完成后通知开关已落盘: enabled=$enabled")
    }
}
