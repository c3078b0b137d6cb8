/*
 * Returns the task rules for an account rule id, doing the whole lookup under the class lock. For
 * id 0 or the config version it blocks on a remote fetch for up to 8 seconds, falls back to the
 * config items and caches neither. Other ids use the cache, then the DAO, whose non-empty result
 * is cached. On a miss it starts a remote fetch without a callback and returns the config items
 * for now.
 */
package app.core;

import goldmodel.CloudRule;
import app.gold.dao.CloudTaskDao;
import app.gold.util.Log2;
import app.task.callback.GoldScoreService;
import app.task.callback.RuleResultCallback;
import gold.config.RuleData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * RuleCache caches rules by accountRuleId, only supports getRules.
 */
public class RuleCache {
    /**
     * Only the DAO branch fills this map, so rules for id 0 and for the config version are fetched
     * again on every call.
     */
    private static HashMap<Long,List<CloudRule>> cache = new HashMap<Long,List<CloudRule>>();

    public static final List<CloudRule> getRules(long accountRuleId){
        synchronized (RuleCache.class){
            List<CloudRule> rules = cache.get(accountRuleId);
            if(rules != null)
                return rules;

            // Because the class lock is held here, other callers wait for the whole remote fetch.
            if(accountRuleId == 0 || accountRuleId == ManagerRegistry.getInstance().getConfig().getVersion()){
                final long time = System.currentTimeMillis();
                final CountDownLatch latch = new CountDownLatch(1);
                final AtomicReference<List<CloudRule>> result = new AtomicReference<List<CloudRule>>();
                GoldScoreService scoreService = new GoldScoreService();
                scoreService.getRule(accountRuleId, new RuleResultCallback() {
                    @Override
                    public void onRuleResult(int result_code, List<CloudRule> rules) {
                        if (result_code == 0) {
                            result.set(rules);
                        }
                        latch.countDown();
                    }
                });
                try {
                    // A timeout leaves result null, which leads to the config fallback. An
                    // interruption restores the thread's interrupt flag before continuing.
                    latch.await(8, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
                Log2.logInfo("getRule-dur",(System.currentTimeMillis() - time));
                // An empty remote list counts as failure, just like no answer.
                if(result.get() != null && result.get().size() > 0)
                    return result.get();
                return toRules(ManagerRegistry.getInstance().getConfig().getItems());
            }

            CloudTaskDao dao = new CloudTaskDao();
            rules = dao.queryRules(accountRuleId);
            if(rules != null && rules.size() > 0){
                cache.put(accountRuleId, rules);
                return rules;
            }

            //query rules failed
            new GoldScoreService().getRule(accountRuleId, null);
            return toRules(ManagerRegistry.getInstance().getConfig().getItems());
        }
    }

    /**
     * maxCount becomes dailyLimit, and the other fields copy across by name. A null config list
     * gives null, so getRules can return null.
     */
    private static List<CloudRule> toRules(List<RuleData> rules){
        if(rules == null)
            return null;

        List<CloudRule> result = new ArrayList<CloudRule>();
        for(RuleData cr : rules){
            CloudRule rule = new CloudRule();
            rule.tier = cr.tier;
            rule.dailyLimit = cr.maxCount;
            rule.weight = cr.weight;
            rule.taskType = cr.taskType;
            rule.category = cr.category;
            result.add(rule);
        }
        return result;
    }
}
