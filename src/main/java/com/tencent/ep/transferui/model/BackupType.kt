/*
 * Enumerates snapshot kinds, each pairing a Chinese display label with a color resource id from
 * the module's R class.
 */
package com.tencent.ep.transferui.model

import com.tencent.ep.transferui.R

/**
 * colorRes holds a resource id, not a resolved color; several entries share one id.
 */
enum class BackupType(val displayName: String, val colorRes: Int) {
    MIGRATION("迁移完成", R.color.transferui_accent),
    FILE_BACKUP("手动备份完成", R.color.transferui_primary),
    AUTO_BACKUP("自动备份完成", R.color.transferui_primary),
    RESTORE("从电脑还原到本机", R.color.transferui_primary),
    DELETE("已删除", R.color.transferui_text_secondary),
    OTHER("备份完成", R.color.transferui_text_secondary)
}
