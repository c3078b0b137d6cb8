/*
 * Runs the same coin-total computation as the device-level planner, but for one account uin.
 * Records come from the per-account DAO, the rule set is picked by that uin's account rule id, and
 * the result is saved under the uin. A record is kept when the config enables its rule's taskId,
 * and all kept records go through the seven-day bucket scoring. Records of disabled rules are
 * deleted along with future-stamped records and records more than 14 days old. Unlike the
 * device-level planner, the task-queue push sits inside the try, and a failure returns localStats
 * as filled so far rather than an empty result.
 */
package app.core;

import goldmodel.CloudItem;
import goldmodel.CloudRule;

import android.util.SparseArray;

import app.gold.dao.GoldActionAccountDao;
import app.gold.dao.GoldPrefs;
import app.gold.data.GoldTransaction;
import app.gold.util.DateUtils;
import app.gold.util.Log2;
import com.tencent.qqpimsecure.goldcore.sdk.common.data.GoldScore;
import gold.plugin.TaskQueue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 指定 UIN 的同步规划。
 */
public class GoldUinSyncPlanner {

    /**
     * ruleId picks the rule category and is returned as rank. newAction may be null. uin selects
     * the account for the rule id, the record query, the save key and the inserted or deleted
     * records.
     */
    public static GoldScore buildSyncResultForUser(int ruleId, GoldTransaction newAction, long uin) {

        GoldScore localStats = new GoldScore();
        try {
            long accountRuleId = GoldPrefs.getInstance().getAccountRuleId(uin);
            List<GoldTransaction> newTasks = GoldActionAccountDao.queryByAccount(false,uin);
            List<CloudRule> allRules = RuleCache.getRules(accountRuleId);
            List<CloudItem> oldStats;
            // No rules for this category set means nothing is deleted, inserted or saved, and an
            // empty GoldScore is returned.
            if (allRules == null || allRules.size() == 0)
            {
                return new GoldScore();
            }
            else
            {
                oldStats = new ArrayList<CloudItem>();
            }

            int score_new = 0;

            //抽取指定规则
            SparseArray ruleId2CloudRule = new SparseArray<CloudRule>();
            // Rules outside the requested category are dropped and the rest are keyed by taskId,
            // which is matched against each record's status.
            for (CloudRule rule : allRules) {
                if (rule.category != ruleId) {
                    continue;
                }
                ruleId2CloudRule.put(rule.taskId,rule);
            }
            int maxInterval;
            //all task
            if (newTasks != null && newTasks.size() != 0){
                SparseArray ruleId2Tasks_new = new SparseArray<ArrayList<GoldTransaction>>();//新模式
                // Filled by both passes below, so records of disabled rules and stale records are
                // removed together in one DAO call.
                Set<Integer> deleteids = new HashSet<Integer>();
                for (GoldTransaction task : newTasks){
                    int task_ruleid = task.status;
                    CloudRule cloudrule = (CloudRule) ruleId2CloudRule.get(task_ruleid);
                    if (cloudrule != null) {
                        // The config is asked about the rule's taskId, which equals the record's
                        // status here. Disabled rules lose their records; records with no matching
                        // rule in this category are left alone.
                        if (ManagerRegistry.getInstance().getConfig().isTypeEnabled(cloudrule.taskId)){
                            ArrayList<GoldTransaction> tasklist_old = (ArrayList<GoldTransaction>)ruleId2Tasks_new.get(task_ruleid);
                            if (tasklist_old == null)
                            {
                                tasklist_old = new ArrayList<GoldTransaction>();
                                ruleId2Tasks_new.put(task_ruleid,tasklist_old);
                            }
                            tasklist_old.add(task);
                        } else {
                            deleteids.add(task.type);
                        }
                    }
                }

                // Only one grouping exists for accounts, so every enabled record is scored by the
                // day-bucket loop.
                SparseArray ruleId2Tasks_old = ruleId2Tasks_new;
                //old strategy handlers
                long current_time = System.currentTimeMillis();
                // Stays -1 unless some record aged 0 to 6 days is counted.
                maxInterval = -1;

                for (int index = 0; index < ruleId2Tasks_old.size(); index++){

                    int task_ruleid = ruleId2Tasks_old.keyAt(index);
                    CloudRule rule = (CloudRule)ruleId2CloudRule.get(task_ruleid);
                    int[] dayItems = new int[7];
                    ArrayList<GoldTransaction> ruleid_tasklist = (ArrayList<GoldTransaction>)ruleId2Tasks_old.get(task_ruleid);
                    if (ruleid_tasklist == null)
                    {
                        continue;
                    }

                    if (rule != null)
                    {
                        for (GoldTransaction task : ruleid_tasklist){
                            if (task.startTime < current_time){
                                long interval =  DateUtils.dayDiffMillis(task.startTime , current_time);
                                Log2.logInfo("LocalGoldManager","inteval"+interval);
                                // Ages 0 to 6 fill the buckets; 7 to 14 are kept unscored; over
                                // 14, or stamped at or after now, are deleted.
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

                        // Per-day cap. Example with dailyLimit 2 and reward 5, and buckets
                        // {3,1,0,...}: 10 + 5 = 15.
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
                        // Today's remaining quota, e.g. limit 4 with one record today leaves 3. It
                        // is not set here when the limit is reached.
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
                // Deletes in the per-account DAO, whether or not any id was collected.
                GoldActionAccountDao.deleteByIds(deleteids);
            }
            else
            {
                maxInterval = -1;
                score_new = 0;
            }

            int score = 0;
            boolean shouldRecord = false;
            if (newAction != null)
            {
                CloudRule rule = (CloudRule)ruleId2CloudRule.get(newAction.status);
                if (rule != null)
                {
                    // A positive quota is decremented, the reward is added to both totals and the
                    // action is stored for this account. At zero or below, nothing is credited or
                    // stored.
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
                            GoldActionAccountDao.insert(newAction);
                        }
                    }
                    else
                    {
                        // With no quota entry for the action's rule, a new one starts at
                        // dailyLimit - 1 and the action is credited and stored.
                        state = new CloudItem();
                        state.taskId = newAction.status;
                        state.state = ((short)(rule.dailyLimit - 1));
                        oldStats.add(state);
                        shouldRecord = true;
                        score_new += rule.reward;
                        score = rule.reward;
                        GoldActionAccountDao.insert(newAction);
                    }
                }
                else
                {
                    shouldRecord = false;
                    score = 0;
                }
                if (shouldRecord)
                {
                    // A credited type 1 action with no counted history counts as today, so
                    // scoreCap becomes 6.
                    if (maxInterval == -1) {
                        if (newAction.type == 1) {
                            maxInterval = 0;
                        }
                    }
                }
            }

            localStats.tier = score;
            localStats.signedIn = true;
            localStats.score = score_new;
            localStats.taskStates = oldStats;
            localStats.expired  = true;
            localStats.rank = ruleId;
            // scoreCap = 6 - maxInterval; e.g. an oldest counted record 3 days old gives 3.
            if (maxInterval != -1)
            {
                localStats.scoreCap = (7 - maxInterval - 1);
            }

            //本地保存
            GoldPrefs.getInstance().saveStats(localStats, uin, true);
            // Inside the try, so a failure earlier skips this push; it runs after the result is
            // saved under the uin.
            TaskQueue taskQueue = ((TaskQueue) ManagerRegistry.getInstance().getModule(1));
            if (taskQueue != null)
            {
                taskQueue.update(localStats.rank, localStats.score);
            }
        }
        catch (Throwable e)
        {
            // The fields set before the failure are kept in the returned object; the save and the
            // push happen only if they were reached.
            e.printStackTrace();
        }

        return localStats;
    }
}
