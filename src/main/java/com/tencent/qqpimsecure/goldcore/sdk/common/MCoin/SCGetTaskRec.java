/*
 * Holds a JCE record with a required ret code at tag 0, an optional list of TaskRecItem entries at
 * tag 1, a timestamp at tag 2 and a day count at tag 3. readFrom and writeTo use the same tags in
 * the same order, and writeTo leaves out any optional field still at its starting value.
 */
package com.tencent.qqpimsecure.goldcore.sdk.common.MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class SCGetTaskRec extends PrileLia
{
  static ArrayList<TaskRecItem> cache_recList;
  public int cont_days = 0;
  public int ret = 0;
  public long last_ts = 0L;
  public ArrayList<TaskRecItem> recList = null;

  static
  {
    // prototype element that tells the decoder the list's element type
    cache_recList = new ArrayList();
    TaskRecItem localTaskRecItem = new TaskRecItem();
    cache_recList.add(localTaskRecItem);
  }

  public void readFrom(JceInputStream paramJceInputStream)
  {
    // Only tag 0 is required. Each later read passes the current field value as the fallback, so
    // an absent tag gives back the default that writeTo skipped.
    this.ret = paramJceInputStream.read(this.ret, 0, true);
    this.recList = ((ArrayList)paramJceInputStream.read(cache_recList, 1, false));
    this.last_ts = paramJceInputStream.read(this.last_ts, 2, false);
    this.cont_days = paramJceInputStream.read(this.cont_days, 3, false);
  }

  public PrileLia newInit()
  {
    return new SCGetTaskRec();
  }

  public void writeTo(JceOutputStream paramJceOutputStream)
  {
    paramJceOutputStream.write(this.ret, 0);
    if (this.recList != null)
      paramJceOutputStream.write(this.recList, 1);
    if (this.last_ts != 0L)
      paramJceOutputStream.write(this.last_ts, 2);
    if (this.cont_days != 0)
      paramJceOutputStream.write(this.cont_days, 3);
  }
}
