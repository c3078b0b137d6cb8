/*
 * Loads a list of recommended apps, first from a serialized cache file and then from a server
 * request, and passes them to a RecommendCallback. loadRecommend runs on a background executor. It
 * reads the cache into cachedTopic, reports it through onCacheLoaded, and then issues the request
 * whose answer arrives in topicCallback. The callback delivers the fresh topic when no cache
 * existed. When a cache exists, a differing result is only written back to the cache file for the
 * next load. Every list handed out is first filtered down to apps that are not installed.
 */
package recommend.doctor;

import app.AppContext;
import app.install3.PackageChecker;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.protocol.DoctorRecommendProtocol;
import com.tencent.wscl.wslib.platform.FileLog;

import executor.BackgroundExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DoctorRecommendManager {
    private static final String TAG = "a";
    /**
     * Cache directory under the app's private files dir. It reads AppContext.context when the
     * class initialises, so that context must be set before the class is first used.
     */
    private static final String CACHE_DIR = AppContext.context.getFilesDir().getAbsolutePath() + File.separator +
            "belnonor" + File.separator + "scr";

    private RecommendCallback listener;
    private DoctorRecommendProtocol topicRequest;

    /**
     * Topic read from the cache file during loadRecommend, or null when there is none or it could
     * not be read. saveTopic never updates this field, so within one load it stays the earlier
     * copy that fresh results are compared against.
     */
    private TopicInfo cachedTopic;

    private DoctorRecommendProtocol.DoctorRecommendListener topicCallback = new DoctorRecommendProtocol.DoctorRecommendListener() {

        @Override
        public void onResult(List<BaseItemInfo> listBaseItemInfos) {
            do {
                // An empty response yields null only when no cache existed; with a cache, the
                // listener keeps what onCacheLoaded already gave it.
                if (null == listBaseItemInfos || listBaseItemInfos.size() <= 0) {
                    if (cachedTopic == null) {
                        if (listener != null) {
                            listener.onRecommendResult(null);
                        }
                    }
                    break;
                }

                BaseItemInfo baseItemInfo = listBaseItemInfos.get(0);

                // Only a TopicInfo first element is used; anything else ends the callback with no
                // notification at all.
                if (!(baseItemInfo instanceof TopicInfo)) {
                    break;
                }

                TopicInfo topicInfo = (TopicInfo) baseItemInfo;
                // A topic with no apps notifies null whether or not a cache was shown.
                if (null == topicInfo.apps || topicInfo.apps.size() <= 0) {
                    if (listener != null) {
                        listener.onRecommendResult(null);
                    }
                    break;
                }
                for (RcmAppInfo app : topicInfo.apps) {
                    FileLog.logInfo(TAG, app.packageName + " " + app.appName);
                }
                // Without a cache, the fresh list goes out at once and is persisted. The save sits
                // inside the listener check, so with a null listener nothing is cached.
                if (cachedTopic == null) {
                    if (listener != null) {
                        FileLog.logInfo(TAG, "全部通知出去");
                        listener.onRecommendResult(filterInstalled(topicInfo.apps));
                        // 全部通知出去
                        saveTopic(topicInfo);
                    }
                } else {
                    // Both topics are filtered by install state before comparing, so they count as
                    // equal when their not-installed package names match in the same order. For
                    // example, cached [a, b] with b now installed and fresh [a] both join to
                    // "a\n".
                    List<RcmAppInfo> cachedTopicList = filterInstalled(cachedTopic.apps);
                    List<RcmAppInfo> downloadedTopicList = filterInstalled(topicInfo.apps);
                    String preStr = joinPackageNames(cachedTopicList);
                    String nowStr = joinPackageNames(downloadedTopicList);

                    if (preStr.equals(nowStr)) {
                        // 完全一致
                        FileLog.logInfo(TAG, "完全一致");
                    } else {
                        // 不相同，保存起来，下次使用
                        if (listener != null) {
                            // A differing result is saved but not delivered now; it reaches the
                            // listener through onCacheLoaded on the next load.
                            FileLog.logInfo(TAG, "不相同，保存起来，下次使用");
                            saveTopic(topicInfo);
                        }
                    }
                }
            } while (false);

        }

        @Override
        public void onError() {
            // A failed request notifies null only when no cache was loaded, the same as an empty
            // result.
            if (cachedTopic == null) {
                if (listener != null) {
                    listener.onRecommendResult(null);
                }
            }

        }
    };

    public DoctorRecommendManager(RecommendCallback listener) {
        this.listener = listener;
        topicRequest = new DoctorRecommendProtocol(topicCallback);
    }

    /**
     * Runs off the calling thread. The cache is read before requestTopic, so cachedTopic is
     * already set when the response is compared against it.
     */
    public void loadRecommend() {
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // 缓存数据
                readCachedTopic();
                if (cachedTopic != null) {
                    if (listener != null) {
                        FileLog.logInfo(TAG, "notifyRecommendDataBefore");
                        listener.onCacheLoaded(filterInstalled(cachedTopic.apps));
                    }
                }
                requestTopic();
            }
        });
    }

    /**
     * Returns a new list holding only apps whose package is not installed, in input order; null or
     * empty input gives an empty list. For example, [x, y] with y installed returns [x].
     */
    private List<RcmAppInfo> filterInstalled(List<RcmAppInfo> apps) {
        List<RcmAppInfo> result = new ArrayList<>();
        if (apps == null || apps.size() == 0) {
            return result;
        }

        for (RcmAppInfo app : apps) {
            if (!PackageChecker.isPackageInstalled(AppContext.context, app.packageName)) {
                result.add(app);
            }
        }
        return result;
    }

    /**
     * Each name is followed by a newline, so "ab"+"c" and "a"+"bc" give different strings.
     */
    private String joinPackageNames(List<RcmAppInfo> apps) {
        StringBuilder sb = new StringBuilder();
        // Null or empty input gives an empty string, so two lists that are both empty after
        // filtering compare equal.
        if (apps == null || apps.size() == 0) {
            return sb.toString();
        }

        for (RcmAppInfo app : apps) {
            sb.append(app.packageName).append('\n');
        }
        return sb.toString();
    }

    private void requestTopic() {
        topicRequest.requestDoctorRecommend();
    }

    private void readCachedTopic() {
        // Same file that saveTopic writes.
        File cacheFile = new File(CACHE_DIR + File.separator + "doctorrmd");
        if (!cacheFile.exists()) {
            return;
        }
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(cacheFile);
            ois = new ObjectInputStream(fis);
            // Any failure here, such as a missing class or a corrupt or partly written file,
            // leaves cachedTopic null, so the load behaves as if no cache existed.
            cachedTopic = (TopicInfo) ois.readObject();
            ois.close();
            fis.close();
        } catch (Throwable e) {
            e.printStackTrace();
            cachedTopic = null;
        } finally {
            if (null != ois) {
                try {
                    ois.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void saveTopic(TopicInfo topic) {
        File cacheFile = new File(CACHE_DIR + File.separator + "doctorrmd");
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // Opening the stream truncates any previous cache. If writing then fails, the partial
            // file makes readObject throw later, which readCachedTopic treats as no cache.
            fos = new FileOutputStream(cacheFile);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(topic);
            oos.close();
            fos.close();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (null != oos) {
                try {
                    oos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static {
        // Runs once at class initialisation so the directory exists before saveTopic opens its
        // file; the result of mkdirs is not checked.
        File cacheDir = new File(CACHE_DIR);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }
}
