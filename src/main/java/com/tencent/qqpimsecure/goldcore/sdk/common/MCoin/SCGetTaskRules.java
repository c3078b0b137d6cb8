/*
 * Holds a JCE record with a required ret code, a rule id and a list of TaskRule entries whose
 * element type comes from cache_rule_list. Tags 0 to 2 appear in the same order in readFrom and
 * writeTo.
 */
package com.tencent.qqpimsecure.goldcore.sdk.common.MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class SCGetTaskRules extends PrileLia
{
  static ArrayList<TaskRule> cache_rule_list;
  public int ret = 0;
  public long rule_id = 0L;
  public ArrayList<TaskRule> rule_list = null;

  static
  {
    // prototype element that tells the decoder the list's element type
    cache_rule_list = new ArrayList();
    TaskRule localTaskRule = new TaskRule();
    cache_rule_list.add(localTaskRule);
  }

  public void readFrom(JceInputStream paramJceInputStream)
  {
    this.ret = paramJceInputStream.read(this.ret, 0, true);
    this.rule_id = paramJceInputStream.read(this.rule_id, 1, false);
    this.rule_list = ((ArrayList)paramJceInputStream.read(cache_rule_list, 2, false));
  }

  public PrileLia newInit()
  {
    return new SCGetTaskRules();
  }

  public void writeTo(JceOutputStream paramJceOutputStream)
  {
    paramJceOutputStream.write(this.ret, 0);
    // A zero rule_id is not written; the reader then keeps its starting 0L, so the value survives
    // a round trip.
    if (this.rule_id != 0L)
      paramJceOutputStream.write(this.rule_id, 1);
    if (this.rule_list != null)
      paramJceOutputStream.write(this.rule_list, 2);
  }
}
