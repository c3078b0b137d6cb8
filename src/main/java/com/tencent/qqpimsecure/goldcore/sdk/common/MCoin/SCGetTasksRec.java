/*
 * Wraps a list of SCGetTaskRec records, each with its own ret code and record list, together with
 * an outer ret code and a server timestamp at tag 2.
 */
package com.tencent.qqpimsecure.goldcore.sdk.common.MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class SCGetTasksRec extends PrileLia
{
  static ArrayList<SCGetTaskRec> cache_recsList;
  public long curSvrTs = 0L;
  public int ret = 0;
  public ArrayList<SCGetTaskRec> recsList = null;

  static
  {
    // prototype element that tells the decoder the list's element type
    cache_recsList = new ArrayList();
    SCGetTaskRec localSCGetTaskRec = new SCGetTaskRec();
    cache_recsList.add(localSCGetTaskRec);
  }

  public void readFrom(JceInputStream paramJceInputStream)
  {
    this.ret = paramJceInputStream.read(this.ret, 0, true);
    // Unlike the lists in the other records, recsList is read as required and written without a
    // null check, so both sides expect tag 1 to be present.
    this.recsList = ((ArrayList)paramJceInputStream.read(cache_recsList, 1, true));
    this.curSvrTs = paramJceInputStream.read(this.curSvrTs, 2, false);
  }

  public PrileLia newInit()
  {
    return new SCGetTasksRec();
  }

  public void writeTo(JceOutputStream paramJceOutputStream)
  {
    paramJceOutputStream.write(this.ret, 0);
    paramJceOutputStream.write(this.recsList, 1);
    if (this.curSvrTs != 0L)
      paramJceOutputStream.write(this.curSvrTs, 2);
  }
}
