/*
 * Requests weather data and reports the outcome to a single WeatherListener. fetchCallback turns a
 * JceRecord response into onSuccess with its message, or into onFail with the record's code, or
 * with 1 for a transport error or wrong response type. fetchWeather reports a counter, then
 * registers a location listener only around the notifyLocate call.
 */
package com.tencent.belnonor.apps.dialogad;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;

import app.recommend.fetch.ResponseCallback;

import app.report2.SoftUseUploadController;
import net.velmetor.LocateListener;
import net.velmetor.NetworkLocateManager;
import protocol.model.JceRecord;

public class WeatherModel {

    public interface WeatherListener {
        void onSuccess(String weatherData);

        void onFail(int errorCode);
    }

    private WeatherListener listener;

    /**
     * Code 1 covers both a nonzero transport errorCode and a null or non-JceRecord response, so
     * the listener cannot tell them apart; a record's own nonzero code is passed through
     * unchanged.
     */
    private ResponseCallback fetchCallback = new ResponseCallback() {
        @Override
        public void onFinish(int cmdid, int event_type, int errorCode, int recomdID, PrileLia rsp) {
            if (errorCode == 0) {
                if (rsp == null || !(rsp instanceof JceRecord)) {
                    notifyError(1);
                } else {
                    JceRecord record = (JceRecord) rsp;
                    FileLog.logDebug("GetWeatherModel","onFinish retCode:" + errorCode );
                    if (record.code == 0) {
                        handleRecord(record);
                    } else {
                        notifyError(record.code);
                    }
                }
            } else {
                notifyError(1);
            }
        }

    };

    private void handleRecord(JceRecord record) {
        if (listener != null)
            listener.onSuccess(record.message);

    }

    /**
     * Logs, then forwards the code; with no listener set, the failure is only logged.
     */
    private void notifyError(int error) {
        FileLog.logError("GetWeatherModel","onResultErr:" + error);
        if (listener != null)
            listener.onFail(error);

    }


    /**
     * Replaces any earlier listener; passing null silences both callbacks.
     */
    public void setListener(WeatherListener listener) {
        this.listener = listener;
    }

    public void fetchWeather() {
        SoftUseUploadController.reportCount(32578, false);
        // The locate callback reports a counter and delivers failure code 1.
        LocateListener locateListener = new LocateListener() {
            @Override
            public void onLocate() {
                FileLog.logError("GetWeatherModel","notifyFail");
                SoftUseUploadController.reportCount(32577, false);
                WeatherModel.this.notifyError(1);
            }
        };
        NetworkLocateManager.getInstance().addListener(locateListener);
        FileLog.logInfo("LOCATE","startLocate");
        NetworkLocateManager.getInstance().notifyLocate();
        // Removed right after notifyLocate returns, so only callbacks delivered during that call
        // reach this listener.
        NetworkLocateManager.getInstance().removeListener(locateListener);
    }
}
