/*
 * Asks the server for the last sync time of an account on a device and reports it, or an error
 * code, in a SyncProfileResult. The request object is wrapped through BaseRequest.buildRequest,
 * encoded, encrypted with the default key, and posted to the configured base URL. The reply is
 * decoded into a UniPacket, and its "resp" entry is read as a LastSyncTimeResponse.
 */
package app.sdk.synclog;

import account.AccountApiProvider;
import app.device.ConfigFacade;
import app.util.WupUtils;
import protocol.LastSyncTimeRequest;
import protocol.LastSyncTimeResponse;
import com.qq.jce.wup.UniPacket;

import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.sdk.accesslayer.def.SyncProfileResult;
import com.tencent.belnonor.sdk.accesslayer.interfaces.ISyncProfile;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.concurrent.atomic.AtomicInteger;

import app.recommend.fetch.SharkNetworkManager;
import net.BaseRequest;

public class SyncProfileClient extends BaseRequest implements ISyncProfile{
    @Override
    public SyncProfileResult reqForLastSyncTime() {
        // The no-argument form fills in the current account, the legacy guid and the platform
        // device id, then uses the three-argument form.
        return reqForLastSyncTime(AccountApiProvider.getAccount().getAccount(),
                SharkNetworkManager.getInstance().getGuidLegacy(), PlatformInfo.getDeviceId());
    }

    @Override
    public SyncProfileResult reqForLastSyncTime(String qq, String guid, String deviceId) {
        // NetworkUtil writes the HTTP status into this holder, which is how the status is read
        // back beside the body.
        AtomicInteger _statusCode = new AtomicInteger();
        SyncProfileResult result = new SyncProfileResult();
        byte[] inputData = buildReqData(qq, guid, deviceId);

        // A null request payload ends the call with code 601 before any network traffic.
        if (null == inputData) {
            FileLog.logError("SyncProfile", "constructReqData null == reqData");
            result.result = 601;
            return result;
        }

        byte[] recvData = NetworkUtil.sendDataWithStatus(inputData, ConfigFacade.getBaseUrl(),
                _statusCode);
        // Only status 200 with a non-null body is parsed; any other status or a null body falls to
        // the else branch with code 602.
        if (_statusCode.get() == 200 && null != recvData) {
            LastSyncTimeResponse resp = null;
            UniPacket UniPkg = WupUtils.decodePacket(recvData);
            if (UniPkg == null) {
                result.result = 602;
                return result;
            }

            try {
                resp = UniPkg.getByClass("resp",
                        new LastSyncTimeResponse());
            } catch (Exception e) {
                FileLog.logError("SyncProfile",  "UniPacket.getByClass(), " + e.toString());
            }

            if (resp == null) {
                FileLog.logError("SyncProfile",  "resp == null");
                // A set connection-refused flag is cleared here, so a later request starts with it
                // false.
                if (NetworkUtil.isNetworkConnectRefuse()) {
                    FileLog.logError("SyncProfile",  "isNetworkConnectRefuse is true");
                    NetworkUtil.setNetworkConnectRefuse(false);
                }
                result.result = 602;
                return result;
            }

            // The response's lastBackupTime is cast to int, which keeps only its low 32 bits.
            result.lastSyncTime = (int) resp.lastBackupTime;
        } else {
            FileLog.logError("SyncProfile", "BelnoNorHttpUtil.sendHttpData recv err");
            result.result = 602;
            return result;
        }

        // On success result.result is left as constructed and only lastSyncTime is filled.
        return result;
    }

    private byte[] buildReqData(String qq, String guid, String deviceId) {
        LastSyncTimeRequest req = new LastSyncTimeRequest();
        req.account = qq;
        req.guid = guid;
        req.deviceId = deviceId;
        // Wraps the request under the names "norvano" and "SyncProfileGet" before encoding it to
        // bytes.
        byte [] plainData = buildRequest("norvano","SyncProfileGet",req).encode();
        byte [] reqData = EncryptTool.encryptBytesWithDefaultKey(plainData);
        return reqData;
    }
}
