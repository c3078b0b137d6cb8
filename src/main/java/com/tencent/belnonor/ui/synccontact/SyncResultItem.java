/*
 * Wraps one list row for the result adapter: either a counts item (type 0) or a ResultCard entry
 * (type 1). View types are assigned by position.
 */
package com.tencent.belnonor.ui.synccontact;

import app.sync2.ResultCard;

public class SyncResultItem {
    public int type = 1;

    public SyncResultCounts counts;
    public ResultCard entry;
    
    public SyncResultItem(final SyncResultCounts countIn) {
        type = 0;
        this.counts = countIn;
    }
    
    public SyncResultItem(final ResultCard entryIn) {
        type = 1;
        entry = entryIn;
    }
    
    /**
     * @return 返回支持的ViewType的数量
     */
    public static int getTypeCount() {
        return 2;
    }
    
    /**
     * @param position
     *            第N个Item（从0算起）
     * @return 该Item的类型
     */
    public static int getViewType(final int position) {
        // Position 0 is type 0 whatever the item holds, so callers check the item's own type
        // before reading counts.
        if (position == 0) {
            // the first item
            return 0;
        }
        else {
            // other items
            return 1;
        }
    }
}
