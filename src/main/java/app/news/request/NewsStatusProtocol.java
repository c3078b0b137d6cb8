/*
 * Sends a status flag, 0 or 1, to the server. updateStatus asks the network manager for the GUID
 * asynchronously. In that callback it checks the status, builds a request with a client-info block
 * from the account and device facades plus the GUID, and sends it. NewsStatusCallback maps the
 * reply to onSuccess or onFailure on the caller's listener. The listener's GuidCallback is a
 * different type from the fully qualified app.recommend.fetch.GuidCallback used for the lookup.
 * That is why the lookup type is written out in full.
 */
package app.news.request;

import BELNONOR.ClientInfo;
import BELNONOR.NewsStatusRequest;
import BELNONOR.NewsStatusResponse;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.news.protocol.ISetOpenPriorityGuidProtocol;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import account.AccountApiProvider;
import account.AccountInfoApi;
import app.AppContext;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

public class NewsStatusProtocol implements ISetOpenPriorityGuidProtocol {
    private static final String logTag = "g";

    /**
     * Returns at once; nothing is checked or sent until the GUID has arrived.
     */
    public void updateStatus(final int status, final GuidCallback listener) {
        SharkNetworkManager.getInstance().getGuidAsync(new app.recommend.fetch.GuidCallback() {

            @Override
            public void onGuid(String guidVal) {

                final String guid = guidVal;
                // The check runs only after the GUID arrives. An out-of-range status such as 2 is
                // logged and dropped, and the listener then gets neither onSuccess nor onFailure.
                if (status != 0 && status != 1) {
                    FileLog.logError(logTag, "status's value is wrong");
                    return;
                }

                NewsStatusRequest newsStatusReq = new NewsStatusRequest();
                // 登录信息及公共消息体字段
                AccountInfoApi account = AccountApiProvider.getAccount();
                String accountVal = account.getAccount();
                newsStatusReq.status = status;
                newsStatusReq.clientInfo = new ClientInfo();
                // The client-info block is filled the same way as in the other account-bound
                // requests. Account, login key and platform strings pass through nullToEmpty, and
                // the remaining values are assigned as returned.
                newsStatusReq.clientInfo.account = StringUtil.nullToEmpty(accountVal);
                newsStatusReq.clientInfo.loginKey = StringUtil.nullToEmpty(account.getLoginKey());
                newsStatusReq.clientInfo.syncedText = ConfigFacade.getSyncedText();
                newsStatusReq.clientInfo.platform = 1;
                newsStatusReq.clientInfo.imei = StringUtil.nullToEmpty(PlatformInfo.getImei());
                newsStatusReq.clientInfo.brand = StringUtil.nullToEmpty(PlatformInfo.getBrand());
                newsStatusReq.clientInfo.networkStatus = DeviceInfoFacade.getVersionCode(AppContext.context);
                newsStatusReq.clientInfo.versionCode = DeviceInfoFacade.getBuildNo();
                newsStatusReq.clientInfo.channelId = DeviceInfoFacade.getChannel();
                newsStatusReq.clientInfo.deviceId = StringUtil.nullToEmpty(PlatformInfo.getDeviceId());
                newsStatusReq.clientInfo.productName = StringUtil.nullToEmpty(PlatformInfo.getProductName());
                // The guid comes from the asynchronous lookup; this is why the whole request is
                // built inside onGuid.
                newsStatusReq.clientInfo.guid = guid;

                // 发送消息
                SharkNetworkManager.getInstance().sendRequestWithCallback(
                        7620, // 消息ID
                        0,
                        newsStatusReq, // 请求消息体
                        new NewsStatusResponse(), // 期望收到的回包消息体
                        new NewsStatusCallback(listener)
                );
            }
        });
    }

    /**
     * Callback holding the caller's listener for one request; the listener may be null.
     */
    class NewsStatusCallback implements ResponseCallback {

        GuidCallback listener;

        public NewsStatusCallback(GuidCallback listener) {

            this.listener = listener;
        }

        @Override
        public void onFinish(int cmdid, int seqid, int errcode, int errtype, PrileLia response) {
            // On a transport error, missing body or wrong body type, the listener gets onFailure.
            // For a server result, 0 calls onSuccess, anything else calls onFailure.
            if (errcode != 0 || response == null || !(response instanceof NewsStatusResponse)) {
                if (listener != null) {
                    listener.onFailure();
                }
                return;
            }
            // The instanceof check above guarantees this cast cannot fail.
            NewsStatusResponse newsStatusRsp = (NewsStatusResponse) response;
            if (newsStatusRsp.result == 0) {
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
