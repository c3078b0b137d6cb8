/*
 * Holds a task id and a short remaining count at tags 0 and 1. The submit and upload records use
 * it as the element type of their task lists.
 */
package com.tencent.qqpimsecure.goldcore.sdk.common.MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class TaskState extends PrileLia
{
  public short left_cnt = 0;
  public int task_id = 0;

  public void readFrom(JceInputStream paramJceInputStream)
  {
    // Both tags are optional here, so a task_id of 0 is never written, and a missing tag 0 reads
    // back the current value.
    this.task_id = paramJceInputStream.read(this.task_id, 0, false);
    this.left_cnt = paramJceInputStream.read(this.left_cnt, 1, false);
  }

  public PrileLia newInit()
  {
    return new TaskState();
  }

  public void writeTo(JceOutputStream paramJceOutputStream)
  {
    if (this.task_id != 0)
      paramJceOutputStream.write(this.task_id, 0);
    if (this.left_cnt != 0)
      paramJceOutputStream.write(this.left_cnt, 1);
  }
}
