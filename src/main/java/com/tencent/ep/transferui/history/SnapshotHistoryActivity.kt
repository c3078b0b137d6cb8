/*
 * Shows one device's backup history as a list grouped by calendar day, newest first. onCreate
 * reads the device id from the launching Intent and starts a background load through
 * LocalDeviceHistoryLoader. groupByDate sorts the records and turns them into alternating date
 * headers and cards, which HistoryAdapter renders as two view types. A listener registered with
 * MediaBackupManager reloads the list whenever that same device's history changes. onDestroy
 * unregisters the listener and cancels any load in flight.
 */
package com.tencent.ep.transferui.history

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.media.LocalDeviceHistoryLoader
import com.tencent.ep.transferui.media.MediaBackupManager
import com.tencent.ep.transferui.model.BackupType
import com.tencent.ep.transferui.model.SnapshotItem
import com.tencent.ep.transferui.util.setupImmersiveStatusBar
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SnapshotHistoryActivity : Activity() {

    private var deviceName: String = ""
    /**
     * Key for both the history load and the change-listener filter; an empty value makes
     * loadSnapshots show the empty state without loading.
     */
    private var deviceId: String = ""

    private lateinit var rvHistory: RecyclerView
    private lateinit var layoutEmpty: LinearLayout
    private lateinit var historyAdapter: HistoryAdapter
    /**
     * Holds the latest load so a newer load or onDestroy can cancel it.
     */
    private var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupImmersiveStatusBar()
        setContentView(R.layout.transferui_activity_snapshot_history)
        deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME) ?: ""
        deviceId = intent.getStringExtra(EXTRA_DEVICE_ID) ?: ""
        initViews()
        loadSnapshots()
        // Registered after the first load is started; the same lambda instance must be passed to
        // removeHistoryChangedListener in onDestroy.
        MediaBackupManager.addHistoryChangedListener(historyChangedListener)
    }

    /**
     * Initialized with the object, so it already exists when onCreate registers it; events for
     * other device ids are ignored.
     */
    private val historyChangedListener: (String) -> Unit = { changedDeviceId ->
        if (changedDeviceId == deviceId) {
            // Runs the reload on the UI thread, so loadJob is cancelled and reassigned there
            // rather than on the notifying thread.
            runOnUiThread { loadSnapshots() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering and cancelling here stops further reloads and view updates once the screen
        // is gone.
        MediaBackupManager.removeHistoryChangedListener(historyChangedListener)
        loadJob?.cancel()
    }

    private fun initViews() {
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener { finish() }
        layoutEmpty = findViewById(R.id.layout_empty)
        rvHistory   = findViewById(R.id.rv_history)

        historyAdapter = HistoryAdapter { item ->
            // 点击后只打日志，不再跳转
            TransferLog.d(TAG, "history item clicked: ${item.id}（不再跳转）")
        }
        rvHistory.layoutManager = LinearLayoutManager(this)
        rvHistory.adapter = historyAdapter
    }

    private fun loadSnapshots() {
        // Cancels any earlier load so only the most recent one updates the views when several
        // changes arrive close together.
        loadJob?.cancel()
        loadJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                val did = deviceId
                if (did.isEmpty()) {
                    withContext(Dispatchers.Main) { showEmpty() }
                    return@launch
                }
                // Reads the history on Dispatchers.IO; view updates below switch back to
                // Dispatchers.Main.
                val localSnapshots = LocalDeviceHistoryLoader.load(this@SnapshotHistoryActivity, did)
                TransferLog.d(TAG, "获取到 ${localSnapshots.size} 条本地备份历史")

                if (localSnapshots.isNotEmpty()) {
                    val grouped = groupByDate(localSnapshots)
                    withContext(Dispatchers.Main) {
                        // Any non-empty input yields at least one header and one card, so the
                        // empty branch is only a guard.
                        if (grouped.isEmpty()) showEmpty() else showHistory(grouped)
                    }
                } else {
                    withContext(Dispatchers.Main) { showEmpty() }
                }
            } catch (e: Exception) {
                // Every failure ends in the empty state plus a short toast carrying the message,
                // or a fixed fallback text when the message is null.
                val errorMessage = e.message ?: "未知错误"
                TransferLog.e(TAG, "加载备份历史失败: $errorMessage", e)
                withContext(Dispatchers.Main) {
                    showEmpty()
                    Toast.makeText(this@SnapshotHistoryActivity,
                        "加载失败: $errorMessage", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun showEmpty() {
        layoutEmpty.visibility = View.VISIBLE
        rvHistory.visibility   = View.GONE
    }

    private fun showHistory(items: List<HistoryListItem>) {
        layoutEmpty.visibility = View.GONE
        rvHistory.visibility   = View.VISIBLE
        historyAdapter.submitList(items)
    }

    // --- 列表项模型 ---

    sealed class HistoryListItem {
        /**
         * One header row per distinct day label.
         */
        data class DateHeader(val label: String) : HistoryListItem()
        /**
         * All records of one day, drawn together in a single card.
         */
        data class Card(val snapshots: List<SnapshotItem>) : HistoryListItem()
    }

    /**
     * Builds a flat list in which each DateHeader is followed by one Card. For example, records at
     * today 10:00, today 8:00 and yesterday 20:00 give [Header 今天, Card(2), Header 昨天, Card(1)].
     */
    private fun groupByDate(snapshots: List<SnapshotItem>): List<HistoryListItem> {
        val result = mutableListOf<HistoryListItem>()
        val today = Calendar.getInstance()
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        // Reused for every record to compute its label without allocating a new Calendar per item.
        val cal = Calendar.getInstance()

        // 按时间倒序排序（最新的在前）
        val sorted = snapshots.sortedByDescending { parseTimestamp(it.time) }

        // Starts empty so the first record always opens a header; grouping works only because
        // records arrive sorted, which keeps each day's records next to each other.
        var currentDateLabel = ""
        var currentBatch = mutableListOf<SnapshotItem>()

        for (snap in sorted) {
            val millis = parseTimestamp(snap.time)
            cal.timeInMillis = millis

            // Today and yesterday get fixed words; other days in the current year drop the year;
            // older days include it. A record whose time cannot be parsed maps to 0, sorts last
            // and gets a full-year label.
            val dateLabel = when {
                isSameDay(cal, today) -> "今天"
                isSameDay(cal, yesterday) -> "昨天"
                cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) ->
                    SimpleDateFormat("MM月dd日", Locale.getDefault()).format(Date(millis))
                else ->
                    SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(Date(millis))
            }

            if (dateLabel != currentDateLabel) {
                // 先把当前批次打包进 Card
                if (currentBatch.isNotEmpty()) {
                    // A copy is stored so the next batch can be started without changing this
                    // card.
                    result.add(HistoryListItem.Card(currentBatch.toList()))
                }
                // 添加日期标题
                result.add(HistoryListItem.DateHeader(dateLabel))
                currentDateLabel = dateLabel
                currentBatch = mutableListOf()
            }
            currentBatch.add(snap)
        }

        // 打包最后一批
        if (currentBatch.isNotEmpty()) {
            result.add(HistoryListItem.Card(currentBatch.toList()))
        }

        return result
    }

    /**
     * Converts numeric strings or three text layouts to epoch milliseconds and returns 0 for
     * anything else or on a parse error. A digits-only value below 10_000_000_000 is taken as
     * seconds, so "1700000000" becomes 1700000000000, while a 13-digit value is kept as
     * milliseconds.
     */
    private fun parseTimestamp(timeString: String): Long {
        return try {
            when {
                timeString.matches(Regex("^\\d+$")) -> {
                    val ms = timeString.toLong()
                    if (ms < 10_000_000_000L) ms * 1000L else ms
                }
                else -> {
                    val format = when {
                        // Text containing both T and Z is read as UTC with milliseconds; T alone
                        // is read in the default time zone.
                        timeString.contains("T") && timeString.contains("Z") ->
                            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
                        timeString.contains("T") ->
                            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                        // The space-separated form needs a dash and more than 16 characters;
                        // shorter text falls through to null and gives 0.
                        timeString.contains("-") && timeString.length > 16 ->
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                        else -> null
                    }
                    format?.parse(timeString)?.time ?: 0L
                }
            }
        } catch (_: Exception) { 0L }
    }

    /**
     * Matches on year plus day-of-year, ignoring the time of day.
     */
    private fun isSameDay(c1: Calendar, c2: Calendar): Boolean {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
               c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)
    }

    // --- RecyclerView Adapter（支持日期标题 + 卡片两种类型） ---

    class HistoryAdapter(
        private val onSnapshotClick: (SnapshotItem) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object {
            const val TYPE_DATE_HEADER = 0
            const val TYPE_CARD = 1
        }

        /**
         * Replaced wholesale by submitList.
         */
        private val items = mutableListOf<HistoryListItem>()

        fun submitList(newItems: List<HistoryListItem>) {
            items.clear()
            items.addAll(newItems)
            // Because the whole list is swapped, every row is rebound.
            notifyDataSetChanged()
        }

        /**
         * Must stay in step with the casts in onBindViewHolder, which rely on headers getting
         * DateHeaderViewHolder and cards getting CardViewHolder.
         */
        override fun getItemViewType(position: Int): Int = when (items[position]) {
            is HistoryListItem.DateHeader -> TYPE_DATE_HEADER
            is HistoryListItem.Card -> TYPE_CARD
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == TYPE_DATE_HEADER) {
                val view = inflater.inflate(R.layout.transferui_item_history_date_header, parent, false)
                DateHeaderViewHolder(view)
            } else {
                val view = inflater.inflate(R.layout.transferui_item_history_card, parent, false)
                // Each card holder carries the click callback down to its individual record rows.
                CardViewHolder(view, onSnapshotClick)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val item = items[position]) {
                is HistoryListItem.DateHeader -> (holder as DateHeaderViewHolder).bind(item)
                is HistoryListItem.Card -> (holder as CardViewHolder).bind(item)
            }
        }

        override fun getItemCount(): Int = items.size

        // --- 日期标题 ViewHolder ---

        class DateHeaderViewHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView) {
            private val tvDate: TextView = itemView.findViewById(R.id.tv_date)

            fun bind(item: HistoryListItem.DateHeader) {
                tvDate.text = item.label
            }
        }

        // --- 卡片 ViewHolder（支持一卡多行） ---

        class CardViewHolder(
            itemView: android.view.View,
            private val onSnapshotClick: (SnapshotItem) -> Unit
        ) : RecyclerView.ViewHolder(itemView) {

            private val layoutRecords: LinearLayout = itemView.findViewById(R.id.layout_records)

            /**
             * Rebuilds the card's rows on every bind: n records produce n rows with n-1 dividers
             * between them.
             */
            fun bind(item: HistoryListItem.Card) {
                // Holders are recycled, so rows from a previously bound card must be cleared
                // before adding new ones.
                layoutRecords.removeAllViews()
                val inflater = LayoutInflater.from(itemView.context)

                item.snapshots.forEachIndexed { index, snap ->
                    val rowView = inflater.inflate(R.layout.transferui_item_history_record, layoutRecords, false)
                    rowView.findViewById<TextView>(R.id.tv_backup_type).text = getBackupTypeLabel(snap.backupType)
                    // The status tag is always hidden in this list.
                    rowView.findViewById<View>(R.id.layout_status_tag).visibility = View.GONE
                    rowView.findViewById<TextView>(R.id.tv_time).text = formatTime(snap.time)

                    // When either count is positive both are shown, negatives clamped to 0, e.g. 3
                    // photos and 0 videos give "照片 3 · 视频 0"; otherwise the text depends on the
                    // backup type.
                    val details = if (snap.photoCount > 0 || snap.videoCount > 0) {
                        val nf = NumberFormat.getInstance(Locale.getDefault())
                        "照片 ${nf.format(snap.photoCount.coerceAtLeast(0).toLong())} · 视频 ${nf.format(snap.videoCount.coerceAtLeast(0).toLong())}"
                    } else when (snap.backupType) {
                        BackupType.RESTORE -> "还原完成"
                        BackupType.DELETE  -> "删除完成"
                        else               -> "无新增照片和视频"
                    }
                    rowView.findViewById<TextView>(R.id.tv_details).text = details

                    // Each row reports its own record, not the whole card.
                    rowView.setOnClickListener { onSnapshotClick(snap) }
                    layoutRecords.addView(rowView)

                    // 分隔线（最后一条不加）
                    if (index < item.snapshots.size - 1) {
                        val divider = View(itemView.context)
                        val params = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 1
                        )
                        // Spacing is given in dp and converted per screen density.
                        params.topMargin = dpToPx(12)
                        params.bottomMargin = dpToPx(12)
                        divider.layoutParams = params
                        divider.setBackgroundColor(0xFFF7F7F9.toInt())
                        layoutRecords.addView(divider)
                    }
                }
            }

            /**
             * An exhaustive when over BackupType, so adding an enum value will not compile until
             * it gets a label here.
             */
            private fun getBackupTypeLabel(type: BackupType): String = when (type) {
                BackupType.FILE_BACKUP -> "手动备份完成"
                BackupType.AUTO_BACKUP -> "自动备份完成"
                BackupType.MIGRATION   -> "迁移完成"
                BackupType.RESTORE     -> "从电脑还原到本机"
                BackupType.DELETE      -> "已删除"
                BackupType.OTHER       -> "备份完成"
            }

            /**
             * Parses the time the same way as parseTimestamp but returns only the hour and minute,
             * e.g. "9:05"; when the result is 0 or parsing throws, the raw string is shown
             * unchanged.
             */
            private fun formatTime(timeString: String): String {
                return try {
                    val millis = when {
                        timeString.matches(Regex("^\\d+$")) -> {
                            val ms = timeString.toLong()
                            if (ms < 10_000_000_000L) ms * 1000L else ms
                        }
                        else -> {
                            val format = when {
                                timeString.contains("T") && timeString.contains("Z") ->
                                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
                                timeString.contains("T") ->
                                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                                timeString.contains("-") && timeString.length > 16 ->
                                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                                else -> null
                            }
                            format?.parse(timeString)?.time ?: 0L
                        }
                    }
                    if (millis > 0) SimpleDateFormat("H:mm", Locale.getDefault()).format(Date(millis)) else timeString
                } catch (_: Exception) { timeString }
            }

            /**
             * Truncates toward zero, e.g. 12dp at density 2.75 gives 33px.
             */
            private fun dpToPx(dp: Int): Int =
                (dp * itemView.resources.displayMetrics.density).toInt()
        }
    }

    companion object {
        private const val TAG = "SnapshotHistoryActivity"
        private const val EXTRA_DEVICE_NAME = "device_name"
        private const val EXTRA_DEVICE_ID = "device_id"

        /**
         * deviceId defaults to empty, which opens the screen straight into the empty state.
         */
        fun start(context: Context, deviceName: String, deviceId: String = "") {
            context.startActivity(Intent(context, SnapshotHistoryActivity::class.java).apply {
                putExtra(EXTRA_DEVICE_NAME, deviceName)
                putExtra(EXTRA_DEVICE_ID, deviceId)
            })
        }
    }
}
