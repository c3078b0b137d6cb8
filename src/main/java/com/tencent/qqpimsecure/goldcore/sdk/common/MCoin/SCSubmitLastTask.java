/*
 * Holds a JCE record with a required ret code, task and total coin counts, a TaskState list, a
 * rule id and an ExtTaskState list at tags 0 to 5. The static block fills two prototype lists
 * once, and readFrom hands them to the decoder for tags 3 and 5. Fields, tags and write conditions
 * match SCSubmitTask exactly, so bytes written by one decode into the other.
 */
package com.tencent.qqpimsecure.goldcore.sdk.common.MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class SCSubmitLastTask extends PrileLia
{
  static ArrayList<ExtTaskState> cache_extTaskList;
  static ArrayList<TaskState> cache_task_list;
  public ArrayList<ExtTaskState> extTaskList = null;
  public int ret = 0;
  public long rule_id = 0L;
  public int task_coin = 0;
  public ArrayList<TaskState> task_list = null;
  public int total_coin = 0;

  static
  {
    // prototype elements that tell the decoder the lists' element types
    cache_task_list = new ArrayList();
    TaskState localTaskState = new TaskState();
    cache_task_list.add(localTaskState);
    cache_extTaskList = new ArrayList();
    ExtTaskState localExtTaskState = new ExtTaskState();
    cache_extTaskList.add(localExtTaskState);
  }

  public void readFrom(JceInputStream paramJceInputStream)
  {
    this.ret = paramJceInputStream.read(this.ret, 0, true);
    // Coin counts are optional. When tag 1 or 2 is missing, the field keeps its current value,
    // which is 0 on a fresh instance from newInit.
    this.task_coin = paramJceInputStream.read(this.task_coin, 1, false);
    this.total_coin = paramJceInputStream.read(this.total_coin, 2, false);
    this.task_list = ((ArrayList)paramJceInputStream.read(cache_task_list, 3, false));
    this.rule_id = paramJceInputStream.read(this.rule_id, 4, false);
    this.extTaskList = ((ArrayList)paramJceInputStream.read(cache_extTaskList, 5, false));
  }

  public PrileLia newInit()
  {
    return new SCSubmitLastTask();
  }

  public void writeTo(JceOutputStream paramJceOutputStream)
  {
    paramJceOutputStream.write(this.ret, 0);
    if (this.task_coin != 0)
      paramJceOutputStream.write(this.task_coin, 1);
    if (this.total_coin != 0)
      paramJceOutputStream.write(this.total_coin, 2);
    if (this.task_list != null)
      paramJceOutputStream.write(this.task_list, 3);
    if (this.rule_id != 0L)
      paramJceOutputStream.write(this.rule_id, 4);
    // Lists are written when they are non-null, even if empty, so an empty list still reaches the
    // reader as a present tag.
    if (this.extTaskList != null)
      paramJceOutputStream.write(this.extTaskList, 5);
  }
}
