/*
 * Callback that gets each import state change as a TransferStatusMsg.
 */
package com.tencent.transfer.apps.importlocaldata;

import com.tencent.transfer.sdk.access.TransferStatusMsg;

public abstract interface IImportLocalDataListener
{
  public abstract void onImportStateChanged(TransferStatusMsg statusMsg);
}
