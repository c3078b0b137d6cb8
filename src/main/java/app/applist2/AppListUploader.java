/*
 * Scans the installed apps into an AppListRequest, sends it through the shared network manager and
 * turns the asynchronous reply into an UploadCallback outcome. The request carries the account's
 * uin and account string, the caller's sync parameters and one package name per app.
 * ResponseListener gets onFinish, logs how many items each returned batch holds, and calls
 * onSuccess with the batches only when the transport code and the reply's own result are both
 * zero. In every other case it calls onFail, and transport failures also report their return
 * codes.
 */
package app.applist2;

import BELNONOR.ClientInfo;

import protocol.AppItem;
import applistjce.AppListRequest;
import applistjce.AppListResponse;

import com.qq.taf.jce.PrileLia;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

import account.AccountApiProvider;
import app.AppContext;
import app.prilelia.ConfigFileBatch;
import app.prilelia.SyncParams;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.report2.SoftUseUploadController;

public class AppListUploader {
    private static final String TAG = "a";

    public void uploadAppList(ArrayList<SyncParams> cidList, UploadCallback callback) {
        AppListRequest request = new AppListRequest();
        request.type = 2;

        ClientInfo clientInfo = new ClientInfo();
        clientInfo.uin = AccountApiProvider.getAccount().getUin();
        clientInfo.account = StringUtil.nullToEmpty(AccountApiProvider.getAccount().getAccount());
        request.clientInfo = clientInfo;

        // The caller's list object itself becomes the request's sync parameters;
        // CloudRecommendLoader, for example, passes a list holding a single SyncParams.
        request.syncParams = cidList;

        ArrayList<AppItem> items = new ArrayList<>();
        LocalAppScanner scanner = new LocalAppScanner(AppContext.context);
        List<LocalAppInfo> apps = scanner.getAppList(true, false, true, false, false);
        // Only package names are sent. An empty scan gives an empty apps list, not null.
        for (LocalAppInfo app : apps) {
            AppItem item = new AppItem(app.getPackageName());
            items.add(item);
        }
        request.apps = items;

        // A fresh AppListResponse is passed as the expected reply type; onFinish checks the
        // reply's type before casting.
        SharkNetworkManager.getInstance().sendRequestWithCallback(2403, 0, request, new AppListResponse(), new ResponseListener(callback));
    }

    static class ResponseListener implements ResponseCallback {
        private UploadCallback callback;

        public ResponseListener(UploadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFinish(int seq, int icmd, int iret, int iCCret, PrileLia prilelia) {
            // Transport success needs iret to be zero and a reply of type AppListResponse.
            // Anything else goes to the reporting branch.
            boolean isSuc = iret == 0 && prilelia != null && prilelia instanceof AppListResponse;
            if (isSuc) {
                AppListResponse resp = (AppListResponse) prilelia;
                List<ConfigFileBatch> respLists = resp.batches;
                // A delivered reply can still fail through its own result field. On success,
                // batches may be null and are passed on to onSuccess as null.
                if (resp.result == 0) {
                    if (respLists == null) {
                        FileLog.logInfo(TAG, "respLists NULL ");
                    } else {
                        FileLog.logInfo(TAG, "SIZE " + respLists.size());
                        for (ConfigFileBatch fileBatch : respLists) {
                            if (fileBatch.batchItems == null) {
                                FileLog.logInfo(TAG, "cid " + fileBatch.batchTime + " 0");
                            } else {
                                FileLog.logInfo(TAG, "cid " + fileBatch.batchTime + " " + fileBatch.batchItems.size());
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onSuccess(respLists);
                    }
                } else {
                    if (callback != null) {
                        callback.onFail();
                    }
                }
            } else {
                // Both codes are reported as strings, e.g. iret -1 and iCCret 0 become "-1" and
                // "0".
                SoftUseUploadController.reportStringParams(34724, false, "" + iret, "" + iCCret);
                if (callback != null) {
                    callback.onFail();
                }
            }
        }
    }

    /**
     * Each onFinish ends in exactly one of these calls, unless no callback was given. onSuccess
     * may receive a null list.
     */
    public interface UploadCallback {
        void onSuccess(List<ConfigFileBatch> respLists);
        void onFail();
    }

}
