package com.tencent.ep.transferui.media

import android.net.Uri

/**
 * 照片/视频信息
 *
 * SDK 内部统一用此类型传递媒体数据。
 */
data class MediaItem(
    /** 唯一标识 */
    val id: String,
    /** 显示名称 */
    val name: String,
    /** 内容 URI */
    val uri: Uri,
    /** 文件大小 */
    val size: Long,
    /** 修改时间 */
    val modTime: Long,
    /** 宽度，px */
    val width: Int,
    /** 高度，px */
    val height: Int,
    /** 媒体库分类目录（如 DCIM/Camera），空表示未知 */
    val relativePath: String = "",
    /** MediaStore 原始 ID */
    val contentId: Long = 0L,
    /** 视频时长（仅视频有效） */
    val duration: Long = 0L,
    /** 拍摄时间，0 表示未知 */
    val dateTaken: Long = 0L,
    /** 文件真实绝对路径 */
    val absolutePath: String = "",
    /** 源文件修改时间，0 表示未知 */
    val sourceMtime: Long = 0L
)
