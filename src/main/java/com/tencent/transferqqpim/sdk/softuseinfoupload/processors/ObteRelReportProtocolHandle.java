/*
 * Turns stored ObteRelUsageInfoEntity records into a SoftwareReportReq, sends it over HTTP and
 * reduces the server's reply to a status code. reportObteRelLog drives the chain: beginUpload asks
 * getSendData for the request bytes, and getSendData builds the entry list with
 * contructReportStruct. getSendData then adds the inherited getMobileInfo result, wraps both in a
 * ProtocolPacket and passes the encoded packet through EncryptTool.encryptBytesWithDefaultKey.
 * beginUpload posts those bytes to ServerConst.getSoftUrl(). Every method is static and no state
 * is kept between calls.
 */
package com.tencent.transferqqpim.sdk.softuseinfoupload.processors;

import QQPIMTRANSFER.SoftwareReportInfo;
import QQPIMTRANSFER.SoftwareReportReq;
import QQPIMTRANSFER.SoftwareReportResp;

import com.protocol.packet.base.ProtocolPacket;
import com.tencent.transfer.apps.net.util.BelnoNorHttpUtil;
import com.tencent.transfer.apps.serverinteract.ServerConst;
import com.tencent.transferwscl.wslib.platform.TextUtil;
import com.tencent.wscl.common.protocol.ResponseParser;
import com.tencent.wscl.wslib.platform.EncryptTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ObteRelReportProtocolHandle extends AbsObteRelProtocloHandle {
    /**
     * Returns 0 only when a response arrives, parses to a packet, holds a decodable "resp" entry
     * and that entry's result is 0. A missing response, a null packet, a failed decode or any
     * nonzero result gives -1; for example, result = 3 yields -1.
     */
    public static int reportObteRelLog(List list, String str) {
        byte[] beginUpload = beginUpload(list, str);
        if (beginUpload == null) {
            return -1;
        }
        ProtocolPacket packet = ResponseParser.parse(beginUpload);
        if (packet == null) {
            return -1;
        }
        SoftwareReportResp softwareReportResp = null;
        try {
            // A decode exception is swallowed, which leaves the response null so the check below
            // maps it to -1.
            softwareReportResp = (SoftwareReportResp) packet.get("resp", new SoftwareReportResp());
        } catch (Exception e) {
        }
        if (softwareReportResp == null) {
            return -1;
        }
        return softwareReportResp.result != 0 ? -1 : 0;
    }

    private static byte[] beginUpload(List list, String str) {
        byte[] sendData = getSendData(list, str);
        if (sendData == null) {
            return null;
        }
        // A null sendData returns before any network call; otherwise whatever BelnoNorHttpUtil
        // returns goes straight back to reportObteRelLog, which treats null as failure.
        return BelnoNorHttpUtil.sendHttpData(sendData, ServerConst.getSoftUrl());
    }

    private static byte[] getSendData(List list, String str) {
        ArrayList reportList = contructReportStruct(list);
        SoftwareReportReq softwareReportReq = new SoftwareReportReq();
        softwareReportReq.reportList = reportList;
        softwareReportReq.info = getMobileInfo(false, str);
        // The request goes in under "req", while reportObteRelLog reads the reply from "resp"; the
        // encoding, request id, servant and function names are the same for every call.
        ProtocolPacket packet = new ProtocolPacket(true);
        packet.setEncodeName("UTF-8");
        packet.setRequestId(1);
        packet.setServantName("backup");
        packet.setFuncName("SoftwareReport");
        packet.put("req", softwareReportReq);
        return EncryptTool.encryptBytesWithDefaultKey(packet.encode());
    }

    /**
     * Each list element is cast to ObteRelUsageInfoEntity without a check, so every element must
     * be one. An empty list yields an empty report list, which is still sent.
     */
    private static ArrayList contructReportStruct(List list) {
        ArrayList arrayList = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ObteRelUsageInfoEntity obteRelUsageInfoEntity = (ObteRelUsageInfoEntity) it.next();
            SoftwareReportInfo softwareReportInfo = new SoftwareReportInfo();
            // String fields go through TextUtil.emptyIfNull, while int and boolean fields are
            // copied as they are.
            softwareReportInfo.apkName = TextUtil.emptyIfNull(obteRelUsageInfoEntity.packageName);
            softwareReportInfo.cert = TextUtil.emptyIfNull(obteRelUsageInfoEntity.certMd5);
            softwareReportInfo.isRecommend = obteRelUsageInfoEntity.isRecommend;
            softwareReportInfo.productName = TextUtil.emptyIfNull(obteRelUsageInfoEntity.appName);
            softwareReportInfo.version = TextUtil.emptyIfNull(obteRelUsageInfoEntity.versionName);
            softwareReportInfo.versioncode = obteRelUsageInfoEntity.versionCode;
            // type defaults to 1, and only the values 1 to 5 are passed through; any other stored
            // value, such as 0 or 7, is reported as 1.
            softwareReportInfo.type = 1;
            switch (obteRelUsageInfoEntity.type) {
                case 1:
                    softwareReportInfo.type = 1;
                    break;
                case 2:
                    softwareReportInfo.type = 2;
                    break;
                case 3:
                    softwareReportInfo.type = 3;
                    break;
                case 4:
                    softwareReportInfo.type = 4;
                    break;
                case 5:
                    softwareReportInfo.type = 5;
                    break;
            }
            // source folds the stored from values into 1 to 4. Values 1 to 4 pass through, 5, 6, 7
            // and 9 become 1, 8 and 10 become 3, and anything else keeps the default 1. For
            // example, from = 8 gives source 3.
            softwareReportInfo.source = 1;
            switch (obteRelUsageInfoEntity.from) {
                case 1:
                    softwareReportInfo.source = 1;
                    break;
                case 2:
                    softwareReportInfo.source = 2;
                    break;
                case 3:
                    softwareReportInfo.source = 3;
                    break;
                case 4:
                    softwareReportInfo.source = 4;
                    break;
                case 5:
                    softwareReportInfo.source = 1;
                    break;
                case 6:
                    softwareReportInfo.source = 1;
                    break;
                case 7:
                    softwareReportInfo.source = 1;
                    break;
                case 8:
                    softwareReportInfo.source = 3;
                    break;
                case 9:
                    softwareReportInfo.source = 1;
                    break;
                case 10:
                    softwareReportInfo.source = 3;
                    break;
            }
            softwareReportInfo.filesize = obteRelUsageInfoEntity.fileSize;
            // isSucc inverts isFail: a failed entry is sent as 0 and a successful one as 1.
            softwareReportInfo.isSucc = !obteRelUsageInfoEntity.isFail ? 1 : 0;
            softwareReportInfo.url = TextUtil.emptyIfNull(obteRelUsageInfoEntity.url);
            softwareReportInfo.categoryId = TextUtil.emptyIfNull(obteRelUsageInfoEntity.categoryId);
            softwareReportInfo.topicId = TextUtil.emptyIfNull(obteRelUsageInfoEntity.topicId);
            softwareReportInfo.businessStream = TextUtil.emptyIfNull(obteRelUsageInfoEntity.bussinessStream);
            softwareReportInfo.ext = TextUtil.emptyIfNull(obteRelUsageInfoEntity.cloudExt);
            arrayList.add(softwareReportInfo);
        }
        return arrayList;
    }
}
