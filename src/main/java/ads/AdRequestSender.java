/*
 * Builds protocol request objects and sends them through SharkService2, with one command id per
 * operation: 4004 fetches ads, 4003 sends behaviour reports and 4005 sends SDK reports.
 * sendRequest wraps the caller's ResponseListener in a SharkCallback, logs the transport outcome
 * and collapses the two return codes through toResultCode. reportFiltered and reportPhase send
 * through sendAdReport and then pass the same data to ExtraReporter without waiting for the server
 * reply, so extra reporting does not depend on the server call succeeding.
 */
package ads;

import com.qq.taf.jce.PrileLia;
import com.tencent.qqpim.discovery.AdManager;
import com.tencent.qqpim.discovery.AdReportUtil;
import com.tencent.qqpim.discovery.AdRequestData;
import vip.JceCaller;
import com.tencent.qqpim.discovery.internal.model.ActivityItem;
import com.tencent.qqpim.discovery.internal.model.ClickDataModel;
import com.tencent.qqpim.discovery.internal.protocol.AdReportItem;
import com.tencent.qqpim.discovery.internal.protocol.AdvPositonReq;
import com.tencent.qqpim.discovery.internal.protocol.CSAdReport;
import com.tencent.qqpim.discovery.internal.protocol.CSGDTSDKAdReport;
import com.tencent.qqpim.discovery.internal.protocol.CSGetSecureAdvertise;
import com.tencent.qqpim.discovery.internal.protocol.ExternalEventTrackingUrl;
import com.tencent.qqpim.discovery.internal.protocol.GDTSDKReportItem;
import com.tencent.qqpim.discovery.internal.protocol.SCAdReport;
import com.tencent.qqpim.discovery.internal.protocol.SCGDTSDKAdReport;
import com.tencent.qqpim.discovery.internal.protocol.SCGetSecureAdvertise;
import service.ServiceLocator;
import shark.SharkCallback;
import shark.SharkService2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * @描述 广告请求发送器
 */

public class AdRequestSender {

    /**
     * The timeout is forwarded unchanged; ad requests use the caller's value and both report
     * senders pass -1.
     */
    private static void sendRequest(final int cmdId, final PrileLia request, final PrileLia response, final JceCaller.ResponseListener outer, long timeout) {
        SharkCallback o = new SharkCallback() {

            @Override
            public void onFinish(int seqNo, int cmdID, int retCode, int dataRetCode, PrileLia prileLia) {
                Logger.d("sharkInfo", "seqNo : " + seqNo + " , cmdID : " + cmdID + " , retCode : " + retCode + " ,dataRetCode : " + dataRetCode);
                if (retCode != 0 || dataRetCode != 0) {
                    Logger.i("网络错误 ,retCode : " + retCode + " ,dataRetCode : " + dataRetCode + " ,id : " + cmdID);
                }
                // outer is called on every completion, failures included, so it must be non-null
                // and should check resultCode before reading the response.
                outer.onResult(toResultCode(retCode, dataRetCode), prileLia);
            }
        };
        ServiceLocator.get(SharkService2.class).sendRequestWithTimeout(cmdId, request, response, 0, o, timeout);
    }

    /**
     * 请求广告数据
     *
     * @param positionItemList 请求列表
     * @param outer            结果回调
     */
    public static void requestAdvertise(List<AdRequestData> positionItemList, JceCaller.ResponseListener outer, long timeout) {
        // One AdvPositonReq is built per input entry, in order; an empty list still sends a
        // request with an empty vector.
        ArrayList<AdvPositonReq> listDatas = new ArrayList<>();
        for (AdRequestData data : positionItemList) {
            AdvPositonReq d = new AdvPositonReq();
            d.advNum = data.advNum;
            d.positionId = data.positionId;
            d.vecPositionFormatTypes = data.positionFormatTypes;

            d.additionalParam = new HashMap<>();
            // The params are keyed by numeric ids and hold string values. Concatenating with ""
            // turns a null IMEI or IMSI into the literal text "null".
            d.additionalParam.put(100002, AdManager.getInstance().getSubProductId() + "");
            d.additionalParam.put(100004, AdUtil.getImei() + "");
            d.additionalParam.put(100005, AdUtil.getImsi() + "");
            d.additionalParam.put(100006, data.latitude + "");
            d.additionalParam.put(100007, data.longitude + "");
            // Without an explicit userAgent this uses UserAgentHelper's cache, which is still null
            // until setDefaultUserAgent has run, so null can enter the map.
            d.additionalParam.put(100003, data.userAgent == null ? UserAgentHelper.getUserAgent() : data.userAgent);

            listDatas.add(d);
        }

        CSGetSecureAdvertise CSDatas = new CSGetSecureAdvertise();
        CSDatas.vecAdvPositionReq = listDatas;
        CSDatas.isAdvance = true;
        CSDatas.isSupportDeepLink = true; // 支持deeplink
        SCGetSecureAdvertise outDatas = new SCGetSecureAdvertise();
        // outDatas is the typed response template; the decoded result reaches outer through the
        // callback's PrileLia argument.
        sendRequest(4004, CSDatas, outDatas, outer, timeout);
    }

    /**
     * 发送行为上报
     *
     * @param reportItemList AdReportItem列表
     * @param outer          结果回调
     */
    public static void sendAdReport(ArrayList<AdReportItem> reportItemList, JceCaller.ResponseListener outer) {
        // data
        CSAdReport cs = new CSAdReport();
        cs.vecAdReportItem = reportItemList;
        SCAdReport sc = new SCAdReport();
        for (AdReportItem item : reportItemList) {
            // A null context is logged with length -1 so that it differs from an empty array.
            Logger.i("sendAdReportData : positionId : " + item.positionId + " , phase : " + item.phase + " context.length : " + (item.context != null ? item.context.length : -1));
        }
        // send
        sendRequest(4003, cs, sc, outer, -1);
    }

    /**
     * 发送ad report item 并交给ExtraReporter处理
     */
    public static void reportFiltered(ArrayList<ActivityItem> activityItems, JceCaller.ResponseListener outerInterface) {
        ArrayList<AdReportItem> adReportItems = new ArrayList<>();
        for (ActivityItem activityItem : activityItems) {
            // Items with status 0 are always sent. Items with any other status are sent only if
            // they carry report URLs. ExtraReporter still receives the whole unfiltered list.
            if (activityItem.status != 0) {
                if (activityItem.item.reportUrls != null && activityItem.item.reportUrls.urls != null) {
                    adReportItems.add(activityItem.item);
                }
            } else {
                adReportItems.add(activityItem.item);
            }
        }
        sendAdReport(adReportItems, outerInterface);
        ExtraReporter.reportItems(activityItems);
    }

    /**
     * 上报统计
     *
     * @param data        上报数据
     * @param phase       上报的阶段
     * @param clickData   点击数据
     */
    public static void reportPhase(final AdReportUtil.ReportData data, int phase, ClickDataModel clickData) {
        ArrayList<String> urls;
        // Phases 5, 6 and 7 use their stored lists as they are, possibly null. Phase 4 needs macro
        // substitution, and any other phase, or phase 4 without URLs, returns without sending
        // anything.
        if (phase == 5) {
            urls = data.phase5Urls;
        } else if (phase == 6) {
            urls = data.phase6Urls;
        } else if (phase == 7) {
            urls = data.phase7Urls;
        } else {
            if (phase != 4 || data.phase4Urls == null) {
                return;
            }
            // 第4次上报URL中包含宏参数，需要替换
            urls = new ArrayList<String>();
            String tmpUrl;
            for (String itemUrl : data.phase4Urls) {
                // Each phase-4 URL has its macros filled from clickData, keeping the original
                // order.
                tmpUrl = ActivityItem.resolveUrl(itemUrl, clickData);
                urls.add(tmpUrl);
            }
        }
        AdReportItem itemRequest = new AdReportItem();
        itemRequest.reportUrls = new ExternalEventTrackingUrl();
        itemRequest.reportUrls.urls = urls;
        itemRequest.phase = phase;
        itemRequest.context = data.context;
        // The timestamp is in seconds, the same unit the converter's expiry checks use.
        itemRequest.timeStamp = System.currentTimeMillis() / 1000;
        itemRequest.positionId = data.positionId;

        ArrayList<AdReportItem> reportRequests = new ArrayList<AdReportItem>();
        reportRequests.add(itemRequest);
        // The result is only logged, so a failed report is neither retried nor surfaced to the
        // caller.
        sendAdReport(reportRequests, new JceCaller.ResponseListener() {

            @Override
            public void onResult(int resultCode, PrileLia response) {
                Logger.d("sendAdReport", "outer interrface : " + resultCode);
            }
        });

        // ExtraReporter gets the same resolved URL list that the server report carries.
        ExtraReporter.reportUrls(urls, phase);
    }

    /**
     * 发送gdt广告报备
     *
     * @param item GDTSDKReportItem
     */
    public static void sendGdtReport(GDTSDKReportItem item) {
        ArrayList<GDTSDKReportItem> array = new ArrayList<>();
        // This mutates the caller's item, stamping it with the current sub-product id before
        // sending.
        item.subProductId = AdManager.getInstance().getSubProductId();
        array.add(item);
        Logger.d("sendADGDTReport", item.toString());
        Logger.i("sendADGDTReport " + " state:" + item.reportState + " ,type : " + item.sdkType);
        CSGDTSDKAdReport cs = new CSGDTSDKAdReport();
        cs.vecAdItem = array;
        SCGDTSDKAdReport sc = new SCGDTSDKAdReport();
        sendRequest(4005, cs, sc, new JceCaller.ResponseListener() {

            @Override
            public void onResult(int resultCode, PrileLia response) {
                Logger.d("sendADGDTReport", "errorcode : " + resultCode);
            }
        }, -1);
    }

    /**
     * A network failure takes precedence over a data failure; for example retCode -5 with
     * dataRetCode 3 gives 1, and 0 with 3 gives 2.
     */
    private static int toResultCode(int internetErrorCode, int apiFailedCode) {
        if (internetErrorCode != 0) {
            return 1;
        }
        if (apiFailedCode != 0) {
            return 2;
        }
        return 0;
    }
}
