package com.tencent.qqpim.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

/**
 * Icon cache of the software recommend list, keyed by icon name (the icon URL). Icons saved with
 * the list are put back with loadCachedIcons; missing ones are downloaded through Glide by
 * loadIcon. Bitmaps are held by soft references, so the system may drop them under memory
 * pressure; release drops them all.
 */
public class ImageLoader {

    private static volatile ImageLoader instance;

    private final HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Decodes the saved icon bytes into the cache. names and iconBytes match by position; a
     * missing or undecodable entry is skipped.
     */
    public void loadCachedIcons(List<String> names, List<byte[]> iconBytes) {
        if (names == null || iconBytes == null) {
            return;
        }
        int count = Math.min(names.size(), iconBytes.size());
        for (int i = 0; i < count; i++) {
            String name = names.get(i);
            byte[] bytes = iconBytes.get(i);
            if (TextUtils.isEmpty(name) || bytes == null || bytes.length == 0) {
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                put(name, bitmap);
            }
        }
    }

    /**
     * The cached icon, or null if it was never loaded. The reference may have been cleared.
     */
    public SoftReference<Bitmap> getBitmap(String name) {
        synchronized (cache) {
            return cache.get(name);
        }
    }

    /**
     * Shows the cached icon in the view; a missing one is downloaded first. When the download
     * finishes and the view has meanwhile been reused for another icon, the adapter is refreshed
     * instead, so the row that wants this icon binds it from the cache.
     */
    public void loadIcon(final BaseAdapter adapter, final ImageView view, final String name) {
        if (view == null || TextUtils.isEmpty(name)) {
            return;
        }
        view.setTag(name);
        if (loadCachedIcon(view, name)) {
            return;
        }
        Glide.with(view.getContext().getApplicationContext()).asBitmap().load(name)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        put(name, resource);
                        if (name.equals(view.getTag())) {
                            view.setImageBitmap(resource);
                        } else if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    /**
     * Shows the icon in the view only if it is cached; returns whether it was.
     */
    public boolean loadCachedIcon(ImageView view, String name) {
        SoftReference<Bitmap> ref = getBitmap(name);
        Bitmap bitmap = ref == null ? null : ref.get();
        if (view == null || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        view.setImageBitmap(bitmap);
        return true;
    }

    /**
     * Drops every cached icon.
     */
    public void release() {
        synchronized (cache) {
            cache.clear();
        }
    }

    private void put(String name, Bitmap bitmap) {
        synchronized (cache) {
            cache.put(name, new SoftReference<Bitmap>(bitmap));
        }
    }
}
