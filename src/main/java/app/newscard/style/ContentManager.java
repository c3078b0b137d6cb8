/*
 * Entry point for loading cards: a lazily created singleton whose two methods both run their work
 * on BackgroundExecutor and report through ContentsCallback. getContents asks ContentLoader for a
 * fresh page from the network. getAllContentsFromCache reads the stored groups from ContentCacheDb
 * along with the comment and approve switches from preferences.
 */
package app.newscard.style;

import executor.BackgroundExecutor;
import app.AppContext;
import app.newscard.db.ContentCacheDb;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;

import java.util.List;

/**
 * 内容获取管理
 *
 */
public class ContentManager {

    public static final String TAG = "c";

    public interface ContentsCallback {
        void onContents(boolean fromStart, String tag, List<ContentGroup> contents, boolean hasComment, boolean hasApprove);
    }

    private static volatile ContentManager instance;

    private ContentManager() {
    }

    /**
     * Double-checked locking; the volatile field makes the second check see a fully built
     * instance.
     */
    public static ContentManager getInstance() {
        if (instance == null) {
            synchronized (ContentManager.class) {
                if (null == instance) {
                    instance = new ContentManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取内容
     */
    public void getContents(final boolean fromStart, final String key, final ContentsCallback callback) {
        // A null callback is ignored after logging, and no request is made.
        FileLog.logInfo(TAG, "getContents fromStart=" + fromStart);
        if (null == callback)
            return;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The network reply arrives later through fetchContents' callback. fromStart is
                // carried through unchanged, and the server's key is passed on as tag.
                ContentLoader.fetchContents(key, new ContentCallback() {
                    @Override
                    public void onContentsLoaded(String tag, List<ContentGroup> contents, boolean showComment, boolean showApprove) {
                        callback.onContents(fromStart, tag, contents, showComment, showApprove);
                    }
                });
            }
        });
    }

    public void getAllContentsFromCache(final ContentsCallback callback) {
        FileLog.logInfo(TAG, "getAllContentsFromCache");
        if (null == callback)
            return;

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ContentCacheDb db = new ContentCacheDb(AppContext.context);
                List<ContentGroup> contents = db.getAllContents();
                boolean showComment = SharedPrefsSettings.getInstance().getBoolean("NEWS_COMMENT_SWITCH", true);
                boolean showApprove = SharedPrefsSettings.getInstance().getBoolean("NEWS_APPROVE_SWITCH", true);
                // Cache reads always report fromStart as true and tag "0", and both switches
                // default to true when unset.
                callback.onContents(true, "0", contents, showComment, showApprove);
            }
        });

    }

}
