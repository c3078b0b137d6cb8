/*
 * Static builders that turn device, network, installed-app and stored client data into protocol
 * objects and semicolon-separated stat strings. buildReportRequest assembles the main command
 * request: a hardware header, app items from ApplicationManager's two lists, and a lowercased
 * extra map. buildRequestInfo produces a ReportRequest that buildReportPayload later converts to a
 * DownloadReport. Client fields saved in PreferenceStore are stored as Base64 text and decoded
 * here. Most string fields go through nullToEmpty so the protocol objects get "" instead of null.
 */
package com.tencent.securedownload.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.securedownload.sdk.common.CommonConfig;
import com.tencent.wscl.wsdownloader.module.networkload.util.NetworkUtil;
import com.tencent.securedownload.sdk.logic.app.AppInfo2;
import com.tencent.securedownload.sdk.logic.check.HasRootChecker;
import com.tencent.securedownload.sdk.logic.model.ClientAppInfo;
import com.tencent.securedownload.sdk.model.DownloadPath;
import com.tencent.securedownload.sdk.core.model.DownloadStatInfo;
import com.tencent.securedownload.sdk.model.ReportRequest;
import com.tencent.securedownload.sdk.download2.RootCheckerImpl;
import com.tencent.wscl.wslib.codec.Base64Codec;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;
import com.tencent.wscl.wslib.platform.NetworkUtils;
import com.tencent.wscl.wslib.platform.StorageInfo;

import download.model.ConnectionType;
import protocol.GuidRegisterBody;
import protocol.GuidRegisterWrapper;
import protocol.AppItem;
import protocol.ClientInfo;
import protocol.DownloadCmdRequest;
import protocol.DownloadReport;
import protocol.ExtraInfo;
import protocol.ExtraWrapper;
import protocol.ReportHeader;
import protocol.RequestItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportBuilder {

    /**
     * Each PlatformInfo string passes through nullToEmpty so a value the device cannot supply
     * becomes "". sdkVersion is copied as is.
     */
    public static GuidRegisterBody buildCommonParams(Context context) {
        GuidRegisterBody commParams = new GuidRegisterBody();
        commParams.platform = 2;
        commParams.imei = nullToEmpty(PlatformInfo.getImei());
        commParams.imsi = nullToEmpty(PlatformInfo.getImsi());

        commParams.model = nullToEmpty(PlatformInfo.getModel());
        commParams.sdkVersion = PlatformInfo.getSdkVersion();

        commParams.manufacturer = nullToEmpty(PlatformInfo.getManufacturer());
        commParams.brand = nullToEmpty(PlatformInfo.getBrand());
        commParams.product = nullToEmpty(PlatformInfo.getProductName());
        commParams.device = nullToEmpty(PlatformInfo.getDevice());
        commParams.hardware = nullToEmpty(PlatformInfo.getPlatform());

        return commParams;
    }

    /**
     * No connection and any unlisted type give 0, Wi-Fi gives 1, and both GPRS variants give 2.
     * flag is always 0.
     */
    public static GuidRegisterWrapper buildNetParams(Context context) {
        GuidRegisterWrapper netParams = new GuidRegisterWrapper();
        ConnectionType netType = NetworkUtil.getConnectionType();
        switch (netType) {
            case CT_NONE:
                netParams.netType = 0;
                break;

            case CT_WIFI:
                netParams.netType = 1;
                break;

            case CT_GPRS_NET:
                netParams.netType = 2;
                break;

            case CT_GPRS_WAP:
                netParams.netType = 2;
                break;

            default:
                netParams.netType = 0;
                break;
        }
        netParams.flag = 0;
        return netParams;
    }

    /**
     * lists holds third-party apps and systemList holds system apps; either may be null.
     * appDownSet must be a HashMap of String to String, because the loop casts it before
     * iterating.
     */
    public static DownloadCmdRequest buildReportRequest(Context context, Map appDownSet, String imeil, List<AppInfo2> lists, List<AppInfo2> systemList,
                                                        String checkCount, boolean isCheckRoot, ClientAppInfo app, DownloadPath downPath) {
        DownloadCmdRequest body = new DownloadCmdRequest();
        body.imei = nullToEmpty(imeil);
        body.requestType = 1;
        // Codes 1, 2, 3 and 5 pass through unchanged; any other code, for example 0 or 4, is
        // reported as 2.
        int type = NetworkUtils.getNetworkType(context);
        if (type == 2) {
            body.netType = 2;
        } else if (type == 3) {
            body.netType = 3;
        } else if (type == 5) {
            body.netType = 5;
        } else if (type == 1) {
            body.netType = 1;
        } else {
            body.netType = 2;
        }
        ClientInfo clientInfo = new ClientInfo();
        if (app != null) {
            clientInfo.url = nullToEmpty(app.url);
            clientInfo.packageName = nullToEmpty(app.packageName);
            clientInfo.versionCode = app.versionCode;
            clientInfo.md5 = nullToEmpty(app.md5);
            // Unlike the other ClientInfo fields, iconUrl is copied without nullToEmpty and may
            // stay null.
            clientInfo.iconUrl = app.iconUrl;
        }
        body.clientInfo = clientInfo;
        ExtraWrapper clientExtraInfo = new ExtraWrapper();
        if (downPath != null) {
            clientExtraInfo.path = nullToEmpty(downPath.path);
        }
        body.extra = clientExtraInfo;
        ReportHeader commParams = new ReportHeader();
        commParams.contactCount = ContactCounter.queryContactCount(context);
        commParams.platform = 2;
        long total = PlatformInfo.getTotalMemory(context);
        // Caps the total at 0x40000000 before the int cast. For example, 3,221,225,472 becomes
        // 1,073,741,824; an uncapped cast would wrap it to -1,073,741,824.
        int storageSize = (int) (total > 0x40000000l ? 0x40000000l : total);
        commParams.memorySize = storageSize;

        StorageInfo.SizeInfo info = new StorageInfo.SizeInfo();
        // SizeInfo.first is filled into the total field and second into the available field.
        StorageInfo.fillInternalStorage(info);
        commParams.internalAvailable = info.second;
        commParams.internalTotal = info.first;

        // A fresh SizeInfo keeps internal figures out of the external reading; only the external
        // available value is sent.
        info = new StorageInfo.SizeInfo();
        StorageInfo.fillExternalStorage(info);
        commParams.externalAvailable = info.second;
        commParams.osVersion = nullToEmpty(PlatformInfo.getOsVersion());
        commParams.cpuAbi = nullToEmpty(PlatformInfo.getCpuAbi());
        commParams.macAddress = nullToEmpty(PlatformInfo.getMacAddress());
        int width = DisplayUtil.getScreenWidth();
        int height = DisplayUtil.getScreenHeight();
        // Swaps so width holds the smaller side. Landscape 2340x1080 and portrait 1080x2340 both
        // end as "2340*1080".
        if (width >= height) {
            int temp = width;
            width = height;
            height = temp;
        }

        // larger side first
        commParams.resolution = "" + height + "*" + width;
        commParams.cpuName = nullToEmpty(PlatformInfo.getCpuModel());
        commParams.cpuFrequency = nullToEmpty(StorageInfo.getCpuFrequency());
        commParams.cpuCores = nullToEmpty(PlatformInfo.getCpuCoreNum());

        // isCheckRoot sets the checker's strict mode. A rooted result gives rootState 2, otherwise
        // 3.
        HasRootChecker checker = new RootCheckerImpl();
        checker.setStrictMode(isCheckRoot);
        if (checker.hasRootAccess()) {
            commParams.rootState = 2;
        } else {
            commParams.rootState = 3;
        }

        int systemAppCount = systemList != null ? systemList.size() : 0;
        int thirdAppCount = lists != null ? lists.size() : 0;

        // Counts use the full list sizes, so they can exceed the number of app items after the
        // null checks below skip entries.
        commParams.systemAppCount = systemAppCount;
        commParams.thirdAppCount = thirdAppCount;
        commParams.model = nullToEmpty(PlatformInfo.getModel());

        body.header = commParams;
        body.appItems = new ArrayList<AppItem>();

        // System apps are added before third-party apps. An entry with a null name, package or
        // version name is left out.
        if (systemList != null && systemList.size() > 0) {
            for (AppInfo2 entity : systemList) {
                AppItem bean = new AppItem();
                if (entity.getAppName() == null || entity.getPackageName() == null || entity.getVersionName() == null) {
                    continue;
                }

                bean.appName = nullToEmpty(entity.getAppName());
                bean.packageName = nullToEmpty(entity.getPackageName());
                bean.versionName = nullToEmpty(entity.getVersionName());
                bean.versionCode = entity.getVersionCode();
                bean.fileSize = entity.getFileSize();
                // The systemApp flag comes from which list the entry is in, not from the bean's
                // own isSystemApp.
                bean.systemApp = true;
                if (entity.getExtraName() != null) {
                    bean.extraName = nullToEmpty(entity.getExtraName());
                }
                body.appItems.add(bean);
            }

        }

        if (lists != null && lists.size() > 0) {
            for (AppInfo2 entity : lists) {
                AppItem bean = new AppItem();
                if (entity.getAppName() == null || entity.getPackageName() == null || entity.getVersionName() == null) {
                    continue;
                }

                bean.appName = nullToEmpty(entity.getAppName());
                bean.packageName = nullToEmpty(entity.getPackageName());
                bean.versionName = nullToEmpty(entity.getVersionName());
                bean.versionCode = entity.getVersionCode();
                bean.fileSize = entity.getFileSize();
                bean.systemApp = false;
                if (entity.getExtraName() != null) {
                    bean.extraName = nullToEmpty(entity.getExtraName());
                }
                body.appItems.add(bean);
            }
        }

        body.checkCount = nullToEmpty(checkCount);
        Map<String, ExtraInfo> extraMap = new HashMap<String, ExtraInfo>();
        if (appDownSet != null) {
            // Keys are lowercased, so two keys that differ only in case collide, and the one
            // iterated later wins.
            for (Map.Entry<String, String> entry : ((HashMap<String, String>) appDownSet).entrySet()) {
                ExtraInfo extraObj = new ExtraInfo(nullToEmpty(entry.getValue()));
                extraMap.put(nullToEmpty(entry.getKey().toString().toLowerCase()), extraObj);
            }
        }

        body.extraInfoMap = extraMap;
        return body;
    }

    /**
     * When appInfo is null, a ClientAppInfo is rebuilt from four Base64 preference entries in the
     * order url, packageName, md5, versionCode. If one of them throws, the fields before it keep
     * their values and the rest stay at defaults. That partial object is still used.
     */
    public static ReportRequest buildRequestInfo(Context context, String uniqueKey, int state, String errorMsg, ClientAppInfo appInfo) {
        ReportRequest model = new ReportRequest();
        model.appId = "YOUR_APP_ID";
        model.errorMsg = nullToEmpty(errorMsg);
        model.uniqueKey = uniqueKey;
        // The guid preference is read as plain text, not Base64.
        model.guid = PreferenceStore.getInstance().getString("S_P_K_G", "");
        model.reportType = 0;
        model.romVersion = nullToEmpty(PlatformInfo.getRomVersion());
        model.model = nullToEmpty(PlatformInfo.getModel());
        int type = NetworkUtils.getNetworkType(context);
        if (type == 2) {
            model.netType = 2;
        } else if (type == 3) {
            model.netType = 3;
        } else if (type == 5) {
            model.netType = 5;
        } else if (type == 1) {
            model.netType = 1;
        } else {
            model.netType = 2;
        }
        model.state = state;
        if (appInfo == null) {
            appInfo = new ClientAppInfo();
            try {
                appInfo.url = new String(Base64Codec.decode(PreferenceStore.getInstance().getString("S_P_A_A_S_M", "")));
                appInfo.packageName = new String(Base64Codec.decode(PreferenceStore.getInstance().getString("S_P_A_P_N", "")));
                appInfo.md5 = new String(Base64Codec.decode(PreferenceStore.getInstance().getString("S_P_A_V_N", "")));
                // The default CommonConfig.defaultVersionCode is also Base64-decoded and parsed,
                // so it must be Base64 text of an integer.
                appInfo.versionCode = Integer.valueOf(new String(Base64Codec.decode(PreferenceStore.getInstance().getString("S_P_A_V_C", CommonConfig.defaultVersionCode))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        model.clientApp = appInfo;

        DownloadPath request = new DownloadPath();
        request.path = "YOUR_CHANNEL_ID";
        model.downloadPath = request;
        return model;
    }

    /**
     * Produces "net;appId;event;url;package;versionCode;md5;" from stored values. Unlike
     * buildRequestInfo, decode or parse failures here are not caught and reach the caller.
     */
    public static String buildStatHeader(Context context, int requestId, int eventId) {
        int netType = 2;
        StringBuilder builder = new StringBuilder();
        int type = NetworkUtils.getNetworkType(context);
        if (type == 2) {
            netType = 2;
        } else if (type == 3) {
            netType = 3;
        } else if (type == 5) {
            netType = 5;
        } else if (type == 1) {
            netType = 1;
        } else {
            netType = 2;
        }
        // Every field, the last included, ends with ";", so buildStatLine can append content
        // directly.
        builder.append(netType).append(";");
        builder.append("YOUR_APP_ID").append(";");
        builder.append(eventId).append(";");

        builder.append(new String(Base64Codec.decode(PreferenceStore.getInstance().getString("S_P_A_A_S_M", "")))).append(";");
        builder.append(new String(Base64Codec.decode(PreferenceStore.getInstance().getString("S_P_A_P_N", "")))).append(";");
        builder.append(Integer.valueOf(new String(Base64Codec.decode(PreferenceStore.getInstance().getString("S_P_A_V_C", CommonConfig.defaultVersionCode))))).append(";");
        builder.append(new String(Base64Codec.decode(PreferenceStore.getInstance().getString("S_P_A_V_N", "")))).append(";");

        return builder.toString();
    }

    /**
     * For example, header "1;id;7;url;pkg;3;md5;" plus content "x" gives "1;id;7;url;pkg;3;md5;x".
     */
    public static String buildStatLine(Context context, int requestId, int eventId, String content) {
        String head = buildStatHeader(context, requestId, eventId);
        return head + content;
    }

    /**
     * app must be non-null because its fields are read without a check, and its null strings are
     * written as "null". An eventId of -1 omits that field, which shifts every later field left by
     * one.
     */
    public static String buildStatLog(Context context, int requestId, int eventId, String extra, DownloadStatInfo request, ClientAppInfo app) {
        int netType = 2;
        StringBuilder builder = new StringBuilder();
        int type = NetworkUtils.getNetworkType(context);
        if (type == 2) {
            netType = 2;
        } else if (type == 3) {
            netType = 3;
        } else if (type == 5) {
            netType = 5;
        } else if (type == 1) {
            netType = 1;
        } else {
            netType = 2;
        }
        builder.append(netType).append(";");
        builder.append("YOUR_APP_ID").append(";");
        if (eventId != -1) {
            builder.append(eventId).append(";");
        }

        builder.append(app.url).append(";");
        builder.append(app.packageName).append(";");
        builder.append(app.versionCode).append(";");
        builder.append(app.md5).append(";");

        // extra is written only when request is null and extra is non-empty; a non-null request
        // always wins.
        if (request != null) {
            builder.append(request.url).append(";");
            builder.append(request.fileName).append(";");
            builder.append(request.versionCode).append(";");
            builder.append(request.packageName).append(";");
            builder.append(request.fileSize).append(";");
            builder.append(request.downloadedBytes).append(";");
            builder.append(request.retryCount).append(";");
            builder.append(request.state).append(";");
            builder.append(request.priority).append(";");
            builder.append(request.flags).append(";");
        } else if (!TextUtils.isEmpty(extra)) {
            builder.append(extra).append(";");
        }
        return builder.toString();
    }

    /**
     * request must be non-null. AppItem.packageName first holds errorMsg. When downloadRequest is
     * present it is overwritten with the URL, and extraName and versionName take the package name
     * and file name, so errorMsg survives only without a download request.
     */
    public static DownloadReport buildReportPayload(ReportRequest request) {
        DownloadReport requestPackage = new DownloadReport();
        requestPackage.guid = nullToEmpty(request.guid);
        requestPackage.appId = nullToEmpty(request.appId);
        requestPackage.reportType = request.reportType;
        requestPackage.romVersion = nullToEmpty(request.romVersion);
        requestPackage.model = nullToEmpty(request.model);
        requestPackage.netType = request.netType;
        requestPackage.platform = 2;
        requestPackage.state = nullToEmpty(String.valueOf(request.state));
        RequestItem bodyItem = new RequestItem();
        bodyItem.key = nullToEmpty(request.uniqueKey);
        AppItem bean = new AppItem();
        bean.packageName = nullToEmpty(request.errorMsg);
        if (request.downloadRequest != null) {
            bean.downloadedBytes = request.downloadRequest.downloadedBytes;
            bean.priority = request.downloadRequest.priority;
            bean.retryCount = request.downloadRequest.retryCount;
            bean.state = request.downloadRequest.state;
            bean.extraName = nullToEmpty(request.downloadRequest.packageName);
            bean.packageName = nullToEmpty(request.downloadRequest.url);
            bean.fileSize = request.downloadRequest.fileSize;
            bean.versionName = nullToEmpty(request.downloadRequest.fileName);
            bean.versionCode = request.downloadRequest.versionCode;
            bean.flags = request.downloadRequest.flags;
        }
        bodyItem.appItem = bean;
        requestPackage.items = new ArrayList<RequestItem>();
        requestPackage.items.add(bodyItem);

        ClientInfo clientInfo = new ClientInfo();
        if (request.clientApp != null) {
            clientInfo.url = nullToEmpty(request.clientApp.url);
            clientInfo.packageName = nullToEmpty(request.clientApp.packageName);
            clientInfo.versionCode = request.clientApp.versionCode;
            clientInfo.md5 = nullToEmpty(request.clientApp.md5);
        }

        requestPackage.clientInfo = clientInfo;
        ExtraWrapper extraWrapper = new ExtraWrapper();
        if (request.downloadPath != null) {
            extraWrapper.path = nullToEmpty(request.downloadPath.path);
        }

        requestPackage.extra = extraWrapper;
        return requestPackage;
    }

    /**
     * Returns the same reference for non-null input and "" for null.
     */
    public static String nullToEmpty(String str) {
        return str != null ? str : "";
    }
}
