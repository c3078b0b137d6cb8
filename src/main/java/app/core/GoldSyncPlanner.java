/*
 * Recomputes the device-level coin total for one rule category from stored action records and the
 * cached cloud rules, optionally credits one new action, saves the result and pushes rank and
 * score to the task queue. Records are grouped by their status into two modes chosen by feature
 * flags. The first mode caps a rule's whole record count at its daily limit. The second mode
 * buckets records by age over the last seven days and caps each day, and it deletes records that
 * lie in the future or are more than 14 days old. The remaining-quota entries built on the way
 * become taskStates, and the new action is checked against them before it is inserted.
 */
package app.core;

import goldmodel.CloudItem;
import goldmodel.CloudRule;

import android.util.SparseArray;

import app.gold.dao.GoldActionAccountDao;
import app.gold.dao.GoldActionDao;
import app.gold.dao.GoldPrefs;
import app.gold.data.GoldTransaction;
import app.gold.util.DateUtils;
import app.gold.util.FeatureFlags;
import app.gold.util.Log2;
import com.tencent.qqpimsecure.goldcore.sdk.common.data.GoldScore;
import gold.plugin.TaskQueue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 根据本地任务记录与云端规则计算金币同步结果。
 */
public class GoldSyncPlanner {

    /**
     * ruleId selects which rule category is scored and is also returned as rank; newAction may be
     * null, in which case only the stored records are scored. A fresh empty GoldScore comes back
     * when no rules are cached or anything throws.
     */
    public static GoldScore buildSyncResult(int ruleId, GoldTransaction newAction) {

        GoldScore localStats = new GoldScore();
        try {
            // The account rule id read for key 0 decides which rule set RuleCache returns; the
            // same key 0 is used when the result is saved.
            long accountRuleId = GoldPrefs.getInstance().getAccountRuleId(0);
            List<GoldTransaction> newTasks = GoldActionDao.queryAll(false);
            List<CloudRule> allRules = RuleCache.getRules(accountRuleId);
            List<CloudItem> oldStats;
            // With no rules the method returns before any record is deleted or inserted, nothing
            // is saved and the task queue is not touched.
            if (allRules == null || allRules.size() == 0)
            {
                return new GoldScore();
            }
            else
            {
                // One CloudItem per scored rule is collected here, holding that rule's remaining
                // quota for today; the list becomes taskStates and is searched again for the new
                // action.
                oldStats = new ArrayList<CloudItem>();
            }

            // Running total of capped rewards from both modes, plus the new action's reward if it
            // is credited.
            int score_new = 0;

            //抽取指定规则
            SparseArray ruleId2CloudRule = new SparseArray<CloudRule>();
            // Only rules whose category equals ruleId are kept, keyed by taskId; SparseArray.put
            // replaces an earlier rule with the same taskId. Lookups below use a record's status
            // as this key.
            for (CloudRule rule : allRules)
            {
                if (rule.category != ruleId)
                {
                    continue;
                }
                ruleId2CloudRule.put(rule.taskId,rule);
            }
            // Oldest day index (0 is today, up to 6) among counted day-mode records, or -1 when
            // none were counted; it is turned into scoreCap at the end.
            int maxInterval;
            //all task
            if (newTasks != null && newTasks.size() != 0)
            {
                SparseArray ruleId2Tasks_new = new SparseArray<ArrayList<GoldTransaction>>();//新模式
                SparseArray ruleId2Tasks_old = new SparseArray<ArrayList<GoldTransaction>>();//老模式
                for (GoldTransaction task : newTasks)
                {
                    int task_ruleid = task.status;
                    CloudRule cloudrule = (CloudRule) ruleId2CloudRule.get(task_ruleid);
                    // Records whose status has no rule in this category are skipped: they are
                    // neither scored nor deleted.
                    if (cloudrule != null)
                    {
                        // isRuleEnabled is tested first, so a rule passing both flags goes to
                        // whole-count mode; a rule passing neither is ignored and its records are
                        // kept.
                        if (FeatureFlags.isRuleEnabled(cloudrule.type , task_ruleid)){
                            ArrayList<GoldTransaction> tasklist_old = (ArrayList<GoldTransaction>)ruleId2Tasks_new.get(task_ruleid);
                            if (tasklist_old == null)
                            {
                                tasklist_old = new ArrayList<GoldTransaction>();
                                ruleId2Tasks_new.put(task_ruleid,tasklist_old);
                            }
                            tasklist_old.add(task);

                        }else if (FeatureFlags.isRuleAllowed(cloudrule.type , task_ruleid)){
                            ArrayList<GoldTransaction> tasklist_old = (ArrayList<GoldTransaction>)ruleId2Tasks_old.get(task_ruleid);
                            if (tasklist_old == null)
                            {
                                tasklist_old = new ArrayList<GoldTransaction>();
                                ruleId2Tasks_old.put(task_ruleid,tasklist_old);
                            }
                            tasklist_old.add(task);
                        }
                    }
                }
                // new strategy handlers
                for (int index = 0; index < ruleId2Tasks_new.size(); index++)
                {
                    int task_ruleid = ruleId2Tasks_new.keyAt(index);
                    CloudRule rule = (CloudRule)ruleId2CloudRule.get(task_ruleid);
                    ArrayList<GoldTransaction> ruleid_tasklist = (ArrayList<GoldTransaction>)ruleId2Tasks_new.get(task_ruleid);
                    if (rule == null || ruleid_tasklist == null)
                    {
                        continue;
                    }
                    CloudItem state = new CloudItem();
                    state.taskId = task_ruleid;
                    // Whole-count mode ignores record dates. Example with dailyLimit 5 and reward
                    // 10: 3 records add 30 and leave 2 remaining; 7 records add 50 and the quota
                    // is not set here.
                    if (ruleid_tasklist.size() < rule.dailyLimit)
                    {
                        score_new += (rule.reward * ruleid_tasklist.size());
                        state.state = ((short)(rule.dailyLimit - ruleid_tasklist.size()));
                    }
                    else
                    {
                        score_new += (rule.reward * rule.dailyLimit);
                    }
                    // The entry is added in both branches, so every rule with records in this mode
                    // gets a quota entry.
                    oldStats.add(state);
                }

                //old strategy handlers
                Set<Integer> deleteids = new HashSet<Integer>();
                // A single timestamp is taken so that every record is bucketed against the same
                // moment.
                long current_time = System.currentTimeMillis();
                maxInterval = -1;

                for (int index = 0; index < ruleId2Tasks_old.size(); index++){

                    int task_ruleid = ruleId2Tasks_old.keyAt(index);
                    CloudRule rule = (CloudRule)ruleId2CloudRule.get(task_ruleid);
                    // dayItems[d] counts this rule's records that dayDiffMillis places d days
                    // before now; index 0 is today.
                    int[] dayItems = new int[7];
                    ArrayList<GoldTransaction> ruleid_tasklist = (ArrayList<GoldTransaction>)ruleId2Tasks_old.get(task_ruleid);
                    if (ruleid_tasklist == null)
                    {
                        continue;
                    }

                    if (rule != null)
                    {
                        for (GoldTransaction task : ruleid_tasklist){
                            // Records stamped at or after the current moment are not counted and
                            // go to the delete set.
                            if (task.startTime < current_time){
                                long interval =  DateUtils.dayDiffMillis(task.startTime , current_time);
                                Log2.logInfo("LocalGoldManager","inteval"+interval);
                                // Only ages 0 to 6 are scored. Records aged 7 to 14 are kept but
                                // earn nothing, and older ones are deleted below.
                                if ((interval >= 0L) && (interval < 7L))
                                {
                                    dayItems[((int)interval)] = (1 + dayItems[((int)interval)]);
                                    if ((int)interval > maxInterval)
                                    {
                                        maxInterval = (int)interval;
                                    }
                                }
                                if (interval > 14L){
                                    deleteids.add(task.type);
                                }
                            }else{
                                deleteids.add(task.type);
                            }
                        }

                        // Each day is capped on its own. Example with dailyLimit 3 and reward 10,
                        // and dayItems {5,0,1,0,0,0,0}: 30 + 0 + 10 = 40.
                        for (int day = 0; day < 7; day++){
                            if (dayItems[day] < rule.dailyLimit)
                            {
                                score_new += (rule.reward * dayItems[day]);
                            }
                            else
                            {
                                score_new += (rule.reward * rule.dailyLimit);
                            }
                        }
                        CloudItem state = new CloudItem();
                        state.taskId = task_ruleid;
                        // Only today's bucket sets the remaining quota: with limit 3 and one
                        // record today it is 2. At or above the limit, state is not set here.
                        if (dayItems[0] < rule.dailyLimit)
                        {
                            state.state = ((short)(rule.dailyLimit - dayItems[0]));
                        }
                        oldStats.add(state);
                    } else {
                        for (GoldTransaction task : ruleid_tasklist){
                            deleteids.add(task.type);
                        }
                    }
                }
                // Called even when the set is empty.
                GoldActionDao.deleteByIds(deleteids);
            }
            else
            {
                // With no stored records nothing is deleted, and both the total and maxInterval
                // start from their empty values.
                maxInterval = -1;
                score_new = 0;
            }

            int score = 0;
            boolean shouldRecord = false;
            GoldActionAccountDao.exists();
            if (newAction != null)
            {
                CloudRule rule = (CloudRule)ruleId2CloudRule.get(newAction.status);
                if (rule != null)
                {
                    // A found entry's state is the rule's remaining quota for today. At zero or
                    // below, the action earns nothing and is not stored. Otherwise one unit is
                    // used, the reward goes into both score_new and score, and the action is
                    // inserted.
                    CloudItem state = GoldScore.findState(newAction.status, oldStats);
                    if (state != null)
                    {
                        if (state.state <= 0)
                        {
                            shouldRecord = false;
                            score = 0;
                        }
                        else
                        {
                            state.state = ((short)(state.state - 1));
                            score_new += rule.reward;
                            score = rule.reward;
                            shouldRecord = true;
                            GoldActionDao.insert(newAction);
                        }
                    }
                    else
                    {
                        // When no entry comes back, the rule had no scored records, so a new quota
                        // of dailyLimit - 1 is added (limit 5 leaves 4) and the action is credited
                        // and inserted.
                        state = new CloudItem();
                        state.taskId = newAction.status;
                        state.state = ((short)(rule.dailyLimit - 1));
                        oldStats.add(state);
                        shouldRecord = true;
                        score_new += rule.reward;
                        score = rule.reward;
                        GoldActionDao.insert(newAction);
                    }
                }
                else
                {
                    // An action whose status has no rule in this category earns nothing and is not
                    // stored.
                    shouldRecord = false;
                    score = 0;
                }
                if (shouldRecord)
                {
                    // A credited action of type 1 with no counted day-mode history counts as
                    // today, which later yields scoreCap 6.
                    if (maxInterval == -1) {
                        if (newAction.type == 1) {
                            maxInterval = 0;
                        }
                    }
                }
            }

            // tier carries only this call's credit for the new action (0 if none), while score
            // carries the full recomputed total.
            localStats.tier = score;
            localStats.signedIn = true;
            localStats.score = score_new;
            localStats.taskStates = oldStats;
            localStats.expired  = true;
            localStats.rank = ruleId;
            // scoreCap is 6 - maxInterval: if the oldest counted record is 2 days old, it is 4.
            // When maxInterval is -1, scoreCap is left as the fresh object has it.
            if (maxInterval != -1)
            {
                localStats.scoreCap = (7 - maxInterval - 1);
            }

            //本地保存
            GoldPrefs.getInstance().saveStats(localStats, 0L, true);
        }
        catch (Throwable e)
        {
            // After a failure the partly filled localStats is neither saved, returned nor pushed
            // to the task queue; an empty result is returned as when there are no rules.
            e.printStackTrace();
            return new GoldScore();
        }
        // Only reached on success, since the catch returns. The result is saved under key 0 first,
        // then the category and total go to the task queue if module 1 is present.
        TaskQueue taskQueue = ((TaskQueue) ManagerRegistry.getInstance().getModule(1));
        if (taskQueue != null)
        {
            taskQueue.update(localStats.rank, localStats.score);
        }
        return localStats;
    }
}
