/*
 * Forwards a game-detail lookup to a ReservationQuery-backed service and relays the resulting
 * status or failure to a listener. load stores the listener in a field before querying, so a reply
 * that arrives after a later load goes to the newer listener, and with a null listener both
 * results are dropped.
 */
package app.loaderimpl;

import app.loadcallback.GameDetailLoader;
import app.reservation.ReservationQuery;
import com.tencent.belnonor.apps.gamereservate.serve.object.ReservationStatus;
import reserve.api.GameDetailService;
import reserve.api.GameDetailService.DetailCallback;

public class GameDetailQuery implements GameDetailLoader {

	@Override
	public void load(String gameId, GameDetailCallback listener) {
		this.listener = listener;
		source.query(gameId, callback);
	}

	private GameDetailCallback listener;
	private GameDetailService source = new ReservationQuery();
	private DetailCallback callback = new DetailCallback() {

		@Override
		public void onFail(String gameId) {
			if (listener != null) {
				listener.onFail(gameId);
			}
		}

		@Override
		public void onDetailLoaded(String gameId, ReservationStatus status) {
			if (listener != null) {
				listener.onDetailLoaded(gameId, status);
			}
		}
	};
}
