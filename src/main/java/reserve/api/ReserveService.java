/*
 * Submits a reservation for a game along with display texts; the callback reports success or
 * failure using the same game id.
 */
package reserve.api;

import com.tencent.belnonor.apps.gamereservate.serve.object.GameReservationTexts;

public interface ReserveService {

	void submitReservation(String gameId, GameReservationTexts texts, ReserveServiceCallback callback);

	public static interface ReserveServiceCallback {
		void onSuccess(String gameId);

		void onFail(String gameId);
	}
}
