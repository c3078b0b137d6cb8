/*
 * Builds an IdentityInfo that describes this client and device for a request tagged with the given
 * oper. It fills in identifiers, model, build string, network level, SDK level and version code.
 */
package app.report3;

import app.protocol.IdentityInfo;

import app.AppContext;
import app.device.DeviceInfoFacade;
import app.recommend.fetch.SharkNetworkManager;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.wscl.wslib.platform.PlatformInfo;

public class RequestInfoFactory {
    public static IdentityInfo createInfo(String oper, boolean ignorePrivacyCheck)
    {
        IdentityInfo client = new IdentityInfo();
        // 忽略隐私检查或用户已同意隐私协议时上报imei，否则上报空字符串
        if (ignorePrivacyCheck) {
            client.imei = PlatformInfo.getImei();
        } else {
            if (PrivacyDialogActivity.hasAllowed()){
                client.imei = PlatformInfo.getImei();
            }else{
                client.imei = "";
            }
        }

        client.guid = SharkNetworkManager.getInstance().getGuidLegacy();
        client.model = PlatformInfo.getModel();
        client.version = DeviceInfoFacade.getBuildString();
        // The value comes from NetworkLevel: 1 for Wi-Fi or an unknown state, and 2 or 3 for the
        // listed mobile types.
        client.networkType = NetworkLevel.getNetworkLevel();
        client.proxyType = 0; // 代理方式：0是直连，1是代理
        client.accessType = 1; // 接入方式：1是互联网（外网服务）
        // The SDK level is narrowed to short to fit the field type.
        client.sdkVersion = (short) PlatformInfo.getSdkVersion();
        client.clientType = 2; // 客户端类型：0为保留字段，1为android，2为pc
        client.oper = oper;
        client.statusCode = DeviceInfoFacade.getVersionCode(AppContext.context);

        return client;
    }

    /**
     * Passes true, so callers of this overload get the imei whether or not the privacy dialog was
     * accepted.
     */
    public static IdentityInfo createInfo(String oper)
    {
        return createInfo(oper, true);
    }

}
