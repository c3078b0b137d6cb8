/*
 * Tracks and awards task scores for the current account by combining daily stats stored through
 * GoldPrefs with calls to the asynchronous GoldScoreService. The public entry points (queryScore,
 * doAddScore, patchAddScore, notifyLoginChange) first read the account state from the login
 * service, then map its timestamp to a rule id through GoldPrefs. Rules are looked up in
 * RuleCache, and each outcome is reported through the caller's callback, usually from the
 * service's callback. loadRecord rebuilds stored stats once a day has passed, and checkOutOfDate
 * may tell the counter module about expiring score. The task queue, task writer and task counter
 * are fetched from ManagerRegistry under keys 1, 3 and 2, and are skipped when absent.
 */
package app.core;

import goldmodel.CloudItem;
import goldmodel.CloudRule;
import goldmodel.RecordItem;
import goldmodel.TaskRecItem;
import goldmodel.TaskRecord;
import app.gold.api.GoldCallback;
import app.gold.api.GoldState;
import app.gold.dao.GoldActionAccountDao;
import app.gold.dao.GoldPrefs;
import app.gold.data.GoldTransaction;
import app.gold.listener.SyncCallback;
import app.gold.util.DateUtils;
import app.gold.util.FeatureFlags;
import app.gold.util.Log2;
import app.task.callback.DataCallback;
import app.task.callback.GoldScoreService;
import app.task.callback.ScoreResultCallback;
import app.task.callback.TaskCallback;
import com.tencent.qqpimsecure.goldcore.sdk.common.data.GoldInfo;
import com.tencent.qqpimsecure.goldcore.sdk.common.data.GoldScore;
import gold.plugin.TaskQueue;
import gold.plugin.TaskWriter;
import gold.plugin.TaskCounter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @Description:任务模块中状态使用此manager的函数
 */
public class GoldManager {
    public static boolean enabled = true;

    /**
     * The JVM initialises InstanceHolder only on the first call, so the single instance is created
     * lazily and exactly once, without explicit locking.
     */
    public static GoldManager getInstance(){
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        static GoldManager instance = new GoldManager();
    }

    private GoldManager(){

    }
    /**
     * Callers pass the account timestamp as accountRuleId, and 0 when nobody is logged in. Null
     * stored stats are returned as null without a rebuild, because dayChanged needs gs != null.
     * Stats last updated on an earlier day are replaced by a fresh sync result: a per-user one for
     * a nonzero key, otherwise the anonymous one. The result, possibly null, then goes through
     * checkOutOfDate.
     */
    private GoldScore loadRecord(int category, long accountRuleId){
        boolean dayChanged = false;
        GoldScore gs = GoldPrefs.getInstance().loadStats(category, accountRuleId, true);
        long updateTime = 0;
        if(gs != null)
            updateTime = gs.updateTime;
        long moment = System.currentTimeMillis();
        if(gs != null && DateUtils.dayDiffMillis(moment, updateTime) > 0){
            dayChanged = true;
        }
        if(dayChanged){
            //需要同步
            if(accountRuleId != 0)
                gs = GoldUinSyncPlanner.buildSyncResultForUser(category, null, accountRuleId);
            else
                gs = GoldSyncPlanner.buildSyncResult(category, null);
        }
        checkOutOfDate(category, gs, accountRuleId);
        return gs;
    }

    /**
     * With a logged-in account (timestamp > 0), the remote score is fetched. On success the
     * callback gets the remote score, the local record and the rules whose category equals the
     * requested one. Code 3001 is passed through and every other failure becomes -1. Without a
     * login, only local stats are used. Both paths then request a sync of queued unsynced tasks
     * and fetch rules if none were fetched yet.
     */
    public void queryScore(final int category, final ResultCallback callback, long minCoin) {
        long accountCreateTime = 0, accountRuleId = 0 ;
        String accountStatus = null;
        GoldState uis = getCurrentAccount();
        if(uis != null){
            accountStatus = uis.message;
            accountCreateTime = uis.timestamp;
        }

        if(accountCreateTime > 0L){
            accountRuleId = GoldPrefs.getInstance().getAccountRuleId(accountCreateTime);
            // Final copies let the anonymous callback capture the values computed above.
            final long accountRuleId_ = accountRuleId;
            final long accountCreateTime_ = accountCreateTime;
            new GoldScoreService().getScore(category, accountCreateTime, accountStatus,
                    accountRuleId, new ScoreResultCallback() {
                @Override
                public void onScoreResult(int result_code, GoldScore response) {
                    if(result_code == 0){
                        if(callback != null){
                            List<CloudRule> rules = RuleCache.getRules(accountRuleId_);
                            callback.onResult(0, new GoldInfo(response, loadRecord(category, accountCreateTime_), filterRulesByTask(category, rules), accountCreateTime_));
                        }
                    }else{
                        if(callback != null){
                           if(result_code == 3001){
                               callback.onResult(result_code, null);
                           }else{
                               callback.onResult(-1, null);
                           }

                        }
                    }
                }
            }, minCoin);
        }else{
            //not login
            accountRuleId = GoldPrefs.getInstance().getAccountRuleId(0);
            // An anonymous user with no stored stats gets an empty GoldScore, which is saved under
            // key 0 so that later reads find a record.
            GoldScore gs = loadRecord(category, 0);
            if(gs == null){
                gs = new GoldScore();
            }
            GoldPrefs.getInstance().saveStats(gs, 0, true);
            if(callback != null){
                List<CloudRule> rules = RuleCache.getRules(accountRuleId);
                callback.onResult(0, new GoldInfo(null,gs, filterRulesByTask(category, rules), 0));
            }
        }
        UnsyncTaskManager.getInstance().requestSync();

        // The rule id is recomputed from the timestamp, which is 0 when logged out, before the
        // remote rule fetch whose result callback is null.
        if(!GoldPrefs.getInstance().isRuleFetched()){
            accountRuleId = GoldPrefs.getInstance().getAccountRuleId(accountCreateTime);
            new GoldScoreService().getRule(accountRuleId, null);
        }
    }

    /**
     * Plain award path: not from the cloud, and with the final flag set to true.
     */
    public void addScore(int taskType, String extra, TaskCallback callback, boolean bg) {
        boolean fromCloud = false, report = true;
        doAddScore(taskType, extra, fromCloud, bg, callback, report);
    }

    /**
     * It returns early only when the score is not positive and there is also no callback. A
     * positive score continues even without a callback. A logged-out account reports -1, and
     * success reports the tier of the returned score.
     */
    public void patchAddScore(final int taskType, final int score, final TaskCallback ruleTask) {
        if(score <= 0 && ruleTask == null){
            Log2.logInfo("GoldManager","patchAddScore callback == null");
            return;
        }
        Log2.logInfo("GoldManager","patchAddScore "+score);
        long accountCreateTime = 0, accountRuleId = 0 ;
        String accountStatus = null;
        GoldState uis = getCurrentAccount();
        if(uis != null){
            accountStatus = uis.message;
            accountCreateTime = uis.timestamp;
        }
        accountRuleId = GoldPrefs.getInstance().getAccountRuleId(accountCreateTime);
        if(accountCreateTime <= 0L){
            ruleTask.onTaskChanged(-1,0,false);
            return;
        }
        new GoldScoreService().patchAddScore(taskType, accountCreateTime, accountStatus, score, accountRuleId, new ScoreResultCallback() {
            @Override
            public void onScoreResult(int result_code, GoldScore gs) {
                if(result_code==0){
                    ruleTask.onTaskChanged(0,gs.tier,false);
                }else{
                    ruleTask.onTaskChanged(result_code,0,false);
                }
            }
        });
    }

    /**
     * Main award flow. It removes the task from the queue, finds its rule and decides from the
     * stored stats whether the task is already recorded. Only then does it call one of two service
     * methods. Rejections before the request report -1 (no rule) or -2 (already recorded). Results
     * after the request come from the service callbacks.
     */
    public void doAddScore(final int taskType, final String extra, final boolean fromCloud,
                            final boolean bg, final TaskCallback ruleTask, final boolean long_run) {
        TaskQueue plugin = (TaskQueue) ManagerRegistry.getInstance().getModule(1);
        if(plugin != null)
            plugin.remove(taskType); //从任务队列中移除
        //请求发出后出现的异常不再回调ruleTask
        boolean requestStarted = false;
        try{
            //数据和设置准备
            Log2.logInfo("GoldManager","addScore "+taskType+"|"+extra);
            long accountCreateTime = 0, accountRuleId = 0 ;
            String accountStatus = null;
            GoldState uis = getCurrentAccount();
            if(uis != null){
                accountStatus = uis.message;
                accountCreateTime = uis.timestamp;
            }
            accountRuleId = GoldPrefs.getInstance().getAccountRuleId(accountCreateTime);

            List<CloudRule> rules = RuleCache.getRules(accountRuleId);
            // The rule is matched by taskType. Its category then selects which stats are loaded
            // and synced.
            final CloudRule rule = findRule(rules, taskType);

            if (null == rule) {
                Log2.logInfo("GoldManager","found no Rule for task "+taskType);
                if (ruleTask != null) {
                    ruleTask.onTaskChanged(-1, 0, false);
                }
                return;
            }
            // Two snapshots are compared: gsprev is read with the last flag false, and gs comes
            // through loadRecord, which reads with true and may rebuild.
            GoldScore gsprev = GoldPrefs.getInstance().loadStats(rule.category, accountCreateTime, false);
            GoldScore gs = loadRecord(rule.category, accountCreateTime);
            CloudItem ri = null;
            final int ruleTier = rule.tier;
            // Tiers above 1 are only logged here; the flow continues unchanged.
            if(ruleTier > 1){
                Log2.logInfo("GoldManager","ignor task "+taskType);
            }
            boolean inSameDay = false;
            //对于只有帐号系统的才能判断是否近期完成
            if(accountCreateTime > 0){
                if(gsprev != null){
                    inSameDay = DateUtils.isSameDay(gsprev.updateTime, System.currentTimeMillis());
                    ri = GoldScore.findState(taskType, gsprev.taskStates);
                }
                // For a logged-in user with a positive tier, the state found in gsprev is replaced
                // by the one in gs. This happens when that state is missing or above 0, and only
                // if gs was updated today. Example: gsprev has state 1 and gs (updated today) has
                // state 0, so ri becomes the state-0 entry and inSameDay becomes true.
                if(ruleTier > 0 && (ri == null || ri.state > 0)){
                    if(gs != null && DateUtils.isSameDay(gs.updateTime, System.currentTimeMillis())){
                        inSameDay = true;
                        ri = GoldScore.findState(taskType, gs.taskStates);
                    }
                }
            }else{
                if(gs != null){
                    inSameDay = DateUtils.isSameDay(gs.updateTime, System.currentTimeMillis());
                    ri = GoldScore.findState(taskType, gs.taskStates);
                }
            }

            // When FeatureFlags disallows the rule, any recorded state below 1 rejects the task
            // regardless of its day. Otherwise only a state below 1 recorded today rejects it.
            // Example: an allowed rule with state 0 from yesterday gives inSameDay false, so the
            // request proceeds.
            if(!FeatureFlags.isRuleAllowed(ruleTier, taskType)){
                if(ri != null && ri.state < 1){
                    Log2.logInfo("GoldManager","evertask ignor "+taskType);
                    if(ruleTask != null){
                        ruleTask.onTaskChanged(-2,0,false);
                    }
                    return;
                }
            }else if(inSameDay && ri != null && ri.state < 1){
                Log2.logInfo("GoldManager","todaytask ignor "+taskType);
                if(ruleTask != null){
                    ruleTask.onTaskChanged(-2,0,false);
                }
                return;
            }
            // From here on, any Throwable caught below no longer reports -1, because the service
            // callbacks report the outcome.
            requestStarted = true;
            final long now = System.currentTimeMillis();
            // addS2 is used when nobody is logged in or when the config enables this rule type.
            // Other logged-in cases go through addScore.
            if(accountCreateTime <= 0 || ManagerRegistry.getInstance().getConfig().isTypeEnabled(rule.taskType)){
                final int aRuleTier = ruleTier;
                final long accountCreateTime_ = accountCreateTime;
                new GoldScoreService().addS2(taskType, accountRuleId, new DataCallback() {
                    @Override
                    public void onDataReceived(int result_code, int field, long act_dur, byte[] data) {
                        if (result_code == 0) {
                            GoldScore response = null;
                            GoldTransaction ta = new GoldTransaction();
                            ta.status = taskType;
                            // The service duration is in seconds and is stored in milliseconds, so
                            // 30 becomes 30000. taskType is stored in status, the tier in count
                            // and the category in updateTime, and the transaction is handed to the
                            // sync planner.
                            ta.endTime = act_dur*1000L;
                            ta.startTime = System.currentTimeMillis();
                            ta.data = data;
                            ta.count = aRuleTier;
                            ta.createTime = accountCreateTime_;
                            ta.updateTime = rule.category;
                            if ( accountCreateTime_ > 0)
                                response = GoldUinSyncPlanner.buildSyncResultForUser(rule.category, ta, accountCreateTime_);
                            else
                                response = GoldSyncPlanner.buildSyncResult(rule.category, ta);
                            // The tier of the rebuilt stats is both stored as the record score and
                            // sent to the callback, with the final flag true on this path.
                            saveTaskRecord(taskType, response.tier, extra, fromCloud, now);
                            if (ruleTask != null)
                                ruleTask.onTaskChanged(0, response.tier, true);
                            ArrayList<String> list = new ArrayList<String>();
                            list.add(String.valueOf(taskType));//the type
                            list.add(String.valueOf(0));//success
                            list.add(String.valueOf(field));
                            // The result listener gets the list [taskType, "0", field] under event
                            // code 270552.
                            ManagerRegistry.getInstance().getRuleService().onResult(270552, list);

                            reportTaskProgress(rule.category, taskType);
                            // After success, the task queue gets (category, taskType), and the
                            // rebuilt stats are checked for expiry.
                            checkOutOfDate(rule.category, response, accountCreateTime_);

                        } else {
                            Log2.logInfo("GoldManager","fail2 ");
                            // A background request that fails with -3 for an enabled rule is
                            // queued for a later sync with the account timestamp, and a toast is
                            // shown.
                            if(FeatureFlags.isRuleEnabled(aRuleTier, taskType)){
                                if(bg && result_code == -3){
                                    //后台点击任务，网络不好时，记录时间稍后同步
                                    UnsyncTaskManager.getInstance().addUnsyncTask(taskType, accountCreateTime_);
                                    ManagerRegistry.getInstance().getToastService().onEvent("当前网络不稳定，积分随后添加");
                                }
                            }
                            // -3 and -2 are reported as they are, and every other failure code is
                            // collapsed to -1.
                            if(ruleTask != null){
                                if(result_code == -3)
                                    ruleTask.onTaskChanged(-3,0,false);
                                else if(result_code == -2)
                                    ruleTask.onTaskChanged(-2,0,false);
                                else
                                    ruleTask.onTaskChanged(-1,0,false);
                            }
                        }
                    }
                });
            }else{
                final int aRuleTier = ruleTier;
                final long accountCreateTime_ = accountCreateTime;
                new GoldScoreService().addScore(rule.category, accountCreateTime, accountStatus, taskType, accountRuleId, new ScoreResultCallback() {
                    @Override
                    public void onScoreResult(int result_code, GoldScore response) {
                        // A zero code with a null response counts as failure here.
                        if (result_code == 0 && response != null) {
                            saveTaskRecord(taskType, response.tier, extra, fromCloud, now);
                            if (ruleTask != null)
                                ruleTask.onTaskChanged(0, response.tier, false);

                            ArrayList<String> list = new ArrayList<String>();
                            list.add(String.valueOf(taskType));//the type
                            list.add(String.valueOf(0));//success
                            list.add(String.valueOf(response.tier));
                            // Unlike the addS2 path, the third list entry here is the response
                            // tier.
                            ManagerRegistry.getInstance().getRuleService().onResult(270552, list);
                        } else {
                            Log2.logInfo("GoldManager","fail1 "+result_code);
                            // Background failures for enabled rules with code -3 or 5 are queued
                            // for a later sync. -3 adds a toast, and 5 adds a toast plus the login
                            // prompt.
                            if(FeatureFlags.isRuleEnabled(aRuleTier, taskType) && bg
                                    && (result_code == -3 || result_code == 5)){
                                UnsyncTaskManager.getInstance().addUnsyncTask(taskType, accountCreateTime_);
                                if(result_code == -3){
                                    ManagerRegistry.getInstance().getToastService().onEvent("当前网络不稳定，积分随后添加");
                                }
                                else if (result_code == 5) {
                                    ManagerRegistry.getInstance().getToastService().onEvent("登录已过期，请重新登录");
                                    showLoginPrompt();
                                }
                            }
                            // This toast is separate from the one above, so an allowed background
                            // -3 can show both.
                            if(FeatureFlags.isRuleAllowed(aRuleTier, taskType) && result_code == -3)
                                ManagerRegistry.getInstance().getToastService().onEvent("当前网络不稳定，请检查网络后重试");
                            // Unlike the addS2 path, codes other than -3 and -2 are passed through
                            // unchanged rather than mapped to -1.
                            if(ruleTask != null){
                                if(result_code == -3)
                                    ruleTask.onTaskChanged(-3,0,false);
                                else if(result_code == -2)
                                    ruleTask.onTaskChanged(-2,0,false);
                                else
                                    ruleTask.onTaskChanged(result_code,0,false);
                            }
                        }
                    }
                }, false);
            }
        }catch (Throwable t){
            // finally makes the fallback -1 callback run even if logging throws. It runs only when
            // the failure happened before a request was started, so that the caller does not get
            // two results.
            try{
                Log2.logError("GoldManager",t);
            }finally{
                if (!requestStarted && ruleTask != null) {
                    ruleTask.onTaskChanged(-1, 0, false);
                }
            }
        }
    }
    /**
     * It asks the login service for a gold login dialog and shows a success or failure toast
     * depending on the boolean result.
     */
    private void showLoginPrompt(){
        ManagerRegistry.getInstance().getLoginService().requestGold("登录领取积分",
                "积分永不丢失", new GoldCallback() {
            @Override
            public void onResult(boolean result_code) {
                Log2.logInfo("GoldManager", "=========retCode=====" + result_code);
                if(result_code){
                    ManagerRegistry.getInstance().getToastService().onEvent("登录成功");
                }else{
                    ManagerRegistry.getInstance().getToastService().onEvent("重新登录失败");
                }
            }
        });
    }

    /**
     * The score argument receives the response tier from doAddScore. Nothing is written when no
     * writer module is registered under key 3.
     */
    private void saveTaskRecord(int taskType, int score, String extra, boolean net,long whenMill) {
        TaskWriter writer = (TaskWriter) ManagerRegistry.getInstance().getModule(3);
        if(writer != null){
            writer.insert(taskType, score, extra, net, whenMill);
        }
    }

    public static GoldState getCurrentAccount() {
        return getAccount(null);
    }

    /**
     * The AtomicBoolean is handed to the login service, which may set it. getCurrentAccount passes
     * null instead.
     */
    public static GoldState getAccount(AtomicBoolean bindQQ) {
        return ManagerRegistry.getInstance().getLoginService().queryState(bindQQ);
    }

    /**
     * Both ints go unchanged to TaskQueue.update; doAddScore passes a category and a taskType
     * here.
     */
    public static void reportTaskProgress(int uin, int count) {
        TaskQueue plugin = (TaskQueue) ManagerRegistry.getInstance().getModule(1);
        if(plugin != null)
            plugin.update(uin, count);
    }

    /**
     * Only the item ids are forwarded. A null or empty list, or a missing queue module, makes this
     * a no-op.
     */
    public static void removeTasks(int type, ArrayList<TaskRecItem> itemList) {
        TaskQueue plugin = (TaskQueue) ManagerRegistry.getInstance().getModule(1);
        if(plugin != null){
            if(itemList != null && !itemList.isEmpty()){
                List<Integer> items = new ArrayList<Integer>();
                for(TaskRecItem tri : itemList){
                items.add(tri.id);
                }
                plugin.removeAll(type, items);
            }
        }
    }
    /**
     * With an account present, all given categories are synced remotely, and the callback gets a
     * success flag plus current, max and the raw result. With no account,
     * GoldActionAccountDao.exists() is called if the login service set the flag during the query.
     */
    public void notifyLoginChange(final Set<Integer> categories, final boolean clearOnFailed,final SyncCallback callback) {
        Log2.logInfo("GoldManager","notifyLoginChange");
        AtomicBoolean bool = new AtomicBoolean(false);
        GoldState uis = getAccount(bool);
        if(uis != null){
            String accountStatus = uis.message;
            long accountCreateTime = uis.timestamp;
            long accountRuleId = GoldPrefs.getInstance().getAccountRuleId(accountCreateTime);
            new GoldScoreService().syncAll(categories, accountCreateTime, accountStatus, accountRuleId,
                    new app.gold.listener.TaskCallback() {
                        @Override
                        public final void onTaskResult(int result, int current, int max) {
                            boolean ret = result == 0;
                            if(ret){
                                Log2.logInfo("GoldManager", "同步未登录时的任务成功，刷新feed流");
                                if(callback != null){
                                    callback.onSyncResult(true, current, max, result);
                                }
                            }else{
                                Log2.logInfo("GoldManager", "同步未登录时的任务失败");
                                if(callback != null){
                                    callback.onSyncResult(false, current, max, result);
                                }
                            }
                        }
                    });
        }else {
            if(bool.get())
                GoldActionAccountDao.exists();
        }

    }
    /**
     * It works only while the config is active, and only for expired stats with a positive score
     * and scoreCap below 6. The last time is stored before the notification, so later calls return
     * early while GoldPrefs reports being within its limit. Example: stored score 40 and new score
     * 25 with cap 3 notify the counter with (category, 40, 25, 3). The old score is 0 when nothing
     * is stored.
     */
    private void checkOutOfDate(int category, GoldScore gs, long accountRuleId) {
        if(!ManagerRegistry.getInstance().getConfig().isActive())
            return;

        if(gs != null && gs.expired && gs.score > 0 && gs.scoreCap < 6){
            if(GoldPrefs.getInstance().isWithinLimit())
                return;
            GoldPrefs.getInstance().setLastTime(System.currentTimeMillis());
            Log2.logInfo("GoldManager", "checkNotifyForOutOfDate");
            GoldScore oldgs = GoldPrefs.getInstance().loadStats(category, accountRuleId, false);
            int oldoutof = 0;
            if(oldgs != null){
                oldoutof = oldgs.score;
            }
            TaskCounter sign = (TaskCounter) ManagerRegistry.getInstance().getModule(2);
            if(sign != null){
                sign.notifyOutOfDate(category, oldoutof, gs.score, gs.scoreCap);
            }
        }
    }

    /**
     * A null or empty key list, or a null callback, returns without any callback. A logged-out
     * account reports -2.
     */
    public void queryTaskRecords(final ArrayList<Integer> taskKeyList,
                                 final TimeSlotCallback callback) {
        if(taskKeyList == null || taskKeyList.size() <= 0 || callback == null){
            return;
        }
        GoldState uis = getCurrentAccount();
        if(uis == null){
            //not login
            callback.onTimeSlots(-2, 0, null);
            return;
        }
        new GoldScoreService().getTaskRecords(new GoldScoreService.TaskRecordCallback() {
            @Override
            public void onTaskRecords(int result_code, long timestamp,
                                      List<TaskRecord> taskRecordItems) {
                if (result_code == 0) {
                    Map<Integer, List<Long>> tasks = new HashMap<Integer, List<Long>>();
                    if (taskRecordItems != null) {
                        Log2.logInfo("GoldManager", "taskRecItems.size():" + taskRecordItems.size());
                        // Records must align by index with the keys, so a non-empty list of a
                        // different size is rejected with -1.
                        if(taskKeyList.size() != taskRecordItems.size() && taskRecordItems.size() != 0){
                            callback.onTimeSlots(-1, 0, null);
                            return;
                        }
                        for(int index=0; index<taskKeyList.size(); ++index){
                            Integer taskKey = taskKeyList.get(index);
                            List<Long> ts = new ArrayList<Long>();
                            // An empty record list maps each key to an empty timestamp list.
                            // Example: keys [7, 9] with two records map 7 to the timestamps of the
                            // first record and 9 to those of the second.
                            if(taskRecordItems.size() != 0){
                                for(RecordItem tri : taskRecordItems.get(index).records){
                                    ts.add(tri.timestamp);
                                }
                            }
                            tasks.put(taskKey, ts);
                        }
                    }
                    // A null record list still reports 0, with an empty map.
                    callback.onTimeSlots(0, timestamp, tasks);
                } else {
                    //not login
                    if(result_code == -4){
                        callback.onTimeSlots(-5, 0, null);
                    }else{
                        callback.onTimeSlots(-1, 0, null);
                    }
                }
            }
        }, taskKeyList, getCurrentAccount());
    }

    /**
     * It returns the first rule whose taskType matches, or null for a null list or no match.
     */
    public static CloudRule findRule(List<CloudRule> rules, int taskType){
        if(rules != null){
            for(CloudRule r : rules){
                if(r.taskType == taskType){
                    return r;
                }
            }
        }
        return null;
    }
    /**
     * It keeps rules whose category equals the argument and always returns a new list, which is
     * empty for null or empty input.
     */
    public static List<CloudRule> filterRulesByTask(int task, List<CloudRule> rules){
        List<CloudRule> result = new ArrayList<CloudRule>();
        if(rules != null && rules.size() > 0){
            for(CloudRule cr : rules){
                if(cr.category == task){
                    result.add(cr);
                }
            }
        }
        return result;
    }
}
