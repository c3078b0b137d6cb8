/*
 * Singleton DocService that hands authorization to the DocAuthorizer singleton and runs uploads on
 * a background executor. On the first getInstance call it builds a ListStore over PrefsCache and
 * injects it through setStore before publishing the instance, so any instance returned already has
 * its store wired.
 */
package docs;

import android.app.Activity;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.TransferQueue;

import executor.BackgroundExecutor;
import app.share.PrefsCache;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class DocManager implements DocService {

    private volatile static DocService instance;
    /**
     * Request code that DocAuthorizer passes to startActivityForResult; it is 0 until assigned.
     */
    public static int requestCode;

    public static DocService getInstance() {
        if (instance == null) {
            synchronized (DocManager.class) {
                if (instance == null) {
                    DocService created = new DocManager();
                    created.setStore(new ListStore() {
                        @Override
                        public void putList(String key, List<String> value) {
                            // Merges rather than replaces: null or empty input is ignored, and
                            // only items not already stored are appended, so nothing is removed.
                            // Example: stored [a, b] with value [b, c] saves [a, b, c].
                            if (value != null && value.size() > 0) {
                                LinkedList<String> prefVal = new LinkedList<>(PrefsCache.getInstance().getStringList(key));
                                for (String item : value) {
                                    if (!prefVal.contains(item)) {
                                        prefVal.add(item);
                                    }
                                }
                                PrefsCache.getInstance().putStringList(key, prefVal);
                            }
                        }

                        @Override
                        public List<String> getList(String key) {
                            return PrefsCache.getInstance().getStringList(key);
                        }
                    });
                    instance = created;
                }
            }
        }
        return instance;
    }

    private DocManager() {
    }


    @Override
    public void setStore(ListStore store) {
        DocAuthorizer.getInstance().setStore(store);
    }

    @Override
    public boolean shouldAuthorize(final String unionId) {
        return DocAuthorizer.getInstance().isAuthorized(unionId);
    }

    @Override
    public void recordAuthorized(String unionId) {
        DocAuthorizer.getInstance().recordAuthorized(unionId);
    }

    @Override
    public String getAuthUrl(AuthInfo authInfo) throws IOException {
        // A fresh DocAuthorizer is enough because buildAuthUrl uses no instance state.
        return new DocAuthorizer().buildAuthUrl(authInfo);
    }

    @Override
    public void uploadFile(final CloudFileInfo fileInfo, final TransferQueue.ProgressCallback callback) {
        // Each call gets its own TransferQueue on the executor, so this method does not wait for
        // the load.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                TransferQueue queue = new TransferQueue();
                queue.loadPreviewUrl(fileInfo, callback);
            }
        });
    }

    @Override
    public void authorize(final Activity activity) {
        DocAuthorizer.getInstance().authorize(activity);
    }
}
