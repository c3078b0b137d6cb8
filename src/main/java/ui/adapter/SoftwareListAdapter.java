/*
 * Shows a paged list of recommended software fetched through RecommendManager, with a trailing
 * loading row while more may come. loadRecommendList fetches the recommend list. Its callback
 * records the total and asks for a first page of 10. Each page result raises loadedCount, clears
 * the loading flag and posts the items to a Handler on the thread that built the adapter, which
 * appends them to softwareList and refreshes the view. getView asks for the next page whenever a
 * row at or past loadedCount is bound and no fetch is running, so scrolling to the loading row
 * drives paging. Icons go through the AuthInfo2 instance, and a tap on a row sends a statistic
 * report and opens the item's detail URL.
 */
package ui.adapter;

import BELNONOR.DeviceProfile;
import BELNONOR.SoftwareItem;
import BELNONOR.TimeUtil;

import app.device.ConfigFacade;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import executor.BackgroundExecutor;
import app.ui.util.AuthInfo2;
import app.ui.util.BrowserUtil;
import app.ui.util.StoragePath;
import app.util4.FileSizeFormat;

import app.report2.SoftUseUploadController;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.http.StatReportSender;
import com.tencent.belnonor.sdk.utils.SerializeUtil;
import com.tencent.belnonor.ui.software.recommend.RecommendManager;
import com.tencent.belnonor.ui.software.recommend.SoftRecommendCache;
import com.tencent.belnonor.ui.software.recommend.SoftRecommendRequest;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;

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

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * software item adapter.
 */
public class SoftwareListAdapter extends BaseAdapter {
    // inner class of viewholder for softwarelistitem.
    private class SoftwareViewHolder {
        ImageView icon = null; // software icon

        TextView nameView = null; // software name

        TextView versionView = null; // software version

        TextView sizeView = null; // software size

        /**
         * Shown instead of infoBar on the trailing loading row.
         */
        View waitingBar = null;

        View infoBar = null;

        /**
         * The tappable area of a row: disabled on the loading row, and given a click listener on
         * content rows.
         */
        LinearLayout recommendLayout;
    }

    private final Context context;

    private final LayoutInflater inflater; // Namely LayoutInflater

    /**
     * Fetches and holds the recommend list; each adapter creates its own.
     */
    private final RecommendManager recommendManager;

    /**
     * Obtained from AuthInfo2.getInstance() in the constructor and used to put, load, set and
     * recycle icons.
     */
    private AuthInfo2 imageLoader = null;

    // configs for auto loading.
    private AtomicInteger totalCount = new AtomicInteger(0);
    
    /**
     * Count of fetched items, set from page offset plus page size and capped at totalCount;
     * getView treats positions below it as content rows.
     */
    private AtomicInteger loadedCount = new AtomicInteger(0);

    /**
     * True while a list or page fetch is outstanding. It stops getView from starting a second page
     * request and makes getCount add the loading row.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);

    /**
     * loadedCount is raised in downloadCallback before the handler message appends the items, so
     * for a moment it can exceed softwareList.size(); getView and getSoftware both check the list
     * size.
     */
    private final List<SoftwareItem> softwareList;

    // handler and runnable
    private final Handler handler = new Handler() {   
        @Override
        public void handleMessage(Message msg) {
            // Message 1 carries one page from downloadCallback. Appending here keeps the list
            // change and notifyDataSetChanged together on the handler's thread.
            if(msg.what == 1) {
                FileLog.logDebug("SoftwareListAdapter", "before mSoftwareList.size() = " + softwareList.size());
                softwareList.addAll((List<SoftwareItem>) msg.obj);
                FileLog.logDebug("SoftwareListAdapter", "after mSoftwareList.size() = " + softwareList.size());
                notifyDataSetChanged();
            }
        }
    };
    
    private final SoftRecommendRequest.PageResultCallback downloadCallback = new SoftRecommendRequest.PageResultCallback() {
        @Override
        public void onResult(SoftRecommendRequest.FetchResult result, List<SoftwareItem> items, int offset, int count) {
            FileLog.logInfo("SoftwareListAdapter", "soft size is" + items.size());
            // offset is the index of the page's first item: offset 10 with 10 items gives 20, and
            // with a total of 15 the check below caps it at 15.
            loadedCount.set(offset + items.size());

            FileLog.logInfo("SoftwareListAdapter", "mDownloadedCount is" + String.valueOf(loadedCount));
            if(loadedCount.get() > totalCount.get())
                loadedCount.set(totalCount.get());

            // Cleared before the message is sent, so a getView after the refresh can start the
            // next page.
            loading.set(false);

            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = items;
            msg.sendToTarget();
        }
    };

    private final SoftRecommendRequest.ListResultCallback loadCallback = new SoftRecommendRequest.ListResultCallback() {
        /* Called when the recommend list is loaded. */
        @Override
        public void onResult(SoftRecommendRequest.FetchResult result, ArrayList<DeviceProfile> items) {
            /* set count */
            totalCount.set(recommendManager.getSoftCount(2012919));
            // A nonzero total asks for a first page of 10 starting at softwareList.size(); loading
            // stays true until downloadCallback clears it.
            FileLog.logInfo("SoftwareListAdapter", "mCount is = " + String.valueOf(totalCount));
            // load the first page
            if(totalCount.get() != 0)
                recommendManager.fetchPage(softwareList.size(), 10, downloadCallback);
            else {
                // No page callback follows in this branch, so the flag is cleared here; getCount
                // then gives 0 rows, since 0 loaded of a total of 0 while idle adds no loading
                // row.
                loading.set(false);
            }
        }
    };

    /**
     * Chooses how icons are loaded in getView.
     */
    private boolean simpleMode = false;

    /**
     * setup layout for view.
     */
    public SoftwareListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        recommendManager = new RecommendManager();

        softwareList = new ArrayList<SoftwareItem>();

        imageLoader = AuthInfo2.getInstance();

    }

    /**
     * Loads the software list and icons saved in the cache file.
     */
    public void loadFromCache() {
        // Absence of the cache file just means there is nothing to restore.
        final String strItemPath = StoragePath.getMarketSoftDir() + "marketSoft.obj";
        if (!FileUtils.fileExists(strItemPath)) {
            return;
        }
        try {
            Object obj = SerializeUtil.getObject2(strItemPath);
            if (obj == null) {
                return;
            }
            // Any other stored type throws ClassCastException, which the catch below logs.
            SoftRecommendCache cacheItem = (SoftRecommendCache)obj;
            ArrayList<String> urls = new ArrayList<String>();
            final ArrayList<SoftwareItem> softList = cacheItem.getSoftList();
            // Only RecommendManager's list and the icon cache are filled; softwareList and the
            // counters stay as they were, so the shown rows do not change.
            recommendManager.setSoftList(softList);
            for (int i = 0, len = softList.size(); i < len; i++) {
                SoftwareItem soft = softList.get(i);
                if (soft == null) {
                    continue;
                }
                // Null entries are skipped, so urls can be shorter than softList.
                urls.add(soft.iconUrl); //icon
            }
            imageLoader.putIcons(urls, cacheItem.getIcons());
        } catch (Exception e) {
            e.printStackTrace();
            FileLog.logError("SoftwareListAdapter", "handleLoadFrequency():" + e.toString());
        }
    }

    /**
     * update the software list.
     */
    public void loadRecommendList() {
        // Starts the two-stage load: the list first, then loadCallback asks for the first page.
        recommendManager.fetchList(loadCallback);
        loading.set(true);
    }

    public ArrayList<SoftwareItem> getRecommendList() {
        return recommendManager.getSoftList();
    }

    public SoftReference<Bitmap> getCachedBitmap(String iconUrl) {
        return imageLoader.getCachedBitmap(iconUrl);
    }

    public void setSimpleMode(boolean enable) {
        // Leaving simple mode redraws so rows are rebound through loadIcon instead of setIcon;
        // entering it does not redraw.
        this.simpleMode = enable;
        if (!simpleMode) {
            notifyDataSetChanged();
        }
    }
  
    /**
     * Recycle the imageview for the bitmap
     */
    public void recycleImages() {
        if (imageLoader != null) {
            imageLoader.recycle();
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false; // just for disable divider's onItemCLick
    }

    @Override
    public boolean isEnabled(int position) {
        return false; // To disable listitem's onItemCLikc when clicking
    }

    @Override
    public int getCount() {
        int count;
        // One extra row is counted for the loading row while a fetch runs or fewer than totalCount
        // items are in: 20 loaded of 35 gives 21, and 35 of 35 while idle gives 35.
        if(!loading.get() && loadedCount.get() >= totalCount.get())
            count = loadedCount.get();
        else
            count = loadedCount.get() + 1;

        // When ConfigFacade.isGooglePlay() is true, at most 4 rows are shown.
        if(ConfigFacade.isGooglePlay() && count > 4)
            return 4;
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public SoftwareItem getSoftware(int position) {
        // Returns null for positions below 0, at or past loadedCount, or past the list's real
        // size, which can lag behind loadedCount until the handler appends a page.
        if(position >= loadedCount.get() || position < 0 || position >= softwareList.size())
            return null;
        return softwareList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileLog.logDebug("SoftwareListAdapter", "getview");
        View resultView;
        SoftwareViewHolder holder;
        if (convertView == null) {
            holder = new SoftwareViewHolder();
            // Inflated against parent without attaching, so the row keeps layout params suited to
            // the list.
            resultView = inflater.inflate(R.layout.list_item_software_normal, parent, false);

            holder.icon = (ImageView) resultView.findViewById(R.id.ImageView_Photo); // software
                                                                                          // icon
            holder.nameView = (TextView) resultView.findViewById(R.id.tv_name); // software
                                                                                     // name
            holder.versionView = (TextView) resultView.findViewById(R.id.tv_version); // software
                                                                                           // version
            holder.sizeView = (TextView) resultView.findViewById(R.id.tv_size); // software
                                                                                     // size
            holder.infoBar = resultView.findViewById(R.id.infobar);
            holder.waitingBar = resultView.findViewById(R.id.waitingbar);
            holder.recommendLayout = (LinearLayout)resultView.findViewById(R.id.soft_recommend_llyout);

            resultView.setTag(holder);

        } else {
            resultView = convertView;
            holder = (SoftwareViewHolder) resultView.getTag();
        }

        SoftwareItem item = null;
        FileLog.logDebug("SoftwareListAdapter", "position = " + position);
        // Rows at or past loadedCount are the loading row, and binding one is what pages the list:
        // with 20 loaded and no fetch running, row 20 asks for items 20 to 29.
        if (position >= loadedCount.get()) {
            if(!loading.get()) {
                recommendManager.fetchPage(loadedCount.get(), 10, downloadCallback);
                loading.set(true);
            }
            holder.waitingBar.setVisibility(View.VISIBLE);
            holder.infoBar.setVisibility(View.GONE);
            holder.recommendLayout.setFocusable(false);
            holder.recommendLayout.setEnabled(false);
            holder.recommendLayout.setClickable(false);
            return resultView;
        }

        // While loadedCount is ahead of the list, the last stored item is shown in this row. An
        // empty list makes the position -1, and the row is returned without binding.
        if (position >= softwareList.size()) {
            FileLog.logDebug("SoftwareListAdapter", "position.size = " + position);
            position = softwareList.size() - 1;
        }
        if(position >= 0)
            item = softwareList.get(position);
        if (item == null) {
            return resultView;
        }

        // A blank display name falls back to the name in softKey.
        String strName = TextUtils.isEmpty(item.displayName) ? item.softKey.softName : item.displayName;
        holder.nameView.setText(strName);
        holder.versionView.setText(item.softKey.version);
        // fileSize is divided by 1024 before formatting, so 2,097,152 is passed as 2048.
        holder.sizeView.setText(FileSizeFormat.formatSizeMinimal(item.fileSize / 1024));
        holder.waitingBar.setVisibility(View.GONE);
        holder.infoBar.setVisibility(View.VISIBLE);

        // set icons for listviews
        if (!simpleMode) {
            final SoftwareViewHolder viewHolder = holder;
            final SoftwareItem softwareItem = item;
            // Icon work is posted to the handler, so it runs after getView returns.
            handler.post(new Runnable() {
                public void run() {
                    imageLoader.loadIcon(
                            SoftwareListAdapter.this,
                            viewHolder.icon,
                            softwareItem.iconUrl);
                    
                }
            });
                
        } else {
            final SoftwareViewHolder viewHolder = holder;
            final SoftwareItem softwareItem = item;
            handler.post(new Runnable() {
                public void run() {
                    imageLoader.setIcon(viewHolder.icon, softwareItem.iconUrl);           
                }
            });
        }

        FileLog.logDebug("SoftwareListAdapter", "getView() holder.llayout position = " + position);
        holder.recommendLayout.setFocusable(true);
        holder.recommendLayout.setEnabled(true);
        holder.recommendLayout.setClickable(true);

        // Captured because position may have been moved to the last list index above, and the
        // listener runs later.
        final int clickPosition = position;
        // set onclick callback, open the url of the software.
        holder.recommendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileLog.logDebug("SoftwareListAdapter", "getView() holder.llayout clickPos = " + clickPosition);      

                // Counted on every tap, even when getSoftware then finds no item.
                SoftUseUploadController.reportCount(30371, false);
                // Looked up again at tap time, so a position that is no longer loaded gives null
                // and nothing opens.
                SoftwareItem item = getSoftware(clickPosition);
                if(item != null) {
                    sendStatistic(item);
                    BrowserUtil.openUrl(item.detailUrl, context, "com.tencent.belnonor.action_open_recommendactivity", "com.tencent.belnonor.category_open_recommendactivity");
                }         
            }
        });

        return resultView;
    }

    /**
     * Builds a single TimeUtil report carrying the item's reportData and softKey, with category,
     * subcategory and position set to -1. It is sent off the calling thread once
     * SharkNetworkManager supplies a guid.
     */
    private void sendStatistic(SoftwareItem item) {

        if (item == null) {
            return;
        }
        TimeUtil info = new TimeUtil();
        info.categoryId = -1;
        info.subCategoryId = -1;
        info.position = -1;
        info.actionType = 1;
        info.sourceType = 0;
        info.reportData = item.reportData;
        info.softKey = item.softKey; // software
        final ArrayList<TimeUtil> infos = new ArrayList<TimeUtil>();
        infos.add(info);

        // The guid lookup and the send run through BackgroundExecutor, so the tap handler does not
        // wait for them.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    public void onGuid(String guid) {
                        StatReportSender sharkClient = new StatReportSender();
                        sharkClient.send(infos, guid);
                    }
                });
            }
        });
    }

}
