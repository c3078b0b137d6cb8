package model;

import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.AbsImageInfo;

/**
 * The photo a grid cell preloads: its bean and the thumbnail size to load it at.
 */
public class PhotoModel {
    public final AbsImageInfo info;
    public final int width;
    public final int height;

    public PhotoModel(AbsImageInfo info, int width, int height) {
        this.info = info;
        this.width = width;
        this.height = height;
    }
}
