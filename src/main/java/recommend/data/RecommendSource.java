package recommend.data;

import protocol.AppItem;

import java.util.ArrayList;
import java.util.List;

import app.prilelia.ConfigFileBatch;
import app.prilelia.SyncParams;

/**
 * 推荐数据来源
 */

public interface RecommendSource {

    /**
     * Outcome of one request. RecommendFetcher calls exactly one of these per response, and calls
     * onSuccess only with a non-empty list.
     */
    interface ResultCallback {
        void onSuccess(List<ConfigFileBatch> recommendItems);

        void onFail();
    }

    /**
     * 请求推荐
     *
     * @param appsIds      应用ID列表
     * @param installedApp 已安装应用
     * @param listener     回调
     */
    void request(ArrayList<SyncParams> appsIds, ArrayList<AppItem> installedApp, ResultCallback listener);
}
