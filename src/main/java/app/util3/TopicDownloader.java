/*
 * Looks up one package through the recommend request and, if the server returns an app, queues its
 * download with DownloadCenter, reporting each step through TopicListener. The work is handed to
 * BackgroundExecutor, and the request and enqueue run inside the GUID callback. Listeners may
 * therefore be called on either of those threads rather than the caller's.
 */
package app.util3;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;

import app.AppContext;
import app.download.helper.DownloadItemConverter;
import executor.BackgroundExecutor;
import network.NetworkChecker;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a topic app by its package name
 */
public class TopicDownloader {

    /**
     * onFound comes before the enqueue attempt, followed by onEnqueued or onError; onNoApp ends
     * the attempt without a download.
     */
    public interface TopicListener {
        void onNoApp();
        void onFound();
        void onEnqueued();
        void onError();
    }

    /**
     * May be null; every callback site checks it first.
     */
    private TopicListener listener;

    public TopicDownloader(TopicListener listener) {
        this.listener = listener;
    }

    public void downloadTopicApp(final String packageName) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // No network also reports onNoApp, the same callback as an empty result, so the
                // listener cannot tell the two apart.
                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    if (listener != null) {
                        listener.onNoApp();
                    }
                    return;
                }

                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    @Override
                    public void onGuid(String guid) {
                        List<String> pkgList = new ArrayList<String>();
                        pkgList.add(packageName);
                        List<RcmAppInfo> rcmAppList = ObterelProtocolManager
                                .requestRecommendList(pkgList, guid);

                        // Only the first returned app is used, however many the list holds.
                        if (rcmAppList != null && rcmAppList.size() > 0) {
                            if (listener != null) {
                                listener.onFound();
                            }
                            DownloadItem item = DownloadItemConverter
                                    .rcmInfoToDownloadItem(rcmAppList.get(0),
                                            ObterelEntryScene.MORE, 0, false,
                                            DownloadScene.TOPIC);
                            // The requested package name overwrites whatever the converter set, so
                            // the queued task carries the name that was asked for.
                            item.packageName = packageName;
                            List<DownloadItem> list = new ArrayList<DownloadItem>();
                            list.add(item);
                            // Only the two storage exceptions lead to onError. onFound has already
                            // fired by then, so a listener can see onFound followed by onError.
                            try {
                                DownloadCenter.getInstance()
                                        .retryAddDownloadTasks(list);
                                if (listener != null) {
                                    listener.onEnqueued();
                                }
                            } catch (StorageUnavailableException e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onError();
                                }
                            } catch (InsufficientSpaceException e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onError();
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onNoApp();
                            }
                        }
                    }
                });
            }
        });
    }
}
