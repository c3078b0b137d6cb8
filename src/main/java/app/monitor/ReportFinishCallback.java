/*
 * Links the network service's completion to a Reporter.Callback. It logs the codes and reports
 * success only when both the transport code and the business code are zero. It hands back exactly
 * the records that this request carried, so the callback saves or deletes only that batch.
 */
package app.monitor;

import android.util.Log;

import com.qq.taf.jce.PrileLia;

import shark.SharkCallback;

import java.util.List;

class ReportFinishCallback implements SharkCallback {
    final Reporter reporter;
    final Reporter.Callback callback;
    final List records;

    ReportFinishCallback(Reporter reporter, Reporter.Callback cb, List records) {
        this.reporter = reporter;
        this.callback = cb;
        this.records = records;
    }

    @Override
    public void onFinish(int seq, int cmdId, int retCode, int bizRetCode, PrileLia jce) {
        Log.i(Reporter.TAG, "ReportPPReq onFinish() seqNo: " + seq + " cmdId: " + cmdId
                + " retCode: " + retCode + " dataRetCode: " + bizRetCode);
        if (callback != null) {
            callback.onReported(retCode == 0 && bizRetCode == 0, records);
        }
        if (retCode != 0 || bizRetCode != 0) {
            // Any failure is logged as an onError event under key "monitor" with the transport
            // code, so when only bizRetCode is nonzero the logged code is 0.
            EventMonitor.getInstance().reportError("monitor", retCode);
        }
    }
}
