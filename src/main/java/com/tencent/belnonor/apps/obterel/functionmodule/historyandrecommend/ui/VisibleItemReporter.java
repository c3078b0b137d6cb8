/*
 * Works out which items of a three-per-row grid in a recycler view are on screen between the top
 * bar and a given bottom edge, and sends one report per newly visible item to ReportIntentService.
 * The screen y of the top bar and of the recycler view are cached in positionCache under their
 * classes' simple names. Message 1 refreshes the range and reports, message 2 shifts each cached y
 * by an Integer offset, and clearCache forces a fresh read from the screen. lastRange holds the
 * previous range, so only the part that IntRange2.subtract leaves is reported. The views, items
 * and a non-zero itemHeight must be set before message 1.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.object.IntRange2;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.reportintentservice.ReportIntentService;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.AppContext;
import app.util4.ServiceStarter;

public class VisibleItemReporter extends HandlerThread implements Handler.Callback {
    private static final String TAG = "a";
    /**
     * Screen y of the lower edge of the area counted as visible; items below it are not reported.
     */
    private int viewportBottom;
    private int itemHeight;
    private ArrayList<RecoverSoftItem> items;
    /**
     * Screen y by key; null means the cache is rebuilt from the views on next use.
     */
    private Map<String, Integer> positionCache = new HashMap();
    private View headerView;
    private RecyclerView recyclerView;
    private IntRange2 lastRange = new IntRange2();
    private ObterelEntryScene sourceType = ObterelEntryScene.MAINUI;

    public VisibleItemReporter(String name) {
        super(name);
    }

    /**
     * Always returns false, whichever message it handles.
     */
    @Override
    public boolean handleMessage(Message message) {
        boolean flag = false;
        switch (message.what) {
            case 1:
                if (this.headerView == null || this.recyclerView == null) {
                    return flag;
                }

                // When a cache already exists, this copies it with null values turned into 0
                // rather than measuring the views again; positions are re-read from the screen
                // only after clearCache.
                this.positionCache = this.snapshotPositions();
                this.reportVisible();
                break;
            // obj must be an Integer offset, which is added to every cached y: a cached 500 with
            // obj -120 becomes 380, and null entries stay null.
            case 2:
                if (this.positionCache != null) {
                    Iterator iter = this.positionCache.keySet().iterator();

                    while (iter.hasNext()) {
                        String key = (String) iter.next();
                        if (this.positionCache != null) {
                            Integer old = this.positionCache.get(key);
                            if (old != null) {
                                old = old + (Integer) message.obj;
                            }

                            this.positionCache.put(key, old);
                        }
                    }
                }
        }

        return false;
    }

    /**
     * The next computeRange or message 1 re-reads screen positions.
     */
    public void clearCache() {
        this.positionCache = null;
    }

    public void setViewportBottom(int viewportBottom) {
        this.viewportBottom = viewportBottom;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setItems(ArrayList<RecoverSoftItem> items) {
        this.items = items;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setSourceType(ObterelEntryScene sourceType) {
        this.sourceType = sourceType;
    }

    // Works out which items (three per row) of the view lie between the top bar and the viewport bottom.
    public IntRange2 computeRange(int viewportBottom, View view, int itemNum, String viewName) {
        // Fills the cache lazily. Cached values are then used as they stand, so they change only
        // through message 2 or clearCache.
        if (this.positionCache == null) {
            this.positionCache = this.snapshotPositions();
        }

        IntRange2 intRange = new IntRange2();
        int viewHeight = view.getHeight();
        Integer headerTop = this.positionCache.get(AndroidLTopbar.class.getSimpleName());
        if (headerTop == null) {
            int[] current = new int[2];
            this.headerView.getLocationOnScreen(current);
            headerTop = current[1];
            this.positionCache.put(AndroidLTopbar.class.getSimpleName(), current[1]);
        }

        int headerBottom = headerTop + this.headerView.getHeight();
        Integer viewTop = this.positionCache.get(viewName);
        if (viewTop == null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            this.positionCache.put(viewName, location[1]);
            viewTop = location[1];
        }

        int viewBottom = viewTop + viewHeight;
        int bottomFixPx;
        // The view's top is at or above the top bar's bottom, so some rows may be hidden under the
        // bar.
        if (viewTop <= headerBottom) {
            // The whole view lies under the bar, so nothing is visible.
            if (viewBottom <= headerBottom) {
                intRange.changed = false;
                return intRange;
            } else if (headerBottom <= viewBottom && viewBottom <= this.viewportBottom) {
                // Counts the rows hidden under the bar, and a row counts as hidden once a third of
                // it is covered. Example: itemHeight 300 with 450 px covered gives 1 row, and the
                // 150 px left over is at least 100, so 2 rows; start is 6 and end is the last
                // item.
                bottomFixPx = headerBottom - viewTop;
                int bottomLineNumBeginWith0 = bottomFixPx / this.itemHeight;
                if (bottomFixPx - bottomLineNumBeginWith0 * this.itemHeight >= this.itemHeight * 1 / 3) {
                    ++bottomLineNumBeginWith0;
                }

                // When every row is hidden, nothing is visible, e.g. 7 items make (7 + 2) / 3 = 3
                // rows.
                if ((itemNum + 2) / 3 == bottomLineNumBeginWith0) {
                    intRange.changed = false;
                    return intRange;
                } else {
                    intRange.start = bottomLineNumBeginWith0 * 3;
                    if (intRange.start < 0) {
                        intRange.start = 0;
                    }

                    intRange.end = itemNum - 1;
                    intRange.changed = true;
                    return intRange;
                }
            } else {
                // The view runs past both the bar and the viewport bottom. Example: itemHeight
                // 300, bar bottom 200, view top -100 and viewport bottom 1000 give 300 px covered,
                // so start 3. Then 1100 / 300 gives 3 rows, and the 200 px left over is more than
                // half a row, so 4 rows and end 11, cut to the last item.
                bottomFixPx = headerBottom - viewTop;
                int topLineNum = bottomFixPx / this.itemHeight;
                int bottomMaskHeight = 0;
                if (bottomFixPx - topLineNum * this.itemHeight < this.itemHeight * 1 / 3) {
                    bottomMaskHeight = bottomFixPx - topLineNum * this.itemHeight;
                } else {
                    ++topLineNum;
                }

                intRange.start = topLineNum * 3;
                int lastLineNum = (this.viewportBottom - viewTop) / this.itemHeight;
                int viewportBottomMaskHeight = this.viewportBottom - viewTop;
                if (viewportBottomMaskHeight + bottomMaskHeight - lastLineNum * this.itemHeight > this.itemHeight / 2) {
                    ++lastLineNum;
                }

                intRange.end = lastLineNum * 3 - 1;
                if (intRange.end >= itemNum) {
                    intRange.end = itemNum - 1;
                }

                intRange.changed = true;
                return intRange;
            }
        } else if (headerBottom <= viewTop && viewTop <= this.viewportBottom) {
            // The view starts below the bar, so rows count down from its top to the viewport
            // bottom or the view bottom, whichever is higher. Example: itemHeight 300 with 200 px
            // showing gives 0 rows plus 1 for the 200 px left over, so items 0 to 2. With only 50
            // px showing, end is -1, start becomes -1 and changed is false.
            bottomFixPx = Math.min(this.viewportBottom, viewBottom) - viewTop;
            int bottomLineNumBeginWith0 = bottomFixPx / this.itemHeight;
            if (bottomFixPx - bottomLineNumBeginWith0 * this.itemHeight >= this.itemHeight * 1 / 3) {
                ++bottomLineNumBeginWith0;
            }

            if (bottomFixPx - bottomLineNumBeginWith0 * this.itemHeight > this.itemHeight * 2 / 3) {
                ++bottomLineNumBeginWith0;
            }

            intRange.start = 0;
            intRange.end = bottomLineNumBeginWith0 * 3 - 1;
            if (intRange.end == -1) {
                intRange.start = -1;
            }

            if (intRange.end >= itemNum) {
                intRange.end = itemNum - 1;
            }

            if (bottomLineNumBeginWith0 == 0) {
                intRange.changed = false;
            } else {
                intRange.changed = true;
            }

            return intRange;
        } else {
            // The view starts below the viewport bottom, so nothing is visible.
            intRange.changed = false;
            return intRange;
        }
    }

    public void reportVisible() {
        if (this.items != null && this.items.size() > 0) {
            IntRange2 mostUsedRange = this.computeRange(this.viewportBottom, this.recyclerView, this.items.size(),
                    ObterelViewMostUsedView.class.getSimpleName());
            if (mostUsedRange.start == 2 && mostUsedRange.end == 5) {
                mostUsedRange = this.computeRange(this.viewportBottom, this.recyclerView, this.items.size(),
                        ObterelViewMostUsedView.class.getSimpleName());
            }

            if (this.lastRange == null) {
                this.lastRange = new IntRange2();
            }

            // Only the part of the new range that lastRange does not cover is reported.
            IntRange2 mostUsedRangeDiff = IntRange2.subtract(mostUsedRange.start, mostUsedRange.end, this.lastRange);
            if (mostUsedRangeDiff.changed) {
                FileLog.logError(TAG, "\u8f6f\u4ef6\u5e38\u7528\u5217\u8868\u9700\u8981\u4e0a\u62a5\uff1a " + mostUsedRangeDiff.start + " " + mostUsedRangeDiff.end);
                if (mostUsedRangeDiff.start == 2 && mostUsedRangeDiff.end == 5) {
                    mostUsedRangeDiff = IntRange2.subtract(mostUsedRange.start, mostUsedRange.end, this.lastRange);
                }

                this.reportRange(this.items, mostUsedRangeDiff.start, mostUsedRangeDiff.end);
            }

            // Stored whether or not anything was reported, so the next difference is taken against
            // what is visible now.
            this.lastRange = mostUsedRange;
        }
    }

    /**
     * Clamps to the list: a start of -1 becomes 0 and an end past the list becomes its last index,
     * and with end -1 the loop does not run. Items with downloadMode IGNORE are skipped, and an
     * exception on one item is caught so the rest are still reported.
     */
    private void reportRange(List<RecoverSoftItem> softItemList, int start, int end) {
        if (start <= 0) {
            start = 0;
        }

        if (end >= softItemList.size()) {
            end = softItemList.size() - 1;
        }

        for (int i = start; i <= end; ++i) {
            try {
                if (((SoftItem) softItemList.get(i)).downloadMode != DownloadStatus.IGNORE) {
                    this.sendReport(softItemList.get(i), i);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Starts the service once per item, carrying its grid position, the scene set by
     * setSourceType, the item itself and the int of its download source.
     */
    private void sendReport(SoftItem softItem, int position) {
        Intent intent = new Intent(AppContext.context, ReportIntentService.class);
        intent.putExtra("position", position);
        intent.putExtra("sourcefrom", this.sourceType.toInt());
        intent.putExtra("softboxitem", softItem);
        intent.putExtra("fromwhich", softItem.downloadSource.toInt());
        ServiceStarter.startServiceSafely(AppContext.context, intent);
    }

    /**
     * Uses the same keys that computeRange reads; the recycler view's y is stored only when there
     * are items.
     */
    private Map<String, Integer> collectPositions() {
        Map map = new HashMap();
        int[] location;
        if (this.headerView != null) {
            location = new int[2];
            this.headerView.getLocationOnScreen(location);
            map.put(AndroidLTopbar.class.getSimpleName(), location[1]);
        }

        if (this.items != null && this.items.size() > 0 && this.recyclerView != null) {
            location = new int[2];
            this.recyclerView.getLocationOnScreen(location);
            map.put(ObterelViewMostUsedView.class.getSimpleName(), location[1]);
        }

        return map;
    }

    /**
     * Returns a new map with null values replaced by 0; when the cache is null, it is first built
     * from the views.
     */
    private Map<String, Integer> snapshotPositions() {
        if (this.positionCache == null) {
            this.positionCache = this.collectPositions();
        }

        Map<String, Integer> snapshot = new HashMap<>();
        for (String key : this.positionCache.keySet()) {
            Integer position = this.positionCache.get(key);
            if (position != null) {
                snapshot.put(key, position);
                continue;
            }
            snapshot.put(key, 0);
        }
        return snapshot;
    }
}
