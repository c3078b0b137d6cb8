/*
 * Client side of a score and task service: each public method builds a JCE request, sends it
 * through the task service from ManagerRegistry, and answers through a callback with a small
 * integer result code plus data. Successful score replies are written to GoldPrefs. When the
 * server reports a rule id different from the one the caller sent, the matching rules are looked
 * up in CloudTaskDao and, if absent, fetched with getRule before the account's rule id is updated.
 * sync uploads locally queued transactions for one task type and deletes them once the server
 * accepts them, guarded per type by the shared static mbSyncing map. getScore, addScore,
 * patchAddScore and addS2 ask UnsyncTaskManager for another sync after any server reply.
 */
package app.task.callback;

import app.core.GoldManager;
import app.core.GoldUinSyncPlanner;
import app.core.ManagerRegistry;
import app.core.UnsyncTaskManager;
import app.gold.api.GoldState;
import app.gold.dao.CloudTaskDao;
import app.gold.dao.GoldActionAccountDao;
import app.gold.dao.GoldActionDao;
import app.gold.dao.GoldPrefs;
import app.gold.data.GoldTaskText;
import app.gold.data.GoldTransaction;
import app.gold.listener.TaskCallback;
import app.gold.util.Log2;
import gold.plugin.TaskQueue;

import protocol.AddS2Request;
import protocol.AddS2Response;
import protocol.AddScoreRequest;
import protocol.AddScoreResponse;
import goldmodel.CloudRule;
import protocol.GetRuleRequest;
import protocol.GetRuleResponse;
import protocol.GetScoreRequest;
import protocol.GetScoreResponse;
import protocol.GetTaskRecordsRequest;
import protocol.GetTaskRecordsResponse;
import protocol.PatchAddScoreRequest;
import protocol.PatchAddScoreResponse;
import protocol.SyncRequest;
import protocol.SyncResponse;
import goldmodel.TaskRecord;

import com.qq.taf.jce.PrileLia;
import com.tencent.qqpimsecure.goldcore.sdk.common.data.GoldScore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no instance state, and every instance shares the static mbSyncing map, so the sync guard
 * applies across all instances, not per object.
 */
public class GoldScoreService {
    /**
     * Receives the outcome of getTaskRecords: ret is 0 on success, -1 for empty task ids or an
     * unmapped server error, -4 for server code 5, or the raw transport code on transport failure;
     * timestamp and records are filled only on success.
     */
    public interface TaskRecordCallback {
        void onTaskRecords(int ret, long timestamp, List<TaskRecord> records);
    }

    // Per task type: whether a sync request is currently in flight
    private static Map<Integer, Boolean> mbSyncing;

    static {
        // Single get and put calls are synchronized by the wrapper, but the read-then-write in
        // sync also locks the map itself so that the check and the set happen as one step.
        mbSyncing = Collections.synchronizedMap(new HashMap<Integer, Boolean>());
    }

    /**
     * Reads the account's score from the server. The callback gets -4 when accountId is not
     * positive (no request is sent), 0 with the score on success, 3001 passed through from the
     * server, -5 when a needed rule fetch fails, and -1 for any other server or transport failure.
     * The caller's timeout is passed on to the request.
     */
    public void getScore(final int taskType, final long accountId, final String accountName, long ruleId, final ScoreResultCallback callback, long timeout) {
        if (accountId <= 0) {
            if (callback != null) {
                callback.onScoreResult(-4, null);
            }
            return;
        }
        // Pending local actions are pushed through a per-account sync first, but that sync runs on
        // its own and the score request below is sent without waiting for its reply, so the two
        // requests are not ordered.
        if (GoldActionDao.count() > 0) {
            Log2.logInfo("GoldNetService", "getScore with sync");
            this.sync(taskType, accountId, accountName, ruleId, true, null);
        }
        final GetScoreRequest scReq = new GetScoreRequest();
        scReq.accountId = accountId;
        scReq.accountName = accountName;
        scReq.ruleId = ruleId;
        scReq.taskType = taskType;
        // The config version is narrowed to short, so only its low 16 bits reach the server; the
        // other request builders do the same.
        scReq.clientVersion = (short) ManagerRegistry.getInstance().getConfig().getVersion();
        Log2.logInfo("GoldNetService", "getScore");
        ManagerRegistry.getInstance().getTaskService().sendJceRequestWithId(4112, scReq, new GetScoreResponse(), 0,
                new app.gold.jce.JceResponseCallback() {
                    @Override
                    public void onJceResponse(final int seqNo, final int cmd, final int ret, final int subRet, final PrileLia response) {
                        Log2.logInfo("GoldNetService", "onFinish, seqNo: " + seqNo + " cmdId: " + cmd + " retCode: " + ret + " dataRetCode: " + subRet + "resp: " + response);
                        if (ret == 0 && response != null) {
                            final GetScoreResponse scRsp = (GetScoreResponse) response;
                            Log2.logInfo("GoldNetService", "getScore " + scRsp.retCode + " " + scRsp.score);
                            GoldTaskText taskText = null;
                            if (scRsp.scoreInfo != null) {
                                taskText = new GoldTaskText();
                                taskText.title = scRsp.scoreInfo.title;
                                taskText.subtitle = scRsp.scoreInfo.subtitle;
                                taskText.iconUrl = scRsp.scoreInfo.iconUrl;
                            }
                            // The token is saved for every server reply, before retCode is
                            // checked, with taskText left null when the reply has no scoreInfo.
                            GoldPrefs.getInstance().saveToken(accountId, taskText);
                            if (scRsp.retCode == 0) {
                                final GoldScore score = new GoldScore();
                                score.score = scRsp.score;
                                score.taskStates = scRsp.taskStates;
                                // rank carries the task type here; addScore and patchAddScore put
                                // their rank argument in the same field.
                                score.rank = taskType;
                                GoldPrefs.getInstance().saveStats(score, accountId, false);
                                // When set, the success callback is left to the getRule callback,
                                // so the caller is answered once and not twice.
                                boolean waitRuleUpdate = false;
                                // Example: the caller sends rule id 3 and the server answers 5. If
                                // rules for 5 are already stored, the account's rule id becomes 5
                                // and the score is returned at once; otherwise the rules for 5 are
                                // fetched first, and the score is delivered only after they
                                // arrive, or -5 is delivered if the fetch fails.
                                if (scRsp.ruleId != ruleId) {
                                    final CloudTaskDao taskDao = new CloudTaskDao();
                                    final List<CloudRule> dbRules = taskDao.queryRules(scRsp.ruleId);
                                    Log2.logInfo("GoldNetService", "getScore find new rule " + scRsp.ruleId);
                                    if (dbRules == null || dbRules.size() <= 0) {
                                        waitRuleUpdate = true;
                                        GoldScoreService.this.getRule(scRsp.ruleId, new RuleResultCallback() {
                                            @Override
                                            public void onRuleResult(final int ret, final List<CloudRule> rules) {
                                                if (ret == 0 && rules != null) {
                                                    // The account's rule id advances only after getRule
                                                    // has stored the rules locally, since getRule
                                                    // replaces the stored rules before calling back with
                                                    // 0.
                                                    GoldPrefs.getInstance().setAccountRuleId(accountId, scRsp.ruleId);
                                                    if (callback != null) {
                                                        callback.onScoreResult(0, score);
                                                    }
                                                } else if (callback != null) {
                                                    callback.onScoreResult(-5, null);
                                                }
                                            }
                                        });
                                    } else {
                                        GoldPrefs.getInstance().setAccountRuleId(accountId, scRsp.ruleId);
                                    }
                                }
                                if (!waitRuleUpdate && callback != null) {
                                    callback.onScoreResult(0, score);
                                }
                            } else if (callback != null) {
                                // 3001 is the only server code handed through unchanged; every
                                // other non-zero server code becomes -1.
                                if (scRsp.retCode == 3001) {
                                    callback.onScoreResult(scRsp.retCode, null);
                                } else {
                                    callback.onScoreResult(-1, null);
                                }
                            }
                            // Runs for every server reply, success or not; the rule service then
                            // receives the server retCode as the only list entry.
                            UnsyncTaskManager.getInstance().requestSync();
                            final ArrayList<String> ids = new ArrayList<String>();
                            ids.add(String.valueOf(scRsp.retCode));
                            ManagerRegistry.getInstance().getRuleService().onResult(1040144, ids);
                        } else {
                            if (callback != null) {
                                callback.onScoreResult(-1, null);
                            }
                            // On transport failure or an empty response, the transport ret takes
                            // the place of the server code in the report.
                            final ArrayList<String> ids = new ArrayList<String>();
                            ids.add(String.valueOf(ret));
                            ManagerRegistry.getInstance().getRuleService().onResult(1040144, ids);
                        }
                    }
                }, timeout);
    }

    /**
     * Adds score for one task. Pre-checks: a non-positive accountId gives -4 and a task id
     * rejected by isTypeAllowed gives -1, both without sending a request. Server retCode maps 0 to
     * 0 with the score, 7 to -2, 5 to -4, 3001 unchanged and anything else to -1; a transport
     * failure gives -3. waitUpdate matters only when the server's rule id is new and not stored
     * locally.
     */
    public void addScore(final int rank, final long accountId, final String accountName, final int taskId, final long ruleId, final ScoreResultCallback callback, final boolean waitUpdate) {
        if (accountId <= 0) {
            if (callback != null) {
                callback.onScoreResult(-4, null);
            }
            return;
        }
        if (!ManagerRegistry.getInstance().getConfig().isTypeAllowed(taskId)) {
            if (callback != null) {
                callback.onScoreResult(-1, null);
            }
            return;
        }
        final AddScoreRequest asReq = new AddScoreRequest();
        asReq.accountId = accountId;
        asReq.accountName = accountName;
        asReq.taskType = taskId;
        asReq.ruleId = ruleId;
        asReq.clientVersion = (short) ManagerRegistry.getInstance().getConfig().getVersion();
        Log2.logInfo("GoldNetService", "begin addScore " + taskId);
        ManagerRegistry.getInstance().getTaskService().sendJceRequestWithId(4113, asReq, new AddScoreResponse(), 0,
                new app.gold.jce.JceResponseCallback() {
                    @Override
                    public void onJceResponse(final int seqNo, final int cmd, final int ret, final int subRet, final PrileLia response) {
                        Log2.logInfo("GoldNetService", "onFinish, seqNo: " + seqNo + " cmdId: " + cmd + " retCode: " + ret + " dataRetCode: " + subRet + "resp: " + response);
                        if (ret == 0 && response != null) {
                            final AddScoreResponse asRsp = (AddScoreResponse) response;
                            Log2.logInfo("GoldNetService", "addScore " + asRsp.retCode + " " + asRsp.tier + " " + asRsp.score);
                            if (asRsp.retCode == 0) {
                                final GoldScore score = new GoldScore();
                                score.tier = asRsp.tier;
                                score.score = asRsp.score;
                                score.taskStates = asRsp.taskStates;
                                score.rank = rank;
                                GoldPrefs.getInstance().saveStats(score, accountId, false);
                                // A positive tier triggers a progress report for this rank and
                                // task id; tier 0 skips it.
                                if (score.tier > 0) {
                                    GoldManager.reportTaskProgress(rank, taskId);
                                }
                                // Server-sent task filters are applied to this rank's rules only
                                // when the list is non-empty.
                                if (asRsp.taskFilters != null && asRsp.taskFilters.size() > 0) {
                                    GoldManager.filterRulesByTask(rank, asRsp.taskFilters);
                                }
                                if (asRsp.ruleId != ruleId) {
                                    final CloudTaskDao taskDao = new CloudTaskDao();
                                    final List<CloudRule> dbRules = taskDao.queryRules(asRsp.ruleId);
                                    Log2.logInfo("GoldNetService", "getScore find new rule " + asRsp.ruleId);
                                    if (dbRules == null || dbRules.size() <= 0) {
                                        // With waitUpdate false, the score is delivered now and
                                        // the rule fetch runs in the background with no further
                                        // callback. With waitUpdate true, the callback waits for
                                        // the fetch and gets -1 if it fails. Either way the caller
                                        // is called at most once.
                                        if (!waitUpdate && callback != null) {
                                            callback.onScoreResult(0, score);
                                        }
                                        GoldScoreService.this.getRule(asRsp.ruleId, new RuleResultCallback() {
                                            @Override
                                            public void onRuleResult(final int ret, final List<CloudRule> rules) {
                                                if (ret == 0 && rules != null) {
                                                    GoldPrefs.getInstance().setAccountRuleId(accountId, asRsp.ruleId);
                                                    if (waitUpdate && callback != null) {
                                                        callback.onScoreResult(0, score);
                                                    }
                                                } else if (waitUpdate && callback != null) {
                                                    callback.onScoreResult(-1, null);
                                                }
                                            }
                                        });
                                    } else {
                                        GoldPrefs.getInstance().setAccountRuleId(accountId, asRsp.ruleId);
                                        if (callback != null) {
                                            callback.onScoreResult(0, score);
                                        }
                                    }
                                } else if (callback != null) {
                                    callback.onScoreResult(0, score);
                                }
                            } else if (asRsp.retCode == 7) {
                                if (callback != null) {
                                    callback.onScoreResult(-2, null);
                                }
                            } else if (asRsp.retCode == 5) {
                                if (callback != null) {
                                    callback.onScoreResult(-4, null);
                                }
                            } else if (asRsp.retCode == 3001) {
                                if (callback != null) {
                                    callback.onScoreResult(asRsp.retCode, null);
                                }
                            } else if (callback != null) {
                                callback.onScoreResult(-1, null);
                            }
                            UnsyncTaskManager.getInstance().requestSync();
                            final ArrayList<String> ids = new ArrayList<String>();
                            // The report list holds the task id and then the server retCode; on
                            // transport failure the transport ret takes the second slot.
                            ids.add(String.valueOf(taskId));
                            ids.add(String.valueOf(asRsp.retCode));
                            ManagerRegistry.getInstance().getRuleService().onResult(1040143, ids);
                        } else {
                            if (callback != null) {
                                callback.onScoreResult(-3, null);
                            }
                            final ArrayList<String> ids = new ArrayList<String>();
                            ids.add(String.valueOf(taskId));
                            ids.add(String.valueOf(ret));
                            ManagerRegistry.getInstance().getRuleService().onResult(1040143, ids);
                        }
                    }
                }, 0);
    }

    /**
     * Follows the addScore flow with its own command, with these differences: a non-positive
     * accountId yields -1 instead of -4, there is no isTypeAllowed check, and a new rule id that
     * is not stored locally always delays the callback until getRule finishes, giving -1 if that
     * fetch fails.
     */
    public void patchAddScore(final int rank, final long accountId, final String accountName, final int taskId, final long ruleId, final ScoreResultCallback callback) {
        if (accountId <= 0) {
            if (callback != null) {
                callback.onScoreResult(-1, null);
            }
            return;
        }
        final PatchAddScoreRequest supReq = new PatchAddScoreRequest();
        supReq.accountId = accountId;
        supReq.accountName = accountName;
        supReq.taskType = taskId;
        supReq.ruleId = ruleId;
        supReq.clientVersion = (short) ManagerRegistry.getInstance().getConfig().getVersion();
        Log2.logInfo("GoldNetService", "begin patchAddScore " + taskId);
        ManagerRegistry.getInstance().getTaskService().sendJceRequestWithId(4140, supReq, new PatchAddScoreResponse(), 0,
                new app.gold.jce.JceResponseCallback() {
                    @Override
                    public void onJceResponse(final int seqNo, final int cmd, final int ret, final int subRet, final PrileLia response) {
                        Log2.logInfo("GoldNetService", "onFinish, seqNo: " + seqNo + " cmdId: " + cmd + " retCode: " + ret + " dataRetCode: " + subRet + "resp: " + response);
                        if (ret == 0 && response != null) {
                            final PatchAddScoreResponse supRsp = (PatchAddScoreResponse) response;
                            Log2.logInfo("GoldNetService", "patchAddScore " + supRsp.retCode + " " + supRsp.tier + " " + supRsp.score);
                            if (supRsp.retCode == 0) {
                                // Starts from the stored stats for this rank and account and
                                // overwrites only tier, score and rank, so taskStates keep their
                                // stored values; addScore instead builds a fresh GoldScore from
                                // the response.
                                final GoldScore myScore = GoldPrefs.getInstance().loadStats(rank, accountId, false);
                                myScore.tier = supRsp.tier;
                                myScore.score = supRsp.score;
                                myScore.rank = rank;
                                GoldPrefs.getInstance().saveStats(myScore, accountId, false);
                                if (myScore.tier > 0) {
                                    GoldManager.reportTaskProgress(rank, taskId);
                                }
                                if (supRsp.taskFilters != null && supRsp.taskFilters.size() > 0) {
                                    GoldManager.filterRulesByTask(rank, supRsp.taskFilters);
                                }
                                if (supRsp.ruleId != ruleId) {
                                    final CloudTaskDao taskDao = new CloudTaskDao();
                                    final List<CloudRule> dbRules = taskDao.queryRules(supRsp.ruleId);
                                    Log2.logInfo("GoldNetService", "getScore find new rule " + supRsp.ruleId);
                                    if (dbRules == null || dbRules.size() <= 0) {
                                        GoldScoreService.this.getRule(supRsp.ruleId, new RuleResultCallback() {
                                            @Override
                                            public void onRuleResult(final int ret, final List<CloudRule> rules) {
                                                if (ret == 0 && rules != null) {
                                                    GoldPrefs.getInstance().setAccountRuleId(accountId, supRsp.ruleId);
                                                    if (callback != null) {
                                                        callback.onScoreResult(0, myScore);
                                                    }
                                                } else if (callback != null) {
                                                    callback.onScoreResult(-1, null);
                                                }
                                            }
                                        });
                                    } else {
                                        GoldPrefs.getInstance().setAccountRuleId(accountId, supRsp.ruleId);
                                        if (callback != null) {
                                            callback.onScoreResult(0, myScore);
                                        }
                                    }
                                } else if (callback != null) {
                                    callback.onScoreResult(0, myScore);
                                }
                            } else if (supRsp.retCode == 7) {
                                if (callback != null) {
                                    callback.onScoreResult(-2, null);
                                }
                            } else if (supRsp.retCode == 5) {
                                if (callback != null) {
                                    callback.onScoreResult(-4, null);
                                }
                            } else if (supRsp.retCode == 3001) {
                                if (callback != null) {
                                    callback.onScoreResult(supRsp.retCode, null);
                                }
                            } else if (callback != null) {
                                callback.onScoreResult(-1, null);
                            }
                            UnsyncTaskManager.getInstance().requestSync();
                            final ArrayList<String> ids = new ArrayList<String>();
                            ids.add(String.valueOf(taskId));
                            ids.add(String.valueOf(supRsp.retCode));
                            ManagerRegistry.getInstance().getRuleService().onResult(1040146, ids);
                        } else {
                            if (callback != null) {
                                callback.onScoreResult(-3, null);
                            }
                            final ArrayList<String> ids = new ArrayList<String>();
                            ids.add(String.valueOf(taskId));
                            ids.add(String.valueOf(ret));
                            ManagerRegistry.getInstance().getRuleService().onResult(1040146, ids);
                        }
                    }
                }, 0);
    }

    /**
     * Fetches the rule set for ruleId, stores it in CloudTaskDao and returns it. The callback gets
     * 0 with the rules, or -1 with null for a server error, a missing rule list or a transport
     * failure. It uses sendJceRequest with no timeout argument, unlike getScore, addScore and
     * patchAddScore.
     */
    public void getRule(final long ruleId, final RuleResultCallback callback) {
        final GetRuleRequest grReq = new GetRuleRequest();
        grReq.ruleId = ruleId;
        grReq.clientVersion = (short) ManagerRegistry.getInstance().getConfig().getVersion();
        ManagerRegistry.getInstance().getTaskService().sendJceRequest(4111, grReq, new GetRuleResponse(), 0,
                new app.gold.jce.JceResponseCallback() {
                    @Override
                    public void onJceResponse(final int seqNo, final int cmd, final int ret, final int subRet, final PrileLia response) {
                        Log2.logInfo("GoldNetService", "onFinish, seqNo: " + seqNo + " cmdId: " + cmd + " retCode: " + ret + " dataRetCode: " + subRet + "resp: " + response);
                        if (ret == 0 && response != null) {
                            final GetRuleResponse grRsp = (GetRuleResponse) response;
                            Log2.logInfo("GoldNetService", "getRule " + grRsp.retCode);
                            if (grRsp.retCode == 0 && grRsp != null && grRsp.rules != null) {
                                final CloudTaskDao taskDao = new CloudTaskDao();
                                // Logging only: each rule's task id, type, daily limit and reward
                                // are written before the rules are stored.
                                for (final CloudRule rule : grRsp.rules) {
                                    Log2.logInfo("jifen_goldnetservice", "TaskRule:" + rule.taskId + "|" + rule.taskType + "|" + rule.dailyLimit + "|" + rule.reward);
                                }
                                // Rules are stored under the rule id the server returned, which
                                // can differ from the one requested, and they replace what was
                                // stored for that id.
                                taskDao.replaceRules(grRsp.ruleId, grRsp.rules);
                                // If the server returned a different rule id, the current account
                                // is pointed at it; the account's timestamp field serves as the
                                // account id here, and 0 is used when there is no current account.
                                if (grRsp.ruleId != ruleId) {
                                    final GoldState curAccount = GoldManager.getCurrentAccount();
                                    final long accountId = (curAccount != null) ? curAccount.timestamp : 0L;
                                    GoldPrefs.getInstance().setAccountRuleId(accountId, grRsp.ruleId);
                                }
                                // Marked only on the success path, after storage and before the
                                // callback runs, so a caller that gets 0 sees the rules already
                                // saved.
                                GoldPrefs.getInstance().markRulesUpdated();
                                if (callback != null) {
                                    callback.onRuleResult(0, grRsp.rules);
                                }
                            } else {
                                Log2.logInfo("GoldNetService", "getRule server error");
                                if (callback != null) {
                                    callback.onRuleResult(-1, null);
                                }
                            }
                        } else {
                            Log2.logInfo("GoldNetService", "getRule failed");
                            if (callback != null) {
                                callback.onRuleResult(-1, null);
                            }
                        }
                    }
                });
    }

    /**
     * Sends one item request for taskId and, on success, passes the response's item id, timestamp
     * and data to the callback with 0. Other results: -1 for a task id rejected by isTypeAllowed,
     * an unmapped server error or a failed rule fetch; -2 for server code 7; -3 for a transport
     * failure. Unlike the score calls, it does not check accountId.
     */
    public void addS2(final int taskId, final long accountId, final DataCallback callback) {
        if (!ManagerRegistry.getInstance().getConfig().isTypeAllowed(taskId)) {
            if (callback != null) {
                callback.onDataReceived(-1, 0, 0L, null);
            }
            return;
        }
        final AddS2Request event1S2Req = new AddS2Request();
        event1S2Req.taskId = taskId;
        event1S2Req.accountId = accountId;
        event1S2Req.clientVersion = (short) ManagerRegistry.getInstance().getConfig().getVersion();
        Log2.logInfo("GoldNetService", "addS2");
        ManagerRegistry.getInstance().getTaskService().sendJceRequest(4114, event1S2Req, new AddS2Response(), 0,
                new app.gold.jce.JceResponseCallback() {
                    @Override
                    public void onJceResponse(final int seqNo, final int cmd, final int ret, final int subRet, final PrileLia response) {
                        Log2.logInfo("GoldNetService", "onFinish, seqNo: " + seqNo + " cmdId: " + cmd + " retCode: " + ret + " dataRetCode: " + subRet + "resp: " + response);
                        if (ret == 0 && response != null) {
                            final AddS2Response event1S2Rsp = (AddS2Response) response;
                            Log2.logInfo("GoldNetService", "end addS2 " + event1S2Rsp.retCode + " " + event1S2Rsp.itemId);
                            boolean waitRuleUpdate = false;
                            if (event1S2Rsp.retCode == 0) {
                                if (event1S2Rsp.ruleId != accountId) {
                                    final CloudTaskDao taskDao = new CloudTaskDao();
                                    Log2.logInfo("GoldNetService", "getScore2 find new rule " + event1S2Rsp.ruleId);
                                    final List<CloudRule> dbRules = taskDao.queryRules(event1S2Rsp.ruleId);
                                    if (dbRules != null && dbRules.size() > 0) {
                                        // Rule ids from this call are stored under account 0
                                        // rather than under accountId, on both the cached and the
                                        // fetched path.
                                        GoldPrefs.getInstance().setAccountRuleId(0L, event1S2Rsp.ruleId);
                                    } else {
                                        // Delivery moves into the getRule callback so the caller
                                        // is answered exactly once.
                                        waitRuleUpdate = true;
                                        GoldScoreService.this.getRule(event1S2Rsp.ruleId, new RuleResultCallback() {
                                            @Override
                                            public void onRuleResult(final int ret, final List<CloudRule> rules) {
                                                if (ret == 0 && rules != null) {
                                                    GoldPrefs.getInstance().setAccountRuleId(0L, event1S2Rsp.ruleId);
                                                    if (callback != null) {
                                                        callback.onDataReceived(0, event1S2Rsp.itemId, event1S2Rsp.timestamp, event1S2Rsp.data);
                                                    }
                                                } else if (callback != null) {
                                                    callback.onDataReceived(-1, 0, 0L, null);
                                                }
                                            }
                                        });
                                    }
                                }
                                // Fires at once when no rule fetch was started.
                                if (!waitRuleUpdate && callback != null) {
                                    callback.onDataReceived(0, event1S2Rsp.itemId, event1S2Rsp.timestamp, event1S2Rsp.data);
                                }
                            } else if (event1S2Rsp.retCode == 7) {
                                if (callback != null) {
                                    callback.onDataReceived(-2, 0, 0L, null);
                                }
                            } else if (callback != null) {
                                callback.onDataReceived(-1, 0, 0L, null);
                            }
                            // Runs after any server reply, errors included, but not after a
                            // transport failure.
                            UnsyncTaskManager.getInstance().requestSync();
                        } else if (callback != null) {
                            callback.onDataReceived(-3, 0, 0L, null);
                        }
                    }
                });
    }

    /**
     * Starts one sync per task type in taskIds, using all queued transactions rather than one
     * account's. Each type is guarded separately, so a type that is already syncing is skipped
     * with no callback for it, and the shared callback can fire once for each type that did start.
     */
    public void syncAll(final Set<Integer> taskIds, final long accountId, String accountName, final long ruleId, final TaskCallback callback) {
        for (Integer taskType : taskIds) {
            this.sync(taskType.intValue(), accountId, accountName, ruleId, false, callback);
        }
    }

    /**
     * Uploads queued transactions for one task type. The callback gets -3 for a negative
     * accountId, -2 when the queue is empty, and 0 with progress and score on success. Server
     * codes 5, 7, 10 and 8 give -4, -7, -8 and -9, 3001 passes unchanged, a failed rule fetch
     * gives -6, and anything else gives -1. bySingleAccount picks the per-account queue in
     * GoldActionAccountDao instead of the shared one in GoldActionDao.
     */
    public void sync(final int taskType, final long accountId, final String accountName, final long ruleId, final boolean bySingleAccount, final TaskCallback callback) {
        // A caller that finds its type already flagged returns with no callback at all. Every
        // later exit path must reset the flag, or that task type stays blocked for all further
        // syncs.
        synchronized (mbSyncing) {
            if (mbSyncing.get(taskType) != null && mbSyncing.get(taskType)) {
                Log2.logInfo("GoldNetService", "\u6b63\u5728\u540c\u6b65");
                return;
            }
            mbSyncing.put(taskType, true);
        }
        // accountId 0 passes this check; only negative ids are rejected.
        if (accountId < 0) {
            if (callback != null) {
                callback.onTaskResult(-3, 0, 0);
            }
            // Early exits clear the flag set above before returning.
            mbSyncing.put(taskType, false);
            return;
        }
        final List<GoldTransaction> group = bySingleAccount ? GoldActionAccountDao.queryByAccount(true, accountId) : GoldActionDao.queryAll(true);
        if (group == null || group.size() == 0) {
            if (callback != null) {
                callback.onTaskResult(-2, 0, 0);
            }
            mbSyncing.put(taskType, false);
            return;
        }
        final List<Integer> transIds = new ArrayList<Integer>();
        final ArrayList<byte[]> dataList = new ArrayList<byte[]>();
        // Only transactions whose updateTime equals taskType are sent, and their type values are
        // kept as the ids to delete after the upload is accepted. If none match, the request still
        // goes out with an empty item list.
        for (final GoldTransaction item : group) {
            if (item.updateTime == taskType) {
                dataList.add(item.data);
                transIds.add(item.type);
            }
        }
        final SyncRequest sReq = new SyncRequest();
        sReq.accountId = accountId;
        sReq.accountName = accountName;
        sReq.ruleId = ruleId;
        sReq.itemData = dataList;
        sReq.clientVersion = (short) ManagerRegistry.getInstance().getConfig().getVersion();
        sReq.taskType = taskType;
        Log2.logInfo("GoldNetService", "begin sync");
        ManagerRegistry.getInstance().getTaskService().sendJceRequest(4115, sReq, new SyncResponse(), 0, new app.gold.jce.JceResponseCallback() {
            @Override
            public void onJceResponse(final int seqNo, final int cmd, final int ret, final int subRet, final PrileLia response) {
                Log2.logInfo("GoldNetService", "onFinish, seqNo: " + seqNo + " cmdId: " + cmd + " retCode: " + ret + " dataRetCode: " + subRet + "resp: " + response);
                if (ret == 0 && response != null) {
                    final SyncResponse sRsp = (SyncResponse) response;
                    Log2.logInfo("GoldNetService", "sync " + sRsp.retCode + " " + sRsp.score);
                    // Codes 0, 8, 10 and 7 all count as accepted: the sent transactions are
                    // deleted, the type's stats are reset and the queue module's status is set to
                    // 0. Only 0 is then reported as success; for example, retCode 7 clears the
                    // local queue yet reports -7.
                    if (sRsp.retCode == 0 || sRsp.retCode == 8 || sRsp.retCode == 10 || sRsp.retCode == 7) {
                        // The per-account path also rebuilds the user's sync result after deleting
                        // the sent rows.
                        if (bySingleAccount) {
                            GoldActionAccountDao.deleteByIds(transIds);
                            GoldUinSyncPlanner.buildSyncResultForUser(taskType, null, accountId);
                        } else {
                            GoldActionDao.deleteByIds(transIds);
                        }
                        GoldPrefs.getInstance().resetStats(taskType, true);
                        // The registry module is cast to TaskQueue; when it is absent, the status
                        // update is skipped.
                        final TaskQueue q = (TaskQueue) ManagerRegistry.getInstance().getModule(1);
                        if (q != null) {
                            q.updateStatus(taskType, 0);
                        }
                    }
                    if (sRsp.retCode == 0) {
                        final GoldScore score = new GoldScore();
                        // Stats saved from a sync always carry tier 0, and progress is reported
                        // without any tier check, with 0 as the task id.
                        score.tier = 0;
                        score.score = sRsp.score;
                        score.taskStates = sRsp.taskStates;
                        score.rank = taskType;
                        GoldPrefs.getInstance().saveStats(score, accountId, false);
                        GoldManager.reportTaskProgress(taskType, 0);
                        boolean waitRuleUpdate = false;
                        // Same rule-change handling as getScore, except that the mbSyncing flag is
                        // cleared only once the outcome has been delivered, inside the getRule
                        // callback when a fetch is needed.
                        if (sRsp.ruleId != ruleId) {
                            final CloudTaskDao taskDao = new CloudTaskDao();
                            final List<CloudRule> dbRules = taskDao.queryRules(sRsp.ruleId);
                            Log2.logInfo("GoldNetService", "getScore find new rule " + sRsp.ruleId);
                            if (dbRules == null || dbRules.size() <= 0) {
                                waitRuleUpdate = true;
                                GoldScoreService.this.getRule(sRsp.ruleId, new RuleResultCallback() {
                                    @Override
                                    public void onRuleResult(final int ret, final List<CloudRule> rules) {
                                        if (ret == 0 && rules != null) {
                                            GoldPrefs.getInstance().setAccountRuleId(accountId, sRsp.ruleId);
                                            if (callback != null) {
                                                callback.onTaskResult(0, sRsp.progress, sRsp.score);
                                            }
                                        } else if (callback != null) {
                                            callback.onTaskResult(-6, sRsp.progress, sRsp.score);
                                        }
                                        // Cleared after the callback in both outcomes so this type
                                        // can sync again.
                                        mbSyncing.put(taskType, false);
                                    }
                                });
                            } else {
                                GoldPrefs.getInstance().setAccountRuleId(accountId, sRsp.ruleId);
                            }
                        }
                        if (!waitRuleUpdate) {
                            if (callback != null) {
                                callback.onTaskResult(0, sRsp.progress, sRsp.score);
                            }
                            mbSyncing.put(taskType, false);
                        }
                    } else {
                        if (callback != null) {
                            if (sRsp.retCode == 5) {
                                callback.onTaskResult(-4, sRsp.progress, sRsp.score);
                            } else if (sRsp.retCode == 7) {
                                callback.onTaskResult(-7, sRsp.progress, sRsp.score);
                            } else if (sRsp.retCode == 10) {
                                callback.onTaskResult(-8, sRsp.progress, sRsp.score);
                            } else if (sRsp.retCode == 8) {
                                callback.onTaskResult(-9, sRsp.progress, sRsp.score);
                            } else if (sRsp.retCode == 3001) {
                                callback.onTaskResult(sRsp.retCode, sRsp.progress, sRsp.score);
                            } else {
                                callback.onTaskResult(-1, sRsp.progress, sRsp.score);
                            }
                        }
                        // Every non-zero server code clears the flag here, after the callback.
                        mbSyncing.put(taskType, false);
                    }
                } else {
                    if (callback != null) {
                        callback.onTaskResult(-1, 0, 0);
                    }
                    // A transport failure also clears the flag, so the type is not left blocked.
                    mbSyncing.put(taskType, false);
                }
            }
        });
    }

    /**
     * Fetches records for the given task ids and account. With a null callback nothing is sent;
     * null or empty taskIds give -1; a null account sends nothing and calls nothing back. The
     * account's timestamp and message fields serve as the account id and name.
     */
    public void getTaskRecords(final TaskRecordCallback callback, final ArrayList<Integer> taskIds, final GoldState account) {
        if (callback == null) {
            return;
        }
        if (taskIds == null || taskIds.size() <= 0) {
            callback.onTaskRecords(-1, 0L, null);
            return;
        }
        if (account != null) {
            final long accountId = account.timestamp;
            final String accountName = account.message;
            final GetTaskRecordsRequest taskReq = new GetTaskRecordsRequest();
            taskReq.accountId = accountId;
            taskReq.accountName = accountName;
            taskReq.taskIds = taskIds;
            // A fixed 8000 is passed as the timeout argument, where getScore passes the caller's
            // value.
            ManagerRegistry.getInstance().getTaskService().sendJceRequestWithId(4139, taskReq, new GetTaskRecordsResponse(), 0,
                    new app.gold.jce.JceResponseCallback() {
                        @Override
                        public void onJceResponse(final int seqNo, final int cmd, final int ret, final int subRet, final PrileLia response) {
                            Log2.logInfo("GoldNetService", "onFinish, seqNo: " + seqNo + " cmdId: " + cmd + " retCode: " + ret + " dataRetCode: " + subRet + "resp: " + response);
                            if (ret == 0 && response != null) {
                                final GetTaskRecordsResponse scGetTaskRec = (GetTaskRecordsResponse) response;
                                Log2.logInfo("GoldNetService", scGetTaskRec.retCode);
                                // Server codes 0 and 2000 are both treated as success and return
                                // the response's timestamp and records, which may be empty or
                                // null; 5 maps to -4 and any other code to -1.
                                if (scGetTaskRec.retCode == 0 || scGetTaskRec.retCode == 2000) {
                                    if (scGetTaskRec.records != null && !scGetTaskRec.records.isEmpty()) {
                                        Log2.logInfo("GoldNetService", "scGetTaskRec.recsList.size():" + scGetTaskRec.records.size());
                                    }
                                    callback.onTaskRecords(0, scGetTaskRec.timestamp, scGetTaskRec.records);
                                } else if (scGetTaskRec.retCode == 5) {
                                    callback.onTaskRecords(-4, 0L, null);
                                } else {
                                    callback.onTaskRecords(-1, 0L, null);
                                }
                                final ArrayList<String> ids = new ArrayList<String>();
                                ids.add(String.valueOf(scGetTaskRec.retCode));
                                ManagerRegistry.getInstance().getRuleService().onResult(1040147, ids);
                            } else {
                                // On transport failure the raw transport code goes to the caller
                                // rather than a mapped negative value, and it is reported to the
                                // rule service the same way.
                                callback.onTaskRecords(ret, 0L, null);
                                final ArrayList<String> ids = new ArrayList<String>();
                                ids.add(String.valueOf(ret));
                                ManagerRegistry.getInstance().getRuleService().onResult(1040147, ids);
                            }
                        }
                    }, 8000);
        }
    }
}
