/*
 * Reports a channel event over SharkNetworkManager. report fills a ReportRequest from its
 * arguments and from device and config values, then sends it. ReportListener turns the reply into
 * one onSuccess or onFailure call on the caller's callback.
 */
package app.report;

import BELNONOR.ReportRequest;
import app.push.league.ReportResponse;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

public class PimChannelReporter implements ChannelReporter {
    @Override
    public void report(String flag, String action, String extra, ReportCallback cb) {
        FileLog.logDebug(PimChannelReporter.class.getSimpleName(), "doPimChannelReport");

        ReportRequest req = new ReportRequest();
        // The package name, type 2 and flag 1 are fixed. The flag argument goes into channel, not
        // into req.flag. A null device id, extra or synced text is sent as an empty string.
        req.appPackage = "com.tencent.belnonor";
        req.type = 2;
        req.deviceId = StringUtil.nullToEmpty(PlatformInfo.getDeviceId());
        req.channel = flag;
        req.extra = StringUtil.nullToEmpty(extra);
        req.flag = 1;
        req.action = action;
        req.buildId = PlatformInfo.getBuildId();
        req.sdkVersion = PlatformInfo.getSdkVersion();
        req.androidVersion = PlatformInfo.getOsVersion();
        req.versionCode = DeviceInfoFacade.getBuildNo();
        req.syncedText = StringUtil.nullToEmpty(ConfigFacade.getSyncedText());


        // The request goes out with command id 7154, and ReportListener receives the outcome.
        SharkNetworkManager.getInstance().sendRequestWithCallback(
                7154,
                0,
                req,
                new ReportResponse(),
                new ReportListener(cb));
    }

    static class ReportListener implements ResponseCallback {
        private ReportCallback cb;

        public ReportListener(ReportCallback cb) {
            this.cb = cb;
        }

        @Override
        public void onFinish(int timeCost, int cmdId, int ret, int seqNo, PrileLia resp) {
            FileLog.logDebug(ReportListener.class.getSimpleName(), "onFinish");
            // If the network ret is non-zero or the response is not a ReportResponse, cb.onFailure
            // runs.
            if (ret == 0 && resp != null && resp instanceof ReportResponse) {
                try {
                    ReportResponse response = (ReportResponse) resp;
                    FileLog.logDebug(ReportListener.class.getSimpleName(), " ret : " + Integer.toString(response.retCode));
                    if (cb != null) {
                        if (response.retCode == 0) {
                            cb.onSuccess();
                        } else {
                            cb.onFailure();
                        }
                    }
                } catch (Exception ex) {
                    // An exception while reading the response counts as a failure.
                    ex.printStackTrace();
                    cb.onFailure();
                }
            } else if (cb != null) {
                cb.onFailure();
            }
        }
    }
}
