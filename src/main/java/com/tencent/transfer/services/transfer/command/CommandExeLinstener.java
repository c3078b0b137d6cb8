/*
 * Callback through which database read and write status changes are reported per data type, each
 * with a status, a progress value and a payload.
 */
package com.tencent.transfer.services.transfer.command;

import com.tencent.transfer.services.dataprovider.access.DataTypeDef;

public abstract interface CommandExeLinstener
{
  public abstract void readDbStatusChange(DataTypeDef dataType, int status, int progress, Object data);

  public abstract void writeDbStatusChange(DataTypeDef dataType, int status, int progress, Object data);
}
