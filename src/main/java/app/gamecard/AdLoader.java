/*
 * Requests one ad for a fixed position from AdBatchLoader and blocks the calling thread until the
 * callback fires or five seconds pass. It then returns whatever AdItem the callback has built by
 * that point.
 */
package app.gamecard;

import android.util.Log;
import android.util.SparseArray;

import ad.AdBatchLoader;
import app.gamecard.model.AdItem;
import app.util4.CollectionUtils;

import com.tencent.qqpim.discovery.AdActionHandler;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdRequestData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AdLoader {
	/**
	 * Set from the loader callback and returned by loadAd. It is never reset, so a later call on
	 * the same instance that loads nothing returns the item from an earlier call.
	 */
	private AdItem adItem = null;
	private static final String TAG = "b";

	public AdItem loadAd() {
		// Counted down once, at the end of the callback, to release the waiting thread.
		final CountDownLatch latch = new CountDownLatch(1);

		List<AdRequestData> adRequests = new ArrayList<AdRequestData>(1);
		AdRequestData adRequestData = new AdRequestData();
		adRequestData.positionId = 70100010;
		adRequestData.adNum = 1;
		adRequestData.templateTypes = new ArrayList<Integer>(4);
		adRequestData.templateTypes.add(198);
		adRequestData.templateTypes.add(199);
		adRequestData.templateTypes.add(200);
		adRequests.add(adRequestData);
		// This still reaches the request, because the list holds a reference to the same request
		// object that is being modified here.
		adRequestData.templateTypes.add(201);
		// 加载广告
		AdBatchLoader.AdResultListener listener = new AdBatchLoader.AdResultListener() {
			@Override
			public void onAdsLoaded(SparseArray<List<AdDisplayModel>> adGroups, AdActionHandler actionHandler) {
				// Every group with a non-empty list builds a new AdItem from its first model. With
				// several groups, the last one iterated wins.
				for (int j = 0; j < adGroups.size(); j++) {
					// 逐个获取广告组
					List<AdDisplayModel> adDisplayModels = adGroups.get(adGroups.keyAt(j));
					if (!CollectionUtils.isCollectionEmpty(adDisplayModels)) {
						AdDisplayModel data = adDisplayModels.get(0);
						String text1 = data.text1;
						String text2 = data.text2;
						String text3 = data.text3;
						String text4 = data.text4;
						String jumpUrl = data.jumpUrl;
						Log.i(TAG, "success text1: " + text1);
						Log.i(TAG, "success text2: " + text2);
						Log.i(TAG, "success text3: " + text3);
						Log.i(TAG, "success text4: " + text4);
						Log.i(TAG, "success jumpUrl: " + jumpUrl);

						adItem = new AdItem();
						adItem.setJumpUrl(jumpUrl);
						adItem.setText(text1);
					}
				}
				latch.countDown();
			}
		};
		AdBatchLoader adBatchLoader = new AdBatchLoader(listener);
		adBatchLoader.loadAds(adRequests);
		try {
			// The return value of await is ignored, so on a timeout adItem may still be null. The
			// callback can also arrive later and set the field after this method has returned.
			latch.await(5000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return adItem;
	}

}
