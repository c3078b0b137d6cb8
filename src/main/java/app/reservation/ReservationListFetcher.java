/*
 * Fetches the reservation list with command 7087 and maps each reply item into a
 * ReservationGameInfo. fetchReservations records the listener and sends the request from the
 * background executor. The handler converts non-null items with toReservationInfo and calls
 * onFetched, or else calls onFailed with an error code. ReservationListLoader uses this class as
 * its network source, and a second fetch before the first reply redirects both replies to the
 * newer listener.
 */
package app.reservation;

import BELNONOR.PairRecord;
import BELNONOR.ReservationItem;
import BELNONOR.ReservationListResponse;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.gamereservate.serve.object.GameReservationAccountInfo;
import com.tencent.belnonor.apps.gamereservate.serve.object.ReservationGameInfo;
import com.tencent.belnonor.apps.gamereservate.serve.object.ReservationStatus;
import com.tencent.belnonor.apps.obterel.protocol.ObterelConverter;
import com.tencent.belnonor.apps.obterel.protocol.ObterelRequestBuilder;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

import executor.BackgroundExecutor;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import reserve.api.ReservationListService;

public class ReservationListFetcher implements ReservationListService {

	private ReservationListCallback listener;

	@Override
	public void fetchReservations(ReservationListCallback listener) {
		this.listener = listener;
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				PairRecord request = new PairRecord();
				request.contact = ObterelRequestBuilder.buildDeviceInfo();

				request.extra = ObterelRequestBuilder.buildBasicTerminalInfo();

				// The request is sent with an empty installed-package list.
				request.extra.installedPackages = new ArrayList<>();
				SharkNetworkManager.getInstance().sendRequestWithCallback(7087, 0, request, new ReservationListResponse(), new ReservationResponseHandler());
			}
		});
	}

	/**
	 * Copies the plain fields and converts the app info. accountInfo is always created, so it is
	 * non-null even when the item has no account.
	 */
	private static ReservationGameInfo toReservationInfo(ReservationItem item) {
		ReservationGameInfo info = new ReservationGameInfo();
		info.gameName = item.gameName;
		info.reservedCount = item.reservedCount;
		info.reserveText = item.reserveText;
		info.startTime = item.startTime;
		info.gameId = item.gameId;
		info.gameDesc = item.gameDesc;
		info.endTime = item.endTime;
		info.appInfo = ObterelConverter.toRcmAppInfo(item.appInfo);
		info.accountInfo = new GameReservationAccountInfo();
		if (item.account != null) {
			info.accountInfo.accountName = item.account.accountName;
			info.accountInfo.accountId = item.account.accountId;
			// Status 0 and any unknown value map to DEFAULT, 1 maps to NO_RESERVATION and 2 maps
			// to RESERVATED; a status of 5, for example, becomes DEFAULT.
			switch (item.account.status) {
			case 0:
				info.accountInfo.status = ReservationStatus.DEFAULT;
				break;
			case 1:
				info.accountInfo.status = ReservationStatus.NO_RESERVATION;
				break;
			case 2:
				info.accountInfo.status = ReservationStatus.RESERVATED;
				break;
			default:
				info.accountInfo.status = ReservationStatus.DEFAULT;
			}
		}
		// canDownload overrides any account status. When account is null, this status is the only
		// field set in accountInfo.
		if (item.canDownload) {
			info.accountInfo.status = ReservationStatus.CAN_DOWNLOAD;
		}
		return info;
	}

	final class ReservationResponseHandler implements ResponseCallback {

		@Override
		public void onFinish(int cmd, int psCmd, int retCode, int seq, PrileLia data) {
			if (retCode == 0 && data != null && data instanceof ReservationListResponse) {
				ReservationListResponse response = (ReservationListResponse) data;

				if (response.retCode == 0) {
					FileLog.logInfo(TAG, "请求成功");
					// With no listener the items are not converted at all.
					if (listener != null) {
						List<ReservationGameInfo> list = new ArrayList<ReservationGameInfo>();
						if (response.items != null && response.items.size() > 0) {
							for (ReservationItem i : response.items) {
								if (i != null) {
									list.add(toReservationInfo(i));
								}
							}
						}
						listener.onFetched(list);
					}
				} else {
					FileLog.logInfo(TAG, "请求失败了，云端错误 result.ret：" + response.retCode);
					if (listener != null) {
						// Server-side errors are reported as -1 rather than the server's own code,
						// while network failures below pass retCode through.
						listener.onFailed(-1);
					}
				}
			} else {
				// This branch also covers retCode 0 with null or mistyped data, which reports
				// onFailed(0).
				FileLog.logInfo(TAG, "请求失败了,网络错误 retCode:" + retCode);
				if (listener != null) {
					listener.onFailed(retCode);
				}
			}
		}
	}

	private static final String TAG = "d";
}
