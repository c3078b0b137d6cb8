/*
 * Fetches the signed-in account's backed-up app list from the server page by page. Each returned
 * item goes into an installed or an uninstalled list, and progress is reported to a
 * RestorePresenterImpl.BackupCallback. loadBackups starts or reuses a load, and requestNextPage
 * sends one request; its response callback calls requestNextPage again while the batch says more
 * pages follow. The two list fields accumulate across pages and, together with fullyLoaded, act as
 * a cache that later loadBackups calls can answer from without the network. selectPackage and
 * removePackages edit those cached lists in place.
 */
package app.backup;

import android.util.Log;

import BELNONOR.ClientInfo;

import account.AccountApiProvider;
import account.AccountInfo2;

import executor.BackgroundExecutor;

import app.AppContext;
import app.prilelia.ConfigFileBatch;
import app.prilelia.ConfigFileResponse;
import app.prilelia.SyncParams;
import app.pelnevio.PelneVioUtil;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.restore.RestorePresenterImpl;
import app.obterel.convert.SoftItemConverter;
import app.util4.CollectionUtils;

import protocol.AppItem;
import jceprotocol.MergeNode;
import jceprotocol.PieceWriter;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;

import app.report2.SoftUseUploadController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackUpRepository {
    private static final String TAG = "BackUpRepository";
    /**
     * Page position sent as SyncParams.pageIndex. It is reset to 0 on start, error, empty result
     * and last page, and is otherwise taken from the server's batchSize.
     */
    private int pageIndex = 0;
    /**
     * Receives every progress, error and result callback. It is stored by loadBackups and read
     * from the network callback, so requestNextPage relies on loadBackups having set it first.
     */
    private RestorePresenterImpl.BackupCallback listener;
    /**
     * Both lists start as copy-on-write lists; once all pages are in, they are replaced with
     * whatever list sortAndRank returns.
     */
    private List<SelectableItem> installedItems = new CopyOnWriteArrayList<>();
    private List<SelectableItem> uninstalledItems = new CopyOnWriteArrayList<>();
    /**
     * Set once a batch reports no next page and never cleared in this class. After that, a
     * loadBackups call with non-empty lists is answered from the cache.
     */
    private boolean fullyLoaded = false;

    /**
     * Does nothing, not even a callback, when no account is logged in. Otherwise it stores
     * listener, resets the page and takes one of three paths: both lists empty fetches from page
     * 0, a complete cache is re-sorted and returned through onRestoreAppended, and a partial cache
     * is discarded and fetched again.
     */
    public void loadBackups(RestorePresenterImpl.BackupCallback listener) {
        if (!AccountInfo2.getInstance().isLogined()) {
            return;
        }
        this.listener = listener;
        pageIndex = 0;
        if (CollectionUtils.isCollectionEmpty(installedItems) &&
                CollectionUtils.isCollectionEmpty(uninstalledItems)) {
            requestNextPage();
        } else if (fullyLoaded) {
            //两个列表均完整，直接回调
            installedItems = DataHandleUtils.sortAndRank(installedItems);
            uninstalledItems = DataHandleUtils.sortAndRank(uninstalledItems);
            listener.onRestoreAppended(installedItems, uninstalledItems);
        } else {
            // Clearing both lists before refetching from page 0 keeps earlier pages from being
            // appended a second time.
            installedItems.clear();
            uninstalledItems.clear();
            requestNextPage();
        }
    }
    /**
     * Requests the GUID from a BackgroundExecutor task, so the caller returns at once; the GUID
     * arrives later through callback.
     */
    public void unregisterCallback(List<SelectableItem> items, GuidCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SharkNetworkManager.getInstance().getGuidAsync(callback);
            }
        });
    }

    /**
     * Finds the uninstalled item whose SoftItem.name equals pkgName, removes it from that list,
     * marks it supported and appends it to the installed list when its packageName is non-empty.
     */
    public void selectPackage(String pkgName) {
        SelectableItem item = new SelectableItem();
        for (Iterator<SelectableItem> itr = uninstalledItems.iterator(); itr.hasNext(); ) {
            SelectableItem i = itr.next();
            if (i.getItem().name.equals(pkgName)) {
                itr.remove();
                item = i;
            }
        }
        item.getItem().supported = true;
        if ( !item.getItem().packageName.isEmpty()) {
            installedItems.add(item);
        }
    }

    /**
     * Removes each given item, matched by SoftItem.name, from both cached lists, so a later
     * loadBackups served from the cache no longer shows it.
     */
    public void removePackages(List<SelectableItem> items) {
        for (SelectableItem item : items) {
            removePackage(item.getItem().name);
        }
    }

    /**
     * Matching is by exact name equality, and every entry with that name is removed from each
     * list.
     */
    private void removePackage(String pkgName) {
        for (Iterator<SelectableItem> iterator = installedItems.iterator(); iterator.hasNext(); ) {
            SelectableItem i = iterator.next();
            if (i.getItem().name.equals(pkgName)) {
                iterator.remove();
            }
        }
        for (Iterator<SelectableItem> iterator = uninstalledItems.iterator(); iterator.hasNext(); ) {
            SelectableItem i = iterator.next();
            if (i.getItem().name.equals(pkgName)) {
                iterator.remove();
            }
        }
    }

    /**
     * Builds one page request from the account, login key, offline flag, the device's installed
     * package names and a SyncParams holding the current pageIndex with a page size of 60. It
     * sends the request asynchronously, and all result handling, including any follow-up page
     * request, happens in the callback.
     */
    private void requestNextPage() {
        Log.i(TAG, "requestNextPage : " + pageIndex);
        PieceWriter request = new PieceWriter();
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.account = AccountApiProvider.getAccount().getAccount();
        clientInfo.loginKey = AccountApiProvider.getAccount().getLoginKey();
        request.offlineFlag = PelneVioUtil.isOfflineEnabled() ? 1 : 0;
        request.clientInfo = clientInfo;
        // The installed apps are rescanned for every page request, so each page reports the
        // device's current packages.
        request.apps = buildAppList();//已安装软件
        request.params = new ArrayList<>();
        SyncParams param = new SyncParams();
        param.pageIndex = pageIndex;
        param.pageSize = 60;
        param.startId = 5000005L;
        request.params.add(param);
        MergeNode response = new MergeNode();
        // The outcome is read from the PrileLia handed to onFinish, not from the response object
        // passed here.
        SharkNetworkManager.getInstance().sendRequestWithCallback(2401, 0, request, response, new ResponseCallback() {
            @Override
            public void onFinish(int seq_no, int cmd_id, int command, int event_id, PrileLia prileLia) {//返回结果回调
                // A non-zero command, a missing body or a body of another type resets pageIndex,
                // reports a failure count and passes command to onRestoreError. Items from earlier
                // pages stay in the lists, and fullyLoaded stays false.
                if (command != 0 || prileLia == null || !(prileLia instanceof MergeNode)) {
                    Log.i(TAG, "load SCGetRestoreAppList error:" + command);
                    pageIndex = 0;
                    SoftUseUploadController.reportCount(34968, false);
                    listener.onRestoreError(command);
                    return;
                }
                MergeNode batchResponse = (MergeNode)prileLia;
                // A well-formed response can still carry a non-zero code. It is handled like the
                // failure above, but that code is the one reported.
                if (batchResponse.code != 0) {
                    Log.i(TAG, "load SCGetRestoreAppList error:" + batchResponse.code);
                    pageIndex = 0;
                    SoftUseUploadController.reportCount(34968, false);
                    listener.onRestoreError(batchResponse.code);
                    return;
                }
                // No batches means an empty result, signalled with onRestoreStarted. fullyLoaded
                // stays false, so the next loadBackups with empty lists fetches again.
                if (CollectionUtils.isCollectionEmpty(batchResponse.batches)) {
                    pageIndex = 0;
                    listener.onRestoreStarted();
                    Log.i(TAG, "load SCGetRestoreAppList is empty");
                    return;
                }
                for (ConfigFileBatch batch : batchResponse.batches) {
                    // These per-batch lists carry only this batch's items to onRestoreDone, while
                    // the fields keep the running total.
                    List<SelectableItem> currentInstalledItems = new ArrayList<>();
                    List<SelectableItem> currentUninstalledItems = new ArrayList<>();
                    if (!CollectionUtils.isCollectionEmpty(batch.batchItems)) {
                        //分类处理
                        for (ConfigFileResponse source : batch.batchItems) {
                            source.request.flags = 1;
                            RcmAppInfo appSrc = SoftItemConverter.toRcmAppInfo(source);
                            // Entries the converter cannot turn into an RcmAppInfo are skipped
                            // silently.
                            if (appSrc == null) {
                                continue;
                            }
                            SoftItem appItem = SoftItemConverter.toSoftItem(appSrc);
                            // Each isInstalled call rescans the device, so a batch of n items runs
                            // n scans.
                            boolean installed = isInstalled(appItem.name);
                            // supported records whether the app is installed. hasUpdate is
                            // cleared, and the recover scene tags any later download of this item.
                            appItem.supported = installed;
                            appItem.hasUpdate = false;
                            appItem.downloadSource = DownloadScene.OBTEREL_RECOVER;

                            SelectableItem item = new SelectableItem();
                            item.setItem(appItem);
                            item.setChecked(false);
                            if (installed) {
                                currentInstalledItems.add(item);
                            } else {

                                currentUninstalledItems.add(item);
                            }
                        }
                        if (installedItems != null) {
                            installedItems.addAll(currentInstalledItems);//记录list
                        }
                        if (uninstalledItems != null) {
                            uninstalledItems.addAll(currentUninstalledItems);
                        }
                        // Fires once per non-empty batch, with that batch's items only.
                        listener.onRestoreDone(currentInstalledItems, currentUninstalledItems);//回调
                        // A false batchFlag marks the last page. The full lists are deduplicated
                        // and sorted, an empty list stands in for any null that sortAndRank
                        // returns, and the whole result goes out once through onRestoreAppended.
                        if (!batch.batchFlag) {//没有下一页了,全部请求完毕
                            pageIndex = 0;
                            fullyLoaded = true;
                            uninstalledItems = DataHandleUtils.sortAndRank(uninstalledItems);
                            installedItems = DataHandleUtils.sortAndRank(installedItems);
                            if (uninstalledItems == null) {
                                uninstalledItems = new CopyOnWriteArrayList<>();
                            }
                            if (installedItems == null) {
                                installedItems = new CopyOnWriteArrayList<>();
                            }
                            listener.onRestoreAppended(installedItems, uninstalledItems);
                        } else {//有下一页
                            // The server's batchSize becomes the next pageIndex, for example 60
                            // after a batch that reports batchSize 60. The next request is sent
                            // from within this callback.
                            pageIndex = batch.batchSize;
                            Log.i(TAG, "onFetchOnePage hasNextPage: " + pageIndex);
                            requestNextPage();
                        }
                    } else {
                        // A batch with no items ends loading the same way as an empty response.
                        pageIndex = 0;
                        listener.onRestoreStarted();
                    }
                }
            }
        });
    }

    /**
     * Scans the installed apps with LocalAppScanner and compares package names exactly; callers
     * pass SoftItem.name here.
     */
    private boolean isInstalled(String packageName) {
        LocalAppScanner appScanner = new LocalAppScanner(AppContext.context);
        List<LocalAppInfo> localAppInfos = appScanner.getAppList(true, false, true, false, false);
        for (LocalAppInfo info : localAppInfos) {
            if (info.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists the device's installed apps as AppItems that carry only packageName, using the same
     * scanner flags as isInstalled.
     */
    private ArrayList<AppItem> buildAppList() {
        ArrayList<AppItem> appItems = new ArrayList<>();
        LocalAppScanner appScanner = new LocalAppScanner(AppContext.context);
        List<LocalAppInfo> localAppInfos = appScanner.getAppList(true, false, true, false, false);
        for (LocalAppInfo info : localAppInfos) {
            AppItem appItem = new AppItem();
            appItem.packageName = info.getPackageName();
            appItems.add(appItem);
        }
        return appItems;
    }
}
