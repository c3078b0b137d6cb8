/*
 * Sends an id-keyed query as network command 7155 and turns the reply into InfoQuery.Callback
 * calls. A blank id, a nonzero error code, a missing or non-SyncRecord reply, or a nonzero type
 * field all end in onError. Otherwise onResult receives the timestamp and whether count is zero. A
 * null callback is tolerated everywhere.
 */
package net.brasalor;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.protocol.jce.ErrorResponse;
import app.protocol.jce.SyncRecord;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

public class InfoQueryImpl implements InfoQuery {
	public static final String TAG = "b";

	@Override
	public void query(final String id, final Callback callback) {
		// A blank id fails immediately on the caller's thread, and no request is sent.
		if (StringUtil.isBlank(id)) {
			if (callback != null) {
				callback.onError();
			}
			return;
		}
		ErrorResponse request = new ErrorResponse();
		request.message = id;
		request.code = Integer.parseInt("101477255");
		SharkNetworkManager.getInstance().sendRequestWithCallback(
				7155,
				0, 
				request, 
				new SyncRecord(), 
				new QueryResultListener(callback));
	}
	
	static class QueryResultListener implements ResponseCallback {
		
		private Callback callback;

		public QueryResultListener(Callback callback) {
			this.callback = callback;
		}

		@Override
		public void onFinish(int cmdId, int seqNo, int errorCode, int decodeKey, final PrileLia jce) {
			// 返回错误
			if (errorCode != 0 || jce == null || !(jce instanceof SyncRecord)) {
				if(callback != null) {
					callback.onError();
				}
				return;
			}
			// 正常情况
			SyncRecord response = (SyncRecord)jce;
			// Example: type 0, timestamp 1000 and count 0 give onResult(1000, true); type 0 with
			// count 5 gives onResult(1000, false); any other type gives onError.
			if (response.type == 0) {
				if(callback != null) {
					callback.onResult(response.timestamp,
							response.count == 0);
				}
				return;
			}
			// 各种不该出现的错误情况
			if(callback != null) {
				callback.onError();
			}
		}
	}

}
