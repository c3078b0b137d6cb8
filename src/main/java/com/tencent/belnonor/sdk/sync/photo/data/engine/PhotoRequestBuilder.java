/*
 * Turns the local photo list into the encoded request body for photo sync. buildRequest gathers
 * account credentials from SyncSettings plus the device id, device details from PlatformInfo, the
 * requested photo size, the items and the sync type into a PhotoReq. encodeRequest wraps that
 * request in a UniPacket under servant "norvano" and function "photoReq", encodes it and
 * Base64-encodes the result.
 */
package com.tencent.belnonor.sdk.sync.photo.data.engine;

import android.content.Context;

import com.qq.jce.wup.UniPacket;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.qqpim.sdk.sync.datasync.SyncSettings;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.ArrayList;

import app.model.AccountInfo;
import protocol.ClientInfo;
import protocol.PhotoItem;
import protocol.PhotoReq;
import protocol.PhotoSpec;

/**
 * 联系人照片同步请求包生成器
 *
 */
public class PhotoRequestBuilder {
    /**
     * 生成联系人照片请求包
     *
     * @param context
     * @param sess
     * @param photoItems
     * @return
     */
    public static byte[] encodeRequest(Context context, SyncSettings sess,
                                       ArrayList<PhotoItem> photoItems, int syncType) {
        byte[] packet = null;
        PhotoReq req = buildRequest(context, sess, photoItems, syncType);
        // buildRequest always returns a new request, so this branch always runs and the method
        // returns Base64 bytes.
        if (req != null) {
            UniPacket wupPacket = new UniPacket(true);
            wupPacket.setEncodeName("UTF-8");
            wupPacket.setRequestId(1);
            wupPacket.setServantName("norvano");
            wupPacket.setFuncName("photoReq");
            wupPacket.put("req", req);
            packet = wupPacket.encode();

            // The UniPacket bytes are Base64-encoded afterwards, so the transport sends ASCII
            // bytes.
            packet = Base64Util.encode(packet);
        }
        return packet;
    }

    /**
     * 生成一个{@link PhotoReq}对象
     *
     * @param context
     * @param sess
     * @param photoItems
     * @return
     */
    private static PhotoReq buildRequest(Context context, SyncSettings sess,
                                   ArrayList<PhotoItem> photoItems, int syncType) {
        //生成认证信息对象
        AccountInfo accountInfo =
            new AccountInfo(sess.getAccountType(), sess.getAccount(), sess.getLoginKey(), sess.getLcString(),
                            PlatformInfo.getDeviceId());
        //生成同步请求对象
        PhotoReq request = new PhotoReq();
        request.photoItems = photoItems;
        request.account = accountInfo;
        request.clientInfo = getClientInfo(context);//设置设备信息
        request.photoSpec = getPhotoSpec();//设置照片规格信息(照片长宽)
        // syncType is passed through unchanged; the engine also uses it to decide whether photos
        // were cached, with 213 and 204 turning caching off.
        request.syncType = syncType;
        return request;
    }

    /**
     * 【照片同步】照片规格指定
     *
     * @return
     */
    public static final PhotoSpec getPhotoSpec() {
        // A new PhotoSpec is built on every call, and its size depends only on the SDK level.
        PhotoSpec photoSpec = new PhotoSpec();
        // Devices that support large photos (contact display photos, Android 4.0 / API 14 on)
        // ask for 640x640, and others ask for 256x256.
        if (PlatformInfo.getSdkVersion() >= 14) {
            photoSpec.width = 640;//宽
            photoSpec.height = 640;//高
        } else {
            photoSpec.width = 256;
            photoSpec.height = 256;
        }
        return photoSpec;
    }

    /**
     * Fills model, OS version, brand, IMEI and MAC address from PlatformInfo.
     */
    private static ClientInfo getClientInfo(Context context) {
        ClientInfo deviceInfo = new ClientInfo();
        deviceInfo.model = PlatformInfo.getModel();
        deviceInfo.osVersion = PlatformInfo.getOsVersion();
        deviceInfo.brand = PlatformInfo.getBrand();
        deviceInfo.imei = PlatformInfo.getImei();
        deviceInfo.mac = PlatformInfo.getMacAddress();
        return deviceInfo;
    }
}
