/*
 * Looks up server-side app information for a list of package names in one blocking call.
 * getSoftInfo filters out empty names. buildSoftInfoRequest packs them, with device info and the
 * guid, into a UniPacket for the GetSoftInfo function and encrypts it. NetworkUtil.sendData posts
 * the bytes to the base URL, and parseSoftInfoResponse decodes the reply into RcmAppInfo objects.
 * Each failure checked along the way ends as a null return.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import BELNONOR.LocationInfo;
import BELNONOR.SoftInfoRequest;
import BELNONOR.SoftInfoResponse;

import android.text.TextUtils;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

import app.device.ConfigFacade;
import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;
import com.qq.jce.wup.ObjectCreateException;
import app.util.WupUtils;

/**
 * 获取应用信息
 * 
 */
public class SoftInfoProtocol extends ObterelConverter {

    /**
     * Returns null for a null list, a list with no non-empty names, an unbuildable request or an
     * unusable reply. An empty list comes back only when the reply has items but none is flagged
     * 1. sendData returns the reply bytes directly, so this method waits for the network.
     */
    public static List<RcmAppInfo> getSoftInfo(List<String> packageNames, String guid) {
        if (packageNames == null) {
            return null;
        }

        List<String> list = new ArrayList<String>();

        // For example, ["a", "", null] becomes ["a"]; TextUtils.isEmpty treats null and "" alike.
        for (String entry : packageNames) {
            if (!TextUtils.isEmpty(entry)) {
                list.add(entry);
            }
        }

        if (list.size() == 0) {
            return null;
        }

        byte[] buf = buildSoftInfoRequest(list, guid);
        if (buf == null) {
            return null;
        } else {
            buf = NetworkUtil.sendData(buf, ConfigFacade.getBaseUrl());
            return parseSoftInfoResponse(buf);
        }
    }

    /**
     * 解析获取应用信息返回
     * 
     * @param buf
     * @return
     */
    private static List<RcmAppInfo> parseSoftInfoResponse(byte[] buf) {
        if (buf == null) {
            return null;
        }

        // wup解密
        UniPacket req = WupUtils.decodePacket(buf);
        if (req == null) {
            return null;
        }

        SoftInfoResponse resp = null;
        try {
            resp = req.getByClass("resp", new SoftInfoResponse());
        } catch (ObjectCreateException e) {
            FileLog.logError("AbsObteRelProtocloHandle", "handleBackupResponseData(byte[] respData):" + e.toString());
        }

        if (resp == null) {
            return null;
        } else {
            // A nonzero resultCode is not told apart from an empty reply here; both give null.
            if (resp.resultCode != 0 || resp.items == null || resp.items.size() <= 0) {
                return null;
            } else {
                List<RcmAppInfo> list = new ArrayList<RcmAppInfo>();

                for (LocationInfo entry : resp.items) {
                    // Only entries whose recommendFlag is 1 are converted, so the result can be
                    // shorter than resp.items.
                    if (entry.recommendFlag == 1) {
                        list.add(toRcmAppInfo(entry));
                    }
                }

                return list;
            }
        }
    }

    /**
     * 构造请求字节
     * 
     * @param appInfoList
     * @param guid
     * @return
     */
    private static byte[] buildSoftInfoRequest(List<String> appInfoList, String guid) {
        SoftInfoRequest info = new SoftInfoRequest();
        info.context = ObterelRequestBuilder.buildDeviceInfo();
        info.context.guid = StringUtil.nullToEmpty(guid);

        info.names = new ArrayList<String>();
        info.excludes = new ArrayList<String>();

        // names receives the filtered package names in order; excludes is sent as an empty list.
        for (String entry : appInfoList) {
            info.names.add(entry);
        }

        ObterelStatHelper.reportMissingValue(info.context.guid, "ObterelGetSoftInfoProtocolHandle");

        // wup打包
        UniPacket req = new UniPacket(true);
        ((UniAttribute) req).setEncodeName("UTF-8");
        req.setRequestId((short) 1);
        req.setServantName("backup");
        req.setFuncName("GetSoftInfo");
        req.put("req", info);
        // The packet is encoded, then encrypted with the default key; the reply side is handed to
        // WupUtils.decodePacket in parseSoftInfoResponse.
        byte[] buf = req.encode();

        // 加密
        buf = EncryptTool.encryptBytesWithDefaultKey(buf);
        return buf;
    }

}
