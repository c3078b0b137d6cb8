/*
 * Bridges the shared DownloadCenter to one SoftItemOperationListener. The constructor registers
 * this presenter as a DownloadCenter listener and sets the center's concurrency limit to 2, a
 * setting of the singleton that affects every caller; unregisterDownloadObserver detaches it
 * again. Events are forwarded by name mapping: a started download becomes onOpenSoft, an install
 * becomes onInstallStateChanged with the path as state, and a pause change becomes onDownloadDone,
 * while several callbacks do nothing.
 */
package selnono;

import android.content.Context;

import app.obterel.callback3.SoftItemOperationListener;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;

import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

import java.util.List;

import obterel.cache.SoftItemCache;

public class ObterelDownloadPresenter implements DownloadCallback {

    private SoftItemOperationListener listener;


    private List<String> pendingKeywords;
    private SoftItemCache keywordCache;
    private Context context;

    /**
     * The listener must not be null: most forwarders call it without a check, and only
     * onRecordUpdated guards against null.
     */
    public ObterelDownloadPresenter(Context context, SoftItemOperationListener listener) {
        this.context = context;
        this.keywordCache = new SoftItemCache();
        this.listener = listener;
        DownloadCenter.getInstance().addListener(this);
        DownloadCenter.getInstance().setMaxConcurrent(2);
    }

    public void unregisterDownloadObserver() {
        DownloadCenter.getInstance().removeListener(this);
    }

    public void flushPendingKeywords() {
        if (pendingKeywords != null) {
            keywordCache.writeIgnoreRecommendIndex(pendingKeywords);
        }
    }

    /**
     * A null or empty list does nothing. The two storage exceptions are rethrown as new instances,
     * and any other exception is printed and swallowed, so the caller sees a normal return.
     */
    public void startDownloads(List<DownloadItem> tasks) throws StorageUnavailableException, InsufficientSpaceException {
        if (tasks != null && tasks.size() != 0) {
            try {
                DownloadCenter.getInstance().retryAddDownloadTasks(tasks);
            } catch (StorageUnavailableException ex) {
                throw new StorageUnavailableException();
            } catch (InsufficientSpaceException ex) {
                throw new InsufficientSpaceException();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Hands this presenter and the package list to DownloadCenter.pauseTasks.
     */
    public void watchKeywords(List<String> pkgs) {
        DownloadCenter.getInstance().pauseTasks(this, pkgs);
    }

    @Override
    public void onDownloadStarted(String packageName) {
        listener.onOpenSoft(packageName);
    }

    @Override
    public void onDownloadsChanged() {

    }

    @Override
    public void onItemsLoaded(List<DownloadItem> items) {

    }

    @Override
    public void onProgress(String keyword, int progress, long solidSize) {
        listener.onDownloadProgress(keyword, progress);
    }

    @Override
    public void onInstalled(String packageName, String path) {
        listener.onInstallStateChanged(packageName, path);
    }

    @Override
    public void onError(String keyword, int errorCode, String msg) {
        listener.onDownloadError(keyword, errorCode, msg);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onPackagesChecked(List<String> packages) {

    }

    /**
     * isSystemPaused is ignored; every pause change is reported as onDownloadDone.
     */
    @Override
    public void onPausedChanged(String keyword, boolean isSystemPaused) {
        listener.onDownloadDone(keyword);
    }

    /**
     * The only forwarder that tolerates a null listener.
     */
    @Override
    public void onRecordUpdated(String pkgName, String path, String result) {
        if (listener != null) {
            listener.onPackageResult(pkgName, path, result);
        }
    }

    @Override
    public void onRemoved(String keyword) {

    }

    @Override
    public void onCancelled(String keyword) {

    }
}
