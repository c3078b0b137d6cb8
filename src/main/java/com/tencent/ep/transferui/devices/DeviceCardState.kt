/*
 * Holds a device card's state. Text, colour, tag background and online look are read straight from
 * the main status on each access. Usability also checks the online sub-status.
 */
package com.tencent.ep.transferui.devices

/**
 * 设备卡片状态——主状态 + 在线子状态。
 *
 * 文案、配色、标签背景等展示属性都由主状态派生。
 */
data class DeviceCardState(
    /** 主状态，展示属性由其派生。 */
    val main: DeviceMainStatus,
    /** 在线子状态，可为空。 */
    val onlineSub: OnlineSubStatus? = null,
    /** 卡片底部说明文案。 */
    val bottomText: String = "",
    /** 卡片右侧动作意图。 */
    val action: DeviceCardAction = DeviceCardAction.NONE,
    /** 已完成文件数 / 总文件数。 */
    val completedFiles: Int = 0,
    val totalFiles: Int = 0,
    /** 失败类型。 */
    val failKind: FailKind = FailKind.NONE,
) {
    /** 失败类型。 */
    enum class FailKind {
        /** 非失败态。 */
        NONE,
        /** 备份失败。 */
        BACKUP,
        /** 恢复失败。 */
        RESTORE,
    }

    /** 从主状态派生的展示属性。 */
    val text: String get() = main.text
    val color: Int get() = main.color
    val tagBgRes: Int get() = main.tagBgRes
    val onlineLook: Boolean get() = main.onlineLook

    /**
     * 卡片是否可用：离线、或在线但不可达 [OnlineSubStatus.UNREACHABLE] 时不可用，其余可用。
     */
    val isUsable: Boolean
        get() = when (main) {
            // When online, the card is usable unless the sub-status is UNREACHABLE, and a null
            // sub-status also counts as usable.
            DeviceMainStatus.ONLINE -> onlineSub != OnlineSubStatus.UNREACHABLE
            DeviceMainStatus.BACKING_UP, DeviceMainStatus.RESTORING -> true
            // This when is used as a value and has no else branch, so any new main status needs a
            // branch here before it will compile.
            DeviceMainStatus.OFFLINE -> false
        }
}
