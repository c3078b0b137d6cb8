package app.reservation;

import BELNONOR.ReportRequest;
import BELNONOR.ObterelSwitchResponse;

import executor.BackgroundExecutor;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.obterel.protocol.ObterelRequestBuilder;

import reserve.api.ObterelQueryService;

/**
 * Asks the server for the obterel switch and turns its result code into one listener call.
 */
public class ObterelQuery implements ObterelQueryService {

    private ObterelListener listener;

    @Override
    public void query(ObterelListener listener) {
        // Each call replaces the listener, so the callback reports to whichever listener was set
        // last.
        this.listener = listener;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ReportRequest body = new ReportRequest();
                body.deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
                body.terminalInfo = ObterelRequestBuilder.buildBasicTerminalInfo();
                SharkNetworkManager.getInstance().sendRequestWithCallback(7090, 0, body, new ObterelSwitchResponse(), new ObterelCallback());
            }
        });
    }

    final class ObterelCallback implements ResponseCallback {

        @Override
        public void onFinish(int seqNo, int returnCode, int dataRetCode, final int errorType, PrileLia data) {
            if (dataRetCode == 0 && data != null && data instanceof ObterelSwitchResponse) {
                ObterelSwitchResponse obterelResponse = (ObterelSwitchResponse) data;
                if (listener != null) {
                    // -2 maps to onNone, 0 to onResult(false) and 1 to onResult(true). -1 and any
                    // other code are reported as onError.
                    switch (obterelResponse.result) {
                        case -2:
                            if (listener != null) {
                                listener.onNone();
                            }
                            break;
                        case -1:
                            if (listener != null) {
                                listener.onError();
                            }
                            break;
                        case 0:
                            if (listener != null) {
                                listener.onResult(false);
                            }
                            break;
                        case 1:
                            if (listener != null) {
                                listener.onResult(true);
                            }
                            break;
                        default:
                            if (listener != null) {
                                listener.onError();
                            }
                    }
                }
            } else {
                // A non-zero dataRetCode, a missing body or an unexpected body type is also
                // reported as onError.
                if (listener != null) {
                    listener.onError();
                }
            }
        }
    }
}
