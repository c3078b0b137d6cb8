/*
 * Selects pushed content items whose rule trees match the current condition values. The
 * constructor builds ruleMap, which maps a rule id to its condition values, from the caller's
 * values plus a stored snapshot. Before matching, prefetchRules fetches values for ids the trees
 * need but ruleMap lacks, and putRecordStats adds each source's push history counters. matchRule
 * then walks each item's and/or tree through matchNode and matchCondition, and the matching items
 * are converted into ContentInfoForPush lists. ruleMap only grows, and both public entry points
 * share it.
 */
package com.tencent.qqpimsecure.pushcore.common;

import android.text.TextUtils;

import com.tencent.qqpimsecure.pushcore.service.record.PushRecordManager;

import app.jce4.RootStruct;
import protocol.RuleNode;
import protocol.PushRule;
import protocol.ProfileItem;
import protocol.PushCondition;
import protocol.RuleCondition;
import app.pushremote.TriggerManager;
import app.push.PushInfoConverter;
import app.push.PushRuleUtils;
import app.push.service.PushServiceRegistry;
import push.core.NotifyDataCache;
import push.report.ReportManager;
import push.core.SparseStringStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PushFilter
{
  /**
   * Maps a rule id to its condition values; matchCondition uses only the first value in each list.
   */
  private Map<Integer, ArrayList<RootStruct>> ruleMap;
  private String scene;
  
  public PushFilter(String paramString, Map<Integer, String> paramMap)
  {
    this.scene = paramString;
    // The snapshot's entries are written into the caller's map, overriding the same ids, so that
    // map must be mutable whenever the snapshot is non-empty.
    Map<Integer, String> localMap = SparseStringStore.getInstance().snapshot();
    if ((localMap != null) && (!localMap.isEmpty())) {
      paramMap.putAll(localMap);
    }
    this.ruleMap = PushRuleUtils.buildConditionValues(paramMap);
  }
  
  /**
   * Depth-first walk that adds each positive rule id missing from ruleMap, once, so only unknown
   * ids are fetched; ids of 0 or less are never collected.
   */
  private void collectRuleIds(RuleNode paramRuleNode, ArrayList<Integer> paramArrayList)
  {
    if (paramRuleNode == null) {
      return;
    }
    if ((paramRuleNode.condition != null) && (paramRuleNode.condition.ruleId > 0) && 
      (!this.ruleMap.containsKey(Integer.valueOf(paramRuleNode.condition.ruleId))) && 
      (!paramArrayList.contains(Integer.valueOf(paramRuleNode.condition.ruleId)))) {
      paramArrayList.add(Integer.valueOf(paramRuleNode.condition.ruleId));
    }
    Iterator localIterator;
    if ((paramRuleNode.andNodes != null) && (!paramRuleNode.andNodes.isEmpty()))
    {
      localIterator = paramRuleNode.andNodes.iterator();
      while (localIterator.hasNext()) {
        collectRuleIds((RuleNode)localIterator.next(), paramArrayList);
      }
    }
    if ((paramRuleNode.orNodes != null) && (!paramRuleNode.orNodes.isEmpty()))
    {
      localIterator = paramRuleNode.orNodes.iterator();
      while (localIterator.hasNext()) {
        collectRuleIds((RuleNode)localIterator.next(), paramArrayList);
      }
    }
  }
  
  private boolean matchCondition(RuleCondition paramRuleCondition)
  {
    // Fails closed: an empty expected value, an unknown rule id or an empty value list each count
    // as no match.
    if (TextUtils.isEmpty(paramRuleCondition.value)) {
      return false;
    }
    if (!this.ruleMap.containsKey(Integer.valueOf(paramRuleCondition.ruleId))) {
      return false;
    }
    ArrayList localArrayList = (ArrayList)this.ruleMap.get(Integer.valueOf(paramRuleCondition.ruleId));
    if ((localArrayList == null) || (localArrayList.size() < 1)) {
      return false;
    }
    return PushRuleUtils.matchCondition(paramRuleCondition.ruleId, paramRuleCondition.value, (RootStruct)localArrayList.get(0), paramRuleCondition.values);
  }
  
  private boolean matchNode(RuleNode paramRuleNode)
  {
    if (paramRuleNode == null) {
      return false;
    }
    boolean bool;
    // The node's own result: a positive rule id is evaluated; a non-positive id with an and list
    // present counts as true, so the node acts as a pure group; otherwise, including when there is
    // no condition, it is false.
    if (paramRuleNode.condition != null)
    {
      if (paramRuleNode.condition.ruleId > 0) {
        bool = matchCondition(paramRuleNode.condition);
      } else if (paramRuleNode.andNodes != null) {
        bool = true;
      } else {
        bool = false;
      }
    }
    else
    {
      bool = false;
    }
    Iterator localIterator;
    // every "and" child must match, together with this node's own result
    if ((paramRuleNode.andNodes != null) && (!paramRuleNode.andNodes.isEmpty()))
    {
      boolean bool1 = true;
      localIterator = paramRuleNode.andNodes.iterator();
      while (localIterator.hasNext()) {
        if (!matchNode((RuleNode)localIterator.next())) {
          bool1 = false;
        }
      }
      bool = (bool1) && (bool);
    }
    // any matching "or" child makes the node match
    if ((paramRuleNode.orNodes != null) && (!paramRuleNode.orNodes.isEmpty()))
    {
      boolean bool2 = false;
      localIterator = paramRuleNode.orNodes.iterator();
      while (localIterator.hasNext()) {
        if (matchNode((RuleNode)localIterator.next())) {
          bool2 = true;
        }
      }
      // The or step runs after the and step. Example: own true, and children [true, false], or
      // children [true] gives false after the and step, then true, so a matching or child
      // overrides a failed and group.
      bool = (bool2) || (bool);
    }
    return bool;
  }
  
  /**
   * Collects the missing ids across all items, fetches them from the service registered as 10001
   * in a single call, and merges the result into ruleMap.
   */
  private void prefetchRules(List<ProfileItem> paramList)
  {
    if ((paramList == null) || (paramList.isEmpty())) {
      return;
    }
    ArrayList<Integer> localArrayList = new ArrayList();
    Iterator localIterator = paramList.iterator();
    while (localIterator.hasNext())
    {
      ProfileItem localProfileItem = (ProfileItem)localIterator.next();
      if ((localProfileItem != null) && (localProfileItem.rule != null)) {
        collectRuleIds(localProfileItem.rule.root, localArrayList);
      }
    }
    Map<Integer, ArrayList<RootStruct>> localMap = PushRuleUtils.buildConditionValues(((TriggerManager)PushServiceRegistry.getInstance().getService(10001)).buildParamsByIds(localArrayList));
    if ((localMap != null) && (!localMap.isEmpty())) {
      this.ruleMap.putAll(localMap);
    }
  }
  
  /**
   * Publishes five counters for one source as condition values: total, minutes since the last
   * push, sent, shown and clicked. Example: source 7 fills keys 700001 to 700005.
   */
  private void putRecordStats(int paramInt)
  {
    HashMap localHashMap = new HashMap();
    // stat keys are the source id times 100000 plus the stat index
    int i = paramInt * 100000;
    localHashMap.put(Integer.valueOf(i + 1), PushRecordManager.getInstance().getTotalCount(paramInt) + "");
    // Integer division by 60000 gives whole minutes, capped at 999999; a last push 90 seconds ago
    // gives 1.
    long l = Math.min((System.currentTimeMillis() - PushRecordManager.getInstance().getLastTime(paramInt)) / 60000L, 999999L);
    localHashMap.put(Integer.valueOf(i + 2), l + "");
    localHashMap.put(Integer.valueOf(i + 3), PushRecordManager.getInstance().getSentCount(paramInt) + "");
    localHashMap.put(Integer.valueOf(i + 4), PushRecordManager.getInstance().getShowCount(paramInt) + "");
    localHashMap.put(Integer.valueOf(i + 5), PushRecordManager.getInstance().getClickCount(paramInt) + "");
    Map<Integer, ArrayList<RootStruct>> localMap = PushRuleUtils.buildConditionValues(localHashMap);
    if ((localMap != null) && (!localMap.isEmpty())) {
      this.ruleMap.putAll(localMap);
    }
  }
  
  /**
   * Returns null for a null or empty list. Items with no source are skipped, and items with no
   * rule pass because the default is true. When ruleMap is empty, nothing matches and the
   * converter gets an empty list; paramInt is the conversion type.
   */
  public ArrayList<ContentInfoForPush> filterContents(int paramInt, ArrayList<ProfileItem> paramArrayList, PushCondition paramPushCondition)
  {
    if ((paramArrayList == null) || (paramArrayList.isEmpty())) {
      return null;
    }
    ArrayList<ProfileItem> localArrayList = new ArrayList();
    if ((this.ruleMap != null) && (!this.ruleMap.isEmpty()))
    {
      prefetchRules(paramArrayList);
      Iterator localIterator = paramArrayList.iterator();
      while (localIterator.hasNext())
      {
        ProfileItem localProfileItem = (ProfileItem)localIterator.next();
        if ((localProfileItem != null) && (localProfileItem.source != null))
        {
          putRecordStats(localProfileItem.source.sourceId);
          if (matchRule(localProfileItem.rule, true)) {
            localArrayList.add(localProfileItem);
          }
        }
      }
    }
    localArrayList.isEmpty();
    return PushInfoConverter.convertList(localArrayList, paramInt);
  }
  
  /**
   * Reports action 18 and returns null when the cache holds no valid items for paramInt. Unlike
   * filterContents, items also need a payload, items with no rule are rejected, an empty result is
   * reported, and conversion always uses 2.
   */
  public ArrayList<ContentInfoForPush> getContents(int paramInt)
  {
    ArrayList<ProfileItem> localArrayList1 = NotifyDataCache.getInstance().getValidItems(Integer.valueOf(paramInt));
    if ((localArrayList1 == null) || (localArrayList1.isEmpty()))
    {
      ReportManager.getInstance().reportAction(18, "", this.scene, 2, null);
      return null;
    }
    ArrayList<ProfileItem> localArrayList2 = new ArrayList();
    boolean bool = false;
    if ((this.ruleMap != null) && (!this.ruleMap.isEmpty()))
    {
      bool = true;
      prefetchRules(localArrayList1);
      Iterator localIterator = localArrayList1.iterator();
      while (localIterator.hasNext())
      {
        ProfileItem localProfileItem = (ProfileItem)localIterator.next();
        if ((localProfileItem != null) && (localProfileItem.source != null) && (localProfileItem.payload != null))
        {
          putRecordStats(localProfileItem.source.sourceId);
          if (matchRule(localProfileItem.rule, false)) {
            localArrayList2.add(localProfileItem);
          }
        }
      }
    }
    if (localArrayList2.isEmpty()) {
      if (bool) {
        ReportManager.getInstance().reportAction(18, "", this.scene, 2, null);
      } else {
        ReportManager.getInstance().reportAction(18, "", this.scene, 2, null);
      }
    }
    return PushInfoConverter.convertList(localArrayList2, 2);
  }
  
  /**
   * paramBoolean is the verdict for a null rule and for the bare root below. That check needs the
   * child lists to be null, not just empty, and a null root goes on to matchNode and yields false.
   */
  private boolean matchRule(PushRule paramPushRule, boolean paramBoolean)
  {
    if (paramPushRule == null) {
      return paramBoolean;
    }
    // a root with rule id 0 and no child nodes falls back to the default
    if ((paramPushRule.root != null) && (paramPushRule.root.condition != null) && (paramPushRule.root.condition.ruleId == 0) && (paramPushRule.root.andNodes == null) && (paramPushRule.root.orNodes == null)) {
      return paramBoolean;
    }
    return matchNode(paramPushRule.root);
  }
}
