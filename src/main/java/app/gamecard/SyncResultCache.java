/*
 * Assembles the entries for the sync result screen. A reload runs on a background executor and
 * does three things in order. First it reads the push card config and routes game cards and ad
 * cards straight into entries. Next it keeps the remaining cards, drops the ones whose conditions
 * fail, and turns the rest into entries. Finally it appends the entries from ResultItemBuilder and
 * sorts everything by sortOrder. After sorting it asks the fragment's footer to rebuild its list
 * view.
 */
package app.gamecard;

import android.text.TextUtils;

import app.AppContext;
import executor.BackgroundExecutor;
import app.config.strategy.ConfigStrategyFactory;
import app.config.strategy.SyncRecommendConfigStrategy2;
import app.gallery.ImageScanner;
import app.gamecard.model.GameItemInfo;
import app.gamecard.model.SyncResultEntry;
import app.news.NewsScanManager;
import app.sync2.ResultCard;
import app.sync2.ResultCardList;

import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.ui.newsync.syncresult.SyncResultFragment;
import com.tencent.qqpimsecure.wechatclean.WechatCleanSDK;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import alrinix.DataProtectionAccessor;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SyncResultCache {
	private static final String TAG = "c";

	/**
	 * Holds push cards that are neither game cards (clickCount 2) nor ad cards (clickCount 8).
	 * These are pruned in doFetchPush and then wrapped into entries.
	 */
	private final List<ResultCard> mCards = new ArrayList<ResultCard>();
	private AtomicBoolean mSuccess = new AtomicBoolean(true);
	/**
	 * The combined output. It is filled first by filterPushItems, then by fillItemListWithCard,
	 * then by fetchLocalConfig, and is sorted last.
	 */
	private List<SyncResultEntry> mList = new ArrayList<SyncResultEntry>();

	/**
	 * The push card whose imageUrl is "soft_recover" or the software box name. The card also stays
	 * in mCards.
	 */
	public ResultCard mAppRecoverEntry = null;
	private ResultItemBuilder mProvider;

	private SyncResultFragment mFragment;
	private int mResultCode;
	private int mHeaderNumber;

	/**
	 * This locks the class object, which is a different monitor from the instance lock held during
	 * reload. It returns the live list, not a copy.
	 */
	public List<SyncResultEntry> getListItems() {
		synchronized (SyncResultCache.class) {
			return mList;
		}
	}

	public SyncResultCache(SyncResultFragment mFragment) {
		FileLog.logInfo(TAG, "new SyncResultFragmentConfigCache ");
		this.mFragment = mFragment;
	}

	/**
	 * Both lists are cleared and refilled on a background thread, one reload at a time.
	 */
	public void reload() {
		FileLog.logInfo(TAG, "getListViewDataAndStore");
		fetchPushAndCms();
	}

	private void fetchPushAndCms() {
		FileLog.logInfo(TAG, "_fetchPushAndCMS");
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (SyncResultCache.this) {
					mList.clear();
					mCards.clear();
					// The order matters: push entries must be in mList before fetchLocalConfig
					// appends local items and sorts the combined list.
					doFetchPush();
					fetchLocalConfig();
				}
			}
		});
	}

	public void setResultCode(int resultCode) {
		this.mResultCode = resultCode;
	}

	public void setHeaderNumber(int headerNumber) {
		this.mHeaderNumber = headerNumber;
	}

	public void setSuccess(boolean success) {
		this.mSuccess.set(success);
	}

	private void doFetchPush() {
		FileLog.logInfo(TAG, "_doFetchPush");
		try {
			SyncRecommendConfigStrategy2 pushStragegy = ConfigStrategyFactory.getStrategy100016();
			ResultCardList listFomLocalStorage = null;

			if (pushStragegy != null) {
				listFomLocalStorage = pushStragegy.getSyncRecommendConfig();
			}

			// An early return here still lets fetchLocalConfig run, so local items are shown even
			// without push config.
			if (listFomLocalStorage == null) {
				return;
			}

			List<ResultCard> pushItemList = listFomLocalStorage.items;
			if (pushItemList == null || pushItemList.size() <= 0) {
				return;
			}

			// This must run before the loop below, because the loop only prunes mCards, and mCards
			// is filled here.
			filterPushItems(pushItemList);
			List<ResultCard> cardsToRemove = new ArrayList<ResultCard>();

			for (ResultCard card : pushItemList) {
				if (card == null) {
					continue;
				}

				if (!TextUtils.isEmpty(card.imageUrl)) {
					// 这几个属于自定义固定类型
					if ("soft_recover".equalsIgnoreCase(card.imageUrl) || SyncRecommendConfigStrategy2.softwareBoxActivityName.equalsIgnoreCase(card.imageUrl)) {
						mAppRecoverEntry = card;
						FileLog.logInfo(TAG, "mAppRecoverEntry = " + mAppRecoverEntry.styledText);
					} else if ("data_protection".equalsIgnoreCase(card.imageUrl)) {
						// The card is dropped when a login key exists. Otherwise it stays and a
						// usage count is reported.
						boolean isSupport = DataProtectionAccessor.hasLoginKey();
						if (isSupport) {
							cardsToRemove.add(card);
						} else {
							SoftUseUploadController.reportCount(31730, false);
						}
					} else if ("game_new".equalsIgnoreCase(card.imageUrl) || "game_reservation".equalsIgnoreCase(card.imageUrl)) {
						// The preference defaults to true, so game cards are kept unless the flag
						// was explicitly stored as false.
						boolean isGameReservationTimeFalg = SharedPrefsSettings.getInstance().getBoolean("C_A_N_S_H_O_W_G_A_M_E_R_E_S_E_R_V_I_O_N",
								true);
						if (!isGameReservationTimeFalg) {
							cardsToRemove.add(card);
						}

					} else if ("newscontent".equalsIgnoreCase(card.imageUrl)) {
						if (!NewsScanManager.loadScanInfo().enabled) {
							cardsToRemove.add(card);
						}
					} else if ("wechat_clean_entry".equalsIgnoreCase(card.imageUrl)) {
						if (!WechatCleanSDK.isWechatCleanSupport()) {
							cardsToRemove.add(card);
						}
					}
				} else {
					// Cards without an imageUrl are pruned by their action's package. An installed
					// package removes the card. For the gallery package, the card is removed when
					// it has extra data, its clickCount is 3, and fewer than 3 images are found.
					if (card.cardAction != null) {
						// 过滤已安装的应用的push
						String pkName = StringUtil.nullToEmpty(card.cardAction.packageName);
						if (isPackageInstalled(pkName)) {
							cardsToRemove.add(card);

						} else if ("com.tencent.gallerymanager".equalsIgnoreCase(pkName)) {
							if (card.cardAction.extra != null && card.clickCount == 3 && ImageScanner.getInstance().getImageCount() < 3) {
								cardsToRemove.add(card);

							}
						}
					}
				}
			}
			if (cardsToRemove.size() > 0) {
				mCards.removeAll(cardsToRemove);
			}

			fillItemListWithCard();

		}
		catch (Throwable th) {
			th.printStackTrace();
		}
	}

	private boolean isPackageInstalled(String packageName) {
		LocalAppScanner scanner = new LocalAppScanner(AppContext.context);
		return scanner.isPackageInstalled(packageName);
	}

	private void filterPushItems(List<ResultCard> items) {
		// When the switch is off, cards with enabled set are skipped entirely: they get no entry
		// and never enter mCards.
		boolean canShowAdPush = SharedPrefsSettings.getInstance().getBoolean("AD_PUSH_SWITCH", true);

		for (ResultCard card : items) {
			if (card == null || (card.enabled && !canShowAdPush)) {
				continue;
			}
			FileLog.logInfo(TAG, "closeEnabled=" + card.enabled);
			if (card != null && card.clickCount == 2) {

				GameItemInfo gameItem = GamePackageLoader.getGameItemInfo(card);
				if (gameItem != null) {
					mList.add(new SyncResultEntry(gameItem, card));
				}
			} else if (card != null && card.clickCount == 8) {
				// The ad entry takes the push card's enabled flag.
				SyncResultEntry syncResultEntry = new AdResultLoader().load(card);
				if (syncResultEntry != null) {
					syncResultEntry.card.enabled = card.enabled;
					mList.add(syncResultEntry);
				}
			} else {
				mCards.add(card);
			}
		}
	}

	private void fetchLocalConfig() {
		FileLog.logInfo(TAG, "fetchLocalConfig");
		// The builder is created once and reused on every later reload.
		if (mProvider == null) {
			mProvider = new ResultItemBuilder();
		}

		List<SyncResultEntry> localConfigList = mProvider.getItems();
		mList.addAll(localConfigList);
		sortListView();
	}

	private void fillItemListWithCard() {
		FileLog.logInfo(TAG, "fillItemListWithCard");
		try {
			for (ResultCard card : mCards) {
				synchronized (SyncResultCache.class) {
					mList.add(new SyncResultEntry(card));
				}
			}
		}
		catch (Exception e) {
		}

	}

	/**
	 * Sorts ascending by sortOrder. For example, orders 5 and 2 give 5 - 2 = 3, so the order-2
	 * entry comes first. Collections.sort is stable, so entries with equal orders keep their
	 * insertion order: game and ad entries first, then card entries, then local items.
	 */
	private void sortListView() {
		FileLog.logInfo(TAG, "executeSortListView : " + (mList == null ? "null " : mList.size()));
		Collections.sort(mList, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return compareEntries((SyncResultEntry) o1, (SyncResultEntry) o2);
			}

			// 排序方法设定:从小到大排序
			public int compareEntries(SyncResultEntry entry1, SyncResultEntry entry2) {
				return entry1.sortOrder - entry2.sortOrder;
			}
		});

		// This is called on the executor thread, right after sorting.
		mFragment.footer.initListView(mFragment, mFragment.footerView);
	}

}
