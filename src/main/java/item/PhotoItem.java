package item;

import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.AbsImageInfo;

/**
 * One row of the timeline grid: a day header (view type 0, info null, title the day) or a photo
 * cell (view type 1).
 */
public class PhotoItem {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_PHOTO = 1;

    public final int viewType;
    public final AbsImageInfo info;
    public final String title;

    public PhotoItem(int viewType, AbsImageInfo info, String title) {
        this.viewType = viewType;
        this.info = info;
        this.title = title;
    }
}
