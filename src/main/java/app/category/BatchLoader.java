package app.category;

import java.util.ArrayList;
import java.util.List;

import app.applist2.AppListUploader;
import app.prilelia.ConfigFileBatch;
import app.prilelia.SyncParams;

/**
 * Fetches cloud config-file batches (app lists kept under a config id) through the app-list
 * request: one SyncParams per wanted batch, one result list per fetch.
 */
public class BatchLoader {

    /**
     * Told once per fetch: the batches in request order, or null when the fetch failed.
     */
    public interface BatchCallback {
        void onBatchResult(List<ConfigFileBatch> result);
    }

    /**
     * One page of the batch stored under configId (sent as the start id).
     */
    public static SyncParams buildBatchItem(long configId, int pageIndex, int pageSize) {
        SyncParams params = new SyncParams();
        params.startId = configId;
        params.pageIndex = pageIndex;
        params.pageSize = pageSize;
        return params;
    }

    /**
     * Sends the requests asynchronously; the callback runs on the thread that receives the
     * response.
     */
    public static void fetchBatch(List<SyncParams> requests, final BatchCallback callback) {
        new AppListUploader().uploadAppList(new ArrayList<SyncParams>(requests),
                new AppListUploader.UploadCallback() {
                    @Override
                    public void onSuccess(List<ConfigFileBatch> respLists) {
                        if (callback != null) {
                            callback.onBatchResult(respLists);
                        }
                    }

                    @Override
                    public void onFail() {
                        if (callback != null) {
                            callback.onBatchResult(null);
                        }
                    }
                });
    }
}
