/*
 * Fetches an ID config from the server in two asynchronous steps. It first asks
 * SharkNetworkManager for the GUID, then builds an IdConfigRequest from device, version, channel
 * and key data plus that GUID, and sends it as command 7132. The supplied callback is invoked from
 * the response callback with the parsed IdConfigResponse on success. It gets null when the return
 * code is nonzero, the response is missing or the response has another type.
 */
package app.elmezo;

import androidx.annotation.NonNull;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import app.AppContext;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.jce.model.IdConfigBody;
import app.jce.model.IdConfigRequest;
import app.jce.model.IdConfigResponse;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.shark.ServerConfig;

public class IdConfigFetcher {

    /**
     * Returns at once; the callback runs later, after both the GUID lookup and the config request
     * have completed.
     */
    public static void fetch(@NonNull final IdConfigCallback callback) {
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                // A missing GUID is sent as an empty string so that the request is still made.
                if (guid == null) {
                    guid = "";
                }
                requestConfig(guid, callback);
            }
        });
    }

    private static void requestConfig(String guid, @NonNull final IdConfigCallback callback) {
        IdConfigRequest request = new IdConfigRequest();

        request.body = new IdConfigBody();

        // The IMEI is read only after the privacy dialog has been accepted; otherwise the field
        // keeps the value the new IdConfigBody gave it.
        if (PrivacyDialogActivity.hasAllowed()) {
            request.body.imei = PlatformInfo.getImei();
        }

        FileLog.logInfo("NordeBexIdConfigProtocol", "NordeBexIdConfigProtocol _request imei = " + request.body.imei);

        request.body.qua = PlatformInfo.getQua();

        request.body.syncedText = ConfigFacade.getSyncedText();

        // deviceId carries the app version name and statusCode the version code, both read through
        // AppContext.context.
        request.body.deviceId = DeviceInfoFacade.getVersionName(AppContext.context);

        request.body.statusCode = DeviceInfoFacade.getVersionCode(AppContext.context);

        request.body.guid = guid;

        FileLog.logInfo("NordeBexIdConfigProtocol", "NordeBexIdConfigProtocol _request guid = " + guid);

        request.body.secretKey = ServerConfig.getInstance().getPackageKey();

        request.body.channelId = DeviceInfoFacade.getChannel();

        // A fresh IdConfigResponse is passed with the request as the expected response type, which
        // the instanceof check below tests against.
        SharkNetworkManager.getInstance().sendRequestWithCallback(7132, request, new IdConfigResponse(), new ResponseCallback() {
            @Override
            public void onFinish(int sequence, int cmd, int retCode, int realRetCode, PrileLia response) {
                FileLog.logInfo("NordeBexIdConfigProtocol", "NordeBexIdConfigProtocol _request cmdId = " + cmd);
                // Every branch ends in exactly one onConfigReceived call, so callers must be ready
                // to handle null.
                if (retCode == 0 && response != null) {
                    if (response instanceof IdConfigResponse) {
                        IdConfigResponse idConfigResponse = (IdConfigResponse) response;
                        FileLog.logInfo("NordeBexIdConfigProtocol", "NordeBexIdConfigProtocol _request success !");
                        callback.onConfigReceived(idConfigResponse);
                        return;
                    }
                    callback.onConfigReceived(null);
                    return;
                }
                FileLog.logInfo("NordeBexIdConfigProtocol", "SyncResultFragmentNews retCode = " + retCode);
                callback.onConfigReceived(null);
            }
        });
    }
}
