/*
 * Shows a list of backup snapshots in a RecyclerView, with one row per SnapshotItem.
 * updateSnapshots replaces the backing list and redraws every row. onBindViewHolder hands each
 * item to its holder, which fills in the type name, a readable time and a count summary, and wires
 * a tap to the optional callback. The time text comes from the raw string, which is read as an
 * epoch number in seconds or milliseconds or as one of several date patterns. If the string cannot
 * be parsed, the raw text is shown.
 */
package com.tencent.ep.transferui.info

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.model.BackupType
import com.tencent.ep.transferui.model.SnapshotItem
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * When onRestoreClick is null, rows still get a click listener, but tapping them does nothing.
 */
class SnapshotAdapter(
    private val onRestoreClick: ((SnapshotItem) -> Unit)? = null
) : RecyclerView.Adapter<SnapshotAdapter.SnapshotViewHolder>() {

    /**
     * Backing list read by getItemCount and onBindViewHolder; only updateSnapshots also notifies
     * the RecyclerView after changing it.
     */
    val snapshots = mutableListOf<SnapshotItem>()

    fun updateSnapshots(newSnapshots: List<SnapshotItem>) {
        snapshots.clear()
        snapshots.addAll(newSnapshots)
        // Rebinds every visible row without item-level change animations, since no per-position
        // diff is computed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SnapshotViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.transferui_item_snapshot, parent, false)
        return SnapshotViewHolder(view, onRestoreClick)
    }

    override fun onBindViewHolder(holder: SnapshotViewHolder, position: Int) {
        // True only for the final index; with an empty list no bind happens at all.
        val isLast = position == snapshots.size - 1
        holder.bind(snapshots[position], isLast)
    }

    override fun getItemCount(): Int = snapshots.size

    class SnapshotViewHolder(
        itemView: View,
        private val onRestoreClick: ((SnapshotItem) -> Unit)?
    ) : RecyclerView.ViewHolder(itemView) {
        private val backupTypeTextView: TextView = itemView.findViewById(R.id.tv_backup_type)
        private val snapshotTimeTextView: TextView = itemView.findViewById(R.id.tv_snapshot_time)
        private val snapshotDetailsTextView: TextView = itemView.findViewById(R.id.tv_snapshot_details)
        private val layoutStatusTag: View = itemView.findViewById(R.id.layout_status_tag)
        private val tvStatusTagText: TextView = itemView.findViewById(R.id.tv_status_tag_text)

        /**
         * Holders are recycled, so every view and the listener are set again on each bind rather
         * than relying on earlier state.
         */
        fun bind(snapshot: SnapshotItem, isLast: Boolean) {
            backupTypeTextView.text = snapshot.backupType.displayName
            // 列表中所有条目都不显示状态标签
            layoutStatusTag.visibility = View.GONE
            snapshotTimeTextView.text = formatSnapshotTime(snapshot.time)
            // 真实照片数等；0/0 时无法拆分，改用中文说明占位
            snapshotDetailsTextView.text = formatDetails(snapshot.photoCount, snapshot.videoCount)
                ?: when (snapshot.backupType) {
                    BackupType.RESTORE -> "\u8fd8\u539f\u5b8c\u6210"
                    BackupType.DELETE -> "\u5220\u9664\u5b8c\u6210"
                    else -> "\u65e0\u65b0\u589e\u7167\u7247\u548c\u89c6\u9891"
                }

            // The lambda captures the snapshot bound now, so a recycled row reports its current
            // item.
            itemView.setOnClickListener {
                onRestoreClick?.invoke(snapshot)
            }
        }

        private fun formatDetails(photoCount: Int, videoCount: Int): String? {
            // If only one count is positive, the other is clamped to 0, e.g. photos 1200 and
            // videos -1 give 1,200 and 0 in an English locale, with grouping from the default
            // locale.
            if (photoCount <= 0 && videoCount <= 0) return null
            val nf = NumberFormat.getInstance(Locale.getDefault())
            return "照片 ${nf.format(photoCount.coerceAtLeast(0))} · 视频 ${nf.format(videoCount.coerceAtLeast(0))}"
        }
        
        private fun formatSnapshotTime(timeString: String): String {
            return try {
                // Only all-digit strings take the epoch path; a sign, space or decimal point sends
                // the string to the pattern branch.
                if (timeString.matches(Regex("^\\d+$"))) {
                    // 尝试解析时间戳（毫秒或秒）
                    val ts = timeString.toLong()
                    // Values below 10^10 count as seconds: 1700000000 becomes 1700000000000 ms,
                    // while a 13-digit value is kept as milliseconds.
                    val timestamp = if (ts < 10000000000L) ts * 1000 else ts // 秒转毫秒

                    val date = Date(timestamp)
                    val now = Calendar.getInstance()
                    val snapshotCal = Calendar.getInstance().apply { time = date }

                    when {
                        // Same year and same day of year in the device time zone gives the today
                        // label with hours and minutes.
                        now.get(Calendar.YEAR) == snapshotCal.get(Calendar.YEAR) &&
                        now.get(Calendar.DAY_OF_YEAR) == snapshotCal.get(Calendar.DAY_OF_YEAR) -> {
                            // 今天
                            SimpleDateFormat("今天 HH:mm", Locale.getDefault()).format(date)
                        }
                        // Yesterday is detected only within one calendar year, so a December 31
                        // snapshot viewed on January 1 falls to the month-day form, as do future
                        // times.
                        now.get(Calendar.YEAR) == snapshotCal.get(Calendar.YEAR) &&
                        now.get(Calendar.DAY_OF_YEAR) - snapshotCal.get(Calendar.DAY_OF_YEAR) == 1 -> {
                            // 昨天
                            SimpleDateFormat("昨天 HH:mm", Locale.getDefault()).format(date)
                        }
                        else -> {
                            // 其他日期
                            SimpleDateFormat("MM月dd日", Locale.getDefault()).format(date)
                        }
                    }
                } else {
                    // 尝试解析ISO格式时间
                    val format = if (timeString.contains("T") && timeString.contains("Z")) {
                        // Requires the .SSS milliseconds part; a Z string without it makes parse
                        // throw, and the catch returns the raw text.
                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply {
                            timeZone = TimeZone.getTimeZone("UTC")
                        }
                    } else if (timeString.contains("T")) {
                        // Without Z the text is read in the device's default time zone.
                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                    } else if (timeString.contains("-") && timeString.length > 16) {
                        // Needs a dash and more than 16 characters, so a value without seconds
                        // does not pick this pattern.
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    } else if (timeString.contains("/")) {
                        SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
                    } else {
                        null
                    }
                    // These returns exit formatSnapshotTime directly, bypassing the try
                    // expression's value; a parsed date is shown as month, day and time in the
                    // default zone.
                    if (format != null) {
                        val date = format.parse(timeString)
                        val outputFormat = SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault())
                        date?.let { outputFormat.format(it) } ?: return timeString
                    } else {
                        return timeString
                    }
                }
            } catch (e: Exception) {
                // Any failure, including toLong overflow on very long digit strings, leaves the
                // input unchanged.
                timeString // 解析失败，返回原始字符串
            }
        }
    }
}
