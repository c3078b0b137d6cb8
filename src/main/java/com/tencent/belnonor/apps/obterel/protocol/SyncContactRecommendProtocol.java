/*
 * Requests app recommendations after a contact sync and reports the device's installed apps with
 * the request. requestSyncContactRecommend starts on BackgroundExecutor and waits for a guid. It
 * then scans local apps with LocalAppScanner, converts each one to a protocol entry and sends a
 * SyncContactRequest with command 7023. SyncContactResponseHandler turns a successful
 * SyncContactResponse into BaseItemInfo objects through fillItems and passes them to the
 * instance's listener. It calls onNoData on a server error.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import BELNONOR.ExtraItem;
import BELNONOR.SyncContactRequest;
import BELNONOR.SyncContactResponse;

import app.AppContext;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.wscl.wslib.platform.StringUtil;

import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

/**
 * 同步通讯录后的推荐协议
 * 
 */
public class SyncContactRecommendProtocol extends ObterelConverter {

    public interface SyncContactListener {

        /**
         * 数据加载完成
         * 
         * @param items
         */
        void onDataLoaded(List<BaseItemInfo> items);

        /**
         * 无数据
         */
        void onNoData();
    }

    /**
     * 数据加载结果回调
     */
    private SyncContactListener listener;

    /**
     * Non-static inner class so it reaches the outer listener. A response of another type, a
     * nonzero transport code or a null response produces no callback.
     */
    final class SyncContactResponseHandler implements ResponseCallback {

        @Override
        public void onFinish(int cmdId, int subCmdId, int returnCode, int retryCount, PrileLia response) {
            if (returnCode == 0 && response != null && response instanceof SyncContactResponse) {
                SyncContactResponse contactResp = (SyncContactResponse) response;
                if (contactResp.resultCode == 0) {
                    ArrayList<BaseItemInfo> contactInfos = new ArrayList<BaseItemInfo>();
                    // A null item list still gives onDataLoaded an empty list rather than
                    // onNoData.
                    if (contactResp.items != null) {
                        fillItems(contactResp.items, contactInfos);
                    }
                    if (listener != null) {
                        listener.onDataLoaded(contactInfos);
                    }
                } else {
                    if (listener != null) {
                        listener.onNoData();
                    }
                }                
            }
        }
    }

    /**
     * listener may be null; the handler checks it before each call, so results are then dropped.
     */
    public SyncContactRecommendProtocol(SyncContactListener listener) {
        this.listener = listener;
    }

    /**
     * 获取同步完通讯录的推荐
     */
    public void requestSyncContactRecommend() {
        // The whole request, including the local app scan, starts from a background task instead
        // of the caller's thread; which thread then runs onGuid is up to SharkNetworkManager.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    @Override
                    public void onGuid(String guid) {
                        SyncContactRequest contactReq = new SyncContactRequest();
                        contactReq.context = ObterelRequestBuilder.buildDeviceInfo();
                        contactReq.context.guid = StringUtil.nullToEmpty(guid);
                        ObterelStatHelper.reportMissingValue(contactReq.context.guid, "ObterelGetSyncContactResultRecommendProtocol");
                        
                        contactReq.scene = 0;

                        ExtraItem extra = ObterelRequestBuilder.buildBasicTerminalInfo();
                        // A new list is assigned here, so the extra carries only the apps scanned
                        // below.
                        extra.items = new ArrayList<>();
                        
                        LocalAppScanner scanner =  new LocalAppScanner(AppContext.context);
                        ArrayList<LocalAppInfo> otherApps = new ArrayList<LocalAppInfo>();
                        List<LocalAppInfo> apps = scanner.loadLocalApps(false, false, true, false, false, otherApps);
                        // 通过最后一个参数返回的应用也一并上报
                        apps.addAll(otherApps);
                        
                        // Each app becomes one entry through toProtocolAppInfo, in scan order,
                        // with the otherApps entries last.
                        for (LocalAppInfo info : apps) {
                            extra.items.add(toProtocolAppInfo(info));
                        }

                        contactReq.extra = extra;

                        // The handler is created per request, but it reports to this instance's
                        // single listener.
                        SharkNetworkManager.getInstance().sendRequestWithCallback(7023, 0, contactReq, new SyncContactResponse(), new SyncContactResponseHandler());
                    }
                });
            }
        });
    }

}
