/*
 * Asks the server's "backup" servant, through softwareBackupCheckNum, how many apps are backed up
 * for this device. Both public entry points build a request that carries only device info, encrypt
 * it, send it, and then share handleCheckNumResponse. queryCount reports the number through an
 * AtomicInteger, and queryCountWithCallback reports it through StatusCallback.onStatus, which
 * receives -1 when sending or decoding fails. The return value is 0 on success, -2 for an expired
 * login key and -1 otherwise.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import BELNONOR.CheckNumRequest;
import BELNONOR.CheckNumResponse;
import BELNONOR.ContactItem;

import app.device.ConfigFacade;
import com.qq.jce.wup.UniPacket;
import app.util.WupUtils;

import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.common.util.LogUtil;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 查询备份软件的数量
 */
public class ObteRelCheckNumProtocol extends ObterelConverter {
    /**
     * No callback is passed here, so failures show only in the return value and count.
     */
    public static int queryCount(AtomicInteger count) {
        byte[] reqData = encodeCheckNumRequest();
        return handleCheckNumResponse(reqData, count, null);
    }

    public static int queryCountWithCallback(ObterelProtocolManager.StatusCallback callback) {
        byte[] reqData = encodeCheckNumRequest();
        return handleCheckNumResponse(reqData, null, callback);
    }

    /**
     * Besides building the packet, this posts it to the base URL and returns the server's reply
     * bytes, or null when building or sending fails.
     */
    private static byte[] encodeCheckNumRequest() {
        byte[] reqData = buildCheckNumPacket();
        if (reqData == null) {
            return null;
        }
        return NetworkUtil.sendData(reqData, ConfigFacade.getBaseUrl());
    }

    /**
     * respData is the raw reply. Each failing stage returns -1 and, when a callback is given,
     * calls onStatus(-1) first.
     */
    private static int handleCheckNumResponse(byte[] respData, AtomicInteger count,
            ObterelProtocolManager.StatusCallback callback) {
        if (respData == null) {
            if (callback != null) {
                callback.onStatus(-1);
            }
            return -1;
        }
        UniPacket responsePacket = WupUtils.decodePacket(respData);
        if (responsePacket == null) {
            if (callback != null) {
                callback.onStatus(-1);
            }
            return -1;
        }
        CheckNumResponse resp = null;
        try {
            /**
             * 备份软件数量检测 应答
             */
            resp = responsePacket.getByClass("software_check_num_resp", new CheckNumResponse());
        } catch (Exception e) {
            e.printStackTrace();
            resp = null;
        }
        if (resp == null) {
            if (callback != null) {
                callback.onStatus(-1);
            }
            LogUtil.i("AbsObteRelProtocloHandle" + "    " + "handlegetServerSoftsCoutQueryResp result ：" + "null" + " == resp");

            return -1;
        }
        LogUtil.i("AbsObteRelProtocloHandle" + "    " + "handlegetServerSoftsCoutQueryResp result ：" + Integer.toString(resp.result));

        // The count and the callback receive backupCount before result is checked, so they get it
        // even when result is nonzero. For example, result -2 with backupCount 0 calls onStatus(0)
        // and returns -2.
        if (count != null) {
            // 存储备份个数
            count.set(resp.backupCount);
        }
        if (callback != null) {
            callback.onStatus(resp.backupCount);
            LogUtil.i("AbsObteRelProtocloHandle" + "    " + "backup_software_num ：" + Integer.toString(resp.backupCount));

        }

        if (resp.result == 0) {
            return 0;
        } else if (resp.result == -2) {
            {
                FileLog.logDebug("AbsObteRelProtocloHandle", "RESULT_LOGINKEY_EXPIRE");
                return -2;
            }
        }
        return -1;
    }

    private static byte[] buildCheckNumPacket() {
        CheckNumRequest req = buildCheckNumRequestBody();
        if (req == null) {
            return null;
        }

        final boolean iStyle = true;
        UniPacket httpReq = new UniPacket(iStyle);
        httpReq.setEncodeName("UTF-8");
        httpReq.setRequestId(1);
        httpReq.setServantName("backup");
        httpReq.setFuncName("softwareBackupCheckNum");
        httpReq.put("software_check_num_req", req);
        return EncryptTool.encryptBytesWithDefaultKey(httpReq.encode());
    }

    /**
     * Returns null when buildDeviceInfo yields null, which makes the whole query fail with -1.
     */
    private static CheckNumRequest buildCheckNumRequestBody() {
        /**
         * ContactItem 设备信息
         */
        CheckNumRequest req = new CheckNumRequest();
        ContactItem deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
        if (deviceInfo == null) {
            return null;
        }
        req.deviceInfo = deviceInfo;
        return req;
    }
}
