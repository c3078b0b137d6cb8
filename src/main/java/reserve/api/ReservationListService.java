/*
 * Asynchronous fetch of reserved games; the callback gets the game list or an integer error code.
 * ReservationListFetcher implements it and ReservationListLoader consumes it.
 */
package reserve.api;

import com.tencent.belnonor.apps.gamereservate.serve.object.ReservationGameInfo;

import java.util.List;

public interface ReservationListService {

	void fetchReservations(ReservationListCallback callback);

	public static interface ReservationListCallback {
		void onFetched(List<ReservationGameInfo> data);

		void onFailed(int errCode);
	}
}
