/*
 * Sealed items let one grid list mix date headers and media files.
 */
package com.tencent.ep.transferui.browser

/**
 * 媒体网格中的元素：日期分组标题或单个媒体文件。
 */
sealed class GridItem {

    // 日期分组标题
    data class DateHeader(val label: String) : GridItem()

    data class Photo(val file: MediaFileItem) : GridItem()
}
