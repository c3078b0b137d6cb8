/*
 * Fetches recommended categories through CategoryRecommender, converts each returned batch into an
 * RcmdCategory and keeps the list for callers. Replacing the list and notifying the listener both
 * lock on the class object. A listener set after loading gets the stored result at once, and one
 * set before loading waits for the fetch callback. openSoftList separately records the chosen
 * list's size in SyncinitState and starts the downloads.
 */
package com.tencent.belnonor.ui.syncinit.soft.categoryrcmd;

import android.app.Activity;

import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.common.galrodor.business.syncinitreflow.ReflowCmdStore;
import com.tencent.belnonor.ui.syncinit.SyncinitState;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.LinkedList;
import java.util.List;

import app.category.CategoryRecommender;
import app.prilelia.ConfigFileBatch;
import obterel.SelnoNoManager;

public class RcmdDataManager {
    private static final String TAG = "a";

    /**
     * Null until a fetch returns; a null fetch result resets it to null.
     */
    private List<RcmdCategory> categories = null;
    private RcmdDataListener listener;

    public interface RcmdDataListener {
        void onResult(boolean result);
    }

    public void setListener(RcmdDataListener listener) {
        synchronized (RcmdDataManager.class) {
            this.listener = listener;
            // Replays only a non-empty stored list; with none stored, the listener waits for
            // loadRcmdData's callback.
            if (hasCategories()) {
                notifyListener(categories != null && categories.size() > 0);
            }
        }
    }

    private void notifyListener(boolean hasData) {
        if (listener != null) {
            listener.onResult(hasData);
        }
    }

    public boolean hasCategories() {
        return categories != null && categories.size() > 0;
    }

    public List<RcmdCategory> getCategories() {
        return categories;
    }

    /**
     * A null list does nothing. Otherwise both the progress and backup counts are set to the list
     * size before the downloads start; for example, 4 items sets both to 4.
     */
    public void openSoftList(final Activity activity, List<SoftItem> downList, int mode) {
        if (null == downList) {
            return;
        }
        SyncinitState.getInstance().downloadProgress = downList.size();
        SyncinitState.getInstance().backupCount = downList.size();
        new SelnoNoManager(activity, null).setMode(mode).downloadItems(downList);
    }

    public void loadRcmdData(boolean isReflow) {
        FileLog.logInfo(toString(), "queryRcmdDataByPageId");
        final CategoryRecommender recommender = new CategoryRecommender();
        FileLog.logInfo(TAG, "isReflow : " + isReflow);
        FileLog.logInfo(TAG, "justRecommendAndNoIncome : " + ReflowCmdStore.isJustRecommendAndNoIncome());
        // Reflow with the just-recommend flag set uses scene 5003. Every other case, including
        // reflow without the flag, uses 5002.
        int sceneId = 5002;
        if (isReflow) {
            if (ReflowCmdStore.isJustRecommendAndNoIncome()) {
                sceneId = 5003;
            }
        }
        recommender.fetchCategories(sceneId, 0, 10, 10000L, new CategoryRecommender.CategoriesCallback() {
            @Override
            public void onCategories(List<ConfigFileBatch> categories) {
                synchronized (RcmdDataManager.class) {
                    // The stored list is replaced, not merged. A non-null but empty result still
                    // reports true, though hasCategories then returns false.
                    if (categories != null) {
                        RcmdDataManager.this.categories = new LinkedList<RcmdCategory>();
                        // 转换数据
                        for (ConfigFileBatch batch : categories) {
                            RcmdCategory category = recommender.toCategoryResult(batch, true);
                            RcmdDataManager.this.categories.add(category);
                        }
                        notifyListener(true);
                    } else {
                        RcmdDataManager.this.categories = null;
                        notifyListener(false);
                    }
                }
            }
        });
    }

}
