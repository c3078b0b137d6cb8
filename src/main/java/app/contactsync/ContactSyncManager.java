/*
 * Pages through the user's server contacts and tracks the last contact sync time. requestNextPage
 * sends one request at a time for the current page. onResponse2 then either advances the page and
 * hands its contacts to every registered NextPageListener, or, on an empty or mismatched page,
 * marks everything downloaded and passes null. The sync time is fetched on a background executor
 * and cached for the age checks.
 */
package app.contactsync;

import protocol.CloudResponse;

import account.login2.ContactRecordCounter;
import account.login2.SyncProfileGetter;

import executor.BackgroundExecutor;

import app.contactlist.ContactPageService;
import app.contactlist.LastSyncTimeListener;
import app.contactlist.NextPageListener;
import app.contactlist.ResponseCallback;

import com.tencent.belnonor.sdk.accesslayer.interfaces.ISyncProfileGetProcessor;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ContactSyncManager implements ResponseCallback {

    public static final String TAG = "a";

    /**
     * Changed and iterated only under the instance lock, so registration cannot alter the list
     * mid-notification.
     */
    private List<NextPageListener> listeners = new ArrayList<NextPageListener>();

    private ContactSyncManager() {
    }

    /**
     * -100 marks the page number and sync time as not yet known; until a fetch delivers a time,
     * getYearDiff measures from that value.
     */
    public void clearData2() {
        FileLog.logInfo(TAG, "mira clearData()");
        this.mContactsAllDownloaded = false;
        mCurrentPage = 0;
        mLastPageNumber = -100;
        this.mLastSyncTime = -100;
    }

    /**
     * Passes no listener, so the result only updates the cached time.
     */
    public void refreshLastSyncTime() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                fetchLastSyncTime(null);
            }
        });
    }

    public void addListener(NextPageListener l) {
        synchronized (this) {
            // Null and duplicate listeners are ignored.
            if (l != null && !listeners.contains(l)) {
                this.listeners.add(l);
            }
        }
    }

    public void removeListener(NextPageListener l) {
        FileLog.logInfo(TAG, "mira unRegisterNextPageListener");
        synchronized (this) {
            if (this.listeners != null) {
                this.listeners.remove(l);
            }
        }
        ContactSyncManager.instance = null;
    }


    public boolean isContactsAllDownloaded() {
        FileLog.logInfo(TAG, "mira isContactsAllDownloaded?" + this.mContactsAllDownloaded);
        return this.mContactsAllDownloaded;
    }

    private static ContactSyncManager instance = null;

    public static ContactSyncManager getInstance() {

        if (instance == null) {
            synchronized (ContactSyncManager.class) {
                if (instance == null) {
                    instance = new ContactSyncManager();
                }
            }
        }

        return instance;
    }

    private static long ONE_YEAR_SECOND = 31536000L;

    /**
     * time is in seconds since the epoch. Example: with now at 1,000,000,000 s, a time of
     * 968,000,000 leaves a gap of 32,000,000, above 31,536,000, so the result is true.
     */
    public boolean isOlderThanOneYear(long time) {
        long currentTime = System.currentTimeMillis() / 1000L;
        FileLog.logInfo(TAG, "time|currentTime " + time + "|" + currentTime);
        FileLog.logInfo(TAG, "currentTime - time =" + (currentTime - time));
        FileLog.logInfo(TAG, "currentTime - time > ONE_YEAR_SECOND?" + (currentTime - time > ONE_YEAR_SECOND));
        return (currentTime - time) > ONE_YEAR_SECOND;
    }

    /**
     * Volatile because the sync-time callback may write it on another thread while getters read
     * it.
     */
    private volatile long mLastSyncTime = -100;

    public void fetchLastSyncTime(final LastSyncTimeListener listener) {
        FileLog.logInfo(TAG, "getLastSyncTimeFromServer");
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SyncProfileGetter.getInstance().getContactLastSyncTime(new ISyncProfileGetProcessor.IGetContactLastSyncTimeListener() {

                    @Override
                    public void result(long lastSyncTime) {
                        // The cache is set before the listener is told, so a listener calling
                        // getLastSyncTime2 sees the new value.
                        mLastSyncTime = lastSyncTime;
                        FileLog.logInfo(TAG, "mLastSyncTime = " + mLastSyncTime);
                        FileLog.logInfo(TAG, "now = " + System.currentTimeMillis());
                        if (listener != null) {
                            listener.onLastSyncTime(lastSyncTime);
                        }
                    }
                });
            }
        });
    }

    public int getLocalContactCount() {
        return ContactRecordCounter.getServerContactNum();
    }

    public long getLastSyncTime2() {
        FileLog.logInfo(TAG, "getLastSyncTime() " + mLastSyncTime);
        return mLastSyncTime;
    }


    public int getYearDiff() {
        // Counts whole years since the last sync, truncated. Example: a gap of 70,000,000 s
        // divided by 31,536,000 gives 2.
        int yearDiff = (int) ((System.currentTimeMillis() / 1000L - mLastSyncTime) / ONE_YEAR_SECOND);
        FileLog.logInfo(TAG, "yearDiff=" + yearDiff);
        return yearDiff;
    }

    private int mCurrentPage = 0;
    private int mLastPageNumber = -100;
    /**
     * Set while a page request is in flight; onResponse2 clears it.
     */
    private AtomicBoolean mIsRequestingNextPage = new AtomicBoolean(false);

    public void requestNextPage() {
        FileLog.logInfo(TAG, "mIsRequestingNextPage=" + mIsRequestingNextPage.get());
        // compareAndSet lets only one caller start a fetch; other callers return without queuing.
        // The page size is fixed at 1000, and this manager receives the reply.
        if (mIsRequestingNextPage.compareAndSet(false, true)) {
            ContactPageService.getInstance().fetchContactsPage(mCurrentPage, 1000, this);
        }
    }

    /**
     * Ignores the paging state: asks for page 0 and hands the reply straight to the given
     * callback.
     */
    public static void requestContactsFromServer(int pageSize, ResponseCallback callback) {
        FileLog.logInfo(TAG, "mira getCloudDataFromServer");
        ContactPageService.getInstance().fetchContactsPage(0, pageSize, callback);
    }

    private boolean mContactsAllDownloaded = false;

    @Override
    public void onResponse2(CloudResponse resp) {
        // Cleared before any check, so a null or failed reply still lets the next requestNextPage
        // go out.
        mIsRequestingNextPage.set(false);
        FileLog.logInfo(TAG, "mIsRequestingNextPage=" + mIsRequestingNextPage.get());
        synchronized (this) {
            if (resp == null) {
                return;
            }
            if (null == resp.contList) {
                FileLog.logInfo(TAG, "null==resp.contList");
                return;
            }
            FileLog.logInfo(TAG, "mira resp.curPage|mCurrentPage" + resp.curPage + "|" + mCurrentPage);
            FileLog.logInfo(TAG, "onResponse() currentPage = " + resp.curPage);
            FileLog.logInfo(TAG, "resp.contList.size() : " + (resp.contList == null ? "" : resp.contList.size()));
            FileLog.logInfo(TAG, "mListeners " + (this.listeners == null ? "null  " : this.listeners.size()));
            // With no listeners, the reply is dropped and neither the page nor the done flag
            // changes.
            if (this.listeners != null && this.listeners.size() != 0) {
                // Example: asking for page 2 and getting page 2 with 1000 contacts moves
                // mCurrentPage to 3. An empty page 2, or a reply for page 1, ends paging.
                if (resp.curPage == mCurrentPage && resp.contList.size() > 0) {
                    mCurrentPage++;
                    synchronized (this) {
                        if (listeners != null) {
                            for (NextPageListener listener : listeners) {
                                listener.onResult(resp.contList);
                            }
                        }
                    }
                } else {
                    FileLog.logInfo(TAG, "mContactsAllDownloaded=true");
                    this.mContactsAllDownloaded = true;
                    synchronized (this) {
                        if (listeners != null) {
                            for (NextPageListener listener : listeners) {
                                listener.onResult(null);
                            }
                        }
                    }
                }
            }
        }
    }

}
