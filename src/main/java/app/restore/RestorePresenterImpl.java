/*
 * Drives the restore screen. load asks SoftBackupManager for the backup list and maps each
 * BackupCallback event onto view states. restore passes the chosen apps to
 * ObteRelDelSoftProtocol.deleteSoft once a GUID is available and then removes them from
 * SoftBackupManager's lists. Both methods check the network first and show the no-permission state
 * when it is unavailable.
 */
package app.restore;

import network.NetworkChecker;

import app.AppContext;
import app.backup.BackUpRepository;
import app.backup.SelectableItem;
import app.recommend.fetch.GuidCallback;


import com.tencent.belnonor.apps.obterel.protocol.ObteRelDelSoftProtocol;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.service.background.SoftBackupManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RestorePresenterImpl implements RestoreContracts.RestorePresenter {
    private RestoreContracts.RestoreView view;
    private BackUpRepository backup;

    public RestorePresenterImpl(RestoreContracts.RestoreView view) {
        // A null view fails immediately here; otherwise the presenter registers itself with the
        // view before creating the repository.
        this.view = Objects.requireNonNull(view);
        this.view.setPresenter(this);
        backup = new BackUpRepository();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void load() {
        if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
            view.showLoading();
            SoftBackupManager.getInstance().getData(new BackupCallback() {
                @Override
                public void onRestoreStarted() {
                    view.showFinished();

                }

                @Override
                public void onRestoreError(int errorCode) {
                    view.showFailed();
                }

                @Override
                public void onRestoreDone(List<SelectableItem> installedItem, List<SelectableItem> uninstalledItems) {
                    // The view takes uninstalled first, so the arguments are swapped relative to
                    // the callback.
                    view.showResult(uninstalledItems,installedItem);
                    view.showEmpty();
                }

                @Override
                public void onRestoreAppended(List<SelectableItem> installedItems, List<SelectableItem> uninstalledItems) {
                    view.appendResult(uninstalledItems, installedItems);
                    view.showEmpty();
                }
            });

        } else {
            view.showNoPermission();
        }
    }
    /**
     * 列表中app的恢复逻辑，传入恢复列表，判断网络是否可用
     */
    @Override
    public void restore(List<SelectableItem> list) {
        if (NetworkChecker.isNetworkAvailable(AppContext.context)){
            view.showLoading();
            // Each item becomes a LocalAppInfo: name as package, iconUrl as signature, installType
            // as uid and description as version name.
            List<LocalAppInfo> gidList = new ArrayList<>();
            for (SelectableItem item:list){
                LocalAppInfo info = new LocalAppInfo();
                info.setPackageName(item.getItem().name);
                info.setSignature(item.getItem().iconUrl);
                info.setUid(item.getItem().installType);
                info.setVersionName(item.getItem().description);
                gidList.add(info);
            }
            // The delete call runs only after the GUID arrives, and onGuid makes its view calls
            // from whatever thread delivers it.
            backup.unregisterCallback(list, new GuidCallback() {
                @Override
                public void onGuid(String guid) {
                    int ret = ObteRelDelSoftProtocol.deleteSoft(guid, gidList);
                     // A return of -1 shows a restore failure, and 0 updates the view and drops
                     // the items from SoftBackupManager's lists; any other value triggers no view
                     // call after showLoading.
                     if (ret == -1) {
                        view.showRestoreFailed();
                    }else if (ret == 0){
                         view.showItems(list);
                         SoftBackupManager.getInstance().removePackages(list);
                     }
                }
            });

        }else {
            view.showNoPermission();
        }

    }

    /**
     * Events of a backup load as BackUpRepository raises them: started signals an empty result,
     * error carries a code, done delivers one batch, and appended delivers the full sorted lists.
     */
    public interface BackupCallback {
        void onRestoreStarted();

        void onRestoreError(int errorCode);

        void onRestoreDone(List<SelectableItem> installedItem, List<SelectableItem> uninstalledItems);

        void onRestoreAppended(List<SelectableItem> installedItems, List<SelectableItem> uninstalledItems);
    }
}
