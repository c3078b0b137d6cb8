package app.category;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.ui.syncinit.soft.categoryrcmd.RcmdCategory;

import java.util.ArrayList;
import java.util.List;

import app.applist2.AppListUploader;
import app.obterel.convert.SoftItemConverter;
import app.prilelia.ConfigFileBatch;
import app.prilelia.ConfigFileResponse;
import app.prilelia.SyncParams;

/**
 * Fetches the recommended app categories of a scene from the cloud app list, one batch per
 * category, and turns a batch into a category with its apps.
 */
public class CategoryRecommender {

    /**
     * Told once per fetch: the category batches, or null when the fetch failed.
     */
    public interface CategoriesCallback {
        void onCategories(List<ConfigFileBatch> categories);
    }

    private final AppListUploader loader = new AppListUploader();

    /**
     * Requests one page of the scene's categories. The callback runs on the thread that receives
     * the response.
     *
     * @param sceneId   the scene whose categories are wanted (sent as the start id)
     * @param pageIndex index of the first category of the page
     * @param pageSize  number of categories of the page
     * @param offset    offset sent with the request
     */
    public void fetchCategories(int sceneId, int pageIndex, int pageSize, long offset,
                                final CategoriesCallback callback) {
        ArrayList<SyncParams> params = new ArrayList<SyncParams>();
        SyncParams syncParams = new SyncParams();
        syncParams.startId = sceneId;
        syncParams.pageIndex = pageIndex;
        syncParams.pageSize = pageSize;
        syncParams.offset = offset;
        params.add(syncParams);
        loader.uploadAppList(params, new AppListUploader.UploadCallback() {
            @Override
            public void onSuccess(List<ConfigFileBatch> respLists) {
                if (callback != null) {
                    callback.onCategories(respLists);
                }
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onCategories(null);
                }
            }
        });
    }

    /**
     * The category's name is the title of the batch; with withApps its items are converted to
     * apps (items the converter rejects are left out), otherwise the category has no apps.
     */
    public RcmdCategory toCategoryResult(ConfigFileBatch batch, boolean withApps) {
        RcmdCategory category = new RcmdCategory();
        category.apps = new ArrayList<RcmAppInfo>();
        if (batch == null) {
            return category;
        }
        if (batch.batchStatus != null) {
            category.name = batch.batchStatus.title;
        }
        if (withApps && batch.batchItems != null) {
            for (ConfigFileResponse item : batch.batchItems) {
                RcmAppInfo app = SoftItemConverter.toRcmAppInfo(item);
                if (app != null) {
                    category.apps.add(app);
                }
            }
        }
        return category;
    }
}
