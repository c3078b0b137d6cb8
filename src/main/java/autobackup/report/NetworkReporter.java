/*
 * Builds and sends one report request per call. It first gets a GUID asynchronously; inside that
 * callback it makes sure account info is present and fills a ReportRequest with the account, the
 * request info, the status and, for any status other than 1, the current backup interval. It then
 * hands the request to SharkNetworkManager. ReportResponseHandler turns the reply into a boolean
 * for the caller's listener. The listener is called only when the transport result code is 0 and
 * the reply is a ReportResponse.
 */
package autobackup.report;

import protocol.ReportRequest;
import app.push.league.ReportResponse;

import account.AccountApiProvider;
import account.AccountInfo3;
import account.AccountInfoApi;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.report3.RequestInfoFactory;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.wscl.wslib.platform.FileLog;

public class NetworkReporter implements ReportRequester {

	private static final String TAG = ReportRequester.class.getSimpleName();

	@Override
	public void requestStatusReport(final int status,
			final ReportResultListener listener) {

		FileLog.logInfo(TAG, "autoBackupStatusReport : "
						+ Integer.toString(status));

		SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
			@Override
			public void onGuid(String guid) {
				AccountInfoApi infoApi = AccountInfo3.getInstance();
				if (!infoApi.isLogined()
						&& AccountApiProvider.getAccount().isLogined()) {
					AutoBackupManager.generateAccountInfo();
				}
				// Without a logged-in account the report is dropped, and the listener never hears
				// back.
				if (!infoApi.isLogined()) {
					return;
				}
				ReportRequest request = new ReportRequest();
				request.account = infoApi.toProto();
				request.requestInfo = RequestInfoFactory.createInfo(guid);
				
				request.status = status;
				// Status 1 is the "switch off" report, which carries no interval.
				if(status != 1){
					request.interval = AutoBackupManager.getBackupInterval();
				}
				
				SharkNetworkManager.getInstance().sendRequestWithCallback(7160, 0,
						request, new ReportResponse(), new ReportResponseHandler(listener));

			}
		});
	}

	static class ReportResponseHandler implements ResponseCallback {

		private ReportResultListener listener;

		public ReportResponseHandler(ReportResultListener listener) {
			this.listener = listener;
		}

		@Override
		public void onFinish(int seq, int commdId, int resultCode,
				int reqType, PrileLia response) {
			// For the listener, success means both the transport code and the server's retCode are
			// 0; other transport codes produce no callback.
			if (resultCode == 0) { 
				if (response != null
						&& response instanceof ReportResponse) {
					try {
						ReportResponse rsp = (ReportResponse) response;
						int result = rsp.retCode;
						FileLog.logInfo(TAG, "result : " + Integer.toString(result));
						if(listener != null){
							listener.onResult(result == 0);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(listener != null){
							listener.onResult(false);
						}
					}
				}
			}
		}
	}

}
