/*
 * Sends one recommendation request through SharkNetworkManager and turns the reply into either a
 * batch list or a failure signal. request fills a RecommendReq with the category params, the
 * installed apps, the account credentials and a cap of 50. It then registers a ResponseCallback,
 * which calls onSuccess or onFail once the reply arrives.
 */
package app.recommend.data;

import BELNONOR.ClientInfo;

import account.AccountApiProvider;

import android.widget.Toast;

import app.device.ConfigFacade;
import app.prilelia.ConfigFileBatch;
import app.prilelia.SyncParams;
import app.recommend.fetch.SharkNetworkManager;

import protocol.AppItem;
import protocol.RecommendReq;
import protocol.RecommendResp;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import recommend.data.RecommendSource;

public class RecommendRequest implements RecommendSource {
	private static final String logTag = "b";

	@Override
	public void request(ArrayList<SyncParams> requestItems, ArrayList<AppItem> existedSuits, RecommendSource.ResultCallback callback) {
		RecommendReq recommendReq = new RecommendReq();
		recommendReq.requestItems = requestItems;
		// A null installed list is sent as an empty one.
		recommendReq.installedApps = existedSuits == null ? new ArrayList<AppItem>() : existedSuits;
		recommendReq.clientInfo = new ClientInfo();
		// Account and login key are read from the current account at the moment the request is
		// built.
		recommendReq.clientInfo.account = AccountApiProvider.getAccount().getAccount();
		recommendReq.clientInfo.loginKey = AccountApiProvider.getAccount().getLoginKey();
		recommendReq.maxCount = 50;
		RecommendResp rsp = new RecommendResp();
		// command 2402 fetches the recommended apps for the requested categories
		SharkNetworkManager.getInstance().sendRequestWithCallback(2402, 0, recommendReq, rsp, new ResponseCallback(callback));
	}

	/**
	 * Wraps the caller's RecommendSource callback; each onFinish ends in exactly one of onSuccess
	 * or onFail.
	 */
	static class ResponseCallback implements app.recommend.fetch.ResponseCallback {
		private RecommendSource.ResultCallback callback;

		public ResponseCallback(RecommendSource.ResultCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onFinish(int cmd, int seqNo, int retCode, int dataRetCode, PrileLia response) {
			// Every log line here is written twice, once under "obterel" and once under logTag.
			FileLog.logInfo("obterel", "retCode " + retCode + "dataRetCode : " + dataRetCode);

			FileLog.logInfo(logTag, "retCode " + retCode + "dataRetCode : " + dataRetCode);

			// Success needs a zero retCode and a reply of type RecommendResp; dataRetCode is only
			// logged.
			if (retCode == 0 && response != null && response instanceof RecommendResp) {
				RecommendResp recommendResp = (RecommendResp) response;
				List<ConfigFileBatch> respList = recommendResp.batches;

				if (respList == null) {
					FileLog.logInfo("obterel", "respLists NULL ");
					FileLog.logInfo(logTag, "respLists NULL ");
				} else {

					FileLog.logInfo(logTag, "SIZE " + respList.size());

					// Logs each batch's batchTime and item count, with a count of 0 when the item
					// list is null.
					for (ConfigFileBatch configFileBatch : respList) {
						int size = 0;
						if (configFileBatch.batchItems != null) {
							size = configFileBatch.batchItems.size();
							FileLog.logInfo("obterel", "cid " + configFileBatch.batchTime + " " + size);
							FileLog.logInfo(logTag, "cid " + configFileBatch.batchTime + " " + size);
						} else {
							FileLog.logInfo("obterel", "cid " + configFileBatch.batchTime + " " + size);
							FileLog.logInfo(logTag, "cid " + configFileBatch.batchTime + " " + size);
						}
					}
				}
				// A non-null but empty batches list falls through to the failure path, as do a
				// nonzero retCode and a reply of another type.
				if (respList != null && respList.size() != 0) {
					callback.onSuccess(respList);
					return;
				}
			}

			// The failure is logged and shown as a toast only when ConfigFacade.isDebugSwitch() is set.
			// onFail is called either way.
			if (ConfigFacade.isDebugSwitch()) {
				String message = "接口失败 retCode=" + retCode + " resp=" + response;
				// toString() here is the ResponseCallback's own, used as the log tag.
				FileLog.logError(toString(), message);
				ToastUtil.showToast(message, Toast.LENGTH_SHORT);
			}

			callback.onFail();
		}
	};
}
