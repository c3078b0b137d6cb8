/*
 * Builds a new-phone check from data on the device, sends it to a server and reports the server's
 * verdict. reqeustCheck drives the flow. getReq asks constructRequest for five rule items, each
 * made by a helper that reads a value from CheckNewPhoneUtil and turns it into a string, then
 * wraps them in an encrypted UniPacket. BelnoNorHttpUtil sends the bytes, and handleResp decodes
 * the reply and reads its result field. Any failure along the way leaves the answer false, so true
 * comes only from a decoded reply with a non-zero result.
 */
package com.tencent.transfer.apps.newphone.protocol;

import NORVANOTransfer.GetTransferNewMachineReq;
import NORVANOTransfer.GetTransferNewMachineResp;
import NORVANOTransfer.TransferNewMachineRuleItem;

import android.content.Context;

import com.qq.jce.wup.UniPacket;
import com.tencent.transfer.apps.net.util.BelnoNorHttpUtil;
import com.tencent.transfer.apps.newphone.utils.CheckNewPhoneUtil;
import com.tencent.transfer.apps.serverinteract.ServerConst;
import com.tencent.transferqqpim.sdk.utils.log.Plog;
import com.tencent.wscl.wslib.platform.EncryptTool;
import app.util.WupUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 新机判定协议
 */
public class NewPhoneCheckProtocol implements INewPhoneCheckProtocol {
    private static final String TAG = NewPhoneCheckProtocol.class.getSimpleName();

    /**
     * 标示
     */
    private static final int REQUEST_ID = 1;

    /**
     * Key under which handleResp looks up the GetTransferNewMachineResp in the decoded reply
     * packet.
     */
    private static final String RESP_KEY = "resp";

    /**
     * Key under which getReq stores the request struct in the outgoing packet.
     */
    private static final String REQ_KEY = "req";

    private static final String FUNC_NAME = "GetTransferNewMachine";

    private static final String UTF8 = "UTF-8";

    /**
     * Servant name set on the outgoing UniPacket together with FUNC_NAME.
     */
    private static final String WUP_SYNC = "norvano";

    /**
     * 非系统预装软件最早安装时间
     */
    private static final String NON_BUILD_IN_SOFTWARE_INSTALL_TIME = "SoftInstallTime";

    /**
     * 第一次联系人写入时间
     */
    private static final String FIRST_TIME_CONTACT_WRITE_TIME = "FirstContTime";

    /**
     * 非系统预装软件安装数量
     */
    private static final String NON_BUILD_IN_SOFTWARE_SUM = "SoftInstallNum";

    /**
     * 最早通话记录时间
     */
    private static final String CALLLOG_WRITE_TIME = "CallLogTime";

    /**
     * 第一次短信写入时间
     */
    private static final String SMS_WRITE_TIME = "SMSTime";

    @Override
    public boolean reqeustCheck(Context context) {
        // Starts false, so a null request, a non-200 status, a null body or any thrown error all
        // return false.
        boolean isNewPhone = false;
        Plog.i(TAG, "reqeustCheck()");
        try {
            // A null request means constructRequest failed, and then no network call is made.
            byte[] req = getReq(context);
            if (req != null) {
                // Passed to sendHttpData as a holder for the HTTP status code, which is read right
                // after the call.
                AtomicInteger retCode = new AtomicInteger();
                byte[] responseData =
                        BelnoNorHttpUtil.sendHttpData(req, ServerConst.getNorvaNoUrl(), retCode);
                // Only a 200 status with a non-null body is parsed; anything else is logged and
                // treated as not a new phone.
                if (retCode.get() == HttpURLConnection.HTTP_OK && responseData != null) {
                    isNewPhone = handleResp(responseData);
                } else {
                    Plog.i(TAG, "retCode.get() = " + retCode.get());
                }
            }
        } catch (Throwable e) {
            // Catching Throwable stops errors from the data queries, encoding or networking from
            // reaching the caller; the result stays false.
            e.printStackTrace();
        }
        return isNewPhone;
    }

    /**
     * Returns the encoded and encrypted packet bytes, or null when the request struct could not be
     * built.
     */
    private byte[] getReq(Context context) {
        GetTransferNewMachineReq getTransferNewMachineReq = constructRequest(context);
        byte[] data = null;
        if (getTransferNewMachineReq == null) {
            return null;
        }
        // 封装请求请求包
        UniPacket requestPacket = new UniPacket();
        // The packet carries UTF-8 strings, the fixed request id, the servant and function names,
        // and the request struct under REQ_KEY.
        requestPacket.setEncodeName(UTF8);
        requestPacket.setRequestId(REQUEST_ID);
        requestPacket.setServantName(WUP_SYNC);
        requestPacket.setFuncName(FUNC_NAME);
        requestPacket.put(REQ_KEY, getTransferNewMachineReq);
        // The encoded packet is encrypted with EncryptTool's default key before it is sent; the
        // reply goes back through WupUtils.decodePacket.
        data = EncryptTool.encryptBytesWithDefaultKey(requestPacket.encode());
        return data;
    }

    /**
     * Collects five rule items in a fixed order: app install time, contact time, app count, call
     * log time, SMS time. An exception from any helper drops the whole request and returns null,
     * so a partial list is never sent.
     */
    private GetTransferNewMachineReq constructRequest(Context context) {
        GetTransferNewMachineReq req = null;
        try {
            req = new GetTransferNewMachineReq();
            req.ruleData = new ArrayList<TransferNewMachineRuleItem>();
            // 封装“非系统预装软件最早安装时间”
            TransferNewMachineRuleItem nonBiildInSoftwareInstallTime = getNonBiildInSoftwareInstallTime(context);
            req.ruleData.add(nonBiildInSoftwareInstallTime);
            // 封装“第一次联系人写入时间”
            TransferNewMachineRuleItem firstTimeContactWriteTime = getFirstTimeContactWriteTime(context);
            req.ruleData.add(firstTimeContactWriteTime);
            // 封装“非系统预装软件安装数量”
            TransferNewMachineRuleItem nonBuildInSoftwareSum = getNonBuildInSoftwareSum(context);
            req.ruleData.add(nonBuildInSoftwareSum);
            // 封装“最早通话记录时间”
            TransferNewMachineRuleItem callLogWriteTime = geCalllogWriteTime(context);
            req.ruleData.add(callLogWriteTime);
            // 封装“第一次短信写入时间”
            TransferNewMachineRuleItem smsWriteTime = getSmsWriteTime(context);
            req.ruleData.add(smsWriteTime);
        } catch (Exception e) {
            req = null;
            e.printStackTrace();
        }
        return req;
    }

    /**
     * 封装“非系统预装软件最早安装时间”
     */
    private TransferNewMachineRuleItem getNonBiildInSoftwareInstallTime(Context context) {
        TransferNewMachineRuleItem nonBiildInSoftwareInstallTime = new TransferNewMachineRuleItem();
        nonBiildInSoftwareInstallTime.ruleName = NON_BUILD_IN_SOFTWARE_INSTALL_TIME;
        long latestTime =
                CheckNewPhoneUtil.getNonBuildinSoftwareLatestInstallTime(context);
        // The data is an age in whole seconds, not a timestamp. For now = 1,000,000,000 ms and an
        // earliest install at 999,880,000 ms, the interval is 120,000 ms and data becomes "120". A
        // future timestamp gives a negative interval, which is sent as "0".
        long timeInterval = System.currentTimeMillis() - latestTime;
        Plog.i(TAG, "timeInterval = " + timeInterval);
        // A util result of 0 (only filtered-out apps) makes this the whole current epoch time in
        // seconds; a result equal to the current time gives about "0".
        nonBiildInSoftwareInstallTime.data =
                String.valueOf(timeInterval >= 0 ? timeInterval / 1000 : 0);
        return nonBiildInSoftwareInstallTime;
    }

    /**
     * 封装“第一次联系人写入时间”
     */
    private TransferNewMachineRuleItem getFirstTimeContactWriteTime(Context context) {
        TransferNewMachineRuleItem firstTimeContactWriteTime = new TransferNewMachineRuleItem();
        firstTimeContactWriteTime.ruleName = FIRST_TIME_CONTACT_WRITE_TIME;
        long latestTime =
                CheckNewPhoneUtil.getFirstTimeContactWriteTime(context);
        // Same seconds-since conversion; a contact reader that returns 0 (no DAO or no list) makes
        // this the full epoch time in seconds.
        long timeInterval = System.currentTimeMillis() - latestTime;
        Plog.i(TAG, "timeInterval = " + timeInterval);
        firstTimeContactWriteTime.data =
                String.valueOf(timeInterval >= 0 ? timeInterval / 1000 : 0);
        return firstTimeContactWriteTime;
    }

    /**
     * 封装“非系统预装软件安装数量”
     */
    private TransferNewMachineRuleItem getNonBuildInSoftwareSum(Context context) {
        TransferNewMachineRuleItem nonBuildInSoftwareSum = new TransferNewMachineRuleItem();
        nonBuildInSoftwareSum.ruleName = NON_BUILD_IN_SOFTWARE_SUM;
        long softwareSum =
                CheckNewPhoneUtil.getNonBuildinSoftwareSum(context);
        Plog.i(TAG, "softwareSum = " + softwareSum);
        // The count is sent without scaling; a negative value would be sent as "0".
        nonBuildInSoftwareSum.data =
                String.valueOf(softwareSum >= 0 ? softwareSum : 0);
        return nonBuildInSoftwareSum;
    }

    /**
     * 封装“最早通话记录时间”
     */
    private TransferNewMachineRuleItem geCalllogWriteTime(Context context) {
        TransferNewMachineRuleItem calllogWriteTime = new TransferNewMachineRuleItem();
        calllogWriteTime.ruleName = CALLLOG_WRITE_TIME;
        long latestTime =
                CheckNewPhoneUtil.getCallLogWriteTime(context);
        // Same conversion; an empty call log makes the util return the current time, so the age
        // sent is about "0".
        long timeInterval = System.currentTimeMillis() - latestTime;
        Plog.i(TAG, "timeInterval = " + timeInterval);
        calllogWriteTime.data =
                String.valueOf(timeInterval >= 0 ? timeInterval / 1000 : 0);
        return calllogWriteTime;
    }

    /**
     * 封装“第一次短信写入时间”
     */
    private TransferNewMachineRuleItem getSmsWriteTime(Context context) {
        TransferNewMachineRuleItem smsWriteTime = new TransferNewMachineRuleItem();
        smsWriteTime.ruleName = SMS_WRITE_TIME;
        long latestTime =
                CheckNewPhoneUtil.getSmsWriteTime(context);
        // Same conversion for SMS; no readable timestamps give an age near "0", while a missing
        // DAO gives 0 and so the full epoch time in seconds.
        long timeInterval = System.currentTimeMillis() - latestTime;
        Plog.i(TAG, "timeInterval = " + timeInterval);
        smsWriteTime.data =
                String.valueOf(timeInterval >= 0 ? timeInterval / 1000 : 0);
        return smsWriteTime;
    }

    /**
     * Decodes the reply with WupUtils.decodePacket and reads the GetTransferNewMachineResp under
     * RESP_KEY. A null packet, a failed lookup or a zero result all give false, and any non-zero
     * result gives true.
     */
    private boolean handleResp(byte[] response) {
        boolean isNewPhone = false;
        Plog.i(TAG, "handleResp()");
        UniPacket responsePacket = WupUtils.decodePacket(response);
        if (responsePacket != null) {
            GetTransferNewMachineResp resp = null;
            try {
                // getByClass decodes into a fresh instance; its exception is logged and leaves
                // resp null.
                resp =
                        responsePacket.getByClass(RESP_KEY,
                                new GetTransferNewMachineResp());
            } catch (Exception e) {
                Plog.e(TAG, "processInputStream() = " + e.toString());
            }
            if (resp != null) {
                Plog.i(TAG, "resp.result = " + resp.result);
            }
            // 非 0 结果表示新机
            if (resp != null && resp.result != 0) {
                isNewPhone = true;
            }
        }
        return isNewPhone;
    }
}
