package com.tencent.ep.transferui.devices

/** 设备卡片上展示的“照片备份统计”数据。 */
data class DeviceBackupSummary(
    /** 备份次数：该设备成功或部分成功的备份记录条数。 */
    val snapshotCount: Int = 0,
    /** 已备份数：最近一次成功记录的照片数与视频数之和。 */
    val backedUpCount: Int = 0,
    /** 上次备份时间戳的文本形式；为空表示没有备份记录。 */
    val lastBackupTime: String = "",
)
