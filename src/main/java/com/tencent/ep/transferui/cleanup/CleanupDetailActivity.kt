/*
 * Shows media items handed over through CleanupDataHolder as a three-column grid under per-day
 * headers, and lets the user narrow them by an age tab, select them and delete them from the
 * device through the ContentResolver. onCreate takes the list, wires the views and calls
 * applyFilter, which turns the filtered items into DateSections for CleanupGroupedAdapter.
 * Selection lives in selectedIds, a set shared with the adapter; every toggle changes it and then
 * refreshes the adapter, the delete button and the select-all label. Deleting runs executeDelete,
 * the confirm overlay, showDeletingOverlay and performDelete in that order. isDeleting blocks
 * further input until the IO work returns to the main thread, reports the result and refilters the
 * remaining items.
 */
package com.tencent.ep.transferui.cleanup

import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.media.BackupRecordStore
import com.tencent.ep.transferui.media.MediaItem
import com.tencent.ep.transferui.util.ReleaseSizeFormat
import com.tencent.ep.transferui.util.setupImmersiveStatusBar
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashSet
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Serializes every MediaItem field into a JSONObject, with the Uri stored as its string form; the
 * keys are the same ones parseItemsJson reads back with opt getters.
 */
fun MediaItem.toUriJson(): JSONObject {
    return JSONObject()
        .put("id", id)
        .put("name", name)
        .put("uri", uri.toString())
        .put("size", size)
        .put("modTime", modTime)
        .put("width", width)
        .put("height", height)
        .put("relativePath", relativePath)
        .put("contentId", contentId)
        .put("duration", duration)
}

class CleanupDetailActivity : Activity() {

    companion object {
        private const val TAG = "CleanupDetailActivity"
        /**
         * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000. The tab thresholds in
         * filteredItems are multiples of it.
         */
        private const val DAY_MS = 24 * 60 * 60 * 1000L
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_DEVICE_ID = "extra_device_id"
    }

    private lateinit var titleStr: String
    private lateinit var deviceId: String
    /**
     * Full list for this screen. Every filter is derived from it, and after a delete it is
     * replaced by a copy without the deleted ids.
     */
    var allItems: List<MediaItem> = emptyList()
    /**
     * Index of the chosen time tab, in the order of the tab id lists: 0 all, 1 week, 2 three
     * months, 3 year. Any other value is treated like 0 by filteredItems.
     */
    var currentTab = 0
    /**
     * True from showDeletingOverlay until hideDeletingOverlay. While it is set, the delete button,
     * the confirm button and the back key do nothing.
     */
    var isDeleting = false
    /**
     * Ids of checked items. The same set object is handed to the adapter, which only reads it, so
     * every change here must be followed by adapter.notifySelectionChanged to become visible.
     */
    private val selectedIds = mutableSetOf<String>()
    /**
     * Snapshot of the selection taken when the delete button is pressed and consumed by the
     * confirm button. Cancelling the dialog leaves it set until the next press overwrites it.
     */
    private var pendingDeleteItems: List<MediaItem> = emptyList()

    private lateinit var grid: RecyclerView
    private lateinit var emptyView: View
    private lateinit var selectAllTv: TextView
    private lateinit var deleteBtn: LinearLayout
    private lateinit var deleteBtnText: TextView
    private lateinit var confirmOverlay: View
    private lateinit var deletingOverlay: View
    private lateinit var deletingText: TextView
    private lateinit var adapter: CleanupGroupedAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupImmersiveStatusBar()
        window.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0xFFFFFFFF.toInt()))
        setContentView(R.layout.transferui_activity_cleanup_detail)

        // A missing title extra falls back to the default photo title; a missing device id becomes
        // an empty string, which is later passed to BackupRecordStore as is.
        titleStr = intent.getStringExtra(EXTRA_TITLE) ?: "已备份的照片"
        deviceId = intent.getStringExtra(EXTRA_DEVICE_ID) ?: ""
        // Takes the list out of the shared holder and empties it, so the holder must be filled
        // before this Activity starts. If the Activity is created again, onCreate finds the holder
        // empty and shows an empty list.
        allItems = CleanupDataHolder.items
        CleanupDataHolder.items = emptyList() // 用完即清空，释放内存引用

        // 顶部标题
        findViewById<View>(R.id.detail_btn_back).setOnClickListener { finish() }
        val titleView = findViewById<TextView>(R.id.detail_title)
        titleView.text = titleStr

        // 全选切换
        selectAllTv = findViewById(R.id.detail_btn_select_all)
        selectAllTv.setOnClickListener { toggleSelectAll() }

        // RecyclerView
        grid = findViewById(R.id.detail_grid)
        emptyView = findViewById(R.id.detail_empty)

        // 底部删除按钮
        deleteBtn = findViewById(R.id.detail_btn_delete)
        deleteBtnText = findViewById(R.id.detail_btn_delete_text)
        deleteBtn.setOnClickListener { executeDelete() }

        // Adapter + LayoutManager
        adapter = CleanupGroupedAdapter(
            selectedIds = selectedIds,
            onItemClick = { toggleSelect(it) },
            onSectionSelect = { toggleSectionSelect(it) },
        )
        // Three columns. Header rows (view type 0, TYPE_HEADER in the adapter) span all 3, so each
        // date starts a new row, while photos take 1 span each. For example, a date with 4 photos
        // fills one full row plus one cell, and the next header still starts on a fresh row.
        val layoutManager = GridLayoutManager(this, 3)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter.getItemViewType(position) == 0) 3 else 1
            }
        }
        grid.layoutManager = layoutManager
        grid.adapter = adapter

        setupFilterTabs()
        // Assigns confirmOverlay, deletingOverlay and deletingText, which are lateinit. It must
        // run here because onBackPressed and the delete flow read them.
        setupConfirmOverlay()
        // Builds the first grid with tab 0, so every loaded item is shown at start.
        applyFilter()
    }

    /** 将 JSON 数组解析为 MediaItem 列表 */
    private fun parseItemsJson(json: String): List<MediaItem> {
        // Empty input and any parse error both give an empty list. Missing keys fall back to the
        // opt defaults (empty string or 0), so a malformed entry yields an item with blank fields
        // rather than an exception.
        if (json.isEmpty()) return emptyList()
        return try {
            val arr = org.json.JSONArray(json)
            (0 until arr.length()).map { i ->
                val obj = arr.getJSONObject(i)
                MediaItem(
                    id = obj.optString("id"),
                    name = obj.optString("name"),
                    uri = Uri.parse(obj.optString("uri")),
                    size = obj.optLong("size"),
                    modTime = obj.optLong("modTime"),
                    width = obj.optInt("width"),
                    height = obj.optInt("height"),
                    relativePath = obj.optString("relativePath"),
                    contentId = obj.optLong("contentId"),
                    duration = obj.optLong("duration"),
                )
            }
        } catch (e: Exception) {
            TransferLog.e(TAG, "解析 items JSON 失败: ${e.message}", e)
            emptyList()
        }
    }

    // ── 时间筛选 ──

    private fun setupFilterTabs() {
        // A tab's index is its position in this list. updateTabStyles repeats the same order, so
        // the two lists must stay aligned.
        val tabIds = listOf(
            R.id.detail_tab_all, R.id.detail_tab_week,
            R.id.detail_tab_month3, R.id.detail_tab_year,
        )
        for ((index, tabId) in tabIds.withIndex()) {
            findViewById<TextView>(tabId).setOnClickListener {
                // Each click stores the tab, restyles all four tabs and rebuilds the grid, which
                // also drops selections the new filter hides.
                currentTab = index
                updateTabStyles()
                applyFilter()
            }
        }
    }

    fun updateTabStyles() {
        val tabIds = listOf(
            R.id.detail_tab_all, R.id.detail_tab_week,
            R.id.detail_tab_month3, R.id.detail_tab_year,
        )
        for ((index, tabId) in tabIds.withIndex()) {
            val tv = findViewById<TextView>(tabId)
            if (index == currentTab) {
                tv.setBackgroundResource(R.drawable.transferui_bg_filter_tab_selected)
                tv.setTextColor(Color.parseColor("#4B6AFF"))
            } else {
                tv.setBackgroundResource(R.drawable.transferui_bg_filter_tab_unselected)
                tv.setTextColor(Color.parseColor("#333333"))
            }
        }
    }

    private fun filteredItems(): List<MediaItem> {
        // An item is kept only if its modTime is earlier than the threshold. For tab 2 the
        // threshold is now − 90 × 86,400,000 = now − 7,776,000,000 ms, so only items older than
        // that pass. Tab 0 uses Long.MAX_VALUE, so any modTime below it passes.
        val threshold = when (currentTab) {
            1 -> System.currentTimeMillis() - DAY_MS * 7
            2 -> System.currentTimeMillis() - DAY_MS * 90
            3 -> System.currentTimeMillis() - DAY_MS * 365
            else -> Long.MAX_VALUE
        }
        return allItems.filter { it.modTime < threshold }
    }

    /**
     * Rebuilds the whole screen state from the current tab: sections, empty view, the selection
     * limited to what is visible, delete button, select-all label and scroll position.
     */
    fun applyFilter() {
        val filtered = filteredItems()
        val sections = groupByDate(filtered)
        adapter.updateSections(sections)

        emptyView.visibility = if (filtered.isEmpty()) View.VISIBLE else View.GONE

        // 清理与当前 filter 无关的选中 id，并刷新删除按钮
        selectedIds.retainAll(filtered.map { it.id }.toSet())
        updateDeleteButton()
        // The label reads cancel-all only when there is at least one item and every visible item
        // is selected; an empty list always shows select-all.
        val allChecked = filtered.isNotEmpty() && filtered.all { selectedIds.contains(it.id) }
        selectAllTv.text = if (allChecked) "取消全选" else "全选"

        // Jumps to the top because the row list has just been replaced completely.
        grid.scrollToPosition(0)
    }

    // ── 日期分组 ──

    private fun groupByDate(items: List<MediaItem>): List<DateSection> {
        // Sorting newest first before groupBy gives sections in descending date order, with items
        // inside each section also newest first. This holds because groupBy keeps the order in
        // which keys and elements are first seen.
        val sorted = items.sortedByDescending { it.modTime }
        val grouped = sorted.groupBy { getDateKey(it.modTime) }

        return grouped.map { (dateKey, items) ->
            DateSection(
                dateLabel = formatDateLabel(dateKey),
                dateKey = dateKey,
                items = items.toMutableList(),
            )
        }
    }

    /**
     * Formats the timestamp as a yyyyMMdd string in the default time zone. Equal keys mean the
     * same calendar day, and the string also serves as the section's dateKey.
     */
    private fun getDateKey(timestamp: Long): String {
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        return sdf.format(Date(timestamp))
    }

    /**
     * Compares the key with today's and yesterday's keys, both built through getDateKey, so the
     * two sides use the same format. The weekday comes from DAY_OF_WEEK, which runs from 1
     * (Sunday) to 7 (Saturday), hence the −1 index into the Sunday-first array.
     */
    private fun formatDateLabel(dateKey: String): String {
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        // A key that does not parse is shown as is, without a weekday.
        val date = sdf.parse(dateKey) ?: return dateKey
        val target = Calendar.getInstance()
        val today = getDateKey(target.timeInMillis)
        // Subtracting one day of the year also rolls back across month and year boundaries, so
        // yesterday is correct on the first of a month.
        target.add(Calendar.DAY_OF_YEAR, -1)
        val yesterday = getDateKey(target.timeInMillis)
        val weekdayNames = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")
        val cal = Calendar.getInstance().apply { time = date }
        val weekday = weekdayNames[cal.get(Calendar.DAY_OF_WEEK) - 1]

        return when (dateKey) {
            today -> "今天  $weekday"
            yesterday -> "昨天  $weekday"
            else -> "${SimpleDateFormat("yyyy年M月d日", Locale.getDefault()).format(date)}  $weekday"
        }
    }

    // ── 选择逻辑 ──

    private fun toggleSectionSelect(section: DateSection) {
        // If every id in the section is already selected, the whole section is cleared; otherwise
        // the missing ids are added. A partly selected section therefore becomes fully selected.
        val ids = section.items.map { it.id }
        val allSelected = ids.all { selectedIds.contains(it) }
        if (allSelected) {
            for (id in ids) selectedIds.remove(id)
        } else {
            selectedIds.addAll(ids)
        }
        adapter.notifySelectionChanged()
        updateDeleteButton()
        // 更新全选按钮状态
        val all = filteredItems()
        val allChecked = all.isNotEmpty() && all.all { selectedIds.contains(it.id) }
        selectAllTv.text = if (allChecked) "取消全选" else "全选"
    }

    private fun toggleSelect(item: MediaItem) {
        if (selectedIds.contains(item.id)) {
            selectedIds.remove(item.id)
        } else {
            selectedIds.add(item.id)
        }
        // The adapter is notified first so the checkbox changes, then the button total is
        // recomputed from the same set.
        adapter.notifySelectionChanged()
        updateDeleteButton()
        // 更新全选按钮状态
        val all = filteredItems()
        val allChecked = all.isNotEmpty() && all.all { selectedIds.contains(it.id) }
        selectAllTv.text = if (allChecked) "取消全选" else "全选"
    }

    private fun toggleSelectAll() {
        // Acts only on the items visible under the current tab. applyFilter has already limited
        // selectedIds to those items, so clearing them here empties the selection.
        val filtered = filteredItems()
        val allChecked = filtered.isNotEmpty() && filtered.all { selectedIds.contains(it.id) }
        if (allChecked) {
            for (item in filtered) selectedIds.remove(item.id)
            selectAllTv.text = "全选"
        } else {
            for (item in filtered) selectedIds.add(item.id)
            selectAllTv.text = "取消全选"
        }
        adapter.notifySelectionChanged()
        updateDeleteButton()
    }

    private fun updateDeleteButton() {
        // The total comes from filteredItems matched against selectedIds, so ids outside the
        // current filter never count toward the size shown.
        val selected = filteredItems().filter { selectedIds.contains(it.id) }
        val selectedTotalSize = selected.sumOf { it.size }
        if (selected.isNotEmpty()) {
            deleteBtnText.text = "删除（${formatSize(selectedTotalSize)}）"
            deleteBtn.setBackgroundResource(R.drawable.transferui_bg_cleanup_btn_active)
        } else {
            deleteBtnText.text = "删除"
            deleteBtn.setBackgroundResource(R.drawable.transferui_bg_cleanup_btn)
        }
    }

    private fun executeDelete() {
        // 删除进行中禁用所有删除入口（含底部按钮）
        if (isDeleting) return
        // Only the selection within the current filter is taken. It is stored in
        // pendingDeleteItems, and nothing is deleted until the confirm button is pressed.
        val filtered = filteredItems()
        val selected = filtered.filter { selectedIds.contains(it.id) }
        if (selected.isEmpty()) {
            Toast.makeText(this, "请先选择要删除的内容", Toast.LENGTH_SHORT).show()
            return
        }
        // The click is reported with the selected count before the dialog opens, so deletes that
        // are later cancelled are counted too.
        TransferReport.report(
            "tf_free_space_delete_backedup_click",
            mapOf("dimension" to
                TransferEvents.dimOf("count" to selected.size)),
        )
        pendingDeleteItems = selected
        showConfirmOverlay()
    }

    // ── 确认弹窗 ──

    private fun showConfirmOverlay() {
        val title = findViewById<TextView>(R.id.detail_confirm_title)
        title.text = "确认删除这些照片？"
        val desc = findViewById<TextView>(R.id.detail_confirm_desc)
        desc.text = "别担心，删除后可通过电脑端星河图库历史备份恢复到手机。"
        confirmOverlay.visibility = View.VISIBLE
    }

    private fun hideConfirmOverlay() {
        confirmOverlay.visibility = View.GONE
    }

    private fun setupConfirmOverlay() {
        confirmOverlay = findViewById(R.id.detail_confirm_overlay)
        deletingOverlay = findViewById(R.id.detail_deleting_overlay)
        deletingText = findViewById(R.id.detail_deleting_text)
        // Tapping the dim overlay itself or cancel only hides it; pendingDeleteItems keeps the
        // snapshot.
        confirmOverlay.setOnClickListener { hideConfirmOverlay() }
        findViewById<View>(R.id.detail_confirm_cancel).setOnClickListener { hideConfirmOverlay() }
        findViewById<View>(R.id.detail_confirm_ok).setOnClickListener {
            // 删除进行中禁用，徽章时不可再操作
            if (isDeleting) return@setOnClickListener
            hideConfirmOverlay()
            // pendingDeleteItems is cleared before the work starts. showDeletingOverlay sets
            // isDeleting before performDelete launches, so a second tap or a back press during the
            // run is ignored.
            val items = pendingDeleteItems
            pendingDeleteItems = emptyList()
            showDeletingOverlay(items.size)
            performDelete(items)
        }
    }

    // ── 删除中徽章 ──

    /**
     * 进入删除：置删除中状态（禁返回），显示删除中徽章。
     */
    private fun showDeletingOverlay(total: Int) {
        isDeleting = true
        // The badge text is filled before it becomes visible, so it starts at 0 of total instead
        // of old text.
        updateDeletingProgress(0, total)
        deletingOverlay.visibility = View.VISIBLE
    }

    /**
     * 更新删除进度文案：多项显示进度文案，单项显示基础文案。
     */
    fun updateDeletingProgress(done: Int, total: Int) {
        // With a total of 1 or 0 the plain deleting text is used. With more items, the progress
        // string resource is formatted with done and total.
        deletingText.text = if (total > 1) {
            getString(R.string.transferui_deleting_progress, done, total)
        } else {
            getString(R.string.transferui_deleting)
        }
    }

    /** 结束删除并隐藏徽章（失败也须调用，否则徽章永驻 + 永久锁返回）。 */
    fun hideDeletingOverlay() {
        isDeleting = false
        deletingOverlay.visibility = View.GONE
    }

    /**
     * 拦截返回：删除进行中禁止关页；确认弹窗显示时先关闭弹窗。
     */
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        if (isDeleting) return
        // With the confirm overlay open, back only closes the overlay and keeps the page.
        if (confirmOverlay.visibility == View.VISIBLE) {
            hideConfirmOverlay()
            return
        }
        super.onBackPressed()
    }

    // ── 删除操作（统计成功数 / 权限被拒数 / 释放空间，再一次性展示结果）──

    private fun performDelete(items: List<MediaItem>) {
        // Deletes items one at a time on an IO coroutine through ContentResolver.delete. An item
        // counts as removed, and its size as freed, only when at least one row is reported
        // deleted. A SecurityException is counted separately so showDeleteResult can show the
        // permission message; any other exception, or 0 rows, is only logged.
        CoroutineScope(Dispatchers.IO).launch {
            var freedSize = 0L
            var securityDeniedCount = 0
            // Keeps the ids that were actually removed, in order. It feeds both BackupRecordStore
            // and the pruning of allItems.
            val deletedIds = LinkedHashSet<String>()

            items.forEachIndexed { index, item ->
                try {
                    val rows = contentResolver.delete(item.uri, null, null)
                    if (rows > 0) {
                        deletedIds.add(item.id)
                        freedSize += item.size
                    } else {
                        TransferLog.w(TAG, "删除未生效(rows=0): ${item.name}")
                    }
                } catch (e: SecurityException) {
                    securityDeniedCount++
                    TransferLog.w(TAG, "删除被拒(缺文件访问权限): ${item.name} - ${e.message}")
                } catch (e: Exception) {
                    TransferLog.w(TAG, "删除失败: ${item.name} - ${e.message}")
                }

                // 进度：每 10 项及最后一项更新一次徽章文字，降低主线程开销
                val done = index + 1
                // With 25 items, the text updates after items 10, 20 and 25. The isDeleting check
                // on the UI thread skips an update that arrives after the badge was hidden.
                if (done % 10 == 0 || done == items.size) {
                    runOnUiThread { if (isDeleting) updateDeletingProgress(done, items.size) }
                }
            }

            TransferLog.i(TAG, "performDelete 完成: deleted=${deletedIds.size}/${items.size}, " +
                "denied=$securityDeniedCount, " +
                "freed=${formatSize(freedSize)}")

            // The record store is told which ids to drop for this deviceId only when something was
            // removed. This call still runs on the IO thread.
            if (deletedIds.isNotEmpty()) {
                BackupRecordStore.getInstance(this@CleanupDetailActivity)
                    .removeDeleted(deviceId, deletedIds)
            }

            withContext(Dispatchers.Main) {
                // 协程在 IO 里跑，可能晚于页面销毁回到主线程；防御性短路，避免 UI 副作用/崩溃
                if (isFinishing || isDestroyed) return@withContext
                hideDeletingOverlay()
                showDeleteResult(items.size, deletedIds.size, securityDeniedCount, freedSize)

                // Items that failed stay in allItems. selectedIds is cleared before applyFilter,
                // so nothing is checked afterwards and failed items must be selected again to
                // retry.
                allItems = allItems.filter { item -> !deletedIds.contains(item.id) }
                selectedIds.clear()
                applyFilter()
            }
        }
    }

    /** 删除完成后的用户反馈（成功给可见成功提示，失败给一致的失败引导）。 */
    fun showDeleteResult(total: Int, deleted: Int, denied: Int, freedSize: Long) {
        // 全部失败 → 一致的失败提示
        if (deleted == 0) {
            // The permission message is chosen whenever any item was denied, even if other items
            // failed for different reasons.
            val msg = when {
                denied > 0 -> "删除失败：未获得文件访问权限，请在系统设置中开启后重试"
                else -> "删除失败，请稍后重试"
            }
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
            return
        }

        // 成功（全部或部分）→ 释放空间动画成功浮层（≈2.5s 自动消失）
        showSuccessToast(formatSize(freedSize))
        // For example, with total 5 and deleted 3, the success overlay shows the freed size,
        // followed by a toast saying 2 items could not be deleted. Denied items are included in
        // that failed count.
        val failed = total - deleted
        if (failed > 0) {
            Toast.makeText(this, "$failed 项未能删除", Toast.LENGTH_LONG).show()
        }
    }

    private fun showSuccessToast(sizeText: String) {
        val toastView = findViewById<View>(R.id.detail_success_toast)
        val sizeTv = findViewById<TextView>(R.id.detail_success_size)
        sizeTv.text = "释放空间：$sizeText"
        toastView.visibility = View.VISIBLE
        // The overlay fades in over 300 ms. The fade-out is posted 2500 ms later and also takes
        // 300 ms, and the view is set to GONE only when that fade ends.
        toastView.alpha = 0f
        toastView.animate().alpha(1f).setDuration(300).start()
        toastView.postDelayed({
            toastView.animate().alpha(0f).setDuration(300).withEndAction {
                toastView.visibility = View.GONE
            }.start()
        }, 2500)
    }

    // ── 工具 ──

    fun formatSize(bytes: Long): String = ReleaseSizeFormat.format(bytes, "")
}
