package com.tencent.belnonor.apps.obterel.protocol;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;

import java.util.List;

import app.applist3.AppInfoList;
import executor.BackgroundExecutor;

/**
 * Entry point of the software backup / recover requests for the pages and background tasks.
 * The methods without a callback post on the calling thread, so they must not be called on the
 * main thread; checkStatus runs its request on the background executor.
 */
public final class ObterelProtocolManager {

    /**
     * Receives the number of apps backed up in the cloud, or -1 when the query failed.
     */
    public interface StatusCallback {
        void onStatus(int status);
    }

    private ObterelProtocolManager() {
    }

    /**
     * Asks the server how many apps of this account are backed up; the answer comes back through
     * callback on a background thread.
     */
    public static void checkStatus(final StatusCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ObteRelCheckNumProtocol.queryCountWithCallback(callback);
            }
        });
    }

    /**
     * Recommend information of the given packages; null when the request fails.
     */
    public static List<RcmAppInfo> requestRecommendList(List<String> packageNames, String guid) {
        return SoftInfoProtocol.getSoftInfo(packageNames, guid);
    }

    /**
     * Fills info (title and type set by the caller) with the apps of that topic.
     *
     * @return 0 on success, -2 when the server reports -2, -1 for any other failure
     */
    public static int countTopicApps(TopicInfo info) {
        return TopicInfoProtocol.fillTopicInfo(info);
    }

    /**
     * Recover information of the backed up apps; resultCode of the list is 0 on success, -1 or -2
     * on failure.
     */
    public static AppInfoList getDetailProtocol(int appCount) {
        return SoftwareRecoverProtocol.queryRecover(appCount);
    }
}
