/*
 * Loads the reservation game list, first showing a recent locally cached copy and then fetching a
 * fresh list through ReservationListFetcher. load runs on the background executor: it may read the
 * serialized cache file into cachedGames, reports any cached games, and then starts the fetch. The
 * fetch callback overwrites the file with the new list and reports only games not already cached.
 * fromCache links the two phases and decides whether a fresh result or a failure still needs to be
 * reported.
 */
package app.loaderimpl;

import android.content.Context;

import app.AppContext;
import app.loadcallback.ReservationLoader;
import app.reservation.ReservationListFetcher;
import com.tencent.belnonor.apps.gamereservate.serve.object.ReservationGameInfo;
import executor.BackgroundExecutor;
import prefs.SharedPrefsSettings;
import reserve.api.ReservationListService;
import reserve.api.ReservationListService.ReservationListCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ReservationListLoader implements ReservationLoader {

	private List<ReservationGameInfo> cachedGames = new ArrayList<ReservationGameInfo>();
	private ReservationCallback listener;
	/**
	 * True once cached games have been delivered in the current load; it is reset at the start of
	 * each load.
	 */
	private boolean fromCache = false;

	@Override
	public void load(ReservationCallback listener) {
		this.listener = listener;
		fromCache = false;
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// A missing timestamp reads as 0, which makes the computed age huge, so the cache
				// file is skipped.
				long lastTime = SharedPrefsSettings.getInstance().getLong("L_S_T_T_M_E_S_V_E_G_M_E_R_V_E_L_L_T", 0L);
				long duration = Math.abs(System.currentTimeMillis() - lastTime);
				// 距上次记录不足三天时先读取本地缓存
				if (duration < 259200000L) {
					readCache();
				}
				// cachedGames is not cleared when a load starts, so games read by an earlier load
				// are still delivered even when this load skipped the file.
				if (cachedGames.size() > 0) {
					fromCache = true;
					if (ReservationListLoader.this.listener != null) {
						ReservationListLoader.this.listener.onGamesLoaded(cachedGames);
					}
				}
				fetcher.fetchReservations(fetchCallback);
			}
		});
	}

	private ReservationListService fetcher = new ReservationListFetcher();
	private ReservationListCallback fetchCallback = new ReservationListCallback() {

		@Override
		public void onFetched(List<ReservationGameInfo> data) {
			List<ReservationGameInfo> list = new ArrayList<ReservationGameInfo>();
			if (data != null && data.size() > 0) {
				// The whole fetched list replaces the file before filtering, while the in-memory
				// cachedGames keeps its old contents.
				writeCache(data);
				// A fetched game whose gameId matches a cached one is left out, so after a cache
				// hit only newly appeared games are passed on.
				for (ReservationGameInfo info1 : data) {
					boolean find = false;
					for (ReservationGameInfo info2 : cachedGames) {
						if (info1.gameId == info2.gameId) {
							find = true;
							break;
						}
					}
					if (!find) {
						list.add(info1);
					}
				}
			}
			// The condition reduces to !fromCache || !list.isEmpty(). Without a cache delivery the
			// listener always gets the list, even an empty one; after a cache delivery it is
			// called only when there are new games.
			if (!fromCache || (fromCache && list.size() > 0)) {
				if (listener != null) {
					listener.onGamesLoaded(list);
				}
			}
		}

		@Override
		public void onFailed(int errCode) {
			// Once cached data has been shown, fetch errors are swallowed; otherwise the error
			// code goes to onCountChanged.
			if (!fromCache) {
				if (listener != null) {
					listener.onCountChanged(errCode);
				}
			}
		}
	};

	/**
	 * 数据读取
	 */
	@SuppressWarnings("unused")
	private void readCache() {
		// The file sits in the app's private files directory, and a missing file leaves
		// cachedGames unchanged.
		File f = AppContext.context.getFileStreamPath("reverategame_rcminfo");
		if (f != null && f.exists()) {
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			try {
				fis = AppContext.context.openFileInput("reverategame_rcminfo");
				ois = new ObjectInputStream(fis);
				@SuppressWarnings("unchecked")
				List<ReservationGameInfo> gameList = (List<ReservationGameInfo>) ois.readObject();
				// cachedGames is replaced only when a non-empty list is read. Any failure,
				// including a deserialization error, is caught and printed, leaving the previous
				// contents.
				if (gameList != null && gameList.size() > 0) {
					cachedGames.clear();
					cachedGames.addAll(gameList);
				}
				ois.close();
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 数据写入
	 */
	@SuppressWarnings("unused")
	private void writeCache(List<ReservationGameInfo> body) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE without append overwrites the file on every write.
			fos = AppContext.context.openFileOutput("reverategame_rcminfo", Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			// The list and its elements must be serializable. Otherwise the exception is caught
			// and printed, and the file may be left empty or partial.
			oos.writeObject(body);
			oos.close();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
