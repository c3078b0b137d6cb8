/*
 * Shows a looping animation, picked by scene, inside a view inflated from a layout. setScenes maps
 * each Scene to a JSON animation asset. loadAnimation parses that asset, stops whatever was
 * playing, then starts the new composition looping. Image assets that an animation needs are
 * pulled through a BitmapFetcher. The fetcher decodes them from the app's assets and keeps them in
 * a per-view map keyed by asset id, so each image is decoded once for as long as this view lives.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.downloadcenterblock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import uilib.doraemon.CompositionFactory;
import uilib.doraemon.DoraemonAnimationView;
import uilib.doraemon.ImageAsset;
import uilib.doraemon.BitmapFetcher;

public class DownloadCenterBlock extends FrameLayout {

    private DoraemonAnimationView animationView;
    private static final String TAG = "DownloadCenterBlock";
    private Activity activity;
    /**
     * Holds the composition from the most recent successful load; each loadAnimation call replaces
     * it.
     */
    private CompositionFactory composition;

    /**
     * Decoded animation images keyed by asset id; this file only adds entries and nothing here
     * removes them.
     */
    private HashMap<String, Bitmap> bitmapCache = new HashMap<>();

    public DownloadCenterBlock(@NonNull Context context) {
        this(context, null);
    }

    public DownloadCenterBlock(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadCenterBlock(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View root = layoutInflater.inflate(R.layout.downloadcenter_block_new, this, true);
        animationView = root.findViewById(R.id.animation_coupon);

        animationView.setBitmapFetcher(new BitmapFetcher() {
            @Override
            public Bitmap fetchBitmap(ImageAsset asset) {
                // The cache key is the asset id, but the file opened below is asset.getFileName(),
                // so two assets with the same id share one cached bitmap.
                String fileName = asset.getId();
                Bitmap cache = bitmapCache.get(fileName);
                if (cache == null) {
                    InputStream is = null;
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inScaled = true;
                        // Marks the source images as xxhdpi (480 dpi) so the decoder treats them
                        // as drawn for that density.
                        options.inDensity = DisplayMetrics.DENSITY_XXHIGH;
                        // The inner try/finally closes the stream whether or not decoding throws;
                        // any failure leaves cache null.
                        try {
                            is = animationView.getContext().getAssets().open(asset.getFileName());
                            cache = BitmapFactory.decodeStream(is, null, options);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Only successful decodes are stored, so an image that failed to load is
                        // tried again on the next fetch instead of being cached as missing.
                        if (cache != null) {
                            bitmapCache.put(fileName, cache);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                // Returns the cached bitmap, the freshly decoded one, or null when the asset could
                // not be read.
                return cache;
            }

        });
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null scene is logged and ignored. Every call reloads and restarts the animation, even when
     * the scene has not changed.
     */
    public void setScenes(Scene scenes) {
        FileLog.logInfo(TAG, "setScenes:" + scenes);
        if (scenes == null) {
            return;
        }
        switch (scenes) {
            case DOWNLOAD:
                loadAnimation("redpointdownload.json");
                break;
            case BACKUP:
                loadAnimation("redpiontbackups.json");
                break;
            case DOWNLOAD_BACKUP:
                loadAnimation("downloadandbackups.json");
                break;
            case FILE_CONVERSION:
                loadAnimation("center_file_conversion.json");
                break;
            default:
                break;
        }
    }

    /**
     * Reads and parses the JSON asset and closes the stream before touching the view. An
     * IOException at any of these steps is logged and leaves the animation view as it was.
     */
    private void loadAnimation(String assetName) {
        try {
            InputStream inputStream = getResources().getAssets().open(assetName);
            if (inputStream != null) {
                composition = CompositionFactory.Loader.fromInputStream(getResources(), inputStream);
                inputStream.close();
                // The running animation is cancelled before the composition is swapped, so the old
                // one stops before the new one starts.
                animationView.cancelAnimation();
                animationView.setVisibility(View.VISIBLE);
                animationView.setComposition(composition);
                animationView.playAnimation();
                animationView.loop(true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each value selects one animation asset in setScenes; DOWNLOAD_BACKUP is the combined
     * animation used when two kinds of work are pending.
     */
    public enum Scene {
        DOWNLOAD,
        BACKUP,
        DOWNLOAD_BACKUP,
        FILE_CONVERSION
    }
}
