/*
 * Obtains a device GUID, first from preferences and otherwise by registering with a server.
 * getGuid reads the stored value through getLocalGuid. If that is empty, it calls getCloudGuid2,
 * which builds a header and a device body, packs them with packRequest, posts them to
 * ConfigFacade.getBaseUrl() and decodes the reply with parseResponse. A non-null result is then
 * stored by saveGuid. The stored form is the UTF-8 GUID Base64-encoded twice, and getLocalGuid
 * undoes both layers.
 */
package com.tencent.qqpim.cloudconfig.guid;

import android.text.TextUtils;

import clientinfo.GuidRegisterWrapper;

import com.qq.jce.wup.UniPacket;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.crypto.DeviceIdProvider;
import app.util.AppInfo;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.belnonor.sdk.utils.NetworkTypeUtil;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import app.device.ConfigFacade;
import com.tencent.wscl.wslib.codec.PacketCodec;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import guidreg.GuidRegisterBody;
import protocol.GuidResponse;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicInteger;

public class GuidManager {
    
    public static String getGuid() {
        String guid = null;
        try {
            guid = getLocalGuid();
            // An empty stored string is treated the same as a missing one, so a fresh registration
            // is attempted.
            if (TextUtils.isEmpty(guid)) {
                guid = getCloudGuid2();
                Logger.d("GetGuid", "getGuidFromLocal guid == null guid = " + guid);
                // A failed registration returns null without storing anything, so the next call
                // tries the server again.
                if (guid == null)
                    return null;
                saveGuid(guid);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.d("GetGuid", "guid = " + guid);
        return guid;
    }
    
    public static String getCloudGuid2() {
        String guid = null;
        GuidRegisterWrapper fin = buildRequestHead();
        GuidRegisterBody req = buildRequestInfo();
        // A null packed body or a status other than 200 leaves guid null.
        if (fin != null && req != null) {
            byte[] postData = packRequest(fin, req);
            if (postData != null) {
                AtomicInteger returnCode = new AtomicInteger();
                Logger.d("GetGuid", "getCloudGuid() URL = " + ConfigFacade.getBaseUrl() + " requestData = " + postData.length);
                // The HTTP status comes back through returnCode, and the body is only parsed when
                // it equals 200.
                byte[] respData = NetworkUtil.sendDataWithStatus(postData, ConfigFacade.getBaseUrl(), returnCode);
                Logger.d("GetGuid", "getCloudGuid() http result = " + returnCode.get());
                if (returnCode.get() == 200) {
                    guid = parseResponse(respData);
                }
            }
        }
        return guid;
    }
    
    private static byte[] packRequest(GuidRegisterWrapper finParam, GuidRegisterBody reqParam) {
        // The packet names the servant "androidguid" and the function "RequestGUID", and carries
        // the header and body under the keys "fin" and "req". The encoded bytes are Base64-encoded
        // before posting.
        UniPacket req = new UniPacket(true);
        req.setEncodeName("UTF-8");
        req.setRequestId(1);
        req.setServantName("androidguid");
        req.setFuncName("RequestGUID");
        req.put("fin", finParam);
        req.put("req", reqParam);
        byte[] requestData = req.encode();
        if (requestData == null) {
            return null;
        }
        return Base64Util.encode(requestData);
    }
    
    private static String parseResponse(byte[] respData) {
        Logger.d("GetGuid", "handleRegisGuidQueryResp() respone = " + (respData == null ? "null" : respData.length));
        // The reply is decoded from the "resp" key into a GuidResponse; a null decode yields a
        // null guid.
        GuidResponse rspObj = (GuidResponse) PacketCodec.decode(respData, "resp", new GuidResponse());
        String guid = null;
        if (rspObj == null) {
            Logger.d("GetGuid", "handleRegisGuidQueryResp() unpack null");
        } else {
            guid = rspObj.guid;
        }
        return guid;
    }
    
    private static GuidRegisterWrapper buildRequestHead() {
        GuidRegisterWrapper fin = new GuidRegisterWrapper();
        // A network type of 1 is sent as 1; any other type is sent as 0.
        if (NetworkTypeUtil.getNetworkType() == 1) {
            fin.netType = 1;
        } else {
            fin.netType = 0;
        }
        fin.registerType = 0;
        try {
            // Any currently stored GUID is included; if it cannot be decoded, the field is left
            // unset.
            fin.localGuid = getLocalGuid();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        fin.extra1 = "";
        fin.extra2 = "";
        fin.channelId = AppInfo.getChannelIdAsInt();
        fin.reserved = 0;
        return fin;
    }
    
    private static GuidRegisterBody buildRequestInfo() {
        DeviceIdProvider deviceIdProvider = new DeviceIdProvider();
        GuidRegisterBody req = new GuidRegisterBody();
        req.clientType = 2;
        req.appId = 201;
        req.imei = ImeiUtil.getImei();
        req.productId = 3;
        req.model = PlatformInfo.getModel();
        // nullToEmpty keeps this field from being null when no device id is available.
        req.normalizedDeviceId = StringUtil.nullToEmpty(deviceIdProvider.getDeviceId());
        req.channelId = AppInfo.getChannelIdAsInt();
        Logger.i("GetGuid", "reist.imei = " + req.imei);
        req.wifiMac = PlatformInfo.getMacAddress();
        req.osType = 3;
        req.imsi = PlatformInfo.getImsi();
        req.networkOperator = PlatformInfo.getNetworkOperator();
        req.deviceSerial = PlatformInfo.getSerial();
        req.buildModel = PlatformInfo.getModel();
        req.extra1 = "";
        req.extra2 = "";
        req.extra3 = "";
        return req;
    }
    
    /**
     * The guid must be non-null. It encodes the UTF-8 bytes with Base64, Base64-encodes that
     * result again, and stores the string under "G_REGIS_G".
     */
    public static void saveGuid(String guid) throws UnsupportedEncodingException {
        byte[] byteBuf = Base64Util.encode(guid.getBytes("UTF-8"));
        Logger.i("GetGuid", "setGuid() guid = " + guid);
        String guidEncryString = new String(Base64Util.encode(byteBuf));
        Logger.i("GetGuid", "setGuid() guidEncryString = " + guidEncryString);
        PreferenceStore.getInstance().putString("G_REGIS_G", guidEncryString);
    }
    
    /**
     * Reverses saveGuid by decoding the stored string twice and reading the bytes as UTF-8. A
     * missing key, or a null from either decode, gives null.
     */
    public static String getLocalGuid() throws UnsupportedEncodingException {
        String guid = null;
        String encryGuid = PreferenceStore.getInstance().getString("G_REGIS_G", null);
        if (encryGuid != null) {
            Logger.i("GetGuid", "getGuidFromLocal() encryGuid = " + encryGuid);
            byte[] base64_decode = Base64Util.decode(encryGuid.getBytes());
            if (base64_decode != null) {
                byte[] byteBuf = Base64Util.decode(base64_decode);
                if (byteBuf != null) {
                    guid = new String(byteBuf, "UTF-8");
                }
            }
        }
        return guid;
    }

}
