/*
 * Reports a caller-supplied list of local apps and receives recommended apps through a
 * RecommendCallback. requestTalleMex waits for a guid, then builds a TalleMexRequest with terminal
 * info, device info and one protocol entry per non-null app, and sends it with command 7080.
 * TalleMexResponseHandler maps the reply onto three codes for the callback: 0 with the filled item
 * list, -2 when the server returns -2, and -1 for any other server code or any transport failure.
 * Every outcome reaches the callback when it is non-null.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import BELNONOR.TalleMexRequest;
import BELNONOR.TalleMexResponse;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.obterel.protocol.RecommendProtocol.RecommendCallback;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

/**
 * 上报本地应用，获取推荐应用列表
 * 
 */
public class TalleMexProtocol extends ObterelConverter {

    /**
     * Static nested class that holds its own callback, so each request reports to the callback
     * passed in with it.
     */
    static class TalleMexResponseHandler implements ResponseCallback {

        private RecommendCallback callback;

        public TalleMexResponseHandler(RecommendCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFinish(int cmdId, int subCmdId, int returnCode, int retryCount, PrileLia response) {
            if (returnCode == 0 && response != null && response instanceof TalleMexResponse) {
                TalleMexResponse rcmdResp = (TalleMexResponse) response;
                if (rcmdResp.resultCode == -2) { // key 过期
                    if (callback != null) {
                        // Items are null on both error paths. Only the 0 path passes a list, and
                        // that list is never null; for example, it is empty when rcmdResp.items is
                        // null.
                        callback.onRecommend(-2, null, rcmdResp.message);
                    }
                } else if (rcmdResp.resultCode == 0) { // 返回成功
                    ArrayList<BaseItemInfo> items = new ArrayList<BaseItemInfo>();
                    if (rcmdResp.items != null) {
                        fillItems(rcmdResp.items, items);
                    }
                    
                    if (callback != null) {
                        callback.onRecommend(0, items, rcmdResp.message);
                    }
                } else { // 返回别的错误
                    if (callback != null) {
                        callback.onRecommend(-1, null, rcmdResp.message);
                    }
                }
            } else {
                // 网络或其它问题
                if (callback != null) {
                    // The message is empty here because there is no server response to take it
                    // from.
                    callback.onRecommend(-1, null, "");
                }
            }
        }
    }

    /**
     * 获取推荐应用数据
     * 
     */
    public static void requestTalleMex(final List<LocalAppInfo> apps, final RecommendCallback callback) {
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                TalleMexRequest rcmdReq = new TalleMexRequest();
                rcmdReq.extra = ObterelRequestBuilder.buildBasicTerminalInfo();
                rcmdReq.context = ObterelRequestBuilder.buildDeviceInfo();
                rcmdReq.context.guid = StringUtil.nullToEmpty(guid);
                ObterelStatHelper.reportMissingValue(rcmdReq.context.guid, "ObterelGetTalleMexProtocolHandle");
                
                // A new list is assigned, so a null or empty apps argument sends an empty list
                // instead of failing.
                rcmdReq.extra.items = new ArrayList<>();
                if (apps != null && apps.size() != 0) {
                    for (LocalAppInfo entry : apps) {
                        // Null entries are skipped; for example, [a, null, b] reports two apps.
                        if (entry == null) {
                            continue;
                        }
                        rcmdReq.extra.items.add(toProtocolAppInfo(entry));
                    }
                }

                SharkNetworkManager.getInstance().sendRequestWithCallback(7080, 0, rcmdReq, new TalleMexResponse(), new TalleMexResponseHandler(callback));
            }
        });
    }

}
