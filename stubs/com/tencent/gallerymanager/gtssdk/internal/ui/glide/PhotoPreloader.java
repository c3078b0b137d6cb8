// Stand-in for the gallery photo-backup SDK's PhotoPreloader (no registry serves it): preloads
// the images of the rows about to scroll into a RecyclerView through Glide's ListPreloader, and
// gives the thumbnail size of an image bean.
package com.tencent.gallerymanager.gtssdk.internal.ui.glide;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.AbsImageInfo;

public class PhotoPreloader<T> {
    /** Long edge, in pixels, of the thumbnails the grids show and preload. */
    public static final int THUMB_EDGE = 320;
    private static final int DEFAULT_PRELOAD_COUNT = 12;

    private final Fragment fragment;
    private int preloadCount = DEFAULT_PRELOAD_COUNT;
    private RecyclerView attachedView;
    private RecyclerView.OnScrollListener preloader;

    public PhotoPreloader(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Number of items preloaded ahead of the scroll direction. */
    public void setPreloadCount(int preloadCount) {
        this.preloadCount = preloadCount;
    }

    /**
     * Starts preloading on recyclerView: modelProvider names the images of an item,
     * sizeProvider their size. A previous attachment is removed first.
     */
    public void attach(RecyclerView recyclerView, ListPreloader.PreloadModelProvider<T> modelProvider,
            ListPreloader.PreloadSizeProvider<T> sizeProvider) {
        if (attachedView != null && preloader != null) {
            attachedView.removeOnScrollListener(preloader);
        }
        attachedView = recyclerView;
        final ListPreloader<T> listPreloader = new ListPreloader<>(Glide.with(fragment), modelProvider,
                sizeProvider, preloadCount);
        preloader = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Hands the visible window to the ListPreloader, which preloads ahead of the
                // direction the window moves in.
                int first = -1;
                int last = -1;
                for (int i = 0; i < view.getChildCount(); i++) {
                    int position = view.getChildAdapterPosition(view.getChildAt(i));
                    if (position == RecyclerView.NO_POSITION) {
                        continue;
                    }
                    if (first == -1 || position < first) {
                        first = position;
                    }
                    if (position > last) {
                        last = position;
                    }
                }
                if (first == -1 || view.getAdapter() == null) {
                    return;
                }
                listPreloader.onScroll(null, first, last - first + 1, view.getAdapter().getItemCount());
            }
        };
        recyclerView.addOnScrollListener(preloader);
    }

    /**
     * Thumbnail width [0] and height [1]: the image's aspect ratio with the long edge at
     * THUMB_EDGE (never enlarged past the image), a square when the size is unknown.
     */
    public static int[] getThumbSize(AbsImageInfo info) {
        int width = info != null ? info.width : 0;
        int height = info != null ? info.height : 0;
        if (width <= 0 || height <= 0) {
            return new int[]{THUMB_EDGE, THUMB_EDGE};
        }
        int longEdge = Math.max(width, height);
        if (longEdge <= THUMB_EDGE) {
            return new int[]{width, height};
        }
        float scale = THUMB_EDGE / (float) longEdge;
        return new int[]{Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale))};
    }
}
