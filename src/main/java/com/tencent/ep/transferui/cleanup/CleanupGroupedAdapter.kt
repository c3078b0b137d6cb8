/*
 * Turns a list of DateSections into one flat row list of date headers and photo cells for a
 * RecyclerView, and draws each row's checked state from a selection set owned by the caller. The
 * caller changes that set and then calls notifySelectionChanged, which rebinds every row with a
 * payload so only checkboxes and header labels change. Clicks are only forwarded: cells call
 * onItemClick and header labels call onSectionSelect. Photo cells load thumbnails on an IO
 * coroutine and drop the result if the holder has since moved to another uri.
 */
package com.tencent.ep.transferui.cleanup

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.browser.ThumbnailManager
import com.tencent.ep.transferui.media.MediaItem
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 公共 RecyclerView.Adapter — 按日期分组
 *
 * 列表项分为两种类型：日期头（TYPE_HEADER）和照片项（TYPE_ITEM）。
 * 通过 sealed class ListItem.Header(DateSection) / ListItem.Photo(MediaItem) 统一展平数据。
 */
class CleanupGroupedAdapter(
    private val selectedIds: Set<String>,
    private val onItemClick: (MediaItem) -> Unit,
    private val onSectionSelect: (DateSection) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * The value 0 is also checked by the span lookup in CleanupDetailActivity to make header
         * rows full width.
         */
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
        /**
         * Passed with notifyItemRangeChanged so the payload version of onBindViewHolder refreshes
         * only selection state and leaves thumbnails alone.
         */
        private const val PAYLOAD_SELECTION = "payload_selection"
    }

    /** 展平后的列表项 */
    private sealed class ListItem {
        data class Header(val section: DateSection) : ListItem()
        data class Photo(val item: MediaItem) : ListItem()
    }

    private var sections: List<DateSection> = emptyList()
    private var listItems: List<ListItem> = emptyList()

    /**
     * Each section adds one Header followed by its Photo rows, in the given order. For example,
     * sections of 2 and 3 items flatten to 7 rows: H, P, P, H, P, P, P. notifyDataSetChanged then
     * rebinds every row.
     */
    fun updateSections(newSections: List<DateSection>) {
        sections = newSections
        val items = mutableListOf<ListItem>()
        for (section in newSections) {
            items.add(ListItem.Header(section))
            for (item in section.items) items.add(ListItem.Photo(item))
        }
        listItems = items
        notifyDataSetChanged()
    }

    fun notifySelectionChanged() {
        // Covers every row, headers included, because a header's label depends on whether all of
        // its items are selected.
        notifyItemRangeChanged(0, itemCount, PAYLOAD_SELECTION)
    }

    override fun getItemViewType(position: Int): Int =
        when (listItems[position]) {
            is ListItem.Header -> TYPE_HEADER
            is ListItem.Photo -> TYPE_ITEM
        }

    override fun getItemCount(): Int = listItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.transferui_item_cleanup_section_header, parent, false)
            HeaderVH(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.transferui_item_cleanup_grid, parent, false)
            // 列宽 3 等分
            val containerWidth = if (parent.width > 0) parent.width
                else parent.context.resources.displayMetrics.widthPixels
            // Example: a 1080 px wide list with no padding gives (1080 − 16) / 3 = 354 px square
            // cells. Before the parent is laid out (width 0), the screen width is used instead.
            val usableWidth = containerWidth - parent.paddingLeft - parent.paddingRight - 16
            val itemWidth = usableWidth / 3
            val params = ViewGroup.MarginLayoutParams(itemWidth, itemWidth)
            params.bottomMargin = 4
            view.layoutParams = params
            GridVH(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = listItems[position]) {
            is ListItem.Header -> (holder as HeaderVH).bind(item.section)
            is ListItem.Photo -> (holder as GridVH).bind(item.item)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // When the payloads include the selection marker, only selection state is rebound. Any
        // other or empty payload list goes to super, which calls the full bind.
        if (payloads.contains(PAYLOAD_SELECTION)) {
            // 局部更新 — 只更新选中状态
            when (val item = listItems[position]) {
                is ListItem.Header -> (holder as HeaderVH).bindSelection(item.section)
                is ListItem.Photo -> (holder as GridVH).bindSelection(item.item)
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    // ===== 日期头 ViewHolder =====

    inner class HeaderVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val dateTv: TextView = itemView.findViewById(R.id.section_date)
        private val selectTv: TextView = itemView.findViewById(R.id.section_select)

        fun bind(section: DateSection) {
            dateTv.text = section.dateLabel
            bindSelection(section)
        }

        fun bindSelection(section: DateSection) {
            // An empty section always reads as not selected. The click listener is set again on
            // each bind so it carries the section this row currently shows.
            val allSelected = section.items.isNotEmpty() &&
                    section.items.all { selectedIds.contains(it.id) }
            selectTv.text = if (allSelected) "取消选择" else "选择"
            selectTv.setOnClickListener { onSectionSelect(section) }
        }
    }

    // ===== 照片网格 ViewHolder =====

    inner class GridVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val thumb: ImageView = itemView.findViewById(R.id.grid_thumb)
        private val check: ImageView = itemView.findViewById(R.id.grid_check)
        private val videoBadge: TextView = itemView.findViewById(R.id.grid_video_badge)
        private var loadJob: Job? = null
        var currentUri: Uri? = null

        fun bind(item: MediaItem) {
            bindSelection(item)
            if (item.duration > 0) {
                videoBadge.visibility = View.VISIBLE
                videoBadge.text = formatDuration(item.duration)
            } else {
                videoBadge.visibility = View.GONE
            }
            // Rebinding to the same uri skips the reload, so full rebinds do not restart loading.
            // currentUri also records which load result is still wanted.
            if (currentUri != item.uri) {
                currentUri = item.uri
                loadThumbnail(item.uri, thumb, item.duration > 0)
            }
            itemView.setOnClickListener { onItemClick(item) }
        }

        fun bindSelection(item: MediaItem) {
            check.setImageResource(
                if (selectedIds.contains(item.id)) R.drawable.transferui_ic_checkbox_on
                else R.drawable.transferui_ic_checkbox_off
            )
        }

        private fun loadThumbnail(uri: Uri, iv: ImageView, isVideo: Boolean) {
            // The previous job is cancelled, and the currentUri check on the main thread keeps a
            // recycled holder from showing another item's picture. An exception or null bitmap
            // shows the gallery placeholder.
            loadJob?.cancel()
            loadJob = CoroutineScope(Dispatchers.IO).launch {
                val bitmap = try {
                    ThumbnailManager.getInstance(iv.context).loadLocalThumbnail(uri, isVideo)
                } catch (e: Exception) {
                    TransferLog.w("CleanupGrid", "缩略图加载异常: uri=$uri, ${e.message}")
                    null
                }
                withContext(Dispatchers.Main) {
                    // 视图已被复用到其他条目时不再设置
                    if (currentUri == uri) {
                        if (bitmap != null) iv.setImageBitmap(bitmap)
                        else iv.setImageResource(android.R.drawable.ic_menu_gallery)
                    }
                }
            }
        }

        private fun formatDuration(ms: Long): String {
            val seconds = ms / 1000
            // Example: 125,000 ms gives 125 s, shown as "02:05". Minutes are not wrapped into
            // hours, so 3,700 s shows "61:40".
            return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60)
        }
    }
}
