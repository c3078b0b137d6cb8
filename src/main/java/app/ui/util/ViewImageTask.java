/*
 * Binds an image task to a View: building tags the view with the task's cache key, and a loaded
 * bitmap is applied only if its key still matches that tag, so results for an earlier request on a
 * reused view are dropped.
 */
package app.ui.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

public class ViewImageTask extends ImageTask {
    
    public View view;

    @Override
    public void applyBuilder(Builder builder) {
        // Base validation runs first, so a bad key or size is reported before a missing view.
        super.applyBuilder(builder);
        if (builder.view == null) {
            throw new IllegalArgumentException("Illegal Arguments.");
        }
        this.view = builder.view;
        this.view.setTag(buildKey());
    }
    
    @Override
    public synchronized void onBitmapLoaded(String key, Bitmap bitmap) {
        if (key == null
                || !key.equals(view.getTag().toString())
                || bitmap == null
                || bitmap.isRecycled()) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            // Views other than ImageView get the bitmap as their background.
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
            view.setBackground(bitmapDrawable);
        }
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof ViewImageTask) {
            return this.view == ((ViewImageTask) obj).view;
        } else {
            return super.equals(obj);
        }
    }
    
    @Override
    public Object getTarget() {
        return view;
    }
}
