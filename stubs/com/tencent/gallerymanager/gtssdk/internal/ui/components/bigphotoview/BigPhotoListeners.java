// Stand-in for the gallery photo-backup SDK's BigPhotoListeners (no registry serves it): the
// listener interfaces of the full-resolution BigPhotoView2.
package com.tencent.gallerymanager.gtssdk.internal.ui.components.bigphotoview;

public final class BigPhotoListeners {
    private BigPhotoListeners() {
    }

    public interface OnSingleTapListener {
        /** fullImg: the full-resolution image is on screen. */
        void onSingleTap(boolean fullImg);
    }

    public interface OnLoadListener {
        void onLoad(boolean isSuccess);
    }
}
