/*
 * Asks the server whether this device is new. After obtaining a guid asynchronously, it builds a
 * MachineCheckRequest from the device id, the guid, the synced text, a fixed checkType of 3 and
 * two values from DeviceInfoFacade. It sends the request and forwards the decoded resultCode to
 * the callback. check returns at once, and the answer arrives only through NewMachineCallback.
 */
package app.newuser;

import protocol.MachineCheckRequest;
import protocol.MachineCheckResponse;

import app.AppContext;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

/**
 * @Description: 判断设备是否为新机
 */

public class NewMachineChecker {

    /**
     * 检测设备是新机还是老机
     *
     * @param callback 返回检测结果是新机还是老机
     */
    public void check(final NewMachineCallback callback) {
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                MachineCheckRequest netReq = new MachineCheckRequest();
                netReq.deviceId = PlatformInfo.getDeviceId();
                netReq.guid = guid;
                netReq.syncText = ConfigFacade.getSyncedText();
                netReq.checkType = 3;
                // The imei and statusCode fields carry what DeviceInfoFacade.getVersionName and
                // getVersionCode return for the app context.
                netReq.imei = DeviceInfoFacade.getVersionName(AppContext.context);
                netReq.statusCode = DeviceInfoFacade.getVersionCode(AppContext.context);
                // Sent as command 7047, decoded into the same MachineCheckResponse type that the
                // account check uses.
                SharkNetworkManager.getInstance().sendRequestWithCallback(7047, netReq,
                        new MachineCheckResponse(),
                        new ResponseCallback() {
                            @Override
                            public void onFinish(int seq, int cmd, int retCode, int dataRetCode, PrileLia prileLia) {
                                FileLog.logInfo(NewMachineChecker.this.toString(), "onFinish " + retCode);
                                // On a transport failure or missing body the callback receives
                                // -1, as NewAccountChecker reports. resultCode
                                // is passed on unchecked, so values other than 0 and 1 can reach
                                // the callback.
                                if (retCode == 0 && prileLia != null) {
                                    int resultCode = ((MachineCheckResponse) prileLia).resultCode;
                                    callback.onResult(resultCode);
                                } else {
                                    callback.onResult(-1);
                                }
                            }
                        });
            }
        });
    }

    /**
     * DailyUsageIdentifier's implementation caches the answer only for 0 and 1.
     */
    public interface NewMachineCallback {
        /**
         * @param result 0(旧机) or 1(新机)
         */
        void onResult(int result);
    }
}
