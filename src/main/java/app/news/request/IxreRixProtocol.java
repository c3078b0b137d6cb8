/*
 * Reports a user action to the server. reportAction first asks the network manager for the GUID
 * asynchronously. Inside that callback it builds a request from the action, the current account
 * and device facades, and the GUID, then sends it. IxreRixCallback turns the reply into onSuccess
 * or onFailure on the caller's listener. No request exists until the GUID arrives, so the listener
 * is only ever reached after two asynchronous hops.
 */
package app.news.request;

import BELNONOR.ClientInfo;
import BELNONOR.IxreRixRequest;
import BELNONOR.IxreRixResponse;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.news.protocol.HelpActionCallbacks;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import account.AccountApiProvider;
import account.AccountInfoApi;
import app.AppContext;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

public class IxreRixProtocol implements HelpActionCallbacks {
    private static final String logTag = "h";

    /**
     * Returns at once without sending anything. Account and device values are read when the GUID
     * arrives, not at call time. The listener is passed through unchanged and may be null.
     */
    public void reportAction(final int action, final HelpActionCallback listener) {

        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {

            @Override
            public void onGuid(String guidVal) {

                final String guid = guidVal;
                IxreRixRequest helpReq = new IxreRixRequest();
                // 登录信息及公共消息体字段
                AccountInfoApi account = AccountApiProvider.getAccount();
                String accountVal = account.getAccount();
                helpReq.action = action;
                helpReq.clientInfo = new ClientInfo();
                // Account, login key and platform strings go through nullToEmpty, so a logged-out
                // user or missing device data sends empty strings instead of nulls. Synced text,
                // the facade values and the guid are assigned exactly as returned.
                helpReq.clientInfo.account = StringUtil.nullToEmpty(accountVal);
                helpReq.clientInfo.loginKey = StringUtil.nullToEmpty(account.getLoginKey());
                helpReq.clientInfo.syncedText = ConfigFacade.getSyncedText();
                helpReq.clientInfo.platform = 1;
                helpReq.clientInfo.imei = StringUtil.nullToEmpty(PlatformInfo.getImei());
                helpReq.clientInfo.brand = StringUtil.nullToEmpty(PlatformInfo.getBrand());
                helpReq.clientInfo.networkStatus = DeviceInfoFacade.getVersionCode(AppContext.context);
                helpReq.clientInfo.versionCode = DeviceInfoFacade.getBuildNo();
                helpReq.clientInfo.channelId = DeviceInfoFacade.getChannel();
                helpReq.clientInfo.deviceId = StringUtil.nullToEmpty(PlatformInfo.getDeviceId());
                helpReq.clientInfo.productName = StringUtil.nullToEmpty(PlatformInfo.getProductName());
                // The GUID from the outer asynchronous call is attached last. Because the request
                // needs it, all building happens inside this callback.
                helpReq.clientInfo.guid = guid;

                // 发送消息
                SharkNetworkManager.getInstance().sendRequestWithCallback(
                        7658, // 消息ID
                        0,
                        helpReq, // 请求消息体
                        new IxreRixResponse(), // 期望收到的回包消息体
                        new IxreRixCallback(listener));
            }
        }); // getGuidAsync()
    }

    /**
     * Callback that holds the caller's listener for one request and reports exactly one outcome
     * per onFinish call.
     */
    final class IxreRixCallback implements ResponseCallback {

        HelpActionCallback listener;

        public IxreRixCallback(HelpActionCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onFinish(int cmdid, int seqid, int errcode, int errtype, PrileLia response) {
            // Transport errors and unexpected body types call onFailure. A server result of 0
            // calls onSuccess, and any other value calls onFailure. The listener may be null.
            if (errcode != 0 || response == null || !(response instanceof IxreRixResponse)) {
                if (listener != null) {
                    listener.onFailure();
                }
                return;
            }
            // The instanceof check above guarantees this cast cannot fail.
            IxreRixResponse helpRsp = (IxreRixResponse) response;
            if (helpRsp.result == 0) {
                if (listener != null) {
                    listener.onSuccess();
                }
            } else {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        }
    }
}
