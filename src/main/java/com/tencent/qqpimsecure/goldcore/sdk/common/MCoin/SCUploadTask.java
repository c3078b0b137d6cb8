/*
 * Holds a JCE record with a ret code, a total coin count, a TaskState list, a rule id and an added
 * coin count. Its tag order differs from the submit records: total_coin is tag 1 and add_coin
 * comes last at tag 4, so the two layouts cannot be swapped.
 */
package com.tencent.qqpimsecure.goldcore.sdk.common.MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class SCUploadTask extends PrileLia
{
  static ArrayList<TaskState> cache_task_list;
  public int add_coin = 0;
  public int ret = 0;
  public long rule_id = 0L;
  public int total_coin = 0;
  public ArrayList<TaskState> task_list = null;

  static
  {
    // prototype element that tells the decoder the list's element type
    cache_task_list = new ArrayList();
    TaskState localTaskState = new TaskState();
    cache_task_list.add(localTaskState);
  }

  public void readFrom(JceInputStream paramJceInputStream)
  {
    // ret is the only required tag, and an input without it fails to decode. The other four tags
    // fall back to their current field values.
    this.ret = paramJceInputStream.read(this.ret, 0, true);
    this.total_coin = paramJceInputStream.read(this.total_coin, 1, false);
    this.task_list = ((ArrayList)paramJceInputStream.read(cache_task_list, 2, false));
    this.rule_id = paramJceInputStream.read(this.rule_id, 3, false);
    this.add_coin = paramJceInputStream.read(this.add_coin, 4, false);
  }

  public PrileLia newInit()
  {
    return new SCUploadTask();
  }

  public void writeTo(JceOutputStream paramJceOutputStream)
  {
    paramJceOutputStream.write(this.ret, 0);
    if (this.total_coin != 0)
      paramJceOutputStream.write(this.total_coin, 1);
    if (this.task_list != null)
      paramJceOutputStream.write(this.task_list, 2);
    if (this.rule_id != 0L)
      paramJceOutputStream.write(this.rule_id, 3);
    if (this.add_coin != 0)
      paramJceOutputStream.write(this.add_coin, 4);
  }
}
