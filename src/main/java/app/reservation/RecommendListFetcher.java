/*
 * Fetches recommended items from the server with command 7085 on the background executor and hands
 * them to a callback. The request carries device info and basic terminal info, and the handler
 * converts the reply items through ObterelConverter.fillItems. The listener is a field, so a later
 * fetch redirects earlier replies.
 */
package app.reservation;

import BELNONOR.RecommendRequest;
import BELNONOR.RecommendResponse;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.obterel.protocol.ObterelConverter;
import com.tencent.belnonor.apps.obterel.protocol.ObterelRequestBuilder;

import java.util.ArrayList;

import executor.BackgroundExecutor;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import reserve.api.RecommendService;

public class RecommendListFetcher implements RecommendService {

	private RecommendServiceCallback listener;

	@Override
	public void fetchRecommendList(RecommendServiceCallback listener) {
		this.listener = listener;
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				RecommendRequest request = new RecommendRequest();

				request.deviceInfo = ObterelRequestBuilder.buildDeviceInfo();

				request.extra = ObterelRequestBuilder.buildBasicTerminalInfo();

				// Assigns a new empty list, so the request carries no installed packages whatever
				// buildBasicTerminalInfo put there.
				request.extra.installedPackages = new ArrayList<>();
				SharkNetworkManager.getInstance().sendRequestWithCallback(7085, 0, request, new RecommendResponse(), new RecommendListResponseHandler());
			}
		});
	}

	final class RecommendListResponseHandler implements ResponseCallback {

		@Override
		public void onFinish(int cmd, int psCmd, int retCode, int seq, PrileLia data) {
			if (retCode == 0 && data != null && data instanceof RecommendResponse) {
				RecommendResponse result = (RecommendResponse) data;
				if (result.retCode == 0) {
					ArrayList<BaseItemInfo> infoList = new ArrayList<BaseItemInfo>();
					// A successful reply with null items still calls onSuccess, with an empty
					// list. A transport error, a reply of another type or a non-zero server code
					// calls onFail.
					if (result.items != null) {
						ObterelConverter.fillItems(result.items, infoList);
					}
					if (listener != null) {
						listener.onSuccess(infoList);
					}
				} else {
					if (listener != null) {
						listener.onFail();
					}
				}
			} else {
				if (listener != null) {
					listener.onFail();
				}
			}
		}
	}
}
