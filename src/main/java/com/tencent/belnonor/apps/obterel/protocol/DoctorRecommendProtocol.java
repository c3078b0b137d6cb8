/*
 * Fetches a recommendation list for a fixed scene, sending device and terminal details along with
 * the apps installed on the device. requestDoctorRecommend checks connectivity, then on a
 * background thread waits for a guid, builds the request and sends it. DoctorRecommendCallback
 * turns the reply into BaseItemInfo items. Each outcome handled here ends in one onResult or
 * onError call on the listener given to the constructor, and a null listener drops the outcome.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import BELNONOR.DoctorRecommendReq;
import BELNONOR.DoctorRecommendResp;

import app.AppContext;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import network.NetworkChecker;
import executor.BackgroundExecutor;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取Doctor推荐列表的协议
 */
public class DoctorRecommendProtocol extends ObterelConverter {


    /**
     * handler回调接口
     */
    public  interface DoctorRecommendListener {
        /**
         * 渠道推荐列表
         * 
         * @param list
         */
        public void onResult(List<BaseItemInfo> list);
        
        /**
         * 网络请求错误
         * 
         */
        public void onError();
        
    }

    

    /**
     * 构造函数
     * @param listener
     */
    public DoctorRecommendProtocol(DoctorRecommendListener listener){
        // May be null; every call site checks before calling it.
        this.listener = listener;
    }
    
    /**
     * 执行网络请求
     * 
     */
    public void requestDoctorRecommend() {
        
        // Without a connection nothing is queued and onError runs at once on the caller's thread,
        // so the listener can be called before this method returns.
        if(NetworkChecker.isNetworkAvailable(AppContext.context)){
            BackgroundExecutor.getInstance().execute(new Runnable() {
                
                @Override
                public void run() {
                    // The body is built only inside onGuid because the device info must carry the
                    // guid; a null guid is sent as an empty string and reported as a missing
                    // value.
                    SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                        
                        @Override
                        public void onGuid(String guid) {
                            DoctorRecommendReq req = new DoctorRecommendReq();
                            req.deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
                            req.deviceInfo.guid = StringUtil.nullToEmpty(guid);
                            ObterelStatHelper.reportMissingValue(req.deviceInfo.guid, "ObterelGetDoctorRecommendProtocol");
                            req.scene = 1;
                            // 设置请求body
                            req.terminalInfo = ObterelRequestBuilder.buildBasicTerminalInfo();
                            // A fresh list replaces whatever the builder set, so the loop below
                            // fills localApps from empty.
                            req.terminalInfo.localApps = new ArrayList<>();
                            LocalAppScanner localAppScanner = new LocalAppScanner(AppContext.context);
                            ArrayList<LocalAppInfo> infos = new ArrayList<LocalAppInfo>();
                            List<LocalAppInfo> infoList;
                            // The scanner returns a list and also fills the passed infos list;
                            // appending infos puts both sets into the request, each converted by
                            // toProtocolAppInfo.
                            infoList = localAppScanner.loadLocalApps(false, false, true, false, false, infos);
                            infoList.addAll(infos);
                            for (LocalAppInfo info: infoList) {
                                req.terminalInfo.localApps.add(toProtocolAppInfo(info));
                            }
                            // The reply is decoded into the DoctorRecommendResp instance passed
                            // here and handed to DoctorRecommendCallback.onFinish.
                            SharkNetworkManager.getInstance().
                            sendRequestWithCallback(7023, 0, req, new DoctorRecommendResp(), new DoctorRecommendCallback());
                        }
                    });

                        }
                    });
        } else {
            if (listener != null) {
                listener.onError();
            }
        }
    }
    
    /**
     * Maps the reply to one listener call: transport success with resultCode 0 gives onResult,
     * anything else gives onError.
     */
    final class DoctorRecommendCallback implements ResponseCallback {

        @Override
        public void onFinish(int seqNo, int dwReqType, int errCode, int retryCount,
                PrileLia response) {

            // A null response or one of another type is treated like a transport error, which also
            // guards the cast below.
            if (errCode == 0 && response != null && response instanceof DoctorRecommendResp) {
                DoctorRecommendResp respBody = (DoctorRecommendResp) response;
                
                if(respBody.resultCode == 0) {
                    List<BaseItemInfo> list = new ArrayList<BaseItemInfo>();
                    // A null item array still yields onResult with an empty list, not an error.
                    if(respBody.items != null){
                        fillItems(respBody.items, list);
                    }
                    if (listener != null) {
                        listener.onResult(list);
                    }
                } else {
                    if (listener != null) {
                        listener.onError();
                    }
                }

            } else {
                if (listener != null) {
                    listener.onError();
                }
            }
        }

    }
    

    private DoctorRecommendListener listener;
}
