/*
 * Builds a GameItemInfo for push cards that name a game package. It runs two asynchronous
 * GamePackageManager queries, one for the package's category and gift text and one for the list of
 * available games. The calling thread waits on a shared latch until both report or five seconds
 * pass. A result is returned only if every field needed for display was filled.
 */
package app.gamecard;

import app.gamecard.model.GameItemInfo;
import app.sync2.ResultCard;

import com.tencent.belnonor.apps.gamereservate.gamepackage.GamePackageManager;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CInstalledPackageGameInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CPackageGameInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GameCategory;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GameItem;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GamePackageInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GamePackageLoader {

	private static final String TAG = "a";
	private static GameItemInfo gameResult;

	/**
	 * Only cards whose clickCount is 2 and whose params hold a non-blank PACKAGENAME reach the
	 * query. Anything else, including a null card, yields null.
	 */
	public static GameItemInfo getGameItemInfo(ResultCard card) {
		if (card != null && card.clickCount == 2) {
			String gamePkg = card.params.get("PACKAGENAME");
			if (StringUtil.isBlank(gamePkg)) {
				FileLog.logInfo(TAG, "gamePkg : null");
			} else {
				FileLog.logInfo(TAG, "gamePkg : " + gamePkg);
				return fetchGameInfo(gamePkg, card.type);
			}
		}
		return null;
	}

	private static GameItemInfo fetchGameInfo(final String packageName, int itemType) {
		// gameResult is local to each call, and both callbacks below write into it.
		final GameItemInfo gameResult = new GameItemInfo();
		gameResult.imageType = itemType;
		// The count is two because each of the two callbacks below counts down exactly once,
		// whether or not it found data.
		final CountDownLatch latch = new CountDownLatch(2);
		// 请求游戏标题、描述
		GamePackageManager.getInstance().getPackageList(packageName, new GamePackageManager.PackageQueryCallback() {
			@Override
			public void onPackageData(GamePackageInfo gamePackageInfo) {
				if (null != gamePackageInfo) {
					GameCategory category = null;
					// The first non-empty list wins, in this order: qqCategories, wxCategories,
					// qqExtra, then wxExtra. Its first category is used.
					if (gamePackageInfo.qqCategories != null && gamePackageInfo.qqCategories.size() != 0) {
						category = gamePackageInfo.qqCategories.get(0);
					} else if (gamePackageInfo.wxCategories != null && gamePackageInfo.wxCategories.size() != 0) {
						category = gamePackageInfo.wxCategories.get(0);
					} else if (gamePackageInfo.qqExtra != null && gamePackageInfo.qqExtra.size() != 0) {
						category = gamePackageInfo.qqExtra.get(0);
					} else if (gamePackageInfo.wxExtra != null && gamePackageInfo.wxExtra.size() != 0) {
						category = gamePackageInfo.wxExtra.get(0);
					}
					if (category != null) {
						for (GameItem item : category.games) {
							FileLog.logInfo(TAG, "title : " + item.title + "   detail: " + item.detail);
						}
						gameResult.tag = category.tag;
						if (!category.games.isEmpty()) {
							// Built from the first game as title, a colon, then subTitle; a title
							// "Pack" with subTitle "Gold" gives "Pack:Gold". It stays unset when
							// the category has no games, which then fails isComplete.
							gameResult.giftInfo = category.games.get(0).title + ":" + category.games.get(0).subTitle;
						}
					}
				}
				latch.countDown();
			}
		});
		GamePackageManager.getInstance().getAvailableGamePackage(new GamePackageManager.AvailablePackageCallback() {
			@Override
			public void onAvailablePackages(List<CInstalledPackageGameInfo> installedList, List<CInstalledPackageGameInfo> updatedList,
															List<CPackageGameInfo> availableList) {
				// The available entry is matched by exact package name. Note that pkgName receives
				// the game's display name, not its package name.
				for (CPackageGameInfo gameInfo : availableList) {
					if (packageName.equals(gameInfo.packageName)) {
						gameResult.gameInfo = gameInfo;
						gameResult.iconUrl = gameInfo.iconUrl;
						gameResult.pkgName = gameInfo.gameName;
						break;
					}
				}
				latch.countDown();
			}
		});
		try {
			// A timeout is not treated as an error. Execution falls through to the completeness
			// check with whatever fields were already written.
			latch.await(5000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
			// This restores the interrupt flag that await cleared, so callers further up can still
			// see the interruption.
			Thread.currentThread().interrupt();
		}
		if (isComplete(gameResult)) {
			return gameResult;
		}
		return null;
	}

	/**
	 * True only when pkgName, iconUrl, giftInfo and tag are all non-blank. Since each callback
	 * fills a different subset of these, both must have succeeded for this to pass.
	 */
	private static boolean isComplete(GameItemInfo gameItem) {
		return gameItem != null && !StringUtil.isBlank(gameItem.pkgName) &&
						!StringUtil.isBlank(gameItem.iconUrl) && !StringUtil.isBlank(gameItem.giftInfo) &&
						!StringUtil.isBlank(gameItem.tag);
	}
}
