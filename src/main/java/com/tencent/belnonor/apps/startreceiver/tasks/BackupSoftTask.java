package com.tencent.belnonor.apps.startreceiver.tasks;

import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import account.AccountInfo2;
import account.AccountInfoApi;

import app.AppContext;

import network.NetworkChecker;

/**
 *
 * 软件备份
 */
public class BackupSoftTask extends BgTaskBase {


    public BackupSoftTask(int why, Object param) {
        super(why, param);
    }

    @Override
    public void run() {
        final AccountInfoApi accountInfo = AccountInfo2.getInstance();
        boolean networkAvailable = NetworkChecker.isNetworkAvailable(AppContext.context);
        // Returns without a login or a network connection, and saves no result.
        if (!accountInfo.isLogined() || !networkAvailable) {
            return;
        }

        //查找本地软件
        LocalAppScanner scanner = new LocalAppScanner(AppContext.context);
        ArrayList<LocalAppInfo> localBackedUpList = new ArrayList<>();
        List<LocalAppInfo> localAppInfoList = scanner.loadLocalApps(
                false, false,
                false, false,
                false, localBackedUpList);
        // Backed-up apps come back in a separate list and are merged here, so both sets are
        // counted.
        localAppInfoList.addAll(localBackedUpList);
        AtomicInteger backupableSoftCount = new AtomicInteger();
        AtomicInteger restorableSoftCount = new AtomicInteger();

        // Counts run over installed and backed-up apps together.
        ObterelProtocolManager.countRecoverable(localAppInfoList, backupableSoftCount, restorableSoftCount);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }

}
