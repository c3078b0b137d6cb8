/*
 * Reports the app's channel id to a server until one report gets a 200 response. sendChannelData2
 * compares the current channel with the value stored under CHANNEL; if they match it signals
 * completion at once, otherwise it fetches a GUID from a background executor and reportChannelInfo
 * sends an encrypted packet. The listener is the only shared state and receives onDone once per
 * call, whether nothing was sent, the send succeeded or it failed. Set the listener before calling
 * sendChannelData2, because the field is read only when completion happens.
 */
package app.ui.util;

import BELNONOR.ChannelInfo;
import BELNONOR.ClientVersion;
import BELNONOR.TypedValue;
import BELNONOR.UserInfo;

import executor.BackgroundExecutor;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import com.qq.jce.wup.UniPacket;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.sdk.net.http.RequestLimiter;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;
import prefs.SharedPrefsSettings;

public class ChannelReporter {

    public interface ReportCallback {
        void onDone();
    }

    /**
     * May be null, in which case completion is silent; replacing it while a report is in flight
     * changes who gets that report's onDone.
     */
    private ReportCallback listener;

    public void setListener(ReportCallback callback) {
        this.listener = callback;
    }

    public void sendChannelData2() {
        FileLog.logInfo("OperatingDataUtil", "sendChannelData()");
        // The stored value defaults to the empty string, so before any successful report the
        // channels differ and a report is sent.
        if (DeviceInfoFacade.getChannel().equals(SharedPrefsSettings.getInstance().getString("CHANNEL", ""))) {
            if (listener != null) {
                listener.onDone();
            }
        } else {
            // Only the GUID lookup starts on the background executor; reportChannelInfo then runs
            // on whatever thread getGuidAsync uses to call onGuid.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                        @Override
                        public void onGuid(String guid) {
                            reportChannelInfo(guid);
                        }
                    });
                }
            });
        }
    }

    private void reportChannelInfo(String guid) {
        try {
            UniPacket request = new UniPacket(true);
            request.setEncodeName("UTF-8");
            request.setRequestId(1);
            request.setServantName("info");
            request.setFuncName("reportChannelInfo");
            request.put("phonetype", new TypedValue(2, 201));
            UserInfo userInfo = new UserInfo();
            userInfo.imei = StringUtil.nullToEmpty(PlatformInfo.getImei());
            // The phone number is included only after the privacy dialog has been allowed,
            // otherwise an empty string is sent; nullToEmpty keeps these string fields non-null,
            // while model below is passed as returned.
            userInfo.phone = StringUtil.nullToEmpty(PrivacyDialogActivity.hasAllowed() ? PlatformInfo.getPhoneNumber() : "");
            userInfo.syncedText = StringUtil.nullToEmpty(ConfigFacade.getSyncedText());
            userInfo.osVersion = StringUtil.nullToEmpty(PlatformInfo.getOsVersion());
            userInfo.clientVersion = new ClientVersion(ConfigFacade.getVersionMajor(), ConfigFacade.getVersionMinor(), ConfigFacade.getVersionPatch());
            userInfo.model = PlatformInfo.getModel();
            userInfo.versionCode = DeviceInfoFacade.getBuildNo();
            userInfo.extra = guid;
            request.put("userinfo", userInfo);
            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.type = 3;
            channelInfo.channelId = DeviceInfoFacade.getChannel();
            request.put("channelinfo", channelInfo);
            // The whole encoded packet is encrypted with the default key before sending, and the
            // encrypted array's length is the byte count passed to send.
            byte[] data = EncryptTool.encryptBytesWithDefaultKey(request.encode());
            NetworkUtil networkUtil = null;
            try {
                // A null connection means nothing is sent and CHANNEL is not stored, so the next
                // sendChannelData2 call tries again.
                networkUtil = RequestLimiter.getInstance().acquireRequest(ConfigFacade.getPmirUrlFixed());
                if (networkUtil != null) {
                    networkUtil.send(data, data.length);
                    // remember the reported channel so it is sent only once
                    if (200 == networkUtil.getResponseCode()) {
                        SharedPrefsSettings.getInstance().putString("CHANNEL", DeviceInfoFacade.getChannel());
                    }
                }
            } catch (Exception e) {
                FileLog.logInfo("OperatingDataUtil", "SendChannelInfoThread(), " + e.toString());
            } finally {
                // Whenever a connection was acquired it is closed and handed back to the limiter,
                // even if send or getResponseCode threw.
                if (networkUtil != null) {
                    networkUtil.close();
                    RequestLimiter.getInstance().releaseRequest(networkUtil);
                }
            }
        } catch (Exception e2) {
            FileLog.logError("OperatingDataUtil", "SendChannelInfoThread(), " + e2.toString());
        } finally {
            // Runs after success, a non-200 response, a null connection or any exception, so each
            // report ends in exactly one onDone when a listener is set.
            if (listener != null) {
                listener.onDone();
            }
        }
    }
}
