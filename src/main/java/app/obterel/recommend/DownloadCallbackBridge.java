/*
 * Bridges the shared DownloadCenter singleton to one ObterelOperationListener. The constructor
 * registers the bridge and sets the center's concurrency limit, so callbacks can arrive as soon as
 * an instance exists and keep arriving until unregister is called. startDownloads pushes items
 * into DownloadCenter and passes only storage and space failures on to the caller. Listener
 * methods are picked per event: onItemsLoaded calls clearAll, onPackagesChecked calls startItems,
 * onDownloadsChanged calls pauseAll and onRefresh calls cancelAll.
 */
package app.obterel.recommend;

import android.app.Activity;

import app.obterel.callback2.ObterelOperationListener;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;

import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

import java.util.List;

/**
 * Forwards DownloadCenter callbacks to a ObterelOperationListener. Every callback is dropped when
 * the listener is null, and onRecordUpdated and onCancelled are never forwarded.
 */
public class DownloadCallbackBridge implements DownloadCallback {

    private ObterelOperationListener listener;
    private Activity activity;

    public DownloadCallbackBridge(Activity activity, ObterelOperationListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Registers this exact instance, so the caller has to keep the bridge reference to pass it
        // back out through unregister.
        DownloadCenter.getInstance().addListener(this);
        // The limit of 2 is set on the shared singleton, so each new bridge sets it again for
        // every user of DownloadCenter.
        DownloadCenter.getInstance().setMaxConcurrent(2);
    }

    public void unregister() {
        DownloadCenter.getInstance().removeListener(this);
    }

    public void startDownloads(List<DownloadItem> items) throws StorageUnavailableException, InsufficientSpaceException {
        // A null or empty list returns at once without calling DownloadCenter or throwing.
        if (items != null && items.size() != 0) {
            try {
                DownloadCenter.getInstance().retryAddDownloadTasks(items);
            } catch (StorageUnavailableException e) {
                // Both checked exceptions are rethrown as new instances, so the caller gets the
                // type but not the caught exception's message or stack.
                throw new StorageUnavailableException();
            } catch (InsufficientSpaceException e) {
                throw new InsufficientSpaceException();
            } catch (Exception e) {

                // Any other exception is printed and not rethrown, so the caller sees a normal
                // return.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDownloadStarted(String s) {
        if (listener != null) {
            listener.startItem(s);
        }
    }

    @Override
    public void onProgress(String s, int i, long l) {
        if (listener != null) {
            listener.reportProgress(s, i, l);
        }
    }

    @Override
    public void onRecordUpdated(String s, String s1, String s2) {

    }

    @Override
    public void onInstalled(String s, String s1) {
        if (listener != null) {
            listener.reportPackage(s, s1);
        }
    }

    @Override
    public void onError(String s, int i, String s1) {
        if (listener != null) {
            listener.reportStatus(s, i, s1);
        }
    }

    @Override
    public void onCancelled(String s) {

    }

    @Override
    public void onPausedChanged(String s, boolean b) {
        if (listener != null) {
            // The boolean b is not read, so both a pause and a resume of item s reach the listener
            // as pauseItem(s).
            listener.pauseItem(s);
        }
    }

    @Override
    public void onItemsLoaded(List<DownloadItem> list) {
        if (listener != null) {
            listener.clearAll();
        }
    }

    @Override
    public void onRemoved(String s) {
        if (listener != null) {
            listener.removeItem(s);
        }
    }

    @Override
    public void onPackagesChecked(List<String> list) {
        if (listener != null) {
            listener.startItems(list);
        }
    }

    @Override
    public void onDownloadsChanged() {
        if (listener != null) {

            listener.pauseAll();
        }
    }

    @Override
    public void onRefresh() {
        if (listener != null) {
            listener.cancelAll();
        }
    }
}
