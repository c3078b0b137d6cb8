/*
 * Asynchronous fetch of reserved-game details, reported as a list of GameReservationDetail on
 * success or as a bare failure.
 */
package reserve.api;

import com.tencent.belnonor.apps.gamereservate.serve.object.GameReservationDetail;

import java.util.List;

public interface ReservedGameService {

	void fetchAppList(ReservedGameServiceCallback callback);

	public static interface ReservedGameServiceCallback {
		void onSuccess(List<GameReservationDetail> appList);

		void onFail();
	}
}
