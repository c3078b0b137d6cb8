/*
 * Turns a queued intent describing a clicked soft item into two statistics records: an action
 * report through ReportDelegate and a named counter through PerfStatsDelegate. The intent carries
 * the item as a parcelable, plus position, origin and source codes. The source code picks the
 * click type, counter id, view mode and key fields. IntentService handles each intent on its
 * worker thread, one at a time.
 */
package com.tencent.qqpim.apps.softbox.reportintentservice;

import android.app.IntentService;
import android.content.Intent;

import com.tencent.belnonor.apps.recommamd.AppRecommendActivity;
import com.tencent.belnonor.apps.recommamd.object.RecommendItem;
import com.tencent.qqpim.apps.softbox.download.report.SoftListSource;
import com.tencent.qqpim.apps.softbox.object.ReportKeyBuilder;
import com.tencent.qqpim.apps.softbox.object.SoftItem;
import com.tencent.qqpim.sdk.stat.ReportDelegate;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.wscl.wslib.platform.Logger;

public class ReportIntentService extends IntentService {
	
	public ReportIntentService() {
		super("ReportIntentService");
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	protected void onHandleIntent(Intent intent) {
		// The class loader is set before reading the parcelable so that unmarshalling can resolve
		// the SoftItem class.
		intent.setExtrasClassLoader(SoftItem.class.getClassLoader());
		SoftItem softboxitem = (SoftItem) intent.getParcelableExtra("softboxitem");
		// Intents without an item are dropped with no report.
		if (softboxitem == null) {
			return;
		}
		// Missing extras default to 0 for the position and for both codes, which fromCode then
		// maps.
		int position = intent.getIntExtra("position", 0);
		AppRecommendActivity.Origin origin = AppRecommendActivity.Origin.fromCode(intent.getIntExtra("sourcefrom", 0));
		SoftListSource.SourceType source = SoftListSource.SourceType.fromCode(intent.getIntExtra("fromwhich", 0));
		Logger.i("ReportIntentService", origin + " " + source + " " + softboxitem.softName);
		// Sources other than these three produce no report; the SuppressWarnings annotation above
		// silences the warning about the unhandled enum values.
		switch (source) {
		case UPDATE:
			// The size is converted from kilobytes to bytes; for example, 2048 KB becomes 2097152.
			ReportDelegate.reportAction(2,
					2, softboxitem.softName,
					softboxitem.packageName, softboxitem.versionName,
					softboxitem.versionCode, softboxitem.channel,
					softboxitem.fromRecommend, false,
					(int)(softboxitem.sizeKb * 1024L), softboxitem.reportExtra);
			// Update reports use the LIST view mode, while the other two cases use GRID.
			PerfStatsDelegate.recordNamed(30935,
					ReportKeyBuilder.build(origin, position,
							softboxitem.packageName, "", RecommendItem.ViewMode.LIST,
							softboxitem.fromRecommend));
			break;

		case OBTEREL_SOFT_LIST:
			// A recommended item, or one without a package name, gets click type 3; a
			// non-recommended item with a package name gets 1.
			int clickType = softboxitem.fromRecommend || !softboxitem.hasPackageName ? 3 : 1;
			// Items with a package name are reported by it, the others by their url
			if (softboxitem.hasPackageName) {
				ReportDelegate.reportAction(2, clickType,
						softboxitem.softName, softboxitem.packageName,
						softboxitem.versionName, softboxitem.versionCode,
						softboxitem.channel, softboxitem.fromRecommend, false,
						(int)(softboxitem.sizeKb * 1024L),
						softboxitem.reportExtra);
				
				PerfStatsDelegate.recordNamed(30881,
						ReportKeyBuilder.build(origin, position,
								softboxitem.packageName, "", RecommendItem.ViewMode.GRID,
								softboxitem.fromRecommend));
			} else {
				ReportDelegate.reportAction(2, clickType,
						softboxitem.softName, softboxitem.fileUrl,
						softboxitem.versionName, softboxitem.versionCode,
						softboxitem.channel, softboxitem.fromRecommend, false,
						(int)(softboxitem.sizeKb * 1024L),
						softboxitem.reportExtra);
				
				PerfStatsDelegate.recordNamed(30881,
						ReportKeyBuilder.build(origin, position,
								"", softboxitem.fileUrl, RecommendItem.ViewMode.GRID,
								softboxitem.fromRecommend));
			}
			break;
			
		case SYNC_INIT:
			// The item is split by package name as in the soft-list case, but the click type is
			// fixed at 7.
			if (softboxitem.hasPackageName) {
				ReportDelegate.reportAction(2, 7,
						softboxitem.softName, softboxitem.packageName,
						softboxitem.versionName, softboxitem.versionCode,
						softboxitem.channel, softboxitem.fromRecommend, false,
						(int)(softboxitem.sizeKb * 1024L),
						softboxitem.reportExtra);
				
				// The origin is forced to MAINUI here, whatever origin code the intent carried.
				PerfStatsDelegate.recordNamed(30875,
						ReportKeyBuilder.build(AppRecommendActivity.Origin.MAINUI, position,
								softboxitem.packageName, "", RecommendItem.ViewMode.GRID,
								softboxitem.fromRecommend));
			} else {
				ReportDelegate.reportAction(2, 7,
						softboxitem.softName, softboxitem.fileUrl,
						softboxitem.versionName, softboxitem.versionCode,
						softboxitem.channel, softboxitem.fromRecommend, false,
						(int)(softboxitem.sizeKb * 1024L),
						softboxitem.reportExtra);
				
				PerfStatsDelegate.recordNamed(30875,
						ReportKeyBuilder.build(AppRecommendActivity.Origin.MAINUI, position,
								"", softboxitem.fileUrl, RecommendItem.ViewMode.GRID,
								softboxitem.fromRecommend));
			}
			break;
		}
	}
}
