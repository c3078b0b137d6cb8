package com.tencent.ep.transferui.cleanup

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.media.BackupRecordStore
import com.tencent.ep.transferui.media.MediaItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CleanupSpaceActivity : Activity() {


    companion object {
        private const val TAG = "CleanupSpaceActivity"
    }

    private lateinit var selectAllBtn: TextView

    private var isDeleting = false

    private var currentTab = 0

    private var categoryChecked = BooleanArray(3)  // 0=照片 1=截图 2=视频
    // 各分类的 UI 引用
    private lateinit var catPhotos: CategoryViews
    private lateinit var catScreenshots: CategoryViews
    private lateinit var catVideos: CategoryViews

    /** 单个分类的 UI 引用集合 */
    private class CategoryViews(
        val header: LinearLayout,
        val expand: TextView,
        val name: TextView,
        val check: ImageView,
        val preview: LinearLayout,
        val thumbContainers: List<View>,
        val moreBtn: TextView,
        val moreText: TextView
    )

    // 筛选 tab：点击后切换当前 tab 并刷新列表
    private fun setupFilterTabs(tabViews: List<View>, tabNames: List<String>) {
        tabViews.forEachIndexed { index, tab ->
            tab.setOnClickListener {
                TransferLog.i(TAG, ">>> 点击筛选tab[${tabNames[index]}] index=$index")
                currentTab = index
                // Pending thumbnail work for the previous tab is cancelled before the new list is
                // built.
                cancelPendingThumbnails()
                // An exception here is logged instead of crashing the activity on the click.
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

    // 缩略图容器按实际宽度设为正方形
    private fun updateCategory(cat: CategoryViews) {
        // Width is read in a posted block because it is 0 before layout, and a width of 0 leaves
        // heights unchanged. The list must not be empty.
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

    // 后台逐个删除媒体文件，完成后回到主线程刷新界面
    private fun performDelete(items: List<MediaItem>) {
        CoroutineScope(Dispatchers.IO).launch {
            var freedSize = 0L
            var denied = 0
            var deletedIds = mutableSetOf<Long>()
            items.forEachIndexed { index, item ->
                try {
                    // Only rows actually removed count toward deletedIds and freedSize; zero rows
                    // or an exception leaves the item out of both.
                    if (contentResolver.delete(item.uri, null, null) > 0) {
                        deletedIds.add(item.id)
                        freedSize += item.size
                    } else {
                        TransferLog.w(TAG, "删除未生效(rows=0): ${item.name}")
                    }
                } catch (e: SecurityException) {
                    // Permission refusals are counted apart from other failures so the result can
                    // report them separately.
                    denied++
                    TransferLog.w(TAG, "删除被拒(缺文件访问权限): ${item.name} - ${e.message}")
                } catch (e: Exception) {
                    TransferLog.w(TAG, "删除失败: ${item.name} - ${e.message}")
                }
                val done = index + 1
                // 每 10 个或最后一个时更新进度
                if (done % 10 == 0 || done == items.size) {
                    // Progress reaches the UI thread only every 10 items and on the last one, e.g.
                    // 25 items report at 10, 20 and 25.
                    runOnUiThread {
                        // Progress updates are skipped once the deleting state is off.
                        if (isDeleting) {
                            updateDeletingProgress(done, items.size)
                        }
                    }
                }
            }
            TransferLog.i(TAG, ">>> performDelete 完成: deleted=${deletedIds.size}/${items.size}, denied=$denied, freed=${formatSize(freedSize)}")
            // The record store is touched only when at least one item was removed.
            if (deletedIds.isNotEmpty()) {
                BackupRecordStore.getInstance(this@CleanupSpaceActivity).removeDeleted(deviceId, deletedIds)
            }
            withContext(Dispatchers.Main) {
                // The activity may have closed during the background work, and its views are not
                // touched then.
                if (!isFinishing && !isDestroyed) {
                    hideDeletingLoading()
                    showDeleteResult(items.size, deletedIds.size, denied, freedSize)
                    // All category checks are cleared before reloading, so no category stays
                    // selected against the new list.
                    categoryChecked.indices.forEach { categoryChecked[it] = false }
                    listOf(catPhotos, catScreenshots, catVideos).forEach {
                        it.check.setImageResource(R.drawable.transferui_ic_checkbox_off)
                    }
                    selectAllBtn.text = "全选"
                    loadRecord()
                }
            }
        }
    }

    // 成功提示延时淡出并隐藏
    private fun showSuccessToast(toastView: View, durationMs: Long) {
        toastView.postDelayed({
            toastView.animate().alpha(0f).setDuration(300).withEndAction {
                // Setting GONE after the fade frees the view's layout space. Its alpha stays 0
                // afterwards.
                toastView.visibility = View.GONE
            }.start()
        }, durationMs)
    }

}
