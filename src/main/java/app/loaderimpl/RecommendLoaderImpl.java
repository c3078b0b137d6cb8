/*
 * Loads recommended apps, first delivering a cached list from app-private storage and then the
 * freshly fetched list. load runs on BackgroundExecutor: it reads the cache file when a time
 * stored in SharedPrefsSettings is within the window, delivers any cached apps, then calls
 * RecommendListFetcher through innerCallback. A successful fetch rewrites the cache file with the
 * raw items and delivers only apps whose package is not already cached. The cacheUsed flag decides
 * whether an empty fetch or a failure still reaches the caller.
 */
package app.loaderimpl;

import executor.BackgroundExecutor;
import android.content.Context;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import app.loadcallback.RecommendLoader;
import reserve.api.RecommendService;
import app.reservation.RecommendListFetcher;
import app.AppContext;
import prefs.SharedPrefsSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class RecommendLoaderImpl implements RecommendLoader {
    private RecommendService loader;
    /**
     * Callback of the latest load; innerCallback reports to this field, so a later load redirects
     * replies of an earlier fetch.
     */
    private RecommendCallback callback;
    /**
     * Flattened apps from the cache file; kept across load calls and replaced only by readCache,
     * and only with a non-empty list.
     */
    private List<RcmAppInfo> cache = new ArrayList<>();
    /**
     * True once this load has delivered cached apps; reset at the start of each load.
     */
    private boolean cacheUsed = false;

    public RecommendLoaderImpl() {
        loader = new RecommendListFetcher();
    }

    private RecommendService.RecommendServiceCallback innerCallback = new RecommendService.RecommendServiceCallback() {
        // Flattens the fetched items into apps: a TopicInfo contributes all its apps, an
        // RcmAppInfo itself, other item types nothing. Then it drops any app whose package name
        // matches a cached app; duplicates within the fetched list are kept. Example: with cache
        // A, B, a fetched topic holding A and C plus app D gives C, D.
        @Override
        public void onSuccess(List<BaseItemInfo> list) {
            List<RcmAppInfo> apps = new ArrayList<>();
            if (list != null && list.size() > 0) {
                // The raw item list, topics included, is what gets written, so readCache flattens
                // it again; a null or empty fetch leaves the file as it was.
                writeCache(list);
                for (BaseItemInfo item : list) {
                    List<RcmAppInfo> rcms = new ArrayList<>();
                    if (item instanceof TopicInfo) {
                        TopicInfo topicInfo = (TopicInfo) item;
                        if (topicInfo.apps.size() > 0) {
                            rcms.addAll(topicInfo.apps);
                        }
                    } else if (item instanceof RcmAppInfo) {
                        rcms.add((RcmAppInfo) item);
                    }
                    for (RcmAppInfo rcm : rcms) {
                        boolean found = false;
                        for (RcmAppInfo cached : cache) {
                            if (rcm.packageName.equals(cached.packageName)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            apps.add(rcm);
                        }
                    }
                }
            }
            // With no cache delivered, the result goes out even when empty; once cache was
            // delivered, an empty result is held back so the caller keeps only the cached
            // delivery.
            if (!cacheUsed || (cacheUsed && apps.size() > 0)) {
                if (callback != null) callback.onAppsLoaded(apps);
            }
        }

        // A fetch failure is reported only when no cached apps were delivered for this load.
        @Override
        public void onFail() {
            if (!cacheUsed && callback != null) callback.onFail();
        }
    };

    @Override
    public void load(final RecommendCallback callback) {
        this.callback = callback;
        cacheUsed = false;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The default 0 puts the stored time far outside the window, so no file is read
                // until a time has been stored; Math.abs also accepts stored times up to the same
                // span in the future.
                long time = SharedPrefsSettings.getInstance().getLong("L_S_T_T_M_E_S_V_E_N_W_G_M_E_L_T", 0);
                // the cached list is only read within three days of the stored time
                if (Math.abs(System.currentTimeMillis() - time) < 259200000) {
                    readCache();
                }
                // Checks the in-memory cache, not the file, so apps left there by an earlier load
                // are delivered here too.
                if (cache.size() > 0) {
                    cacheUsed = true;
                    if (RecommendLoaderImpl.this.callback != null) RecommendLoaderImpl.this.callback.onAppsLoaded(cache);
                }
                loader.fetchRecommendList(innerCallback);
            }
        });
    }

    /**
     * Deserializes the item list written by writeCache from the app's private file and flattens it
     * the same way as onSuccess; any error, such as a corrupt file, is printed and leaves cache
     * unchanged.
     */
    private void readCache() {
        File file = AppContext.context.getFileStreamPath("newgame_rcminfo");
        if (file != null && file.exists()) {
            FileInputStream fileInputStream = null;
            ObjectInputStream objectInputStream = null;
            try {
                fileInputStream = AppContext.context.openFileInput("newgame_rcminfo");
                objectInputStream = new ObjectInputStream(fileInputStream);
                List<BaseItemInfo> items = (List<BaseItemInfo>) objectInputStream.readObject();
                List<RcmAppInfo> apps = new ArrayList<>();
                if (items != null) {
                    for (BaseItemInfo item : items) {
                        if (item instanceof TopicInfo) {
                            apps.addAll(((TopicInfo) item).apps);
                        } else if (item instanceof RcmAppInfo) {
                            apps.add((RcmAppInfo) item);
                        }
                    }
                }
                // cache is replaced only when flattening yields apps, so an empty stored list
                // keeps the previous contents.
                if (apps != null && apps.size() > 0) {
                    cache.clear();
                    cache.addAll(apps);
                }
                objectInputStream.close();
                fileInputStream.close();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (objectInputStream != null) {
                    try {
                        objectInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Overwrites the private file with the whole list through Java serialization; every item and
     * nested field must be Serializable, and a failure is printed without being reported to the
     * caller.
     */
    private void writeCache(List<BaseItemInfo> list) {
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            fileOutputStream = AppContext.context.openFileOutput("newgame_rcminfo", Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(list);
            objectOutputStream.close();
            fileOutputStream.close();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
