/*
 * Fetches recommended apps for a fixed category list and turns the server batches into a
 * deduplicated list of SoftItems that the device does not already have. loadRecommend converts the
 * category ids into SyncParams, collects the installed package names, and hands both to a
 * RecommendRequest. On success the batches flow into buildItems, which filters and decorates each
 * entry and reports through LoadCallback. The addedPackages set is field state that is reset at
 * the start of every buildItems call.
 */
package app.recommend.data;

import app.AppContext;
import app.backup.DataHandleUtils;
import app.prilelia.ConfigFileBatch;
import app.prilelia.ConfigFileResponse;
import app.prilelia.SyncParams;
import app.obterel.convert.SoftItemConverter;
import app.util4.CollectionUtils;

import protocol.AppItem;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import recommend.data.RecommendSource;

public class RecommendLoader {
	private HashSet<String> addedPackages;

	/**
	 * The list holds a single category id; toRequestItems parses each id into a SyncParams start
	 * id.
	 */
	private List<String> getCategoryIds() {
		List<String> categoryIds = new ArrayList<>();
		categoryIds.add("5000177");
		return categoryIds;
	}

	public void loadRecommend(LoadCallback callback) {
		List<String> categoryIds = getCategoryIds();
		RecommendSource source = new RecommendRequest();
		ArrayList<SyncParams> requestItems = toRequestItems(categoryIds);
		if (requestItems == null || requestItems.size() == 0) {
			callback.onFailure();
		}
		// Installed apps go along with the request as AppItems built from package names.
		ArrayList<AppItem> existedSuits = getInstalledRefs();
		source.request(requestItems, existedSuits, new RecommendSource.ResultCallback() {
					@Override
					public void onSuccess(List<ConfigFileBatch> batches) {
						// Passes an empty selected name, so the selected-package check in
						// buildItems drops nothing here.
						buildItems(batches, "", callback);
					}

					@Override
					public void onFail() {
						callback.onFailure();
					}
				});
	}

	/**
	 * Walks every batch in order and keeps an entry only if it converts to an RcmAppInfo, its name
	 * was not already kept, it is not reported as installed, and it differs from selected (null
	 * counts as empty). For example, a batch holding A, A and B with B installed yields [A]. A
	 * null batches list, or a result left empty after removeInstalled, ends in onFailure.
	 */
	public void buildItems(List<ConfigFileBatch> batches, String selected, LoadCallback callback) {
		addedPackages = new HashSet<>();
		if (batches != null) {
			List<SoftItem> items = new ArrayList<>();
			for (ConfigFileBatch batch : batches) {
				if (batch.batchItems == null || batch.batchItems.size() == 0)
					continue;
				for (ConfigFileResponse item : batch.batchItems) {
					RcmAppInfo rcmAppInfo = SoftItemConverter.toRcmAppInfo(item);
					if (rcmAppInfo != null) {
						SoftItem rcmConvert = SoftItemConverter.toSoftItem(rcmAppInfo);
						DataHandleUtils.fillDownloadState(rcmConvert);
						if (addedPackages.contains(rcmConvert.name)) {
							continue;
						}
						if (DataHandleUtils.isInstalledPackage(rcmConvert.name)) {
							continue;
						}
						if (StringUtil.nullToEmpty(selected).equals(rcmConvert.name)) {
							continue;
						}
						// authorUrl carries the download count as text, which the adapter formats
						// for its size label; hasUpdate is always the inverse of the server's
						// visible flag.
						rcmConvert.score = item.score / item.timestamp;
						rcmConvert.authorUrl = String.valueOf(item.request.downloadCount);
						rcmConvert.supported = item.visible;
						rcmConvert.authorName = item.request.authorName;
						rcmConvert.hasUpdate = !rcmConvert.supported;
						addedPackages.add(rcmConvert.name);
						rcmConvert.downloadSource = DownloadScene.OBTEREL_RECOMMEND;
						items.add(rcmConvert);
					}
				}
			}
			// removeInstalled checks each kept name against the scanner's app list, a second
			// filter beside DataHandleUtils.isInstalledPackage.
			if (CollectionUtils.isCollectionEmpty(removeInstalled(items))) {
				callback.onFailure();
			} else {
				callback.onSuccess(removeInstalled(items));
			}
		} else {
			callback.onFailure();
		}
	}

	private List<SoftItem> removeInstalled(List<SoftItem> items) {
		List<SoftItem> filtered = new ArrayList<>();
		for (SoftItem item : items) {
			if (!isInstalled(item.name)) {
				filtered.add(item);
			}
		}
		return filtered;
	}

	/**
	 * Scans the device's app list afresh on every call and matches the package name exactly.
	 */
	private boolean isInstalled(String packageName) {
		LocalAppScanner localAppSanner = new LocalAppScanner(AppContext.context);
		List<LocalAppInfo> appInfos = localAppSanner.getAppList(true, false, true, false, false);
		for (LocalAppInfo appInfo : appInfos) {
			if (appInfo.getPackageName().equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null for a null or empty input. Otherwise it skips blank ids and ids that fail
	 * Long.parseLong, so the result may be empty; for example ["12", "", "x"] gives one SyncParams
	 * with startId 12.
	 */
	private ArrayList<SyncParams> toRequestItems(List<String> categoryIds) {
		if (categoryIds == null || categoryIds.size() == 0) {
			return null;
		} else {
			ArrayList<SyncParams> requestItems = new ArrayList<>();
			for (String categoryId : categoryIds) {// 逐个分类添加请求
				if (StringUtil.isBlank(categoryId))
					continue;
				try {
					SyncParams syncItem = new SyncParams();
					syncItem.startId = Long.parseLong(categoryId);
					requestItems.add(syncItem);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return requestItems;
		}
	}

	/**
	 * Queries the scanner with a different flag set than isInstalled (third flag false) and wraps
	 * each package name in an AppItem for the request.
	 */
	private ArrayList<AppItem> getInstalledRefs() {
		ArrayList<AppItem> installed = new ArrayList<>();
		LocalAppScanner localAppScanner = new LocalAppScanner(AppContext.context);
		List<LocalAppInfo> allApps = localAppScanner.getAppList(true, false, false, false, false);
		for (LocalAppInfo appInfo : allApps) {
			installed.add(new AppItem(appInfo.getPackageName()));
		}
		return installed;
	}

	public interface LoadCallback {
		void onSuccess(List<SoftItem> items);

		void onFailure();
	}
}
