/*
 * Submits a reservation for one game with command 7086, sending device info and the given texts,
 * and reports the outcome by game id. submitReservation stores gameId and listener in fields
 * before the background send, and the handler reads them only when the reply arrives. A second
 * submission before the first reply therefore makes both replies report the second game id to the
 * second listener.
 */
package app.reservation;

import BELNONOR.CheckSubscribeResponse;
import BELNONOR.SubmitReservationResponse;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.gamereservate.serve.object.GameReservationTexts;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.belnonor.apps.obterel.protocol.ObterelRequestBuilder;

import executor.BackgroundExecutor;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import reserve.api.ReserveService;

public class ReservationSubmitter implements ReserveService {
	private String gameId;
	private ReserveServiceCallback listener;

	@Override
	public void submitReservation(String gameId, GameReservationTexts texts, ReserveServiceCallback listener) {
		this.gameId = gameId;
		this.listener = listener;
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				CheckSubscribeResponse checkRequest = new CheckSubscribeResponse();
				checkRequest.deviceInfo = ObterelRequestBuilder.buildDeviceInfo();

				// texts is captured by the runnable and read on the executor thread, so a null
				// texts throws there rather than in the caller.
				checkRequest.title = texts.title;
				checkRequest.subtitle = texts.subtitle;
				checkRequest.hint = texts.hint;
				checkRequest.tip = texts.tip;
				SharkNetworkManager.getInstance().sendRequestWithCallback(7086, 0, checkRequest, new SubmitReservationResponse(), new ReserveResponseHandler());
			}
		});
	}

	final class ReserveResponseHandler implements ResponseCallback {
		public ReserveResponseHandler() {
		}

		@Override
		public void onFinish(int cmd, int psCmd, int retCode, int seq, PrileLia data) {
			// A transport error, null or mistyped data, or a non-zero server retCode all lead to
			// onFail with the stored id, and each case is logged with its code.
			if (retCode == 0 && data != null && data instanceof SubmitReservationResponse) {
				SubmitReservationResponse result = (SubmitReservationResponse) data;
				if (result.retCode == 0) {
					FileLog.logInfo(TAG, "success:" + gameId);
					if (listener != null) {
						listener.onSuccess(gameId);
					}
				} else {
					FileLog.logInfo(TAG, "fail:" + gameId + " server:" + result.retCode);
					if (listener != null) {
						listener.onFail(gameId);
					}
				}
			} else {
				FileLog.logInfo(TAG, "fail:" + gameId + " retCOde:" + retCode);
				if (listener != null) {
					listener.onFail(gameId);
				}
			}
		}
	}

	private static final String TAG = "a";
}
