/*
 * Shows a list of recommended software and starts a download when an item is tapped. On create it
 * compares the stored last-update time with the current time; if the cache is less than a day old,
 * the adapter is first filled from the local cache, and in both cases the adapter then starts
 * loading. On destroy, if the cache was stale and the network is available, the adapter's software
 * list and its icons, encoded as PNG bytes, are written to an object file and the update time is
 * stored. Only that write in onDestroy moves the timestamp forward, so the staleness check in
 * onCreate depends on it.
 */
package com.tencent.qqpim.UI;

import BELNONOR.DownSoftInfo;
import BELNONOR.SoftSimpleInfo;

import android.app.ListActivity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.UI.adapter.SoftwareListAdapter;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.qqpim.UI.components.VolumeBarView;
import com.tencent.qqpim.UI.model.MarketSoftCache;
import com.tencent.qqpim.UI.utils.IntentHelper;
import com.tencent.qqpim.UI.utils.StoragePaths;
import com.tencent.qqpim.download.DownloadStarter;
import com.tencent.qqpim.sdk.core.config.PreferenceManager;
import com.tencent.qqpim.sdk.interfaces.PrefKey;
import com.tencent.qqpim.sdk.utils.NetworkUtils;
import com.tencent.qqpim.sdk.utils.ObjectFileWriter;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * 推荐软件下载界面
 *
 */
public class BelnoNorRecommendSoftwareActivity extends ListActivity implements OnItemClickListener {
	
	/**
	 * 声音条
	 */
	private VolumeBarView volumeBar = null;
	
	/**
	 * 推荐软件列表
	 */
	private ListView listView;
	
	private SoftwareListAdapter adapter;
	
	// 距上次更新超过一天时为true
	private boolean needsRefresh = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView adds content, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.software_list);
		
		initTopBar();
		
		volumeBar = (VolumeBarView)findViewById(R.id.volume_bar_view);
        
		listView = getListView();
		adapter = new SoftwareListAdapter(this, listView);
		// 86400000 ms is 24 hours. When the key has never been written the default 0 makes the
		// difference equal to the current epoch time, so needsRefresh is true on a first run.
		needsRefresh = System.currentTimeMillis() - PreferenceManager.getInstance().getLong(PrefKey.MARKETSOFT_LAST_UPDATE_TIME, 0L) > 86400000;
		if (!needsRefresh) {
			Logger.i(BelnoNorRecommendSoftwareActivity.class.getSimpleName(), "Loading local file");
			// The local cache is read only when it is fresh; a stale cache leaves the adapter's
			// list empty until startLoading fills it.
			adapter.loadLocalCache();
		}
		Logger.i(BelnoNorRecommendSoftwareActivity.class.getSimpleName(), "soft info size" + adapter.getSoftList().size());
		adapter.startLoading();
		listView.setAdapter(adapter);
		// Turns off automatic state saving for the list, so its scroll position is not restored
		// after the activity is recreated.
		listView.setSaveEnabled(false);	
        listView.setOnItemClickListener(this);
        registerForContextMenu(listView);
	}
	
	private final void initTopBar() {
		// Top bar
		TopBar topBar = (TopBar) this.findViewById(R.id.software_list_top_bar);
		topBar.setTitleText(R.string.Recommend);
		topBar.setLeftButton(true, new BackClickListener(this), R.drawable.bg_btn_back);
		topBar.setLeftButtonText(R.string.str_back);		
	}
	
	@Override
	protected void onResume() {
		if (volumeBar != null)
            volumeBar.refresh();		
		super.onResume();
	}
	
	/*
	 *  (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView adapterView, View view, int actudalPos, long dbId) {
		// The clicked position goes to the adapter; a null result means nothing is downloaded or
		// opened.
		SoftSimpleInfo softInfo  = adapter.getSoftInfo(actudalPos);
		if (softInfo != null) {
			// The download is queued before the item's page is opened, so tapping an item does
			// both.
			startDownload(softInfo);
			IntentHelper.openPage(softInfo.getPageurl(), this, "com.tencent.qqpim.action_open_recommendactivity", "com.tencent.qqpim.category_open_recommendactivity");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The stale flag was fixed in onCreate, so a cache loaded as fresh is never rewritten
		// here, and without network nothing is saved and the timestamp stays old.
		if(needsRefresh && NetworkUtils.isNetworkAvailable()) {
			saveMarketSoftCache();	
			PreferenceManager.getInstance().putLong(PrefKey.MARKETSOFT_LAST_UPDATE_TIME, System.currentTimeMillis());
		}	
	}
	
	/**
	 * Builds an icon list that runs alongside the software list. Each non-null item adds one
	 * element: the PNG bytes of its icon, or null when the adapter holds no reference for its logo
	 * URL. A reference whose bitmap has already been collected also yields null through
	 * bitmapToBytes.
	 */
	public void saveMarketSoftCache() {
		MarketSoftCache marketSoftCache  = new MarketSoftCache();
		ArrayList marketSoftList = adapter.getSoftList();
		int count = marketSoftList.size();
		ArrayList marketSoftIconList = new ArrayList();
		for (int i = 0; i < count; i++) {
			SoftSimpleInfo softInfo  = (SoftSimpleInfo)marketSoftList.get(i);
			if (softInfo != null) {
				SoftReference softRef = adapter.getIcon(softInfo.getLogourl());
				if (softRef != null) {
					Bitmap softIcon = (Bitmap)softRef.get();
					byte[] cost1 = bitmapToBytes(softIcon);
					marketSoftIconList.add(cost1);					
				} else {
					marketSoftIconList.add(null);
				}
			}
		}
		marketSoftCache.setSoftList(marketSoftList);
		marketSoftCache.setIconList(marketSoftIconList);
		try {
			// The cache goes to "marketSoft.obj" under the data directory; a write failure is
			// logged and otherwise ignored, while onDestroy still records the update time.
			ObjectFileWriter.writeObject(StoragePaths.getDataDir() + "marketSoft" + ".obj", marketSoftCache);
		} catch (IOException e) {
			Logger.e(BelnoNorRecommendSoftwareActivity.class.getSimpleName(), "save()" + ", " + e.toString());
		}				
	}
	
	private final byte[] bitmapToBytes(Bitmap b) {
		byte[] cost = null;
		
		if (b == null) {
			cost = null;
		} else {
			ByteArrayOutputStream cost1 = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 does not change the output.
			b.compress(CompressFormat.PNG, 100, cost1);
			cost = cost1.toByteArray();
		}		
		return cost;
	}
	
	private void startDownload(SoftSimpleInfo info) {
		if (info != null) {
			DownSoftInfo downSoftInfo = new DownSoftInfo();
			// Only the file URL and soft key come from the tapped item; the ids stay at -1, and
			// the request is sent as a one-item list.
			downSoftInfo.setNProductId(-1);
			downSoftInfo.setNSoftId(-1);
			downSoftInfo.setNFileId(-1);
			downSoftInfo.setNSuccess((byte) 1);
			downSoftInfo.setNDownType((byte) 0);
			downSoftInfo.setUrl(info.getFileurl());
			downSoftInfo.setSoftkey(info.getSoftkey());
			ArrayList downSoftList = new ArrayList();
			downSoftList.add(downSoftInfo);
			DownloadStarter downloadStarter = new DownloadStarter();
			downloadStarter.startDownload(downSoftList);
		}
	}

}
