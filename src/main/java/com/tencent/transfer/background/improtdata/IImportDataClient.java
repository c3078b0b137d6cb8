/*
 * Client-side contract for a background import: register an observer, start with a list of items,
 * stop, and ask whether an import is running.
 */
package com.tencent.transfer.background.improtdata;

import com.tencent.transfer.sdk.access.ILogicObsv;

import java.util.List;

public interface IImportDataClient {

    void setObserver(ILogicObsv observer);

    void startImport(List ritems);

    void stopImport();

    boolean isImportIng();

}
