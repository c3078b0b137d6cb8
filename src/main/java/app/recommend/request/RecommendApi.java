/*
 * Sends the package names and extra info of local download items to the server's GetSoftInfo call
 * and returns the flagged apps from the reply. requestRecommend builds an encoded, encrypted
 * request, posts it to the configured base URL, and passes the reply bytes to parseRecommend. Each
 * step returns null as soon as its input is missing, so callers get null for those failures and a
 * list otherwise.
 */
package app.recommend.request;

import BELNONOR.ClientSoftInfo;
import BELNONOR.GetSoftInfoRequest;
import BELNONOR.GetSoftInfoResponse;
import BELNONOR.LocationInfo;

import app.device.ConfigFacade;
import app.util.WupUtils;

import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;
import com.qq.jce.wup.ObjectCreateException;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.protocol.ObterelConverter;
import com.tencent.belnonor.apps.obterel.protocol.ObterelRequestBuilder;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries the server to recommend apps based on the list of local apps.
 *
 */
public class RecommendApi {

    /**
     * 根据传入的安装列表信息，获取包名对应的更新地址
     *
     * @param localAppList 本地应用信息
     * @param guid         guid
     * @return 包名对应的下载地址
     */
    public static List<RcmAppInfo> requestRecommend(List<DownloadItem> localAppList,
                                              String guid) {
        // An empty list is not rejected; it is still sent as a request with no client entries.
        if (localAppList == null) {
            return null;
        }

        byte[] body = buildRequestBody(localAppList, guid);
        // Null here means the encryption step gave no bytes.
        if (body == null) {
            return null;
        }

        byte[] uncompressed = NetworkUtil.sendData(body, ConfigFacade.getBaseUrl());
        return parseRecommend(uncompressed);
    }

    /**
     * 根据返回的结果包进行解析，获取包名对应的下载地址信息
     *
     * @param uncompressed 解密后的二进制数组
     * @return 包名对应的下载地址
     */
    private static List<RcmAppInfo> parseRecommend(byte[] uncompressed) {

        if (uncompressed == null) {
            return null;
        }

        UniPacket response = WupUtils.decodePacket(uncompressed);
        if (response == null) {
            return null;
        }

        // An ObjectCreateException leaves resp null, so a malformed reply also returns null.
        GetSoftInfoResponse resp = null;
        try {
            resp = response.getByClass("resp", new GetSoftInfoResponse());
        } catch (ObjectCreateException e) {
        }
        if (resp == null) {
            return null;
        }

        // A non-zero retCode or an empty softList gives null. The returned list can still be empty
        // when no entry has recommendFlag 1, and RecommendRefresher treats that like null.
        if (resp.retCode == 0 && resp.softList != null && resp.softList.size() > 0) {
            List<RcmAppInfo> result = new ArrayList<RcmAppInfo>();
            for (LocationInfo item : resp.softList) {
                if (item.recommendFlag == 1) {
                    RcmAppInfo rcmAppInfo = ObterelConverter.toRcmAppInfo(item);
                    result.add(rcmAppInfo);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * 构造发送给服务器的请求包
     */
    private static byte[] buildRequestBody(List<DownloadItem> localAppList,
                                           String guid) {
        // Null guid, extraInfo and packageName values go out as empty strings, and extraInfoList
        // goes out empty. One ClientSoftInfo is added per item, in list order.
        GetSoftInfoRequest req = new GetSoftInfoRequest();
        req.deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
        req.deviceInfo.guid = StringUtil.nullToEmpty(guid);
        req.extraInfoList = new ArrayList<>();
        req.clientSoftList = new ArrayList<ClientSoftInfo>();
        for (DownloadItem item : localAppList) {
            ClientSoftInfo clientSoftInfo = new ClientSoftInfo();
            clientSoftInfo.extraInfo = StringUtil.nullToEmpty(item.extraInfo);
            clientSoftInfo.packageName = StringUtil.nullToEmpty(item.packageName);
            req.clientSoftList.add(clientSoftInfo);
        }

        // The packet carries request id 1 and the servant and function names the server dispatches
        // on, with strings encoded as UTF-8. The request goes under the key "req", matching the
        // "resp" key read in parseRecommend.
        UniPacket pkg = new UniPacket(true);
        ((UniAttribute) pkg).setEncodeName("UTF-8");
        pkg.setRequestId(1);
        pkg.setServantName("backup");
        pkg.setFuncName("GetSoftInfo");
        pkg.put("req", req);
        byte[] reqBuffer = pkg.encode();
        return EncryptTool.encryptBytesWithDefaultKey(reqBuffer);
    }

}
