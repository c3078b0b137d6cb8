/*
 * Adapts a SyncManager engine to the SyncController contract and relays its messages. The engine
 * is created with this object as its listener, so each message it sends arrives in onMessage and
 * goes on to the listener given at construction. Queuing an item calls startSync on the engine
 * with its type, result code and account string. That call is preceded by sendPackage when a
 * config is given and followed by adding DataController packages.
 */
package com.tencent.belnonor.sdk.sync.datasync.dhw;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.netadapter.interfaces.INetAdapter;

import java.util.ArrayList;
import java.util.List;

import app.callback.ErrorCallback;
import sdk.transfer.data.DataController;
import sdk.model.message.SyncConfig;
import sync2.SyncManager;
import sync2.TransferService;
import contactsync2.DataCtrlFactory;
import app.config4.BaseConfig;

public class SyncControllerImpl implements SyncController, MessageListener {

    private TransferService syncEngine = null;
    private MessageListener listener = null;
    private Context context;

    SyncControllerImpl(MessageListener listener, Context context) {
        this.listener = listener;
        syncEngine = new SyncManager(this, context);
        this.context = context;
    }

    @Override
    public void setNetAdapter(INetAdapter adapter) {
        syncEngine.setNetAdapter(adapter);
    }

    @Override
    public void addListener(SyncConfig config) {
        syncEngine.setStore(config);
    }

    @Override
    public void start() {
        syncEngine.runSync();
    }

    @Override
    public void stop() {
        syncEngine.cancel();
    }

    @Override
    public void addResult(int syncItemConf, int syncItemResult, String accountName, String accountEnum) {
        // Type 1 passes no config, so sendPackage is skipped; its controllers come from
        // buildDefaultItems.
        addPreparedResult(syncItemConf, syncItemResult, (BaseConfig) null, accountEnum);

        List<DataController> controllers = buildDefaultItems(syncItemConf, accountName);
        for (DataController controller : controllers) {
            syncEngine.addPackage(controller);
        }
    }

    @Override
    public void addResultWithItem(int syncItemConf, int syncItemResult, DataController controller, BaseConfig syncConf, String accountEnum) {
        addPreparedResult(syncItemConf, syncItemResult, syncConf, accountEnum);
        syncEngine.addPackage(controller);
    }

    @Override
    public List<DataController> getResults() {
        // Returns the engine's package list, which DhwSyncProcessor scans for ContactSyncTask
        // controllers.
        return syncEngine.getPackages();
    }

    private void addPreparedResult(int syncItemConf, int syncItemResult, BaseConfig syncConf, String accountEnum) {
        if (null != syncConf) {
            syncEngine.sendPackage(syncConf);
        }

        syncEngine.startSync(syncItemConf, syncItemResult, accountEnum);
    }

    @Override
    public void onMessage(PMessage msg) {
        // Messages are dropped when null or when no listener was given.
        if (null != msg && null != listener) {
            listener.onMessage(msg);
        }
    }

    /**
     * Only type 1 yields defaults: three controllers from factory ids 1, 2 and 3, in that order.
     * Any other type returns an empty list, so addResult then adds no package.
     */
    private List<DataController> buildDefaultItems(int syncItemConf, String accountName) {
        List<DataController> tmpDefaultItems = new ArrayList<DataController>();

        if (syncItemConf == 1) {
            final DataController remoteContactController = DataCtrlFactory.createController(1, accountName, context);
            final DataController remoteSmsController = DataCtrlFactory.createController(2, accountName, context);
            final DataController remoteMmsController = DataCtrlFactory.createController(3, accountName, context);

            tmpDefaultItems.add(remoteContactController);
            tmpDefaultItems.add(remoteSmsController);
            tmpDefaultItems.add(remoteMmsController);
        }

        return tmpDefaultItems;
    }

    @Override
    public void setBackupListener(ErrorCallback l) {
        syncEngine.setListener(l);
    }
}
