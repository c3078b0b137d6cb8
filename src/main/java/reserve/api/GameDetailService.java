/*
 * Asynchronous per-game query whose callback receives either the game's ReservationStatus or a
 * failure, both tagged with the game id.
 */
package reserve.api;

import com.tencent.belnonor.apps.gamereservate.serve.object.ReservationStatus;

public interface GameDetailService {
	void query(String gameId, DetailCallback callback);

	public static interface DetailCallback {
		void onDetailLoaded(String gameId, ReservationStatus status);

		void onFail(String gameId);
	}
}
