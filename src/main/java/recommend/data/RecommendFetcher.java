/*
 * Sends a recommend request to the server and turns the reply into a success or a failure on a
 * RecommendSource.ResultCallback. request fills a RecommendReq with the offline flag, the
 * requested ids, the installed packages and the account's login data. It then sends the request
 * through SharkNetworkManager, with FetchCallback wrapping the listener. FetchCallback checks the
 * return code and the decoded batches and calls one of the listener's two methods per reply. The
 * static parseAppIds and getInstalledApps build the same inputs, with no caching.
 */
package recommend.data;

import BELNONOR.ClientInfo;

import protocol.AppItem;
import protocol.RecommendReq;
import protocol.RecommendResp;

import com.qq.taf.jce.PrileLia;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import account.AccountApiProvider;
import app.AppContext;
import app.device.ConfigFacade;
import app.prilelia.ConfigFileBatch;
import app.prilelia.SyncParams;
import app.pelnevio.PelneVioUtil;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

/**
 * 推荐来源服务器.
 *
 */

public class RecommendFetcher implements RecommendSource {

    /**
     * Second log tag; most log lines in FetchCallback are written under both this tag and
     * "obterel".
     */
    private static final String logTag = "a";


    /**
     * 请求推荐
     *
     * @param appsIds  应用ID列表
     * @param listener 回调
     */
    @Override
    public void request(ArrayList<SyncParams> appsIds, ArrayList<AppItem> installedApp, RecommendSource.ResultCallback listener) {
        //协议内容
        RecommendReq req = new RecommendReq();
        // 1 when the offline flag is on, else 0; getAppIds in RecommendDataManager picks its id
        // set from the same flag.
        req.offlineMode = (PelneVioUtil.isOfflineEnabled() ? 1 : 0);

        req.requestItems = appsIds;
        // A null list is replaced by an empty one, so the request always carries an installedApps
        // list.
        req.installedApps = installedApp == null ? new ArrayList<AppItem>() : installedApp;

        // 消息头
        req.clientInfo = new ClientInfo();
        // Account and login key are read from the current account on each request, not kept in
        // this class.
        req.clientInfo.account = AccountApiProvider.getAccount().getAccount();
        req.clientInfo.loginKey = AccountApiProvider.getAccount().getLoginKey();

        req.requestType = 8;


        // The reply is decoded into the RecommendResp given here. The result reaches the
        // listener only through FetchCallback.
        SharkNetworkManager.getInstance().sendRequestWithCallback(
                2402,
                0,
                req,
                new RecommendResp(),
                // 返回
                new FetchCallback(listener));
    }


    /**
     * Same rules as RecommendDataManager.parseAppIds: null for a null or empty input, blank ids
     * skipped, and unparseable ids printed and skipped, so the result can be an empty list.
     */
    public static ArrayList<SyncParams> parseAppIds(List<String> appIdsForFetch) {
        if (appIdsForFetch == null || appIdsForFetch.size() == 0) {
            return null;
        }

        ArrayList<SyncParams> list = new ArrayList();
        for (String id : appIdsForFetch) {

            // 跳过空的ID
            if (StringUtil.isBlank(id)) continue;

            try {
                // 解析id
                SyncParams params = new SyncParams();
                params.startId = Long.parseLong(id);

                list.add(params);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Builds one AppItem per package name. Nothing is cached here, so each call reloads the app
     * list from LocalAppScanner.
     */
    public static ArrayList<AppItem> getInstalledApps() {
        ArrayList<AppItem> installedLocalApps = new ArrayList();

        LocalAppScanner apl = new LocalAppScanner(AppContext.context);
        for (LocalAppInfo apk : apl.getAppList(true, false, false, false, false)) {
            installedLocalApps.add(new AppItem(apk.getPackageName()));
        }

        return installedLocalApps;
    }


    // -----------------------------   内部类   ------------------------------

    /**
     * 请求推荐成功.
     */
    static class FetchCallback implements ResponseCallback {

        /**
         * Set once in the constructor; onFinish reports each reply to it.
         */
        private RecommendSource.ResultCallback listener;


        public FetchCallback(RecommendSource.ResultCallback listener) {
            this.listener = listener;
        }


        /**
         * Success needs retCode 0, a RecommendResp and a non-null, non-empty recommendLists.
         * Every other case falls through to onFail, including an empty list with retCode 0.
         * dataRetCode is only logged.
         */
        @Override
        public void onFinish(int cmdId, int seq, int retCode, int dataRetCode, PrileLia respObj) {

            FileLog.logInfo("obterel", "retCode " + retCode + "dataRetCode : " + dataRetCode);
            FileLog.logInfo(logTag, "retCode " + retCode + "dataRetCode : " + dataRetCode);

            // 解析成功且不等于空
            if (0 == retCode && null != respObj && respObj instanceof RecommendResp) {
                // 解析返回包的内容
                RecommendResp resp = (RecommendResp) respObj;

                // Before validation, each batch is logged with its batchTime and item count, or 0
                // when batchItems is null; a null batches list is logged as such.
                List<ConfigFileBatch> selectedIds = resp.batches;
                // 未加载推荐数据
                if (selectedIds == null) {
                    FileLog.logInfo("obterel", "respLists NULL ");
                    FileLog.logInfo(logTag, "respLists NULL ");
                } else {
                    FileLog.logInfo(logTag, "SIZE " + (selectedIds.size()));
                    for (ConfigFileBatch selectedItem : selectedIds) {
                        if (selectedItem.batchItems != null) {
                            FileLog.logInfo("obterel", "cid " + selectedItem.batchTime + " " + selectedItem.batchItems.size());
                            FileLog.logInfo(logTag, "cid " + selectedItem.batchTime + " " + selectedItem.batchItems.size());
                        } else {

                            FileLog.logInfo("obterel", "cid " + selectedItem.batchTime + " 0");
                            FileLog.logInfo(logTag, "cid " + selectedItem.batchTime + " 0");
                        }

                    }
                }

                // 验证是否合法
                if (null != selectedIds && 0 != selectedIds.size()) {
                    // Returning here keeps onFail from also being called for a valid reply.
                    listener.onSuccess(selectedIds);
                    return;
                }
            }


            //返回的数据有错
            if (ConfigFacade.isDebugSwitch()) {

                // Only with the debug switch on is the failure shown as a toast and logged with
                // the retCode and the reply object; for example, retCode 0 with an empty batches
                // list shows retCode=0.
                String msg = "接口失败 retCode=" + retCode + " resp=" + respObj;
                FileLog.logError(toString(), msg);

                ToastUtil.showToast(msg, 0);
            }

            // Reached for a non-zero retCode, a missing or wrongly typed reply, or null or empty
            // batches.
            listener.onFail();
        }
    }

}
