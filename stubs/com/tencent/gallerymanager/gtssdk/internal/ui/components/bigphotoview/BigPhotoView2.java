// Stand-in for the gallery photo-backup SDK's BigPhotoView2 (no registry serves it): shows the
// original file of an image bean at full resolution, tiled and zoomable, through
// subsampling-scale-image-view. A page that is not selected drops a load still in progress;
// needReload tells whether loadImage has work to do.
package com.tencent.gallerymanager.gtssdk.internal.ui.components.bigphotoview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.AbsImageInfo;

import java.io.File;

public class BigPhotoView2 extends FrameLayout {
    private final SubsamplingScaleImageView imageView;
    private AbsImageInfo imageInfo;
    private int rotation;
    private boolean selected;
    private boolean loading;
    private boolean loaded;
    private BigPhotoListeners.OnSingleTapListener singleTapListener;
    private BigPhotoListeners.OnLoadListener loadListener;

    public BigPhotoView2(Context context) {
        super(context);
        imageView = new SubsamplingScaleImageView(context);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap(imageView.isImageLoaded());
                }
            }
        });
        imageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            @Override
            public void onImageLoaded() {
                loading = false;
                loaded = true;
                if (loadListener != null) {
                    loadListener.onLoad(true);
                }
            }

            @Override
            public void onImageLoadError(Exception e) {
                loading = false;
                loaded = false;
                if (loadListener != null) {
                    loadListener.onLoad(false);
                }
            }
        });
    }

    /** The image to show; a different image drops what was shown. */
    public void setImage(AbsImageInfo info) {
        if (imageInfo != info) {
            imageView.recycle();
            loading = false;
            loaded = false;
        }
        imageInfo = info;
    }

    /** Rotation in degrees (0, 90, 180, 270); other values show the file as stored. */
    public void setImageRotate(int degrees) {
        switch (degrees) {
            case 90:
                rotation = SubsamplingScaleImageView.ORIENTATION_90;
                break;
            case 180:
                rotation = SubsamplingScaleImageView.ORIENTATION_180;
                break;
            case 270:
                rotation = SubsamplingScaleImageView.ORIENTATION_270;
                break;
            default:
                rotation = SubsamplingScaleImageView.ORIENTATION_0;
                break;
        }
        imageView.setOrientation(rotation);
    }

    public void setOnSingleTapListener(BigPhotoListeners.OnSingleTapListener listener) {
        this.singleTapListener = listener;
    }

    public void setOnLoadListener(BigPhotoListeners.OnLoadListener listener) {
        this.loadListener = listener;
    }

    /** A page that is no longer selected stops a load that has not finished. */
    public void setViewSelect(boolean select) {
        this.selected = select;
        if (!select && loading && !loaded) {
            imageView.recycle();
            loading = false;
        }
    }

    /** True when the image is neither shown nor being loaded. */
    public boolean needReload() {
        return imageInfo != null && !loading && !loaded;
    }

    /** Starts loading the original file unless it is shown or loading already. */
    public void loadImage() {
        if (imageInfo == null || loading || loaded) {
            return;
        }
        String file = localFile(imageInfo);
        if (file == null) {
            if (loadListener != null) {
                loadListener.onLoad(false);
            }
            return;
        }
        loading = true;
        imageView.setOrientation(rotation);
        imageView.setImage(ImageSource.uri(file));
    }

    private static String localFile(AbsImageInfo info) {
        String[] candidates = {info.path, info.localPath, info.filePath};
        for (String candidate : candidates) {
            if (!TextUtils.isEmpty(candidate) && new File(candidate).isFile()) {
                return candidate;
            }
        }
        return null;
    }
}
