/*
 * Builds a PushRequest for a report from the current account, build, channel, config and device
 * model, with a fixed ANDROID platform. accountType and extraInfo are not set here.
 */
package com.tencent.belnonor.service.background.protocol;

import account.AccountInfo2;
import app.AppContext;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;

public class PushRequestBuilder {

    public static PushRequest createRequest(String serverId, int reportType, String actType) {
        PushRequest pushRequest = new PushRequest();
        pushRequest.account = AccountInfo2.getInstance().getAccount();
        pushRequest.qq = String.valueOf(AccountInfo2.getInstance().getUin());
        pushRequest.versionCode = DeviceInfoFacade.getBuildNo();
        pushRequest.channelId = DeviceInfoFacade.getChannel();
        pushRequest.serverId = serverId;

        // 设备标识仅在用户同意隐私协议后采集
        if (PrivacyDialogActivity.hasAllowed()) {
            pushRequest.deviceId = PlatformInfo.getDeviceId();
            pushRequest.alternateDeviceId = PlatformInfo.getAndroidId();
        }

        pushRequest.syncedText = ConfigFacade.getSyncedText();
        pushRequest.deviceModel = PlatformInfo.getModel();
        // Setting the platform keeps the toInit call in buildRequestData from failing on null.
        pushRequest.platform = PushRequest.Platform.ANDROID;
        // statusCode receives the app version code, while versionCode above holds the build
        // number.
        pushRequest.statusCode = DeviceInfoFacade.getVersionCode(AppContext.context);
        pushRequest.reportType = reportType;
        pushRequest.actType = actType;

        return pushRequest;
    }
}
