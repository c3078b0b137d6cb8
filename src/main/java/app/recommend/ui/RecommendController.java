/*
 * Coordinates the recommendation grid: it owns the adapter, the loader and a download manager, and
 * keeps the current recommendation list in items. A caller must run init before load or download,
 * because init creates the adapter and download manager that those paths use. load fills items on
 * a background thread, from the loader when nothing is cached and from the cached list otherwise,
 * then publishes the result on the main thread. A download tap goes through a permission request.
 * download then starts the transfer and drops the item from the list, signalling onEmpty when the
 * list runs out.
 */
package app.recommend.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.upload.ModulePermissionReportUtil;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import app.download.notify.PresentItem;
import app.recommend.data.RecommendLoader;
import app.ui.util.SettingsLauncher;
import app.util4.CollectionUtils;
import app.util4.MainThread2;

import network.NetworkChecker;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;
import obterel.SelnoNoManager;
import obterel.sync.AppPackageSyncer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecommendController {
	/**
	 * Created lazily by getInstance; the public constructor still allows separate instances.
	 */
	private static RecommendController instance;
	private RecommendAdapter adapter;
	private RecommendLoader loader;
	/**
	 * The item whose download button was tapped last; the permission callback, the refresh
	 * callback and removePendingItem all read this field later.
	 */
	private SoftItem pendingItem;
	private List<SoftItem> items;
	private SelnoNoManager downloadManager;
	private StateListener stateListener;

	public RecommendController() {
		pendingItem = new SoftItem();
		items = new ArrayList<>();
	}

	public interface SelectionListener {
		void onItemSelected(SoftItem item);
	}

	/**
	 * Double-checked creation under the class lock.
	 */
	public static RecommendController getInstance() {
		if (instance == null) {
			synchronized (RecommendController.class) {
				if (instance == null) {
					instance = new RecommendController();
				}
			}
		}
		return instance;
	}

	public interface StateListener {
		void onLoaded();

		void onEmpty();
	}

	public RecommendAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Each call replaces the download manager and the adapter, so a view bound to an earlier
	 * getAdapter result no longer receives the list updates made by load and download.
	 */
	public void init(final Activity activity, final SelectionListener listener) {
		downloadManager = new SelnoNoManager(activity, new SelnoNoManager.DownloadStatusListener() {
			@Override
			public void onStatusChanged(String key, DownloadStatus status, int process, long total, int method, String url, String errorMsg) {
				Log.i("DCRecommendController", "onGameItemChanged DOWNLOAD_STATE: " + status);
			}
		});


		adapter = new RecommendAdapter();
		adapter.setListener(new RecommendAdapter.ItemListener() {
			@Override
			public void onItemClick(SoftItem item) {
				// The detail screen receives a copy made by the SoftItem copy constructor, not the
				// grid's own object.
				SoftItem jumpItem = new SoftItem(item);
				ObterelSoftwareDetailActivity.jumpToMe(activity, jumpItem, ObterelEntryScene.NEW_SOFTWARE_BOX, 0);
			}

			@Override
			public void onDownloadClick(SoftItem item) {
				// Stored before the permission request because the permission callback runs later
				// and reads the field.
				pendingItem = item;
				SoftUseUploadController.reportCount(35033, false);
				ModulePermissionReportUtil.expose(ModulePermissionReportUtil.ModuleName.DOWNLOADCENTER_RECOMMEND);

				new PermissionRequest.PermissionRequestBuilder()
						.with(activity)
						.permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? Manifest.permission.READ_PHONE_STATE : "")
						.callback(new PermissionRequest.IPermissionRequestCallback() {
							@Override
							public void onAllowed() {
								FileLog.logInfo("DCRecommendController " + "   PERMISSION", "onAllowed");
								ModulePermissionReportUtil.allow(ModulePermissionReportUtil.ModuleName.DOWNLOADCENTER_RECOMMEND);
								download(activity, pendingItem, listener);
							}

							@Override
							public void onDenied(List<String> permissionList) {
								ModulePermissionReportUtil.deny(ModulePermissionReportUtil.ModuleName.DOWNLOADCENTER_RECOMMEND, permissionList);
								FileLog.logInfo("DCRecommendController " + "   PERMISSION", "onDenied : " + permissionList);
								// The denial toast is posted to the main thread before it is
								// shown.
								MainThread2.runOnMainThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(AppContext.context, R.string.str_permission_denied, Toast.LENGTH_SHORT).show();
									}
								});
							}
						})
						.rationaleTips(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? R.string.str_game_download_permission_rationale : R.string.str_game_download_permission_rationale_highter_without_imei)
						.permissionDetailRationale(new int[]{R.string.str_default_permission_rationale, R.string.str_default_permission_rationale, R.string.str_default_permission_rationale})
						.build()
						.request();
			}
		});
	}

	/**
	 * Removes only the first entry whose name equals pendingItem's name; with no match, items is
	 * left unchanged.
	 */
	private void removePendingItem() {
		Iterator<SoftItem> iterator = items.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().name.equals(pendingItem.name)) {
				iterator.remove();
				break;
			}
		}
	}

	/**
	 * Without a network it shows the settings dialog and returns before touching the download
	 * manager. Otherwise the refresh callback is replaced on each call, so only the latest
	 * listener hears onRefresh.
	 */
	public void download(Activity activity, SoftItem item, final SelectionListener listener) {
		if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
			showNetworkError(activity);
			return;
		}

		downloadManager.setRefreshCallback(new SelnoNoManager.RefreshCallback() {
			@Override
			public void onRefresh() {
				if (pendingItem != null) {

					listener.onItemSelected(pendingItem);
				}
			}
		});
		downloadManager.downloadItem(item);
		// The list edit and the adapter refresh run together on the main thread, and the adapter
		// holds the same list object. For example, items [A, B] with pendingItem A leaves [B] and
		// no onEmpty, while [A] alone empties the list and fires onEmpty.
		MainThread2.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (!CollectionUtils.isCollectionEmpty(items)) {
					removePendingItem();
					adapter.refreshItems(items);
					if (CollectionUtils.isCollectionEmpty(items) && stateListener != null) {

						stateListener.onEmpty();
					}
				}
			}
		});
	}

	/**
	 * Builds the warning dialog on the main thread; its positive button opens the settings screen
	 * through SettingsLauncher.
	 */
	private void showNetworkError(final Activity activity) {
		MainThread2.runOnMainThread(new Runnable() {
			@Override
			public void run() {

				DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
				builder.setSecondaryMessageRes(R.string.dialog_net_access_err).setMessageRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert).setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SettingsLauncher.openSettings(activity);
					}
				});
				builder.create(1).show();
			}
		});
	}

	/**
	 * The listener is kept in a field, so each call replaces the earlier one, and the callbacks of
	 * an older load report to the newest listener.
	 */
	public void load(final StateListener listener) {
		this.stateListener = listener;
		if (loader == null) {
			loader = new RecommendLoader();
		}
		// A snapshot taken on the calling thread, so the background task does not read items while
		// it changes.
		final List<SoftItem> cached = new ArrayList<>(items);
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// An empty cache means a network load; otherwise the cached items are filtered
				// again without a request.
				if (CollectionUtils.isCollectionEmpty(cached)) {
					loader.loadRecommend(new RecommendLoader.LoadCallback() {
						@Override
						public void onSuccess(List<SoftItem> rcmItems) {
							// Filtering runs off the main thread; only the assignment, the adapter
							// update and the state callback are posted.
							final List<SoftItem> filtered = excludeDownloading(rcmItems);
							MainThread2.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									items = filtered;
									adapter.updateItems(items);
									if (!CollectionUtils.isCollectionEmpty(items)) {
										if (stateListener != null) {
											stateListener.onLoaded();
										}
									} else {
										if (stateListener != null) {
											stateListener.onEmpty();
										}
									}
								}
							});
						}

						@Override
						public void onFailure() {
							MainThread2.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									// A failed load clears the list, so the next load fetches
									// again.
									items.clear();
									if (stateListener != null) {

										stateListener.onEmpty();
									}
								}
							});
						}
					});

				} else {
					// This path reports onLoaded whatever the size of the filtered list.
					final List<SoftItem> filtered = excludeDownloading(cached);
					MainThread2.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							items = filtered;
							adapter.updateItems(items);
							if (stateListener != null) {
								stateListener.onLoaded();
							}
						}
					});
				}
			}
		});
	}

	private List<SoftItem> excludeDownloading(List<SoftItem> items) {
		List<SoftItem> filtered = new ArrayList<>();
		for (SoftItem item : items) {
			if (!isDownloading(item)) {
				filtered.add(item);
			}
		}
		return filtered;
	}

	/**
	 * Builds fresh lists for every item and lets AppPackageSyncer fill them, then compares each
	 * download's apkMd5 with the item's uniqueKey. An empty download list means the item is not
	 * downloading.
	 */
	private boolean isDownloading(SoftItem item) {
		List<DownloadItem> downloadItems = new ArrayList<>();
		ArrayList<PresentItem> presentItems = new ArrayList<>();
		new AppPackageSyncer().onItemsFiltered(downloadItems, presentItems);
		if (CollectionUtils.isCollectionEmpty(downloadItems)) {
			return false;
		}
		for (DownloadItem downloadItem : downloadItems) {
			if (downloadItem.apkMd5.equals(item.uniqueKey)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Empties the list so the next load goes to the network instead of reusing the cache.
	 */
	public void clearItems() {
		items.clear();
	}
}
