package com.tencent.belnonor.apps.permissionguidance.logic;

import protocol.PermissionListRequest;
import protocol.PermissionListResponse;

import account.AccountApiProvider;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.report3.RequestInfoFactory;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

/**
 * 权限引导器列表query类
 */
public class PermissionGuidanceQuery {

    private static final String logTag = "a";

    private PermissionListCallback callback;

    public PermissionGuidanceQuery(PermissionListCallback callback) {
        this.callback = callback;
    }

    /**
     * 发送网络请求查询权限引导器列表，结果通过callback通知
     */
    public void queryPermissionGuidance() {
        // The request is built only after the guid arrives, since request info needs it.
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                PermissionListRequest request = new PermissionListRequest();
                request.uin = AccountApiProvider.getAccount().getUin();
                request.requestInfo = RequestInfoFactory.createInfo(guid, false);
                // The empty PermissionListResponse is the template the reply is decoded into;
                // results arrive in QueryResponseListener.
                SharkNetworkManager.getInstance().sendRequestWithCallback(7013,
                        0, request, new PermissionListResponse(), new QueryResponseListener());
            }
        });
    }

    /**
     * 查询结果回调
     */
    public interface PermissionListCallback {
        void onPermissionListsLoaded(
                List<String> contactList,
                List<String> smsList,
                List<String> callLogList,
                List<String> storageList,
                List<String> cameraList,
                List<String> locationList,
                List<String> phoneList,
                List<String> otherList);
    }

    /**
     * 列表Query回调处理类
     */
    private final class QueryResponseListener implements ResponseCallback {

        @Override
        public void onFinish(int cid, int pid, int ret, int seq, PrileLia response) {

            FileLog.logInfo(logTag, "retCode:" + ret);

            // Only ret 0 with the expected type reaches the callback. On any failure the callback
            // is never called, so callers get no notice.
            if (ret == 0 && response != null && response instanceof PermissionListResponse) {
                PermissionListResponse resp = (PermissionListResponse) response;
                if (callback != null) {
                    // Lists are passed as received, without copies or null checks.
                    callback.onPermissionListsLoaded(resp.contactList, resp.smsList, resp.callLogList, resp.storageList,
                            resp.cameraList, resp.locationList, resp.phoneList, resp.otherList);
                }
            }
        }
    }
}
