/*
 * Describes one task rule as a JCE record with ten tags: a required task_id, then optional coin
 * count, period, max count, title, precondition list, two flags, coin type and policy string.
 * SCGetTaskRules carries a list of these. period and max_cnt start at 1 rather than 0, so writeTo
 * compares them with 1 before skipping.
 */
package com.tencent.qqpimsecure.goldcore.sdk.common.MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class TaskRule extends PrileLia
{
  static ArrayList<CondUnit> cache_preCond;
  public boolean autoCommit = false;
  public boolean canMakeUp = false;
  public int coin_num = 0;
  public int coin_type = 0;
  public int max_cnt = 1;
  public int period = 1;
  public String policy = "";
  public ArrayList<CondUnit> preCond = null;
  public int task_id = 0;
  public String title = "";

  static
  {
    // prototype element that tells the decoder the list's element type
    cache_preCond = new ArrayList();
    CondUnit localCondUnit = new CondUnit();
    cache_preCond.add(localCondUnit);
  }

  public void readFrom(JceInputStream paramJceInputStream)
  {
    this.task_id = paramJceInputStream.read(this.task_id, 0, true);
    this.coin_num = paramJceInputStream.read(this.coin_num, 1, false);
    this.period = paramJceInputStream.read(this.period, 2, false);
    this.max_cnt = paramJceInputStream.read(this.max_cnt, 3, false);
    // Strings use readString, which takes no fallback value, unlike the numeric and flag reads
    // around it.
    this.title = paramJceInputStream.readString(4, false);
    this.preCond = ((ArrayList)paramJceInputStream.read(cache_preCond, 5, false));
    this.autoCommit = paramJceInputStream.read(this.autoCommit, 6, false);
    this.canMakeUp = paramJceInputStream.read(this.canMakeUp, 7, false);
    this.coin_type = paramJceInputStream.read(this.coin_type, 8, false);
    this.policy = paramJceInputStream.readString(9, false);
  }

  public PrileLia newInit()
  {
    return new TaskRule();
  }

  public void writeTo(JceOutputStream paramJceOutputStream)
  {
    paramJceOutputStream.write(this.task_id, 0);
    if (this.coin_num != 0)
      paramJceOutputStream.write(this.coin_num, 1);
    // With period 1, tag 2 is skipped and a fresh reader restores 1; with period 7, tag 2 carries
    // 7.
    if (this.period != 1)
      paramJceOutputStream.write(this.period, 2);
    if (this.max_cnt != 1)
      paramJceOutputStream.write(this.max_cnt, 3);
    // title starts as an empty string and is written whenever it is non-null, so the empty
    // starting value is written too.
    if (this.title != null)
      paramJceOutputStream.write(this.title, 4);
    if (this.preCond != null)
      paramJceOutputStream.write(this.preCond, 5);
    // The two flags have no default check and are written every time, including when they are
    // false.
    paramJceOutputStream.write(this.autoCommit, 6);
    paramJceOutputStream.write(this.canMakeUp, 7);
    if (this.coin_type != 0)
      paramJceOutputStream.write(this.coin_type, 8);
    if (this.policy != null)
      paramJceOutputStream.write(this.policy, 9);
  }
}
