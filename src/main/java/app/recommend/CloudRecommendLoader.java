/*
 * Builds a recommendation list by paging through a cloud list. Each page request goes through
 * AppListUploader on the background executor, and responseListener turns the first returned batch
 * into RcmAppInfo items, skipping packages already seen. While a batch says more data follows, the
 * cursor advances and the next page is requested. Otherwise the state becomes FINISH and at most
 * 32 items are delivered. setCallback starts loading only once and later replays the result or the
 * failure. cancel only drops the callback, so paging carries on without delivery.
 */
package app.recommend;

import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import executor.BackgroundExecutor;
import app.applist2.AppListUploader;
import app.prilelia.ConfigFileBatch;
import app.prilelia.ConfigFileResponse;
import app.prilelia.SyncParams;
import app.obterel.convert.SoftItemConverter;
import app.report2.SoftUseUploadController;

public class CloudRecommendLoader implements RecommendSource {
    private static final String TAG = "c";

    private LoadState state = LoadState.DEFAULT;
    private RecommendCallback callback;
    private ArrayList<BaseItemInfo> appList = new ArrayList<>();
    private ArrayList<BaseItemInfo> topList = new ArrayList<>();
    /**
     * Package names already added, so an app that appears on several pages is listed once.
     */
    private HashSet<String> seenPackages = new HashSet<>();
    /**
     * Page index for the next request. It starts at 0 and is set from the batch's batchSize when
     * more pages follow.
     */
    private int nextCursor;

    private AppListUploader.UploadCallback responseListener = new AppListUploader.UploadCallback() {
        @Override
        public void onSuccess(List<ConfigFileBatch> respLists) {
            if (respLists != null) {
                // Only the first batch is read, which matches the single SyncParams entry each
                // request sends.
                ConfigFileBatch fileBatch = respLists.get(0);
                if (fileBatch.batchItems != null) {
                    for (ConfigFileResponse response : fileBatch.batchItems) {
                        response.request.flags = 1;
                        RcmAppInfo appInfo = SoftItemConverter.toRcmAppInfo(response);
                        if (appInfo != null) {
                            // Sizes are divided by 1024, e.g. 2048 becomes 2. versionCode is
                            // forced to 1 for every converted item.
                            appInfo.fileSize = appInfo.fileSize / 1024;
                            appInfo.versionCode = 1;
                            if (!seenPackages.contains(appInfo.packageName)) {
                                seenPackages.add(appInfo.packageName);
                                appList.add(appInfo);
                                FileLog.logInfo(TAG, appInfo.itemId + ":" + appInfo.appName + ":" + appInfo.developerName);
                            }
                        }
                    }
                }
                // A true batchFlag asks for another page, starting from batchSize; e.g. a
                // batchSize of 100 requests page index 100. This repeats until the flag is false
                // or a request fails.
                if (fileBatch.batchFlag) {
                    nextCursor = fileBatch.batchSize;
                    requestPage();
                } else {
                    state = LoadState.FINISH;
                    deliverResult();
                }
            } else {
                // 空结果当成完成处理
                state = LoadState.FINISH;
                deliverResult();
            }
        }

        @Override
        public void onFail() {
            // A failure on any page ends in FAIL, so later setCallback calls report failure rather
            // than the items already collected.
            state = LoadState.FAIL;
            if (callback != null) {
                callback.onFail();
            }
        }
    };
    private AppListUploader loader = new AppListUploader();

    @Override
    public void setCallback(RecommendCallback recommendCallback) {
        SoftUseUploadController.reportCount(34782, false);
        this.callback = recommendCallback;
        switch (state) {
            case DEFAULT:
                state = LoadState.LOADING;
                requestPage();
                break;
            case LOADING:
                break;
            case FINISH:
                deliverResult();
                break;
            case FAIL:
                if (callback != null) {
                    callback.onFail();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs off the calling thread, including the app scan inside uploadAppList. Each call sends
     * one SyncParams with a fixed start id, the current nextCursor and a page size of 100.
     */
    private void requestPage() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String startId = "5000143";
                ArrayList<SyncParams> cidList = new ArrayList<>();
                SyncParams syncParams = new SyncParams();
                syncParams.startId = Long.valueOf(startId);
                syncParams.pageIndex = nextCursor;
                syncParams.pageSize = 100;
                cidList.add(syncParams);
                loader.uploadAppList(cidList, responseListener);
            }
        });
    }

    /**
     * Caps each list at 32 entries. A longer list is copied as its first 32 items, and a shorter
     * one is passed as the field itself; e.g. 40 apps give a 32-item copy, while 20 apps give
     * appList.
     */
    private void deliverResult() {
        if (callback != null) {
            ArrayList<BaseItemInfo> tempList;
            if (appList.size() > 32) {
                tempList = new ArrayList<>(appList.subList(0, 32));
            } else {
                tempList = appList;
            }
            ArrayList<BaseItemInfo> tempTopList;
            if (topList.size() > 32) {
                tempTopList = new ArrayList<>(topList.subList(0, 32));
            } else {
                tempTopList = topList;
            }
            callback.onLoaded(tempList, tempTopList);
        }
    }

    @Override
    public void cancel() {
        callback = null;
    }

    enum LoadState {
        DEFAULT, LOADING, FINISH, FAIL
    }
}
