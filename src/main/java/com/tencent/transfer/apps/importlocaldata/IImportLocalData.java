/*
 * Contract for a local data import: register an observer, start with a list, and stop.
 */
package com.tencent.transfer.apps.importlocaldata;

import java.util.List;

public abstract interface IImportLocalData
{
  public abstract void setObserver(IImportLocalDataListener listener);

  public abstract void startImport(List dataList);

  public abstract void stopImport();
}
