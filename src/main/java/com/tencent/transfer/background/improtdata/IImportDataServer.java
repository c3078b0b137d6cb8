/*
 * Server-side contract for importing a list of items while reporting progress to an observer.
 */
package com.tencent.transfer.background.improtdata;

import com.tencent.transfer.sdk.access.ILogicObsv;

import java.util.List;

public interface IImportDataServer {
    void setObserver(ILogicObsv observer);

    void startImport(List ritems);

}
