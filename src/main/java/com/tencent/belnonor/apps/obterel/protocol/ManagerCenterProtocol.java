/*
 * Requests two recommendation lists in one call, one for a download centre and one for a manager
 * page, and delivers both to a listener. requestManagerCenter waits for a guid, builds a
 * ManagerCenterReq with device and terminal info and sends it. ManagerCenterCallback decodes the
 * reply as IdGenerator and converts both item arrays with ObterelConverter.fillItems. No
 * connectivity check or executor is used; the send starts from inside the guid callback.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import BELNONOR.IdGenerator;
import BELNONOR.ManagerCenterReq;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐Service for Android管理页面列表推荐
 */
public class ManagerCenterProtocol extends ObterelRequestBuilder {


    /**
     * handler回调接口
     */
    public  interface ManagerCenterListener {
        /**
         * 获取推荐列表
         * 
         * @param downloadCenterList
         * @param managerList
         */
        public void onResult(List<BaseItemInfo> downloadCenterList, List<BaseItemInfo> managerList);
        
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
    public ManagerCenterProtocol(ManagerCenterListener listener){
        // May be null; every call site checks before calling it.
        this.listener = listener;
    }
    
    /**
     * 执行网络请求
     * 
     */
    public void requestManagerCenter() {
        
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            
            @Override
            public void onGuid(String guid) {
                // Built only once the guid is known; a null guid is sent as an empty string and
                // reported as missing.
                ManagerCenterReq body = new ManagerCenterReq();
                
                body.deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
                body.deviceInfo.guid = StringUtil.nullToEmpty(guid);
                
                body.terminalInfo = ObterelRequestBuilder.buildBasicTerminalInfo();
                
                ObterelStatHelper.reportMissingValue(body.deviceInfo.guid, "ObterelGetManagerCenterRecommendProtocol");
                
                // The reply is decoded into the IdGenerator instance passed as the template.
                SharkNetworkManager.getInstance().sendRequestWithCallback(7018, 0, body, new IdGenerator(), new ManagerCenterCallback());
            }
        });
    }
    
    final class ManagerCenterCallback implements ResponseCallback {

        @Override
        public void onFinish(int seqNo, int dwReqType, int errCode, int retryCount,
                PrileLia response) {

            // A failed transport, a null reply or a reply of another type all end in onError.
            if (errCode == 0 && response != null && response instanceof IdGenerator) {
                IdGenerator body = (IdGenerator) response;
                
                // 推荐列表处理
                if(body.resultCode == 0) {
                    List<BaseItemInfo> downloadCenterList = new ArrayList<BaseItemInfo>();
                    List<BaseItemInfo> managerCenterList = new ArrayList<BaseItemInfo>();
                    // Each array is converted only when non-null, so either list may reach
                    // onResult empty.
                    if(body.downloadCenterItems != null){
                        ObterelConverter.fillItems(body.downloadCenterItems, downloadCenterList);
                    }
                    
                    if(body.managerItems != null){
                        ObterelConverter.fillItems(body.managerItems, managerCenterList);
                    }
                    if (listener != null) {
                        listener.onResult(downloadCenterList, managerCenterList);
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
    

    private ManagerCenterListener listener;
}
