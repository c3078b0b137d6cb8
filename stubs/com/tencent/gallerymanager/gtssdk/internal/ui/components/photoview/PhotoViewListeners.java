// Stand-in for the gallery photo-backup SDK's PhotoViewListeners (no registry serves it): the
// listener interfaces of the zoomable PhotoView.
package com.tencent.gallerymanager.gtssdk.internal.ui.components.photoview;

import android.view.View;

public final class PhotoViewListeners {
    private PhotoViewListeners() {
    }

    /** A single tap on the view; x and y are in view coordinates. */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /** The pinch and double-tap zoom of the view. */
    public interface OnScaleChangeListener {
        /** Back at the fitted size. */
        void onScaleReset();

        void onScaleStart();

        void onScaleEnd();

        void onScaleChange(float scaleFactor, float focusX, float focusY);
    }
}
