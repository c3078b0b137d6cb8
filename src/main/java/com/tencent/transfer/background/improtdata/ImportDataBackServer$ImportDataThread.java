package com.tencent.transfer.background.improtdata;

import bratetec.AppContextHolder;
import com.tencent.transfer.apps.importlocaldata.ImportLocalData;

import java.util.List;

/**
 * Creates and starts a local import with the list from the start message.
 */
final class ImportDataBackServer$ImportDataThread extends Thread {

    private List rList = null;
    final ImportDataBackServer server;

    ImportDataBackServer$ImportDataThread(ImportDataBackServer server, List ritems) {
        this.server = server;
        rList = ritems;
    }

    @Override
    public void run() {
        // Replaces any earlier importData, so a later stop reaches only the latest import.
        server.importData = new ImportLocalData(AppContextHolder.context);
        server.importData.setObserver(new ImportDataBackServer$ImportProcess(server));
        server.importData.startImport(rList);
    }
}
