/*
 * Describes one pending bitmap load. The ImageRequest, cache key, caching flags, retry flag and
 * error drawable are fixed at construction, and a cancel flag can be set later. The target object
 * is held only through a WeakReference, so getTarget returns null once it has been collected.
 * Subclasses deliver results through onSuccess or onError.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

/**
 * 位图请求抽象基类。
 */
abstract class BitmapRequest<T> {
    final long timestamp;
    final ImageLoader target;
    final WeakReference<T> targetRef;
    final String key;
    final ImageRequest request;
    final boolean retryable;
    final boolean noCache;
    final boolean skipMemoryCache;
    final Drawable errorDrawable;
    boolean cancelled;

    BitmapRequest(ImageLoader target, T targetRef, boolean skipMemoryCache, ImageRequest request, boolean noCache, long timestamp, boolean retryable, Drawable errorDrawable, String key) {
        this.target = target;
        this.targetRef = new WeakReference<>(targetRef);
        this.skipMemoryCache = skipMemoryCache;
        this.request = request;
        this.noCache = noCache;
        this.timestamp = timestamp;
        this.retryable = retryable;
        this.errorDrawable = errorDrawable;
        this.key = key;
    }

    ImageRequest getRequest() {
        return request;
    }

    T getTarget() {
        return targetRef == null ? null : targetRef.get();
    }

    String getKey() {
        return key;
    }

    /**
     * Only sets the flag; nothing here stops work already under way, so callers have to check
     * isCancelled.
     */
    void cancel() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }

    abstract void onSuccess(Bitmap bitmap);

    abstract void onError();
}
