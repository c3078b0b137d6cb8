/*
 * Queues view ids that are waiting for images by URL and answers them from the cache inherited
 * from RemoteImageLoaderBase, through a single BitmapCallback. loadPhoto2 either serves a cached
 * bitmap at once or records the id and calls requestLoad. collectUrls picks the pending entries in
 * state 0 and moves them to state 1. onBatchLoaded rechecks every pending id, reports success or
 * failure, and asks for another load while any ids remain. getInstance hands out one shared
 * instance.
 */
package app.ui.util;

import android.graphics.Bitmap;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteImageLoader extends RemoteImageLoaderBase
{

    /**
     * Maps each view id to its latest URL; a new request for the same id replaces the older one.
     */
    private final ConcurrentHashMap<Integer, String> pendingUrls = new ConcurrentHashMap<Integer, String>();

    private BitmapCallback listener;

    /**
     * Declared volatile so that the double-checked lock in getInstance cannot publish a partly
     * built instance.
     */
    private static volatile RemoteImageLoader instance;

    private RemoteImageLoader()
    {
    }

    public static RemoteImageLoader getInstance()
    {
        if (instance == null)
        {
            synchronized (RemoteImageLoader.class)
            {
                if (instance == null)
                {
                    instance = new RemoteImageLoader();
                }
            }
        }

        return instance;
    }

    public void setListener(BitmapCallback callback)
    {
        listener = callback;
    }

    public void loadPhoto2(int viewId, String photoUrl)
    {
        FileLog.logInfo("RemoteImageLoader", "loadPhoto begin id=====" + photoUrl);

        // An empty URL also drops any earlier pending request for that view.
        if (photoUrl == null || photoUrl.length() <= 0)
        {
            FileLog.logError("RemoteImageLoader", "loadPhoto(): url enpty");
            pendingUrls.remove(viewId);
            return;
        }

        if (loadCachedPhoto2(viewId, photoUrl))
        {
            pendingUrls.remove(viewId);
            FileLog.logDebug("RemoteImageLoader", "loaded");
        }
        else
        {
            FileLog.logDebug("RemoteImageLoader", "pause=" + stopped);

            pendingUrls.put(viewId, photoUrl);
            // While stopped is set, the id stays queued but no load is requested.
            if (!stopped)
            {
                requestLoad();
            }
        }
    }

    public Bitmap getBitmap(String imageUrl)
    {
        CacheEntry holder = cache.get(imageUrl);
        // Only entries in state 2 that have not failed and still hold a bitmap count. If the
        // reference has been cleared, get() returns null here.
        if (holder != null && holder.state == 2 && holder.bitmap != null && !holder.failed)
        {

            return holder.bitmap.get();
        }
        else
        {
            return null;
        }
    }

    /**
     * @param viewId
     * @param photoUrl
     * @return success or not
     */
    private boolean loadCachedPhoto2(int viewId, String photoUrl)
    {
        FileLog.logInfo("RemoteImageLoader", "loadCachedPhoto:" + photoUrl);

        CacheEntry holder = cache.get(photoUrl);

        // The new entry is left in state 0 so that collectUrls will pick up its URL.
        if (holder == null)
        {
            FileLog.logInfo("RemoteImageLoader", "holder == null");
            holder = new CacheEntry();
            cache.put(photoUrl, holder);
        }
        else if (holder.state == 2)
        {
            // A finished entry with no bitmap or with its failed flag set is reset to state 0 so
            // that it is fetched again.
            if (holder.bitmap == null || holder.failed)
            {
                FileLog.logError("RemoteImageLoader", "loadCachedPhoto(): holder.bitmapRef == null");
                holder.state = 0; // NEEDED
                return false;
            }

            Bitmap cachedBitmap = holder.bitmap.get();
            // If the reference has been cleared, control falls through to the reset to state 0
            // below.
            if (cachedBitmap != null)
            {
                FileLog.logInfo("RemoteImageLoader", "holder.bitmapRef != null");
                if (listener != null)
                {
                    listener.onSuccess(viewId, cachedBitmap, photoUrl);
                }
                return true;
            }
        }

        FileLog.logInfo("RemoteImageLoader", "loadCachedPhoto():BitmapHolder.NEEDED");
        holder.state = 0; // NEEDED
        return false;
    }

    /**
     * Drops the callback, the pending ids and every cache entry, so later loads start from an
     * empty state.
     */
    public void reset()
    {
        this.listener = null;

        if (pendingUrls != null)
        {
            pendingUrls.clear();
        }

        if (cache != null)
        {
            cache.clear();
        }

    }

    protected boolean handleCacheFail(int viewId, String photoUrl)
    {
        FileLog.logInfo("RemoteImageLoader", "loadCacheFail:" + photoUrl);

        CacheEntry holder = cache.get(photoUrl);
        // Only entries marked failed report onFailure, with a null bitmap, and the caller then
        // removes the id.
        if (holder != null && holder.failed)
        {
            if (listener != null)
            {
                listener.onFailure(viewId, null, photoUrl);
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    protected void onBatchLoaded()
    {
        for (Iterator<Integer> it = pendingUrls.keySet().iterator(); it.hasNext(); )
        {
            int viewId = it.next();
            String photoUrl = pendingUrls.get(viewId);

            if (loadCachedPhoto2(viewId, photoUrl))
            {
                it.remove();
            }

            if (handleCacheFail(viewId, photoUrl))
            {
                it.remove();
            }
        }

        // Any ids still pending keep the loading cycle going.
        if (!pendingUrls.isEmpty())
        {
            requestLoad();
        }

    }

    @Override
    protected void collectUrls(ArrayList<String> urls)
    {
        // urls is cleared first so that it holds only this round's URLs. Moving an entry to state
        // 1 keeps its URL from being collected again while it loads. Entries in other states, or
        // URLs with no cache entry, are skipped.
        urls.clear();
        for (String photoUrl : pendingUrls.values())
        {

            CacheEntry holder = cache.get(photoUrl);
            if (holder != null)
            {
                if (holder.state == 0)
                {
                    urls.add(photoUrl);
                    holder.state = 1;
                }
            }
        }

    }
}
