package item;

import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.AbsImageInfo;

import shell.ShellImageInfo;

/**
 * One row of the timeline grid: a day header (view type 0, info null, title the day) or a photo
 * cell (view type 1). A photo handed to a viewer may carry its shell and whether it is selected.
 */
public class PhotoItem {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_PHOTO = 1;

    public final int itemType;
    public final AbsImageInfo info;
    public final String title;
    public ShellImageInfo image;
    public boolean selected;
    /** Of a tip row: how many of the list's photos each view mode takes. */
    public Stats stats;

    public PhotoItem(int viewType, AbsImageInfo info, String title) {
        this.itemType = viewType;
        this.info = info;
        this.title = title;
    }

    public static class Stats {
        public int total;
        public int otherCount;
        private final java.util.Map<adapter.ViewMode, Integer> counts = new java.util.EnumMap<>(adapter.ViewMode.class);

        public int getCount(adapter.ViewMode mode) {
            Integer count = counts.get(mode);
            return count == null ? 0 : count;
        }

        public void setCount(adapter.ViewMode mode, int count) {
            counts.put(mode, count);
        }
    }
}
