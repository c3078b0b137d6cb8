/*
 * Builds, encodes and posts requests to a download server and a GUID service, and decodes their
 * replies. Each public method fills or checks a request object and hands it to a private pack
 * method. That method wraps the object in a UTF-8 UniPacket with request id 1 and a servant and
 * function name, then Base64-encodes the packet. The bytes go out through HttpUtil.post, and only
 * 200 in the AtomicInteger out-parameter counts as success. Download commands and download reports
 * get a shared header from buildBaseRequest, while the two usage-report methods fill their own
 * UsageReportRequest with device and locale fields. The class keeps no fields, so calls share no
 * state beyond the platform, preference and locale helpers they read.
 */
package com.tencent.securedownload.sdk.download2;

import android.os.Build;
import android.text.TextUtils;

import com.qq.jce.wup.UniPacket;
import com.qq.jce.wup.UniAttribute;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.common.CommonConfig;
import com.tencent.securedownload.sdk.common.http.HttpUtil;
import com.tencent.wscl.wsdownloader.module.networkload.util.NetworkUtil;
import com.tencent.securedownload.sdk.logic.wup.WupUtils;
import com.tencent.securedownload.sdk.task.usage.SoftUseInfoEntity;
import com.tencent.securedownload.sdk.task.usage.SoftwareUseInfoDao;
import com.tencent.securedownload.sdk.util.LocaleUtil;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.securedownload.sdk.util.ReportBuilder;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

import download.model.ConnectionType;
import protocol.DownloadCmdRequest;
import protocol.DownloadCmdResponse;
import protocol.DownloadReport;
import protocol.GuidRegisterBody;
import protocol.GuidRegisterWrapper;
import protocol.GuidResponse;
import protocol.InformStatusRequest;
import report.BaseRequest;
import report.UsageExtra;
import report.UsageItem;
import report.UsageReportRequest;
import report.VersionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ServerCmdProcess {
    /**
     * Registers a GUID by packing both arguments, posting them to the GUID URL and decoding the
     * guid from a 200 reply. It returns null if either argument is null, packing gives null, the
     * status is not 200 or decoding fails.
     */
    public String buildTaskName(GuidRegisterWrapper s, GuidRegisterBody b) {
        String guid;

        if (s == null || b == null) {
            return null;
        }

        byte[] requestData = packRegisterGuidRequest(s,b);
        if (requestData == null) {
            return null;
        }

        // Out-parameter that HttpUtil.post fills with the HTTP status; it is read only after the
        // call returns.
        AtomicInteger result = new AtomicInteger();
        Logger.i("ServerCmdProcess", "regisGuid() URL = "  +CommonConfig.getGuidUrl() + " requestData = "  +requestData.length);
        byte[] response = HttpUtil.post(requestData, CommonConfig.getGuidUrl(), result);
        Logger.i("ServerCmdProcess", "regisGuid() http result = "  +result.get());

        // Only an exact 200 leads to parsing; any other status throws away the response bytes.
        if (result.get() == 200) {
            guid = parseRegisterGuidResponse(response);
        } else {
            guid = null;
        }

        return guid;
    }

    /**
     * Fills the header that submitTask and addListener attach. It holds fixed channel, build type,
     * product and platform values, a network type, a parsed version, the device and subscriber
     * ids, the locale and the stored package key, which is empty when unset.
     */
    private BaseRequest buildBaseRequest() {
        final BaseRequest laR = new BaseRequest();
        laR.channel = "0";
        laR.buildType = 80;
        laR.deviceId = ReportBuilder.nullToEmpty(PlatformInfo.getDeviceId());

        laR.appKey = "YOUR_APP_KEY";
        ConnectionType nt = NetworkUtil.getConnectionType();
        // Maps the connection to a code: none is 0, wifi is 2, GPRS WAP is 3, and GPRS NET or any
        // other type is 4.
        switch (nt) {
            case CT_NONE:
            {
                laR.netType = 0;   // network
                break;
            }
            case CT_WIFI:
            {
                laR.netType = 2;
                break;
            }
            case CT_GPRS_WAP:
            {
                laR.netType = 3;
                break;
            }
            case CT_GPRS_NET:
            default:
            {
                laR.netType = 4;
                break;
            }
        }
        laR.productId = 48;
        VersionInfo verInfo = new VersionInfo();
        String lstrVer = "1.2.1";
        // split takes a regex, so the dot is escaped; an unescaped dot would match every character
        // and leave no parts. Example: "1.2.1" gives three parts, so major 1, minor 2, sub 1.
        String[] pArr = lstrVer.split("\\.");
        // With two parts sub keeps its default; any other count leaves all three version fields
        // unset.
        if (pArr != null && (pArr.length == 2 || pArr.length == 3)) {
            // Integer.valueOf throws NumberFormatException if a part is not numeric.
            verInfo.major = Integer.valueOf(pArr[0]); // major number;
            verInfo.minor = Integer.valueOf(pArr[1]); // minor n
            if (pArr.length == 3) {
                verInfo.sub = Integer.valueOf(pArr[2]); //sub
            }
        }
        laR.version = verInfo;

        laR.subscriberId = ReportBuilder.nullToEmpty(PlatformInfo.getImsi());
        laR.deviceId = ReportBuilder.nullToEmpty(PlatformInfo.getDeviceId());
        laR.platform = 0;
        laR.region = LocaleUtil.getRegion();
        laR.language = LocaleUtil.getLanguageCode();
        laR.packageKey = PreferenceStore.getInstance().getString("S_P_K_G", "");
        return laR;
    }

    /**
     * Sends a download command and returns the decoded reply. It sets resultCode to 107 for a null
     * request, 108 if packing fails, 109 for a non-200 status or 111 if decoding fails. On success
     * it leaves resultCode as the caller passed it.
     */
    public DownloadCmdResponse submitTask(DownloadCmdRequest downloadCmdRequest, AtomicInteger resultCode) {
        DownloadCmdResponse laR = null;

        if (downloadCmdRequest == null) {
            resultCode.set(107);
            return null;
        }

        // Replaces any header the caller set, and must run before packing so the header is
        // encoded.
        downloadCmdRequest.baseRequest = buildBaseRequest();
        // pack
        byte[] requestData = packDownloadCmdRequest(downloadCmdRequest);
        if (requestData == null) {
            resultCode.set(108);
            return null;
        }

        // send req
        AtomicInteger result = new AtomicInteger();
        Logger.i("ServerCmdProcess", "getServerCmd() url = " + CommonConfig.getServerUrl());
        byte[] response = HttpUtil.post(requestData, CommonConfig.getServerUrl(), result);
        Logger.i("ServerCmdProcess", "getServerCmd() http result = " + result.get());
        // Any status other than 200 returns null with code 109, without looking at the body.
        if (result.get() != 200) {
            resultCode.set(109);
            return laR;
        }
        // parse
        laR = parseServerCmdResponse(response, resultCode);
        return laR;
    }

    /**
     * Posts a download report with a fresh header to the server URL. It returns true only on a 200
     * status, and the reply body is ignored.
     */
    public boolean addListener(DownloadReport downloadReport) {
        boolean laR = false;
        if (downloadReport == null) {
            return laR;
        }
        downloadReport.baseRequest = buildBaseRequest();
        byte[] requestData = packDownloadReport(downloadReport);
        if(requestData == null) {
            return laR;
        }
        AtomicInteger result = new AtomicInteger();
        HttpUtil.post(requestData, CommonConfig.getServerUrl(), result);
        if (result.get() == 200) {
            laR = true;
        } else {
            laR = false;
        }

        return laR;
    }

    /**
     * Posts a status request as given, with no header added. It returns false for null input, a
     * failed pack or any status other than 200.
     */
    public boolean enqueueCallback(InformStatusRequest informStatusRequest) {
        if (informStatusRequest == null) return false;
        // pack
        byte[] requestData = packInformStatusRequest(informStatusRequest);
        if (requestData == null) {
            return false;
        }
        // send req
        AtomicInteger result = new AtomicInteger();
        HttpUtil.post(requestData, CommonConfig.getServerUrl(), result);
        if (result.get() != 200) {
            return false;
        }

        return true;
    }

    /**
     * Puts the wrapper under "fin" and the body under "req" in one packet, addressed to the GUID
     * servant and function.
     */
    private byte[] packRegisterGuidRequest(GuidRegisterWrapper s, GuidRegisterBody b) {
        UniPacket jce = new UniPacket(true);
        ((UniAttribute) jce).setEncodeName("UTF-8");
        jce.setRequestId(1);
        jce.setServantName("androidguid");
        jce.setFuncName("RequestGUID");
        jce.put("fin", s);
        jce.put("req",b);
        // The packet is encoded first and then Base64-encoded, so the HTTP body is the Base64
        // bytes.
        return Base64Util.encode(jce.encode());
    }

    private String parseRegisterGuidResponse(byte[] response) {
        String strGuid;
        Logger.i("ServerCmdProcess", "handleRegisGuidQueryResp() respone = " + (response == null?"null":response.length));
        // A null result means the reply could not be decoded. A decoded reply can still carry a
        // null or empty guid, which is passed back as is.
        GuidResponse laR = (GuidResponse) WupUtils.decodeResponse(response, new GuidResponse(), true);
        if (laR == null) {
            Logger.i("ServerCmdProcess", "handleRegisGuidQueryResp() unpack null");
            strGuid = null;
        } else {
            strGuid = laR.guid;
        }
        return strGuid;
    }

    private byte[] packDownloadCmdRequest(DownloadCmdRequest downloadCmdRequest) {
        UniPacket jce = new UniPacket(true);
        ((UniAttribute) jce).setEncodeName("UTF-8");
        jce.setRequestId(1);
        jce.setServantName("securedownload");
        jce.setFuncName("DownloadCmdRequest");
        jce.put("req", downloadCmdRequest);
        return Base64Util.encode(jce.encode());
    }

    private DownloadCmdResponse parseServerCmdResponse(byte[] response, AtomicInteger laRCode) {
        // Decode failure sets code 111; a decoded reply is returned without checking its contents.
        DownloadCmdResponse laR = (DownloadCmdResponse) WupUtils.decodeResponse(response, new DownloadCmdResponse(), true);
        if (laR == null) {
            laRCode.set(111);
            return null;
        }
        return laR;
    }

    private byte[] packDownloadReport(DownloadReport downloadReport) {
        UniPacket jce = new UniPacket(true);
        ((UniAttribute) jce).setEncodeName("UTF-8");
        jce.setRequestId(1);
        jce.setServantName("securedownload");
        jce.setFuncName("DownloadReport");
        jce.put("req", downloadReport);
        return Base64Util.encode(jce.encode());
    }

    private byte[] packInformStatusRequest(InformStatusRequest informStatusRequest) {
        UniPacket jce = new UniPacket(true);
        ((UniAttribute) jce).setEncodeName("UTF-8");
        jce.setRequestId(1);
        jce.setServantName("securedownload");
        jce.setFuncName("InformStatus");
        jce.put("req", informStatusRequest);
        return Base64Util.encode(jce.encode());
    }

    /**
     * Packs the report header under "suikey" and the item list under "vecsui" for the report
     * servant. This is shared by handleError and isRunning.
     */
    private byte[] packSoftUsageReport(UsageReportRequest userReport, ArrayList<UsageItem> itemLs) {
        UniPacket jce = new UniPacket(true);
        ((UniAttribute) jce).setEncodeName("UTF-8");
        jce.setRequestId(1);
        jce.setServantName("report");
        jce.setFuncName("reportSoftUsageInfo");
        jce.put("suikey", userReport);
        jce.put("vecsui", itemLs);
        return Base64Util.encode(jce.encode());
    }

    /**
     * Sends a single-item usage report for an error, with errorType as the feature id and msg as
     * the parameter value. It returns true only when the post answers 200.
     */
    public boolean handleError(int errorType, String msg) {
        boolean laR = false;
        UsageReportRequest report = new UsageReportRequest();
        report.appKey = "YOUR_APP_KEY";
        report.productName = "EP_Download";
        report.versionName = "1.2.1.120";
        report.deviceId = ReportBuilder.nullToEmpty(PlatformInfo.getDeviceId());
        report.subscriberId = ReportBuilder.nullToEmpty(PlatformInfo.getImsi());
        report.platformType = 2;
        report.sdkVersion = ReportBuilder.nullToEmpty(android.os.Build.VERSION.SDK);
        report.model = ReportBuilder.nullToEmpty(android.os.Build.MODEL);
        // Joins the release and build id with a semicolon; for example, release "9" and id "ABC"
        // give "9;ABC".
        report.osVersion = android.os.Build.VERSION.RELEASE + ";" + android.os.Build.ID;
        int channelId = 201;
        report.channelId = channelId;
        report.subChannel = "0";
        report.userType = 0;
        report.language = LocaleUtil.getLanguageCode();
        report.packageKey = PreferenceStore.getInstance().getString("S_P_K_G", "");
        report.region = LocaleUtil.getRegion();

        UsageItem item = new UsageItem();
        item.featureId = errorType;
        // Milliseconds become whole seconds before the int cast; for example, 5,999 ms gives 5.
        item.timestamp = (int)(System.currentTimeMillis()/1000);
        item.count = "1";
        item.paramList = new ArrayList<String>();
        item.extra = new UsageExtra();
        // TextUtils.isEmpty is true for null as well as "", so either case sends an empty
        // parameter value.
        if (!TextUtils.isEmpty(msg)) {
            item.paramValue = msg;
        } else {
            item.paramValue = "";
        }

        ArrayList<UsageItem> itemLs = new ArrayList<UsageItem>();
        itemLs.add(item);

        byte[] requestData = packSoftUsageReport(report, itemLs);
        if (requestData != null) {
            AtomicInteger result = new AtomicInteger();
            HttpUtil.post(requestData, CommonConfig.getServerUrl(), result);
            if (result.get() == 200) {
                laR = true;
            }
        }
        return laR;
    }

    /**
     * Uploads every usage log read from the local store as one report. It returns false when there
     * are no logs, packing fails or the status is not 200.
     */
    public boolean isRunning() {
        List<SoftUseInfoEntity> lList = new SoftwareUseInfoDao(ContextHolder.context).getAllLogs();
        // With no logs, no report is built and no request is sent.
        if (lList == null || lList.size() == 0) {
            Logger.i("ServerCmdProcess", "数据库空的");
            return false;
        }
        UsageReportRequest report = new UsageReportRequest();
        report.appKey = "YOUR_APP_KEY";
        report.productName = "EP_Download";
        report.versionName = "1.2.1.120";
        report.deviceId = ReportBuilder.nullToEmpty(PlatformInfo.getDeviceId());
        report.subscriberId = ReportBuilder.nullToEmpty(PlatformInfo.getImsi());
        report.platformType = 2;
        report.sdkVersion = ReportBuilder.nullToEmpty(android.os.Build.VERSION.SDK);
        report.model = ReportBuilder.nullToEmpty(android.os.Build.MODEL);
        report.osVersion = android.os.Build.VERSION.RELEASE + ";" + android.os.Build.ID;
        int channelId = 201;
        report.channelId = channelId;
        report.subChannel = "0";
        report.userType = 0;
        report.language = LocaleUtil.getLanguageCode();
        report.packageKey = PreferenceStore.getInstance().getString("S_P_K_G", "");

        ArrayList<UsageItem> itemLs = new ArrayList<UsageItem>();
        for (SoftUseInfoEntity entity : lList) {
            UsageItem item = new UsageItem();
            item.featureId = entity.getFeatureId();
            // The stored time is in milliseconds and is reduced to seconds, the same unit
            // handleError uses.
            item.timestamp = (int)(entity.getCurrentTime()/1000);
            item.count = "1";
            item.paramValue = ReportBuilder.nullToEmpty(entity.getParamValues());
            item.paramList = new ArrayList<String>();
            item.extra = new UsageExtra();
            itemLs.add(item);
        }

        byte[] requestData = packSoftUsageReport(report, itemLs);
        if (requestData == null) {
            return false;
        }

        AtomicInteger result = new AtomicInteger();
        HttpUtil.post(requestData, CommonConfig.getServerUrl(), result);
        // Only the status decides the result, and the reply body is not read.
        if (result.get() == 200) {//send 成功
            return  true;
        } else {
            return false;
        }
    }

}
