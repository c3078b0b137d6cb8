// Stand-in for the gallery photo-backup SDK's CloudImageSpec (no registry serves it): the sizes
// in which a cloud image can be requested.
package com.tencent.gallerymanager.gtssdk.internal.clouddata.bean;

public final class CloudImageSpec {
    private CloudImageSpec() {
    }

    public enum SizeType {
        THUMBNAIL,
        PREVIEW
    }
}
