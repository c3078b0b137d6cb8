/*
 * Finds local photos and videos whose file names appear in a device's latest successful backup
 * record, and lets the user delete those local copies to free space. onCreate binds views and
 * listeners, then loadRecord turns the record JSON into base names, matches them to local media in
 * allPhotos/allVideos, and calls applyFilterAndRefresh. That method splits the lists by the age
 * tab into photos, screenshots and videos and redraws the stats, cards and release button.
 * Deletion runs executeCleanup, then the confirm overlay, then performDelete on IO, which frees
 * files, updates BackupRecordStore and reloads on main. Thumbnails load in thumbScope, at most 8
 * at once.
 */
package com.tencent.ep.transferui.cleanup

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.provider.MediaStore
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.tencent.wscl.wslib.platform.PlatformInfo
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.media.BackupRecordStore
import com.tencent.ep.transferui.media.MediaItem
import com.tencent.ep.transferui.util.ReleaseSizeFormat
import com.tencent.ep.transferui.util.setupImmersiveStatusBar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

/**
 * 清理空间页。
 *
 * 扫描媒体文件，按照"已备份照片/截图/视频"分类展示，
 * 支持缩略图预览、分类选择、按时间筛选，释放电脑端已备份的文件以节省手机存储。
 */
class CleanupSpaceActivity : Activity() {


    /**
     * Holds the log tag, the day length used by the age filter, and the Intent key shared by this
     * page and the detail page it opens.
     */
    companion object {
        private const val TAG = "CleanupSpaceActivity"
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms. filteredCategories multiplies it by 7, 90 or 365 to
         * get the cutoff for each age tab.
         */
        private const val DAY_MS = 86_400_000L

        /** Intent extra key：目标设备 ID。 */
        const val EXTRA_DEVICE_ID = "extra_device_id"
    }

    /**
     * Set from the Intent in onCreate before any other binding. If the extra is missing, the
     * activity finishes before this is assigned. It is also passed on to the detail page and to
     * BackupRecordStore.removeDeleted.
     */
    internal lateinit var deviceId: String

    // UI components
    private lateinit var pageRoot: View
    /**
     * Shown alone when no backed-up media exists at all. It is also shown with the tabs when only
     * the current age filter leaves nothing.
     */
    private lateinit var emptyStateView: View
    /**
     * Hidden only in the full empty state, so the user can still change the age filter when the
     * filtered result is empty.
     */
    private lateinit var filterTabs: View
    /**
     * Swapped between the normal and empty decoration images by the three empty-state methods.
     */
    private lateinit var statsDecoration: ImageView
    /**
     * Visible only in the full empty state, where it is the single way forward besides the top
     * back button.
     */
    private lateinit var btnGoBack: LinearLayout
    private lateinit var categoryContainer: View  // 整个分类卡片容器
    private lateinit var hintText: View           // 底部提示文字

    /**
     * Its label switches between select all and cancel select all; toggleSelectAll and
     * toggleCategory keep it in step with categoryChecked.
     */
    private lateinit var selectAllBtn: TextView

    /**
     * Set in showDeletingLoading and cleared in hideDeletingLoading. While true, executeCleanup,
     * the confirm button and the back key do nothing.
     */
    private var isDeleting = false

    /**
     * Index of the selected age tab: 0 all, 1 older than a week, 2 older than 90 days, 3 older
     * than a year. Any other value falls back to no cutoff.
     */
    private var currentTab = 0

    /**
     * Checked state per category, indexed as the inline note says. selectedItems reads it, and
     * performDelete resets all three to false after a delete finishes.
     */
    private var categoryChecked = BooleanArray(3)  // 0=照片 1=截图 2=视频
    // 各分类的 UI 引用
    private lateinit var catPhotos: CategoryViews
    /**
     * Card views for screenshots, built by bindCategory from the included layout.
     */
    private lateinit var catScreenshots: CategoryViews
    /**
     * Card views for videos. Only this card gets duration labels, because updateCategory is called
     * with isVideo = true for it.
     */
    private lateinit var catVideos: CategoryViews

    /**
     * Shown only when both the photo and screenshot cards are visible (see updateDividers).
     */
    private lateinit var divider1: View
    /**
     * Shown when the video card is visible and at least one card is visible above it.
     */
    private lateinit var divider2: View

    // State
    internal var allPhotos: List<MediaItem> = emptyList()
    /**
     * Unfiltered matched videos from the last loadRecord. Together with allPhotos, it decides
     * whether the full or the filtered empty state is shown.
     */
    internal var allVideos: List<MediaItem> = emptyList()
    /**
     * The filtered photo list as last drawn, written only through the onItems callback of
     * updateCategory. selectedItems reads it, so a release deletes what the current tab shows.
     */
    private var catPhotosItems: List<MediaItem> = emptyList()
    /**
     * Filtered screenshots as last drawn; these are the photos whose name or URI contains
     * "screenshot".
     */
    private var catScreenshotsItems: List<MediaItem> = emptyList()
    /**
     * Filtered videos as last drawn, read by selectedItems when index 2 is checked.
     */
    private var catVideosItems: List<MediaItem> = emptyList()

    // Thumbnail coroutine
    private val thumbScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Caps concurrent thumbnail decodes at 8. Further loadThumbnail coroutines wait here and can
     * still be cancelled while waiting.
     */
    internal val thumbSemaphore = Semaphore(8)
    /**
     * Every job launched by loadThumbnail is added here so cancelPendingThumbnails can cancel it.
     * It is touched only from the main thread.
     */
    private val thumbJobs = mutableListOf<Job>()

    // 等待确认删除的列表（由确认弹窗回调取用）
    private var pendingDeleteItems: List<MediaItem> = emptyList()

    // UI: 删除中 loading 遮罩
    private lateinit var confirmOverlay: View
    /**
     * Loading mask shown during performDelete. hideDeletingLoading checks isInitialized because
     * onDestroy can run when onCreate finished early without binding it.
     */
    internal lateinit var deletingOverlay: View
    /**
     * Shows either a plain deleting message or a current/total progress message (see
     * updateDeletingProgress).
     */
    private lateinit var deletingText: TextView

    // First-resume guard: skip reload on first onResume (data already loaded in onCreate)
    private var firstResume = true

    /** 单个分类的 UI 引用集合 */
    private data class CategoryViews(
        val root: View,
        val icon: ImageView,
        val title: TextView,
        val size: TextView,
        val check: ImageView,
        val thumbs: List<ImageView>,
        val thumbMore: TextView,
        /** 视频时长角标 */
        val durations: List<TextView>,
        /** 每个缩略图的容器，用于设置 weight。 */
        val thumbContainers: List<View>,
        /** cat_thumb_row，缩略图所在行。 */
        val thumbRow: LinearLayout,
    )

    /**
     * Binds the whole page in order: crash logging, window and layout, device id check, top bar,
     * page sections, category cards, tabs, release button, overlays, and finally loadRecord. Views
     * must be bound before loadRecord, because its result is drawn into them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        /**
         * Logs the SDK level, manufacturer and model at startup so device-specific failures can be
         * traced from the log.
         */
        TransferLog.i(TAG, ">>> onCreate START, Android SDK=${Build.VERSION.SDK_INT}, device=${Build.MANUFACTURER} ${PlatformInfo.getModel()}")
        // 全局 crash 捕获
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        /**
         * Wraps the previous process-wide handler: the crash is logged first and then passed on.
         * If there was no previous handler, it is only logged.
         */
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            TransferLog.e(TAG, ">>> CRASH in thread ${t.name}", e)
            defaultHandler?.uncaughtException(t, e)
        }
        /**
         * Called after the crash handler is set, so failures in the platform's onCreate are also
         * logged.
         */
        super.onCreate(savedInstanceState)
        setupImmersiveStatusBar()

        // Force Window background to pure white
        window.setBackgroundDrawable(ColorDrawable(0xFFFFFFFF.toInt()))

        /**
         * Every findViewById below depends on this layout, so it must come first.
         */
        setContentView(R.layout.transferui_activity_cleanup_space)
        TransferLog.i(TAG, ">>> setContentView 完成，windowBackground 已覆盖为纯白")

        /**
         * A missing or null extra ends the page right away. The return skips all binding, so no
         * listener or load is set up.
         */
        val did = intent.getStringExtra(EXTRA_DEVICE_ID)
        deviceId = did ?: run {
            TransferLog.w(TAG, ">>> deviceId 为空，finish")
            Toast.makeText(this, "设备信息缺失", Toast.LENGTH_SHORT).show()
            finish(); return
        }
        TransferLog.i(TAG, ">>> deviceId=$deviceId")

        // Bind top bar
        findViewById<View>(R.id.cleanup_btn_back).setOnClickListener { TransferLog.i(TAG, ">>> 点击[返回]"); finish() }
        /**
         * Kept in a field because toggleSelectAll, the empty-state methods and performDelete all
         * change its text or visibility.
         */
        selectAllBtn = findViewById(R.id.cleanup_btn_select_all)
        selectAllBtn.setOnClickListener { TransferLog.i(TAG, ">>> 点击[全选]"); toggleSelectAll() }

        // Bind page elements
        pageRoot = findViewById(R.id.cleanup_page_root)
        emptyStateView = findViewById(R.id.cleanup_empty_state)
        categoryContainer = findViewById(R.id.cleanup_category_container)
        /**
         * Read by updateReleaseButton, which treats its first child as the label TextView; the
         * layout must keep that child order.
         */
        btnRelease = findViewById(R.id.cleanup_btn_release)
        hintText = findViewById(R.id.cleanup_hint_text)
        btnGoBack = findViewById(R.id.cleanup_btn_go_back)
        filterTabs = findViewById(R.id.cleanup_filter_tabs)

        btnGoBack.setOnClickListener { TransferLog.i(TAG, ">>> 点击[返回按钮] 返回上一个界面"); finish() }
        statsDecoration = findViewById(R.id.cleanup_stats_decoration)

        // Bind category cards
        catPhotos = bindCategory(R.id.cleanup_cat_photos)
        /**
         * Each card is an included layout with the same inner ids, so bindCategory resolves them
         * within that include.
         */
        catScreenshots = bindCategory(R.id.cleanup_cat_screenshots)
        catVideos = bindCategory(R.id.cleanup_cat_videos)
        divider1 = findViewById(R.id.cleanup_divider_1)
        divider2 = findViewById(R.id.cleanup_divider_2)
        /**
         * Only the checkbox toggles selection. A tap anywhere else on the card opens the detail
         * page (see the listener set in updateCategory).
         */
        catPhotos.check.setOnClickListener { TransferLog.i(TAG, ">>> 点击[照片勾选]"); toggleCategory(0) }
        catScreenshots.check.setOnClickListener { TransferLog.i(TAG, ">>> 点击[截图勾选]"); toggleCategory(1) }
        catVideos.check.setOnClickListener { TransferLog.i(TAG, ">>> 点击[视频勾选]"); toggleCategory(2) }

        // Filter tabs
        setupFilterTabs()

        // Release button
        btnRelease.setOnClickListener {
            TransferLog.i(TAG, ">>> 点击[释放手机空间按钮]")
            // Only shows the confirm overlay after checks; nothing is deleted until the confirm
            // button is pressed.
            executeCleanup()
        }

        // Confirmation overlay
        setupConfirmOverlay()

        /**
         * Loads the data asynchronously. onResume skips its first call so this load is not
         * repeated.
         */
        loadRecord()

        /**
         * Reports one page-show event per onCreate that gets past the device id check.
         */
        TransferReport.report("tf_free_space_show")
        TransferLog.i(TAG, ">>> onCreate END")
    }

    /**
     * Declared here but assigned in onCreate like the other views. It must not be read before
     * that.
     */
    private lateinit var btnRelease: LinearLayout

    /**
     * Runs on the main dispatcher: it fetches the latest successful record JSON for deviceId and
     * collects base file names from three fields. It then matches them to local media and always
     * ends with applyFilterAndRefresh, even when there is no record or no names. In those cases,
     * both lists become empty and the full empty state is shown.
     */
    private fun loadRecord() {
        CoroutineScope(Dispatchers.Main).launch {
            val recordJson = GetbackRecordRepo.getLatestSuccessJson(context = applicationContext, deviceId = deviceId)
            if (recordJson != null) {
                TransferLog.i(TAG, ">>> loadRecord 命中: deviceId=$deviceId, jsonLen=${recordJson.length}")
                // Extract remote file names from the getback record JSON.
                // remotePaths: photos
                // remoteFilePaths: videos + other
                val remoteNames = mutableSetOf<String>()
                // A parse error is only logged. Names collected before the error stay in the set
                // and are still matched.
                try {
                    val json = org.json.JSONObject(recordJson)
                    // Collect paths from remotePaths (array)
                    json.optJSONArray("remotePaths")?.let { arr ->
                        for (i in 0 until arr.length()) {
                            // Strips both "/" and "\\" separators. For example,
                            // "D:\\Backup\\IMG_1.jpg" gives "IMG_1.jpg" and "/a/b/c.mp4" gives
                            // "c.mp4". Entries that end with a separator give an empty string and
                            // are skipped.
                            val base = arr.optString(i, "").substringAfterLast("/").substringAfterLast("\\")
                            if (base.isNotEmpty()) remoteNames.add(base)
                        }
                    }
                    // Collect path from remoteFilePaths (single string)
                    json.optString("remoteFilePaths", "").takeIf { it.isNotBlank() }?.let { raw ->
                        val base = raw.substringAfterLast("/").substringAfterLast("\\")
                        // remoteFilePaths is read as a single string, not an array. If it holds
                        // several paths, only the text after the last separator is kept.
                        if (base.isNotEmpty()) remoteNames.add(base)
                    }
                    // "files" map: { sourcePath: targetPath }
                    json.optJSONObject("files")?.keys()?.forEach { targetPath ->
                        val base = targetPath.substringAfterLast("/").substringAfterLast("\\")
                        // Uses the keys of the "files" object, not its values, as the names to
                        // match. The set removes duplicates from all three sources.
                        if (base.isNotEmpty()) remoteNames.add(base)
                    }
                } catch (e: Exception) {
                    TransferLog.w(TAG, ">>> loadRecord: 解析 JSON 失败 err=${e.message}")
                }

                // Matching is by base name only, so a local file with the same name as any
                // backed-up file counts as backed up.
                if (remoteNames.isNotEmpty()) {
                    // Query MediaStore for local files whose basename matches a remote file.
                    val (photos, videos) = queryMatchingFiles(remoteNames)
                    TransferLog.i(TAG, ">>> loadRecord matched photos=${photos.size} videos=${videos.size} (remoteNames=${remoteNames.size})")
                    // Replaces both lists at once; the current tab is then applied to them by the
                    // call at the end.
                    allPhotos = photos
                    allVideos = videos
                } else {
                    TransferLog.w(TAG, ">>> loadRecord remoteNames 为空，不展示空间清理")
                    allPhotos = emptyList()
                    allVideos = emptyList()
                }
            } else {
                TransferLog.w(TAG, ">>> loadRecord 未命中: deviceId=$deviceId, 不展示空间清理")
                allPhotos = emptyList()
                allVideos = emptyList()
            }
            // Runs on every path through the method, so the UI always reflects the newest
            // allPhotos/allVideos.
            applyFilterAndRefresh()
        }
    }

    /**
     * 从 MediaStore 查询本地已存在的文件 ID（MediaStore._id）。
     */
    internal fun queryExistingMediaIds(): Set<Long> {
        // Collects the _ID of every external image and video row into one set. Image and video ids
        // are mixed and not told apart.
        val ids = mutableSetOf<Long>()
        val uris = arrayOf(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
        )
        // Each URI is queried on its own. If one query fails, it is logged and skipped, so the
        // result can hold ids from only the other table.
        for (uri in uris) {
            try {
                // The projection asks only for _ID. The cursor is closed by use even if reading
                // fails, and a null cursor adds nothing.
                contentResolver.query(uri, arrayOf(MediaStore.MediaColumns._ID), null, null, null)?.use { cursor ->
                    val idCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                    while (cursor.moveToNext()) {
                        ids.add(cursor.getLong(idCol))
                    }
                }
            } catch (e: Exception) {
                TransferLog.w(TAG, "查询 MediaStore 失败: ${e.message}")
            }
        }
        return ids
    }

    // ── Filter tabs ──────────────────────────────────────

    private fun setupFilterTabs() {
        // Index i of these labels, ids and currentTab all refer to the same tab, in the order all,
        // week, 90 days, year.
        val tabTexts = listOf("全部", "一周前", "三个月前", "一年前")
        val tabIds = intArrayOf(R.id.cleanup_tab_all, R.id.cleanup_tab_week, R.id.cleanup_tab_month3, R.id.cleanup_tab_year)
        for (i in tabIds.indices) {
            val tv = findViewById<TextView>(tabIds[i])!!
            tv.setOnClickListener {
                TransferLog.i(TAG, ">>> 点击筛选[${tabTexts[i]}]")
                // Sets the tab before restyling and refiltering, because both read currentTab.
                currentTab = i
                updateTabStyles()
                applyFilterAndRefresh()
            }
        }
    }

    // 筛选 tab：点击后切换当前 tab 并刷新列表
    private fun setupFilterTabs(tabViews: List<View>, tabNames: List<String>) {
        // An alternative tab binder for caller-supplied views and names. It cancels pending
        // thumbnail loads before redrawing, and catches and logs any exception from restyling or
        // refiltering instead of letting it escape the click.
        tabViews.forEachIndexed { index, tab ->
            tab.setOnClickListener {
                TransferLog.i(TAG, ">>> 点击筛选tab[${tabNames[index]}] index=$index")
                currentTab = index
                // Stops thumbnail loads from the previous tab before the cards are refilled with
                // other items.
                cancelPendingThumbnails()
                try {
                    updateTabStyles()
                    TransferLog.i(TAG, ">>> updateTabStyles 完成")
                    applyFilterAndRefresh()
                    TransferLog.i(TAG, ">>> applyFilterAndRefresh 完成, tab=${tabNames[index]}")
                } catch (e: Exception) {
                    TransferLog.e(TAG, ">>> ❌ 切换tab[${tabNames[index]}]时崩溃: ${e.javaClass.simpleName}: ${e.message}")
                    TransferLog.e(TAG, ">>> stacktrace: ${Log.getStackTraceString(e)}")
                }
            }
        }
    }

    /**
     * Restyles all four tabs on every call: the one equal to currentTab gets the selected
     * background and blue text, the rest get the unselected background and dark text.
     */
    private fun updateTabStyles() {
        val tabIds = intArrayOf(R.id.cleanup_tab_all, R.id.cleanup_tab_week, R.id.cleanup_tab_month3, R.id.cleanup_tab_year)
        for (i in tabIds.indices) {
            val tv = findViewById<TextView>(tabIds[i])!!
            if (i == currentTab) {
                tv.setBackgroundResource(R.drawable.transferui_bg_filter_tab_selected)
                tv.setTextColor(parseColor("#4966FE"))
            } else {
                tv.setBackgroundResource(R.drawable.transferui_bg_filter_tab_unselected)
                tv.setTextColor(parseColor("#333333"))
            }
        }
    }

    // ── Shared filter ─────────────────────────────────────

    /**
     * 按当前 tab 过滤照片、截图、视频三个列表。
     * 返回 (photos, screenshots, videos) 三元组。
     */
    private fun filteredCategories(): Triple<List<MediaItem>, List<MediaItem>, List<MediaItem>> {
        // The cutoff is now minus N days; an item passes when its modTime is strictly before it.
        // Tab 0 uses Long.MAX_VALUE, so every item passes. modTime is compared in the same unit as
        // System.currentTimeMillis.
        val now = System.currentTimeMillis()
        val cutoff: Long = when (currentTab) {
            // Tab 1 keeps items older than 7 days. For example, with now = 1,000,000,000,000, the
            // cutoff is 1,000,000,000,000 − 604,800,000 = 999,395,200,000.
            1 -> now - 7 * DAY_MS
            2 -> now - 90 * DAY_MS
            3 -> now - 365 * DAY_MS
            else -> Long.MAX_VALUE
        }
        // Screenshot detection looks at the file name and URI text, case-insensitively. Anything
        // else about the file is ignored.
        val isScreenshot: (MediaItem) -> Boolean = { it.name.contains("screenshot", ignoreCase = true) || it.uri.toString().contains("screenshot", ignoreCase = true) }
        // Screenshots are taken only from the photo list. Videos are never sorted as screenshots,
        // even when their names match.
        val photos = allPhotos.filter { it.modTime < cutoff }
        val screenshots = photos.filter { isScreenshot(it) }
        // Together with the line above, this splits the filtered photos into two lists that don't
        // overlap: every filtered photo lands in exactly one of them.
        val photosOnly = photos.filter { !isScreenshot(it) }
        val videos = allVideos.filter { it.modTime < cutoff }
        return Triple(photosOnly, screenshots, videos)
    }

    /**
     * Redraws the page from allPhotos/allVideos and currentTab: stats, empty-state mode, the three
     * cards, dividers and release button. Cards must be updated before updateDividers and
     * updateReleaseButton, because those read card visibility and the lists stored by the cards.
     */
    internal fun applyFilterAndRefresh() {
        // 按现有数据筛选分类
        val (photos, screenshots, videos) = filteredCategories()
        // Size of everything the current tab shows, checked or not. The release button instead
        // shows only checked categories.
        val totalSize = photos.sumOf { it.size } + screenshots.sumOf { it.size } + videos.sumOf { it.size }
        val isEmpty = photos.isEmpty() && screenshots.isEmpty() && videos.isEmpty()
        // Based on the unfiltered lists, so it tells "nothing backed up" apart from "nothing older
        // than this tab".
        val hasAnyData = allPhotos.isNotEmpty() || allVideos.isNotEmpty()

        TransferLog.i(TAG, ">>> applyFilterAndRefresh: tab=$currentTab, photos=${photos.size}, screenshots=${screenshots.size}, videos=${videos.size}, totalSize=$totalSize, isEmpty=$isEmpty")

        // Update stats
        val (sizeNum, sizeUnit) = formatSizeSplit(totalSize)
        findViewById<TextView>(R.id.cleanup_stats_size).text = sizeNum
        findViewById<TextView>(R.id.cleanup_stats_unit).text = sizeUnit
        // Screenshots count as pictures here. For example, 5 photos + 2 screenshots + 3 videos
        // shows 7 pictures and 3 videos.
        val photoCount = photos.size + screenshots.size
        findViewById<TextView>(R.id.cleanup_stats_text).text = "图片 ${photoCount} 张 | 视频 ${videos.size} 个"

        // Empty state / content switch
        // Only show the full empty state when there is no data at all.
        // When the filter leaves nothing but data exists, keep the tabs and show the empty state.
        if (isEmpty && !hasAnyData) {
            // No matched media at all: tabs, buttons and cards are hidden and only the empty view
            // and go-back button remain.
            showEmptyState()
        } else if (isEmpty && hasAnyData) {
            // 筛选后无数据但电脑有数据 → 保留 Tab，显示空状态
            showFilteredEmptyState()
        } else {
            // Some items pass the filter, so the cards area is shown and the empty view is hidden.
            hideEmptyState()
        }

        // Photos category
        updateCategory(catPhotos, "已备份的设备照片", photos, false, R.drawable.transferui_ic_cat_photo) { catPhotosItems = photos }

        // Screenshots category
        updateCategory(catScreenshots, "已备份的设备截图", screenshots, false, R.drawable.transferui_ic_cat_screenshot) { catScreenshotsItems = screenshots }

        // Videos category
        updateCategory(catVideos, "已备份的设备视频", videos, true, R.drawable.transferui_ic_cat_video) { catVideosItems = videos }

        // Update dividers visibility
        updateDividers()

        // Update release button state
        updateReleaseButton()

        // Reads the visibility that updateCategory just set, for the log only.
        val photosVis = if (catPhotos.root.visibility == View.VISIBLE) "VISIBLE" else "GONE"
        val screensVis = if (catScreenshots.root.visibility == View.VISIBLE) "VISIBLE" else "GONE"
        val videosVis = if (catVideos.root.visibility == View.VISIBLE) "VISIBLE" else "GONE"
        TransferLog.i(TAG, ">>> applyFilterAndRefresh 完成: 照片卡=$photosVis, 截图卡=$screensVis, 视频卡=$videosVis")
    }

    /**
     * Full empty mode: hides every control except the empty view and the go-back button, and
     * switches to the empty decoration and page background.
     */
    private fun showEmptyState() {
        categoryContainer.visibility = View.GONE
        filterTabs.visibility = View.GONE
        selectAllBtn.visibility = View.GONE
        btnRelease.visibility = View.GONE
        hintText.visibility = View.GONE
        emptyStateView.visibility = View.VISIBLE
        btnGoBack.visibility = View.VISIBLE
        // Empty state: empty decoration and background
        statsDecoration.setImageResource(R.drawable.transferui_ic_cleanup_empty_decoration)
        pageRoot.setBackgroundResource(R.drawable.transferui_bg_cleanup_page_empty)
    }

    /**
     * 筛选后无数据但电脑有数据：保留 Tab 和按钮，隐藏分类卡片，显示空状态。
     */
    private fun showFilteredEmptyState() {
        // Hides the cards but keeps tabs, select all, release and hint visible, with the normal
        // decoration. Because the stored category lists are all empty here, the release button can
        // select nothing.
        categoryContainer.visibility = View.GONE
        filterTabs.visibility = View.VISIBLE            // Tab 可见，方便切换时间
        selectAllBtn.visibility = View.VISIBLE
        btnRelease.visibility = View.VISIBLE
        hintText.visibility = View.VISIBLE
        emptyStateView.visibility = View.VISIBLE
        btnGoBack.visibility = View.GONE
        statsDecoration.setImageResource(R.drawable.transferui_ic_cleanup_decoration)
        pageRoot.setBackgroundResource(R.drawable.transferui_bg_cleanup_page)
    }

    /**
     * Normal content mode. This is the opposite of showEmptyState in every view it touches.
     */
    private fun hideEmptyState() {
        categoryContainer.visibility = View.VISIBLE
        filterTabs.visibility = View.VISIBLE
        selectAllBtn.visibility = View.VISIBLE
        btnRelease.visibility = View.VISIBLE
        hintText.visibility = View.VISIBLE
        emptyStateView.visibility = View.GONE
        btnGoBack.visibility = View.GONE
        // Show content: normal decoration and background
        statsDecoration.setImageResource(R.drawable.transferui_ic_cleanup_decoration)
        pageRoot.setBackgroundResource(R.drawable.transferui_bg_cleanup_page)
    }

    // ── Category binding ──────────────────────────────────

    private fun bindCategory(includeId: Int): CategoryViews {
        // Looks up the include by id, then resolves every child inside it, so the three cards can
        // share the same inner ids. It holds 4 thumbnail ImageViews, 4 containers and 3 duration
        // labels.
        val v = findViewById<View>(includeId)!!
        // clipToOutline is turned on for each thumbnail so the image follows its background
        // outline.
        return CategoryViews(
            root = v,
            icon = v.findViewById(R.id.cat_icon),
            title = v.findViewById(R.id.cat_title),
            size = v.findViewById(R.id.cat_size),
            check = v.findViewById(R.id.cat_check),
            thumbs = listOf(
                v.findViewById<ImageView>(R.id.cat_thumb_1),
                v.findViewById<ImageView>(R.id.cat_thumb_2),
                v.findViewById<ImageView>(R.id.cat_thumb_3),
                v.findViewById<ImageView>(R.id.cat_thumb_4),
            ).onEach { it.clipToOutline = true },
            thumbMore = v.findViewById(R.id.cat_thumb_more),
            durations = listOf(
                v.findViewById(R.id.cat_duration_1),
                v.findViewById(R.id.cat_duration_2),
                v.findViewById(R.id.cat_duration_3),
            ),
            thumbContainers = listOf(
                v.findViewById(R.id.cat_thumb_container_1),
                v.findViewById(R.id.cat_thumb_container_2),
                v.findViewById(R.id.cat_thumb_container_3),
                v.findViewById(R.id.cat_thumb_container_4),
            ),
            thumbRow = v.findViewById(R.id.cat_thumb_row),
        )
    }

    /**
     * Fills one card from items: title, total size, icon, up to four thumbnails, video durations,
     * a "+N" badge, visibility and the click target. onItems runs before the UI work, so the
     * stored list always matches what the card shows. iconRes 0 hides the icon.
     */
    private fun updateCategory(views: CategoryViews, title: String, items: List<MediaItem>, isVideo: Boolean = false, iconRes: Int = 0, onItems: (List<MediaItem>) -> Unit) {
        views.title.text = title
        views.size.text = formatSize(items.sumOf { it.size })
        if (iconRes != 0) {
            views.icon.setImageResource(iconRes)
            views.icon.visibility = View.VISIBLE
        } else {
            views.icon.visibility = View.GONE
        }
        onItems(items)
        // 最多展示 4 个缩略图容器，均分整行
        val n = items.size.coerceAtMost(4)
        for (i in views.thumbContainers.indices) {
            val container = views.thumbContainers[i]
            val lp = container.layoutParams as LinearLayout.LayoutParams
            // Weight 1 with width 0 splits the row width evenly among all four containers.
            lp.weight = 1f
            lp.width = 0
            // 前 3 个容器右边距 4dp，最后一个无右边距
            lp.marginEnd = if (i < 3) dpToPx(4) else 0
            container.layoutParams = lp
            // 超出数量的容器设为 INVISIBLE，保留占位
            container.visibility = if (i < n) View.VISIBLE else View.INVISIBLE
        }

        // Load thumbnails
        for (i in views.thumbs.indices) {
            // Only the first four items get a thumbnail. Unused slots are hidden and their
            // drawable cleared, so an image from an earlier refresh can't show through.
            if (i < items.size) {
                views.thumbs[i].visibility = View.VISIBLE
                // Starts an async load. The ImageView may be reused by a later refresh before this
                // load finishes.
                loadThumbnail(items[i].uri, views.thumbs[i], isVideo)
            } else {
                views.thumbs[i].visibility = View.GONE
                views.thumbs[i].setImageDrawable(null)
            }
        }

        // Re-layout the thumbnail row once it is attached.
        views.thumbRow.post { views.thumbRow.requestLayout() }

        // Video duration labels
        for (di in views.durations.indices) {
            // There are only three duration labels, so a fourth video thumbnail never shows a
            // duration. Items with duration 0 or less get no label.
            if (isVideo && di < items.size && items[di].duration > 0L) {
                views.durations[di].visibility = View.VISIBLE
                views.durations[di].text = formatDuration(items[di].duration)
            } else {
                views.durations[di].visibility = View.GONE
            }
        }

        // "more" badge
        if (items.size > 4) {
            // Counts items beyond the four shown. For example, 7 items gives "+ 3".
            views.thumbMore.visibility = View.VISIBLE
            views.thumbMore.text = "+ ${items.size - 4}"
        } else {
            views.thumbMore.visibility = View.GONE
        }

        // Empty categories are removed entirely; updateDividers depends on this visibility.
        views.root.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE

        // Click card body → open detail page
        views.root.setOnClickListener {
            // The listener is replaced on every refresh and captures this refresh's items, so the
            // detail page opens with the current filtered list.
            openCategoryDetail(title, items)
        }
    }

    // 缩略图容器按实际宽度设为正方形
    private fun updateCategory(cat: CategoryViews) {
        // Waits for layout through post, then sets every container's height to the first
        // container's width so the cells become squares. If the width is still 0, nothing changes.
        cat.thumbContainers[0].post {
            val width = cat.thumbContainers[0].width
            if (width > 0) {
                for (view in cat.thumbContainers) {
                    val params = view.layoutParams as LinearLayout.LayoutParams
                    params.height = width
                    view.layoutParams = params
                }
            }
        }
    }

    /**
     * With photos hidden and screenshots and videos shown, divider1 is hidden and divider2 is
     * shown. With only videos, both are hidden.
     */
    private fun updateDividers() {
        val p = catPhotos.root.visibility == View.VISIBLE
        val s = catScreenshots.root.visibility == View.VISIBLE
        val v = catVideos.root.visibility == View.VISIBLE
        divider1.visibility = if (p && s) View.VISIBLE else View.GONE
        divider2.visibility = if ((p || s) && v) View.VISIBLE else View.GONE
        TransferLog.i(TAG, ">>> updateDividers: 照片=$p, 截图=$s, 视频=$v, 分割线1=${divider1.visibility == View.VISIBLE}, 分割线2=${divider2.visibility == View.VISIBLE}")
    }

    /**
     * Integer division drops partial seconds, and minutes are not folded into hours. For example,
     * 125,400 ms gives 125 s, shown as "02:05"; 3,725,000 ms gives "62:05".
     */
    private fun formatDuration(durationMs: Long): String {
        val totalSec = (durationMs / 1000).toInt()
        val m = totalSec / 60
        val s = totalSec % 60
        return String.format(Locale.getDefault(), "%02d:%02d", m, s)
    }

    /**
     * An empty list opens nothing. The items travel through the shared CleanupDataHolder.items
     * field rather than the Intent; only the title and device id go as extras.
     */
    private fun openCategoryDetail(title: String, items: List<MediaItem>) {
        TransferLog.i(TAG, ">>> 点击分类卡[$title] items=${items.size}")
        if (items.isEmpty()) return
        // Hand off to detail page via a static holder
        CleanupDataHolder.items = items
        val intent = Intent(this, CleanupDetailActivity::class.java).apply {
            putExtra("extra_title", title)
            putExtra(EXTRA_DEVICE_ID, deviceId)
        }
        startActivity(intent)
    }

    // ── Selection ─────────────────────────────────────────

    private fun toggleCategory(index: Int) {
        // Flips one category's flag, updates its checkbox icon, and sets the select-all label from
        // whether all three are now checked. The release button is then updated from the new
        // selection.
        categoryChecked[index] = !categoryChecked[index]
        val views = when (index) {
            0 -> catPhotos; 1 -> catScreenshots; 2 -> catVideos; else -> catPhotos
        }
        views.check.setImageResource(
            if (categoryChecked[index]) R.drawable.transferui_ic_checkbox_on
            else R.drawable.transferui_ic_checkbox_off
        )
        val allChecked = categoryChecked.all { it }
        findViewById<TextView>(R.id.cleanup_btn_select_all).text = if (allChecked) "取消全选" else "全选"
        updateReleaseButton()
    }

    /**
     * If all three are checked, all are cleared; otherwise all are set. For example, [true, false,
     * true] becomes [true, true, true] and the label becomes cancel select all.
     */
    private fun toggleSelectAll() {
        val allCurrentlyChecked = categoryChecked.all { it }
        val newState = !allCurrentlyChecked
        for (i in categoryChecked.indices) {
            categoryChecked[i] = newState
        }
        for (views in listOf(catPhotos, catScreenshots, catVideos)) {
            views.check.setImageResource(
                if (newState) R.drawable.transferui_ic_checkbox_on
                else R.drawable.transferui_ic_checkbox_off
            )
        }
        selectAllBtn.text = if (newState) "取消全选" else "全选"
        updateReleaseButton()
    }

    /**
     * The label shows the checked size only when something is selected. The background switches
     * between the active and normal drawables, and the text color is white in both cases.
     */
    private fun updateReleaseButton() {
        val selected = selectedItems()
        val totalSize = selected.sumOf { it.size }
        // btnRelease 是容器，第一个子 View 是按钮文字
        val leftText = btnRelease.getChildAt(0) as TextView
        if (selected.isNotEmpty()) {
            // 有选中项：按钮激活态，显示大小
            leftText.text = "释放手机空间 ${formatSize(totalSize)}"
            btnRelease.setBackgroundResource(R.drawable.transferui_bg_cleanup_btn_active)
        } else {
            // 未选中：按钮普通态，无大小文字
            leftText.text = "释放手机空间"
            btnRelease.setBackgroundResource(R.drawable.transferui_bg_cleanup_btn)
        }
        leftText.setTextColor(parseColor("#FFFFFF"))
    }

    /**
     * Concatenates the stored filtered lists of the checked categories in photo, screenshot, video
     * order. A checked but empty category adds nothing.
     */
    private fun selectedItems(): List<MediaItem> {
        val result = mutableListOf<MediaItem>()
        if (categoryChecked[0]) result += catPhotosItems
        if (categoryChecked[1]) result += catScreenshotsItems
        if (categoryChecked[2]) result += catVideosItems
        return result
    }

    // ── Cleanup / Delete ──────────────────────────────────

    private fun executeCleanup() {
        // Ignored while a delete runs. With nothing selected, it shows a toast; otherwise it
        // reports the count and saves the list for the confirm button, then shows the overlay.
        if (isDeleting) return
        val items = selectedItems()
        TransferLog.i(TAG, ">>> executeCleanup: selectedItems=${items.size}")
        if (items.isEmpty()) {
            Toast.makeText(this, "请先选择要清理的内容", Toast.LENGTH_SHORT).show()
            return
        }
        TransferReport.report("tf_free_space_release_click", mapOf("dimension" to TransferEvents.dimOf("count" to items.size)))
        pendingDeleteItems = items
        showConfirmOverlay()
    }

    // ── Confirmation overlay ──────────────────────────────

    private fun showConfirmOverlay() {
        // Sets the title and description each time the overlay opens, then shows it. Nothing is
        // deleted until the OK listener runs.
        findViewById<TextView>(R.id.cleanup_confirm_title).text = "确认删除这些照片？"
        findViewById<TextView>(R.id.cleanup_confirm_desc).text = "别担心，删除后可通过电脑端示例备份工具历史备份恢复到手机。"
        confirmOverlay.visibility = View.VISIBLE
    }

    private fun hideConfirmOverlay() {
        confirmOverlay.visibility = View.GONE
    }

    /** 绑定确认/加载遮罩，并设置确认弹窗的点击监听。 */
    private fun setupConfirmOverlay() {
        // Tapping the dim overlay itself or cancel only hides it. pendingDeleteItems is kept until
        // the next executeCleanup replaces it.
        confirmOverlay = findViewById(R.id.cleanup_confirm_overlay)
        deletingOverlay = findViewById(R.id.cleanup_deleting_overlay)
        deletingText = findViewById(R.id.cleanup_deleting_text)
        confirmOverlay.setOnClickListener {
            TransferLog.i(TAG, ">>> 点击确认弹窗外部区域，关闭")
            hideConfirmOverlay()
        }
        findViewById<View>(R.id.cleanup_confirm_cancel).setOnClickListener {
            TransferLog.i(TAG, ">>> 点击[取消删除]")
            hideConfirmOverlay()
        }
        findViewById<View>(R.id.cleanup_confirm_ok).setOnClickListener {
            TransferLog.i(TAG, ">>> 点击[确认删除] pendingItems=${pendingDeleteItems.size}")
            // A second confirm during a running delete is ignored.
            if (isDeleting) return@setOnClickListener
            hideConfirmOverlay()
            val items = pendingDeleteItems
            // Takes the list and clears the field, so a later confirm without a new executeCleanup
            // finds an empty list.
            pendingDeleteItems = emptyList()
            // Raises isDeleting before the background work starts, so back and repeated confirms
            // are already blocked.
            showDeletingLoading(items.size)
            performDelete(items)
        }
    }

    /**
     * 显示删除中 loading 遮罩。
     */
    private fun showDeletingLoading(total: Int) {
        // Sets the flag first. performDelete's progress callbacks check it before writing text.
        isDeleting = true
        updateDeletingProgress(0, total)
        deletingOverlay.visibility = View.VISIBLE
    }

    /**
     * 更新删除中遮罩的进度文案。
     * @param current 已完成删除的数量
     * @param total 总删除数量
     */
    private fun updateDeletingProgress(current: Int, total: Int) {
        // With a single item, the plain message is shown instead of a "1/1" counter.
        if (total > 1) deletingText.text = getString(R.string.transferui_deleting_progress, current, total) else deletingText.text = getString(R.string.transferui_deleting)
    }

    /** 隐藏删除中遮罩，恢复可操作状态。 */
    private fun hideDeletingLoading() {
        // Also called from onDestroy, where the overlay may never have been bound, hence the
        // isInitialized check.
        isDeleting = false
        if (::deletingOverlay.isInitialized) {
            deletingOverlay.visibility = View.GONE
        }
    }

    // ── Lifecycle ─────────────────────────────────────────

    override fun onResume() {
        // The first resume after onCreate returns early, since loadRecord already ran. Every later
        // resume reloads, so changes made on other pages, like the detail page, show up here.
        super.onResume()
        TransferLog.i(TAG, ">>> onResume")
        if (firstResume) {
            // First time: onCreate already loaded data.
            firstResume = false
            return
        }
        // Returning to the page: reload.
        loadRecord()
    }

    override fun onPause() {
        super.onPause()
        TransferLog.i(TAG, ">>> onPause")
    }

    /**
     * Cancels the thumbnail jobs and then the whole thumbScope, so no load writes into views after
     * the activity is gone.
     */
    override fun onDestroy() {
        TransferLog.i(TAG, ">>> onDestroy")
        hideDeletingLoading()
        cancelPendingThumbnails()
        thumbScope.cancel()
        super.onDestroy()
    }

    /**
     * Reads confirmOverlay, which is bound only when onCreate got past the device id check.
     */
    override fun onBackPressed() {
        TransferLog.i(TAG, ">>> onBackPressed, confirmOverlay.visible=${confirmOverlay.visibility == View.VISIBLE}")
        // 删除中不允许返回
        if (isDeleting) return
        if (confirmOverlay.visibility == View.VISIBLE) {
            hideConfirmOverlay()
        } else {
            super.onBackPressed()
        }
    }

    // ── Delete ────────────────────────────────────────────

    // 后台逐个删除媒体文件，完成后回到主线程刷新界面
    private fun performDelete(items: List<MediaItem>) {
        // Deletes each item through ContentResolver on an IO coroutine, counting bytes freed,
        // permission denials and other failures. Ids of deleted items are then removed from
        // BackupRecordStore for this device. Back on main, the UI is updated only if the activity
        // is still alive.
        CoroutineScope(Dispatchers.IO).launch {
            var freedSize = 0L
            var denied = 0
            var deletedIds = mutableSetOf<String>()
            items.forEachIndexed { index, item ->
                try {
                    // Success is counted only when at least one row was deleted. A result of 0 is
                    // logged and neither freed nor recorded.
                    if (contentResolver.delete(item.uri, null, null) > 0) {
                        deletedIds.add(item.id)
                        freedSize += item.size
                    } else {
                        TransferLog.w(TAG, "删除未生效(rows=0): ${item.name}")
                    }
                } catch (e: SecurityException) {
                    // SecurityException is counted on its own, so the result message can point to
                    // the missing file-access permission.
                    denied++
                    TransferLog.w(TAG, "删除被拒(缺文件访问权限): ${item.name} - ${e.message}")
                } catch (e: Exception) {
                    TransferLog.w(TAG, "删除失败: ${item.name} - ${e.message}")
                }
                val done = index + 1
                // 每 10 个或最后一个时更新进度
                if (done % 10 == 0 || done == items.size) {
                    runOnUiThread {
                        // Skips the text update if hideDeletingLoading already ran, for example
                        // because onDestroy was called.
                        if (isDeleting) {
                            updateDeletingProgress(done, items.size)
                        }
                    }
                }
            }
            TransferLog.i(TAG, ">>> performDelete 完成: deleted=${deletedIds.size}/${items.size}, denied=$denied, freed=${formatSize(freedSize)}")
            if (deletedIds.isNotEmpty()) {
                // Runs on the IO thread and only when something was deleted, passing the ids of
                // the items that were actually removed.
                BackupRecordStore.getInstance(this@CleanupSpaceActivity).removeDeleted(deviceId, deletedIds)
            }
            withContext(Dispatchers.Main) {
                // If the activity is finishing or destroyed, all UI work is skipped, including the
                // reload.
                if (!isFinishing && !isDestroyed) {
                    hideDeletingLoading()
                    showDeleteResult(items.size, deletedIds.size, denied, freedSize)
                    // Clears every category flag and checkbox after any delete attempt, even if
                    // nothing was deleted.
                    categoryChecked.indices.forEach { categoryChecked[it] = false }
                    listOf(catPhotos, catScreenshots, catVideos).forEach {
                        it.check.setImageResource(R.drawable.transferui_ic_checkbox_off)
                    }
                    selectAllBtn.text = "全选"
                    // Reloads from the record, so the deleted files no longer match local media
                    // and drop out of the lists.
                    loadRecord()
                }
            }
        }
    }

    /**
     * If nothing was deleted, it shows one failure toast, worded for permission denial when denied
     * > 0. Otherwise it shows the success toast, plus a second toast for the shortfall when the
     * delete was partial. For example, total 12 and deleted 9 gives "3 项未能删除".
     */
    private fun showDeleteResult(total: Int, deleted: Int, denied: Int, freedSize: Long) {
        if (deleted == 0) {
            val msg = if (denied > 0) "删除失败：未获得文件管理访问权限，请在系统设置中开启后重试" else "删除失败，请稍后重试"
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        } else {
            showSuccessToast(formatSize(freedSize))
            if (deleted < total) {
                Toast.makeText(this, "${total - deleted} 项未能删除", Toast.LENGTH_LONG).show()
            }
        }
    }

    // ── Success toast ─────────────────────────────────────

    private fun showSuccessToast(sizeText: String) {
        // Fades the in-page success view in over 300 ms, then after 2,500 ms fades it out over 300
        // ms and sets it GONE when done.
        val toast = findViewById<View>(R.id.cleanup_success_toast)
        findViewById<TextView>(R.id.cleanup_success_size).text = "释放空间：$sizeText"
        toast.visibility = View.VISIBLE
        toast.alpha = 0f
        toast.animate().alpha(1f).setDuration(300).start()
        toast.postDelayed({
            toast.animate().alpha(0f).setDuration(300).withEndAction {
                toast.visibility = View.GONE
            }.start()
        }, 2500)
    }

    // 成功提示延时淡出并隐藏
    private fun showSuccessToast(toastView: View, durationMs: Long) {
        // Only the fade-out half: after durationMs it fades the given view over 300 ms and then
        // hides it.
        toastView.postDelayed({
            toastView.animate().alpha(0f).setDuration(300).withEndAction {
                toastView.visibility = View.GONE
            }.start()
        }, durationMs)
    }

    // ── Thumbnail loading ─────────────────────────────────
    //
    // video → MICRO_KIND  /  photo → MINI_KIND（Android Q 以下使用 MediaStore 缩略图）

    /**
     * 加载缩略图到指定 ImageView。
     */
    private fun loadThumbnail(uri: Uri, iv: ImageView, isVideo: Boolean = false) {
        // Launches on thumbScope and waits for one of the 8 permits, then decodes on IO. On API 29
        // and up it asks the resolver for a 200×200 thumbnail. Below that, it uses the legacy
        // thumbnail APIs with the id taken from the URI's last path segment. The job is saved in
        // thumbJobs so it can be cancelled.
        TransferLog.d(TAG, "loadThumbnail: uri=$uri, isVideo=$isVideo")
        val job = thumbScope.launch {
            thumbSemaphore.withPermit {
                try {
                    var bitmap: Bitmap? = null
                    var source = "unknown"

                    try {
                        bitmap = withContext(Dispatchers.IO) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                val cancellationSignal = CancellationSignal()
                                // The CancellationSignal is created here and never triggered;
                                // cancelling the coroutine does not stop this call.
                                contentResolver.loadThumbnail(uri, Size(200, 200), cancellationSignal)
                            } else {
                                if (isVideo) {
                                    @Suppress("DEPRECATION")
                                    MediaStore.Video.Thumbnails.getThumbnail(
                                        contentResolver,
                                        uri.lastPathSegment?.toLongOrNull() ?: -1L,
                                        MediaStore.Video.Thumbnails.MICRO_KIND, null,
                                    )
                                } else {
                                    @Suppress("DEPRECATION")
                                    MediaStore.Images.Thumbnails.getThumbnail(
                                        contentResolver,
                                        uri.lastPathSegment?.toLongOrNull() ?: -1L,
                                        MediaStore.Images.Thumbnails.MINI_KIND, null,
                                    )
                                }
                            }
                        }
                        // Set only when the decode returned without an exception; the bitmap
                        // itself may still be null.
                        source = "mediastore"
                    } catch (e: Exception) {
                        TransferLog.w(TAG, ">>> loadThumbnail MediaStore 失败: uri=$uri, err=${e.message}")
                    }

                    // Sets the image only if the view is still attached. A detached view or a null
                    // bitmap is logged and left as it was.
                    if (bitmap != null && iv.isAttachedToWindow) {
                        TransferLog.d(TAG, ">>> loadThumbnail 成功: uri=$uri, source=$source, w=${bitmap.width}, h=${bitmap.height}")
                        iv.setImageBitmap(bitmap)
                    } else {
                        TransferLog.w(TAG, ">>> loadThumbnail 返回null/detached: uri=$uri, isVideo=$isVideo")
                    }
                } catch (e: Exception) {
                    // The outer catch logs anything outside the decode, such as a failure while
                    // setting the bitmap, so one bad item never ends the scope.
                    TransferLog.e(TAG, ">>> loadThumbnail 异常: uri=$uri, err=${e.message}", e)
                }
            }
        }
        // The job is added before it can finish, so a later cancelPendingThumbnails can reach it.
        thumbJobs.add(job)
    }

    /** 取消所有 pending 缩略图 Job。 */
    private fun cancelPendingThumbnails() {
        // Cancels every job recorded so far and empties the list. Jobs that already finished are
        // unaffected.
        thumbJobs.forEach { it.cancel() }
        thumbJobs.clear()
    }

    // ── Utilities ─────────────────────────────────────────

    private fun formatSize(bytes: Long): String = ReleaseSizeFormat.format(bytes)

    /**
     * 格式化大小，拆分为数字部分和单位部分（用于数字/单位 span 样式分离）。
     */
    private fun formatSizeSplit(bytes: Long): Pair<String, String> = ReleaseSizeFormat.split(bytes)

    /**
     * Throws IllegalArgumentException for a string that is not a valid color; callers here pass
     * only fixed hex values.
     */
    private fun parseColor(hex: String): Int = Color.parseColor(hex)

    /**
     * Adds 0.5 before truncating to round to the nearest pixel. For example, 4 dp at density 2.75
     * gives 11 + 0.5 = 11.5, which becomes 11.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()
}
