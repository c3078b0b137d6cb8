/*
 * Sends a switch query on a background thread and reports the server's answer to the
 * ObterelCallback given to query. The request body carries device and terminal info from
 * ObterelRequestBuilder and goes out through SharkNetworkManager with ObterelSwitchResponse as the
 * expected reply. The inner ObterelCallback receives the reply and turns it into one onStart,
 * onFinish or onCancel call.
 */
package app.reservation;

import BELNONOR.ReportRequest;
import BELNONOR.ObterelSwitchResponse;

import executor.BackgroundExecutor;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.obterel.protocol.ObterelRequestBuilder;

import reserve.api.ObterelService;

/**
 * Asks the server for the obterel switch and turns its result code into one listener call.
 */
public class ObterelQuery implements ObterelService {

    /**
     * Stored here and read only when the reply arrives, so a later query call changes the listener
     * that an earlier reply reaches.
     */
    private ObterelService.ObterelCallback listener;

    @Override
    public void query(ObterelService.ObterelCallback listener) {
        this.listener = listener;
        // The request is built and sent on BackgroundExecutor, so query returns before any answer.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ReportRequest body = new ReportRequest();
                body.deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
                body.terminalInfo = ObterelRequestBuilder.buildBasicTerminalInfo();
                // Each request gets its own ObterelCallback, but all of them report to the shared
                // listener field.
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
                    // -2 (no switch) maps to onStart, 0 to onFinish(false) and 1 to onFinish(true). -1
                    // and any other code are reported as onCancel.
                    switch (obterelResponse.result) {
                        case -2:
                            if (listener != null) {
                                listener.onStart();
                            }
                            break;
                        case -1:
                            if (listener != null) {
                                listener.onCancel();
                            }
                            break;
                        case 0:
                            if (listener != null) {
                                listener.onFinish(false);
                            }
                            break;
                        case 1:
                            if (listener != null) {
                                listener.onFinish(true);
                            }
                            break;
                        default:
                            if (listener != null) {
                                listener.onCancel();
                            }
                    }
                }
            } else {
                // A non-zero dataRetCode, a missing body or an unexpected body type is also
                // reported as onCancel.
                if (listener != null) {
                    listener.onCancel();
                }
            }
        }
    }
}
