/*
 * Holds one record with a required int nday at tag 0 and an optional long ts at tag 1.
 * SCGetTaskRec decodes its recList into instances of this type.
 */
package com.tencent.qqpimsecure.goldcore.sdk.common.MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class TaskRecItem extends PrileLia
{
  public int nday = 0;
  public long ts = 0L;

  public void readFrom(JceInputStream paramJceInputStream)
  {
    this.nday = paramJceInputStream.read(this.nday, 0, true);
    this.ts = paramJceInputStream.read(this.ts, 1, false);
  }

  public PrileLia newInit()
  {
    return new TaskRecItem();
  }

  public void writeTo(JceOutputStream paramJceOutputStream)
  {
    paramJceOutputStream.write(this.nday, 0);
    // A zero ts is not written, and reading restores 0L.
    if (this.ts != 0L)
      paramJceOutputStream.write(this.ts, 1);
  }
}
