/*
 * Feeds a paged list of recommended software, fetched ten items at a time through MarketSoftData.
 * requestCount fetches categories; countCallback takes the total for one category and requests the
 * first page. downloadCallback records how far loading has reached and posts the page to the
 * handler, which appends it to softwareList and refreshes the list. While loading or while items
 * remain, getCount adds one placeholder row, and binding that row requests the next page unless
 * loadingFlag shows one is already in flight. Loaded rows show name, version and size, load their
 * icon by iconName and open the item's url when tapped.
 */
package com.tencent.qqpim.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.logic.SoftRequestClient;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.sdk.utils.SerializeUtil;
import com.tencent.qqpim.ui.software.recommend.MarketSoftData;
import com.tencent.qqpim.ui.software.recommend.SoftCache;
import com.tencent.qqpim.ui.software.recommend.SoftRecommendRequest.CategoryCallback;
import com.tencent.qqpim.ui.software.recommend.SoftRecommendRequest.FetchResult;
import com.tencent.qqpim.ui.software.recommend.SoftRecommendRequest.ListCallback;
import com.tencent.qqpim.ui.util.SizeFormatter;
import com.tencent.qqpim.ui.util.BrowserUtil;
import com.tencent.qqpim.ui.util.ImageLoader;
import com.tencent.qqpim.ui.util.StoragePaths;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.Logger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.jce.ClientConfig;
import app.jce.DetailRecord;
import protocol.SoftItem;

public class SoftwareListAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;

    private final MarketSoftData recommendManager;
    private final List<SoftItem> softwareList;
    private ImageLoader imageLoader = null;

    /**
     * Paging state shared by the fetch callbacks and getView: the total reported for the category,
     * how far the last received page reached, and whether a request is in flight.
     */
    private AtomicInteger totalCount = new AtomicInteger(0);
    private AtomicInteger downloadedCount = new AtomicInteger(0);
    private AtomicBoolean loadingFlag = new AtomicBoolean(false);

    /**
     * When true, getView only shows icons already cached; when false it asks the loader to load
     * them.
     */
    private boolean idle = false;

    public SoftwareListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        recommendManager = new MarketSoftData();
        softwareList = new ArrayList<SoftItem>();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Restores the last saved recommendation list into recommendManager and preloads its icon
     * bytes into the image loader; softwareList and the counters are not touched. Null items are
     * skipped when collecting icon names, and any read or cast failure is logged and ignored.
     */
    public void loadCache() {
        String fileName = StoragePaths.getMarketSoftDir() + "marketSoft.obj";
        if (FileUtils.fileExists(fileName)) {
            try {
                Object obj = SerializeUtil.getObject2(fileName);
                if (obj != null) {

                    SoftCache softCache = (SoftCache) obj;

                    //先获取下载图片的名字
                    ArrayList<String> imgNames = new ArrayList<String>();
                    ArrayList<SoftItem> items = softCache.getSoftList();
                    recommendManager.setSoftList(items);
                    int size = items.size();
                    for (int i = 0; i < size; i++) {
                        SoftItem item = items.get(i);
                        if (item != null) {
                            imgNames.add(item.iconName);
                        }
                    }

                    //加载缓存文件中的图片
                    imageLoader.loadCachedIcons(imgNames, softCache.getIconBytes());

                }
            } catch (Exception e1) {
                e1.printStackTrace();
                Logger.e("SoftwareListAdapter", "handleLoadFrequency():" + e1.toString());
            }
        }
    }

    /**
     * Starts the chain of categories, then the first page via countCallback. Setting loadingFlag
     * makes getCount add the placeholder row and stops getView from starting a second page request
     * meanwhile.
     */
    public void requestCount() {
        recommendManager.fetchCategoriesAsync(countCallback);
        loadingFlag.set(true);
    }

    public ArrayList<SoftItem> getRecommendList() {
        return recommendManager.getSoftList();
    }

    public SoftReference<Bitmap> getCachedBitmap(String imgName) {
        return imageLoader.getBitmap(imgName);
    }

    /**
     * Rows are never selectable by the list itself; taps are handled by the click listener set on
     * each loaded row's recommendLayout.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Stores the flag and, when it becomes false, refreshes the rows so visible ones rebind and
     * request their icons through loadIcon instead of the cache only.
     */
    public void setScrolling(boolean scroll) {
        idle = scroll;
        if (!idle) {
            this.notifyDataSetChanged();
        }
    }

    public void recycle() {
        if (imageLoader != null) {
            imageLoader.release();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SoftwareViewHolder viewHolder = null;
        Logger.d("SoftwareListAdapter", "getview");
        if (convertView == null) {
            viewHolder = new SoftwareViewHolder();
            convertView = inflater.inflate(R.layout.list_item_software_normal, parent, false);

            ImageView image = (ImageView) convertView.findViewById(R.id.ImageView_Photo);
            TextView name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView version = (TextView) convertView.findViewById(R.id.tv_version);
            TextView size = (TextView) convertView.findViewById(R.id.tv_size);
            View waitingBar = convertView.findViewById(R.id.waitingbar);
            View infoBar = convertView.findViewById(R.id.infobar);
            LinearLayout recommendLayout = (LinearLayout) convertView
                    .findViewById(R.id.soft_recommend_llyout);

            viewHolder.icon = image;
            viewHolder.name = name;
            viewHolder.version = version;
            viewHolder.size = size;
            viewHolder.waitingBar = waitingBar;
            viewHolder.infoBar = infoBar;
            viewHolder.recommendLayout = recommendLayout;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SoftwareViewHolder) convertView.getTag();
        }

        {
            Logger.d("SoftwareListAdapter", "position = " + position);
        }

        SoftItem item = null;
        // A position at or past downloadedCount is the placeholder row that getCount adds. E.g.
        // with downloadedCount 10, total 25 and no request in flight, getCount is 11, so row 10
        // lands here and requests items 10 to 19; later rebinds see loadingFlag set and only show
        // the waiting bar.
        if (position >= downloadedCount.get()) {
            //do request
            if (!loadingFlag.get()) {
                recommendManager.fetchSoftListAsync(downloadedCount.get(), 10,
                        downloadCallback);
                loadingFlag.set(true);
            }

            //next load
            viewHolder.waitingBar.setVisibility(View.VISIBLE);
            viewHolder.infoBar.setVisibility(View.GONE);
            //don't click when waiting
            viewHolder.recommendLayout.setFocusable(false);
            viewHolder.recommendLayout.setEnabled(false);
            viewHolder.recommendLayout.setClickable(false);

        } else {
            // downloadedCount is raised in the callback before the handler appends the page to
            // softwareList, so a position can briefly pass the list's end and the last item is
            // shown instead. With an empty list the position becomes -1 and nothing is bound.
            if (position >= softwareList.size()) {
                {
                    Logger.d("SoftwareListAdapter", "position.size = " + position);
                }
                position = softwareList.size() - 1;
            }

            if (position >= 0) {
                item = softwareList.get(position);
            }
            if (item != null) {
                String name = TextUtils.isEmpty(item.displayName) ? item.baseInfo.name : item.displayName;
                viewHolder.name.setText(name);
                viewHolder.version.setText(item.baseInfo.version);
                viewHolder.size.setText(SizeFormatter.formatKilobytes(item.fileSize));

                //set visible
                viewHolder.waitingBar.setVisibility(View.GONE);
                viewHolder.infoBar.setVisibility(View.VISIBLE);

                //load icon
                if (!idle) {
                    final SoftwareViewHolder vh = viewHolder;
                    final SoftItem itemTemp = item;

                    // Icon loading is posted to the handler so it runs after getView returns, on
                    // the handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageLoader.loadIcon(SoftwareListAdapter.this, vh.icon, itemTemp.iconName);
                        }
                    });

                } else {
                    final SoftwareViewHolder vh = viewHolder;
                    final SoftItem itemTemp = item;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageLoader.loadCachedIcon(vh.icon, itemTemp.iconName);
                        }
                    });
                }

                {
                    Logger.d("SoftwareListAdapter", "getView() holder.llayout position = " + position);
                }

                //can click when completely loaded
                viewHolder.recommendLayout.setFocusable(true);
                viewHolder.recommendLayout.setEnabled(true);
                viewHolder.recommendLayout.setClickable(true);

                // The click listener is replaced on every bind with the current position, and
                // getSoftware rechecks that position at click time, returning null if the item is
                // gone.
                final int clickPosition = position;
                viewHolder.recommendLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        {
                            Logger.d("SoftwareListAdapter", "getView() holder.llayout clickPos = " + clickPosition);
                        }
                        // 统计点击记录
                        PerfStatsDelegate.recordCount(30371);

                        SoftItem clickItem = getSoftware(clickPosition);
                        if (clickItem != null) {
                            uploadFeature(clickItem);
                            BrowserUtil.openQQBrowser(clickItem.url, context,
                                    "com.tencent.qqpim.action_open_recommendactivity",
                                    "com.tencent.qqpim.category_open_recommendactivity");
                        }
                    }
                });
            }
        }

        return convertView;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // Adds one placeholder row while loading or while fewer than the total are loaded. E.g. 10
        // of 25 loaded gives 11; 25 of 25 with no request in flight gives 25; the compact
        // preference caps any of these at 4.
        int count;
        if (loadingFlag.get() || downloadedCount.get() < totalCount.get()) {
            count = downloadedCount.get() + 1;
        } else {
            count = downloadedCount.get();
        }

        if (PreferenceStore.isCompactRecommendList() && count > 4) {
            count = 4;
        }

        return count;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns null unless the position is below both downloadedCount and softwareList.size(),
     * which covers the window where the count runs ahead of the list.
     */
    public SoftItem getSoftware(int position) {
        if (position < downloadedCount.get() && position >= 0 && position < softwareList.size()) {
            return softwareList.get(position);
        } else {
            return null;
        }
    }

    private class SoftwareViewHolder {
        LinearLayout recommendLayout;
        ImageView icon = null;
        TextView name = null;
        TextView version = null;
        TextView size = null;
        View waitingBar = null;
        View infoBar = null;
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the adapter. Message 1 carries a fetched page, which is appended there and
     * followed by a refresh, keeping softwareList changes on that thread.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    @SuppressWarnings("unchecked")
                    List<SoftItem> l = (List<SoftItem>) msg.obj;

                    Logger.d("SoftwareListAdapter", "before mSoftwareList.size() = " + softwareList.size());

                    softwareList.addAll(l);

                    Logger.d("SoftwareListAdapter", "after mSoftwareList.size() = " + softwareList.size());
                    SoftwareListAdapter.this.notifyDataSetChanged();

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads the total for a fixed category id from recommendManager. A non-zero total requests the
     * first page starting at the current list size and leaves loadingFlag set until
     * downloadCallback clears it, while zero clears the flag so getCount drops the placeholder.
     */
    private final CategoryCallback countCallback = new CategoryCallback() {

        @Override
        public void onCategories(FetchResult result, ArrayList<ClientConfig> list) {
            totalCount.set(recommendManager.findCategoryCount(2012919));
            Logger.i("SoftwareListAdapter", "mCount is = " + String.valueOf(totalCount));

            //handler count
            if (totalCount.get() != 0) {
                //next should load softlist
                recommendManager.fetchSoftListAsync(softwareList.size(), 10,
                        downloadCallback);
            } else {
                loadingFlag.set(false);
            }

        }

    };

    private final ListCallback downloadCallback = new ListCallback() {

        @Override
        public void onList(FetchResult result, List<SoftItem> l, int startPostion, int retCount) {
            Logger.i("SoftwareListAdapter", "soft size is" + l.size());
            // The page end is start plus items received, capped at the total: start 20 with 10
            // items and total 25 gives 25, so getCount stops adding the placeholder.
            downloadedCount.set(startPostion + l.size());
            Logger.i("SoftwareListAdapter", "mDownloadedCount is" + String.valueOf(downloadedCount));
            if (downloadedCount.get() > totalCount.get()) {
                downloadedCount.set(totalCount.get());
            }

            // The flag is cleared before the page reaches softwareList, which is why getView
            // clamps positions past the list end.
            loadingFlag.set(false);

            Message msgMessage = handler.obtainMessage();
            msgMessage.what = 1;
            msgMessage.obj = l;
            msgMessage.sendToTarget();
        }

    };

    /**
     * Sends one record describing the clicked item, with fixed ids of -1, kind 1 and category 0,
     * and with title and baseInfo taken from the item. The upload runs on a new thread so the
     * click returns without waiting for it.
     */
    private void uploadFeature(SoftItem clickItem) {
        if (clickItem != null) {

            DetailRecord detailRecord = new DetailRecord();

            detailRecord.recordId = -1;
            detailRecord.typeId = -1;
            detailRecord.sourceId = -1;
            detailRecord.kind = 1;
            detailRecord.category = 0;
            detailRecord.title = clickItem.title;
            detailRecord.meta = clickItem.baseInfo;

            final ArrayList<DetailRecord> detailRecordList = new ArrayList<DetailRecord>();
            detailRecordList.add(detailRecord);

            Thread uploadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    SoftRequestClient softRequestClient = new SoftRequestClient();
                    softRequestClient.uploadRecords(detailRecordList);
                }
            }, "thread_upload_feature");
            uploadThread.start();
        }
    }

}
