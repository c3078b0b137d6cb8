/*
 * Shows a list of recommended software through SoftwareListAdapter. onCreate checks whether the
 * last saved cache is older than a day, loads the local cache into the adapter only when it is
 * not, and then attaches the adapter. A scroll listener tells the adapter whether the list is
 * moving. On destroy, a stale cache is rewritten to external storage as a serialized SoftCache of
 * the list and its icons, and the update time is stored only when that write succeeds.
 */
package com.tencent.qqpim.ui.software.recommend;

import android.app.ListActivity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.tencent.qqpim.R;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.belnonor.sdk.utils.SerializeUtil;
import com.tencent.qqpim.sdk.util.StorageUtil;
import com.tencent.qqpim.ui.adapter.SoftwareListAdapter;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.util.StoragePaths;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

import jce.SoftInfo;

/**
 * 软件推荐画面
 * 
 */
public class SoftRecommendActivity extends ListActivity
{
    private static final String TAG = "SoftRecommendActivity";

    private SoftwareListAdapter adapter;

    private ListView listView;

    /**
     * Decided once in onCreate and read again in onDestroy to choose whether to rewrite the cache.
     */
    private boolean refreshNeeded = false;

    private boolean cacheSaved = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.software_list);
        initTopBar();

        listView = getListView();
        adapter = new SoftwareListAdapter(this);
        listView.setOnScrollListener(new OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, final int scrollState)
            {
                if (listView != null)
                {
                    // post queues the update on the list's UI thread, so the adapter flag is
                    // changed there.
                    listView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (adapter != null)
                            {
                                // Any non-idle state, touch scrolling or fling, counts as
                                // scrolling.
                                adapter.setScrolling(scrollState != OnScrollListener.SCROLL_STATE_IDLE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount)
            {
            }
        });

        // 24*60*60*1000 is 86,400,000 ms, one day; with no stored time the default 0 makes the
        // difference huge, so a first run always counts as stale.
        refreshNeeded = (System.currentTimeMillis() - PreferenceStore.getInstance().getLong(
                "MARKETSOFT_LAST_UPDATE_TIME", 0L)) > 24 * 60 * 60 * 1000;
        if (!refreshNeeded)
        {
            Logger.i(TAG, "Loading local file");
            // A stale or missing cache is not loaded.
            adapter.loadCache();
        }
        Logger.i(TAG, "soft info size" + adapter.getRecommendList().size());

        adapter.requestCount();
        listView.setAdapter(adapter);
        // The list view does not save or restore its own state across recreation.
        listView.setSaveEnabled(false);
        listView.setDivider(null);
        
        registerForContextMenu(listView);
        
    }

    private final void initTopBar()
    {
        AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.software_list_top_bar);
        topbar.setTitleText(R.string.Recommend);
        topbar.setLeftImageView(true, new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        }, R.drawable.topbar_back_def);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Only a stale cache is rewritten; a fresh one loaded in onCreate is left as is, and its
        // timestamp is not advanced.
        if (refreshNeeded)
        {
            if (StorageUtil.isExternalStorageMounted())
            {
                saveCache();
                // The timestamp changes only on a successful write, so after a failed save the
                // next launch still finds the cache stale.
                if (cacheSaved)
                {
                    PreferenceStore.getInstance().putLong("MARKETSOFT_LAST_UPDATE_TIME",
                            System.currentTimeMillis());
                }
            }
        }

        // Recycled after saving, because saveCache reads bitmaps from the adapter's image cache.
        adapter.recycle();
    }

    /**
     * Writes the current list and each icon as PNG bytes to marketSoft.obj in the market soft
     * directory. A failed write is logged and leaves cacheSaved false, so no time is stamped.
     */
    public void saveCache()
    {
        SoftCache cache = new SoftCache();

        ArrayList<SoftInfo> list = adapter.getRecommendList();
        final int listLength = list.size();
        ArrayList<byte[]> pngList = new ArrayList<byte[]>();
        // Null entries get no icon slot, so icon positions match list positions only when the list
        // holds no nulls.
        for (int i = 0; i < listLength; ++i)
        {
            SoftInfo soft = list.get(i);
            if (soft != null)
            {
                SoftReference<Bitmap> bmref = adapter.getCachedBitmap(soft.iconUrl);
                // With no cached bitmap for the URL a null slot is stored; a cleared soft
                // reference also yields null through bitmapToPng.
                if (bmref == null)
                {
                    pngList.add(null);
                }
                else
                {
                    pngList.add(bitmapToPng(bmref.get()));
                }
            }
        }
        // Stores the adapter's own list, not a copy.
        cache.setSoftList(list);
        cache.setIconBytes(pngList);
        try
        {
            SerializeUtil.saveObject2(StoragePaths.getMarketSoftDir() + "marketSoft.obj", cache);
            cacheSaved = true;
        }
        catch (IOException e)
        {
            cacheSaved = false;
            Logger.e(TAG, "save(), " + e.toString());
        }
    }

    // ============= utility ================

    private final byte[] bitmapToPng(Bitmap bmp)
    {
        if (bmp == null) return null;

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 does not change the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);

        return png.toByteArray();
    }

}
