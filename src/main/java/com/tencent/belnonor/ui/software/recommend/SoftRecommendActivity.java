/*
 * Shows a recommended-software list that is refreshed from the network at most once a day and is
 * otherwise filled from a local serialized cache. onCreate reads a stored timestamp to decide
 * whether a refresh is due and loads the cache when it is not. It then lets the adapter load the
 * list. onDestroy writes the adapter's list and icons back to disk through save and stores a new
 * timestamp only if that write succeeded. The needRefresh and cacheSaved flags carry that decision
 * from one callback to the other.
 */
package com.tencent.belnonor.ui.software.recommend;

import BELNONOR.SoftwareItem;

import ui.adapter.SoftwareListAdapter;

import android.app.ListActivity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.sdk.utils.SerializeUtil;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

import prefs.SharedPrefsSettings;

import app.ui.util.StoragePath;

/**
 * 更多软件推荐页活动类
 * 
 */
public class SoftRecommendActivity extends ListActivity {

    private static final String LOG_TAG = "SoftRecommendActivity";

    private boolean needRefresh = false;
    private boolean cacheSaved = false;
    private ListView listView;
    private SoftwareListAdapter adapter;
    private static final String MARKETSOFT_LAST_UPDATE_TIME = "MARKETSOFT_LAST_UPDATE_TIME";
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long MARKETSOFT_LAST_UPDATE_PERIOD = 24 * 60 * 60 * 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.software_list);
        setupTopbar();

        listView = getListView();
        adapter = new SoftwareListAdapter(this);
        // 先设定好监听器
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, final int scrollState) {
                if (listView != null) {
                    // Switches the adapter to simple mode while the list moves and back when it
                    // goes idle; the change is posted to the list's message queue rather than made
                    // inside the scroll callback.
                    listView.post(new Runnable() {

                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.setSimpleMode(scrollState != SCROLL_STATE_IDLE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });

        long lastUpdateTime = SharedPrefsSettings.getInstance().getLong(MARKETSOFT_LAST_UPDATE_TIME, 0);
        // With no stored time the default 0 makes the difference far larger than a day, so a first
        // launch always refreshes; a time 25 hours old also refreshes, one 23 hours old does not.
        needRefresh = System.currentTimeMillis() - lastUpdateTime > MARKETSOFT_LAST_UPDATE_PERIOD;
        if (!needRefresh) {
            // 如果不需要更新，则从缓存中读取
            FileLog.logInfo(LOG_TAG, "Loading local file");
            adapter.loadFromCache();
        }

        FileLog.logInfo(LOG_TAG, "soft info size" + adapter.getRecommendList().size());
        adapter.loadRecommendList();

        listView.setAdapter(adapter);
        // The list view does not save or restore its own instance state.
        listView.setSaveEnabled(false);
        listView.setDivider(null);
        registerForContextMenu(listView);
    }

    private void setupTopbar() {
        AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.software_list_top_bar);
        topbar.setTitleText(R.string.Recommend);
        topbar.setLeftImageView(true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoftRecommendActivity.this.finish();
            }
        }, R.drawable.pimui_back_def_white);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 当需要刷新，且网络状况良好
        if (needRefresh && NetworkUtil.isNetworkAvailable()) {
            // Runs before recycleImages below, because save reads the adapter's cached bitmaps to
            // encode the icons.
            save();
            // 更新时间
            if (cacheSaved) {
                SharedPrefsSettings.getInstance().putLong(MARKETSOFT_LAST_UPDATE_TIME, System.currentTimeMillis());
            }
        }

        adapter.recycleImages();
    }

    /**
     * 保存软件列表到本地
     */
    public void save() {
        SoftRecommendCache cache = new SoftRecommendCache();

        ArrayList<SoftwareItem> softs = adapter.getRecommendList();
        int size = softs.size();
        ArrayList<byte[]> icons = new ArrayList<byte[]>();
        // Each non-null item appends one entry to icons: null when the adapter holds no soft
        // reference for its icon URL, otherwise the PNG bytes of the referenced bitmap.
        for (int i = 0; i < size; i++) {
            SoftwareItem soft = softs.get(i);
            if (soft != null) {
                SoftReference<Bitmap> bitmap = adapter.getCachedBitmap(soft.iconUrl);
                if (bitmap == null) {
                    icons.add(null);
                } else {
                    icons.add(bitmapToBytes(bitmap.get()));
                }
            }
        }

        cache.setSoftList(softs);
        cache.setIcons(icons);
        // Cleared before the write so that an IOException leaves cacheSaved false for onDestroy.
        cacheSaved = false;
        try {
            SerializeUtil.saveObject2(StoragePath.getMarketSoftDir() + "marketSoft.obj", cache);
            cacheSaved = true;
        } catch (IOException e) {
            FileLog.logError(LOG_TAG, "save(), " + e.toString());
        }
    }

    /**
     * Returns null for a null bitmap, which is also what a cleared soft reference yields from
     * get(); otherwise it encodes to PNG, a lossless format for which the quality value 100 has no
     * effect.
     */
    private byte[] bitmapToBytes(final Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        return outputStream.toByteArray();
    }

}
