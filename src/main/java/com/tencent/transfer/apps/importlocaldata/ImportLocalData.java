/*
 * Imports a data list by handing it to a LocalDataRestoreProcess through import2Db and relaying
 * that process's progress. The class registers itself as the process's ILocalRestoreListener. It
 * forwards every restore callback to an ImportLocalDataProgressVirtual, which holds the listener
 * given to setObserver. Call order matters: setObserver creates the relay, so it must run before
 * startImport, and stopImport needs a process that startImport has created.
 */
package com.tencent.transfer.apps.importlocaldata;

import android.content.Context;

import com.tencent.transfer.services.localdata.access.ILocalDataRestoreProcess;
import com.tencent.transfer.services.localdata.access.ILocalRestoreListener;
import com.tencent.transfer.services.localdata.access.LocalImportResult;
import com.tencent.transfer.services.localdata.process.LocalDataRestoreProcess;

import java.util.List;

public class ImportLocalData
  implements IImportLocalData, ILocalRestoreListener
{
  private Context mContext;
  private ILocalDataRestoreProcess mProcess;
  private ImportLocalDataProgressVirtual mProgressVirtual;

  /**
   * Only stores the context; a restore process is built for each import.
   */
  public ImportLocalData(Context context)
  {
    this.mContext = context;
  }

  /**
   * Each restore callback below forwards unchanged to the relay, so each one relies on setObserver
   * having run first.
   */
  @Override
  public void onDataBegin(int dataType)
  {
    this.mProgressVirtual.onDataBegin(dataType);
  }

  @Override
  public void onDataEnd(int dataType, LocalImportResult result)
  {
    this.mProgressVirtual.onDataEnd(dataType, result);
  }

  @Override
  public void onRestoreProcessBegin()
  {
    this.mProgressVirtual.onRestoreProcessBegin();
  }

  @Override
  public void onRestoreProcessFinish(int resultCode)
  {
    this.mProgressVirtual.onRestoreProcessFinish(resultCode);
  }

  @Override
  public void onRestoreProgressChange(int dataType, int current, int total)
  {
    this.mProgressVirtual.onRestoreProgressChange(dataType, current, total);
  }

  @Override
  public void setHasPhoto(boolean hasPhoto)
  {
    this.mProgressVirtual.setHasPhoto(hasPhoto);
  }

  @Override
  public void setObserver(IImportLocalDataListener listener)
  {
    // The relay is created once, so repeated calls reuse it and only replace its listener.
    if (this.mProgressVirtual == null)
      this.mProgressVirtual = new ImportLocalDataProgressVirtual();
    this.mProgressVirtual.setListener(listener);
  }

  @Override
  public void startImport(List dataList)
  {
    // Builds a fresh process on every call; any earlier process is replaced in the field without
    // being stopped.
    this.mProcess = new LocalDataRestoreProcess(this.mContext);
    this.mProcess.setListener(this);
    this.mProcess.import2Db(dataList);
  }

  @Override
  public void stopImport()
  {
    // Stops only the process created by the latest startImport.
    this.mProcess.stop();
  }
}
