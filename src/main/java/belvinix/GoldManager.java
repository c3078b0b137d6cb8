/*
 * Keeps a process-wide gold total and the last gold detail, and forwards task, sign and score
 * calls to app.gold.manager.GoldManager. Each init method registers a GoldSuccessHandler under key
 * 3 and starts CoreInitializer with a GoldModules of mode 1, 2 or 3 plus a GoldOptions.
 * queryGoldList goes through requestGoldList, whose response stores goldDetail and goldCount,
 * notifies GoldChangeListeners and GoldScoreManager, and hands back a FeatureCounts list. Sign
 * calls copy goldDetail into the shared config first, so they carry a detail only after a gold
 * list fetch has returned one. GoldSuccessHandler adds later score deltas to the same counter.
 */
package belvinix;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.AppContext;
import app.gold.data.GoldDetail;
import app.gold.data.GoldItem;
import app.gold.data.SignInfo;
import app.gold.data.SignResult;
import app.gold.data.SignState;
import app.gold.listener.GoldDetailCallback;
import app.gold.listener.ScoreCallback;
import app.gold.listener.SignResultCallback;
import app.gold.listener.SyncCallback;
import app.util4.MainThread2;
import com.tencent.belnonor.apps.goldscore.GoldScoreManager;
import com.tencent.belnonor.apps.health.HealthLoginManager;
import com.tencent.belnonor.apps.health.WechatStepsHelper;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import app.report2.SoftUseUploadController;
import gold.core.CoreInitializer;
import gold.plugin.StoreBase;
import gold.plugin.TaskWriter;
import model.counter.FeatureCounts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide singleton that caches the gold total and the last fetched detail, and forwards
 * task, sign and score calls to app.gold.manager.GoldManager.
 */
public class GoldManager {

    /**
     * volatile is what makes the double-checked locking in getInstance work: without it another
     * thread could see a non-null reference before the constructor's config writes are visible.
     */
    private static volatile GoldManager instance;

    /**
     * Every GoldSuccessHandler.insert call is passed on to the listeners in this list.
     */
    private List<AccomplishListener> accomplishListeners = Collections.synchronizedList(new ArrayList<AccomplishListener>());

    /**
     * Written from three places: set to detail.totalScore by requestGoldList, increased by
     * GoldSuccessHandler.insert and zeroed by resetGold.
     */
    private AtomicInteger goldCount = new AtomicInteger(0);

    /**
     * Synchronized because listeners can be added or removed while requestGoldList is notifying;
     * the notify loop walks a copy.
     */
    private List<GoldChangeListener> goldListeners = Collections.synchronizedList(new ArrayList<GoldChangeListener>());

    /**
     * Holds whatever the last getGoldDetail response delivered, including null, so a failed fetch
     * clears it; sign calls read it into config.detail.
     */
    private GoldDetail goldDetail;

    /**
     * One SignInfo is shared by doSign, doPatchSignIn and getSignState; only its detail field
     * changes after construction, and it is overwritten on every call.
     */
    private SignInfo config = new SignInfo();

    /**
     * Double-checked locking: the unsynchronized first check keeps later calls lock-free, and the
     * second check inside the lock stops two threads from both constructing.
     */
    public static GoldManager getInstance() {
        if (instance == null) {
            synchronized (GoldManager.class) {
                if (instance == null) {
                    instance = new GoldManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fixes the sign parameters once: 7 continuous days, 3 patch days, state 0, and fixed codes
     * for reward, extraScore and maxDays.
     */
    private GoldManager() {
        config.continuousDays =7;
        config.patchDays = 3;
        config.reward = 100101;
        config.extraScore = 100102;
        config.maxDays = 100103;
        config.state=0;
    }

    /**
     * 软件宝箱初始化
     */
    @Deprecated
    public void initForObteRel() {
        FileLog.logInfoByObject(this, "initForObteRel");
        Map<Integer, StoreBase> handlerMap = new HashMap<>();
        // The handler map is keyed by int; key 3 carries the GoldSuccessHandler whose insert
        // updates goldCount and the accomplish listeners.
        handlerMap.put(3, new GoldSuccessHandler());
        //初始化
        CoreInitializer.start(new GoldModules(1), handlerMap, new GoldOptions());
    }

    /**
     * 运动健康初始化
     */
    public void initForHealth() {
        FileLog.logInfoByObject(this, "initForHealth");
        Map<Integer, StoreBase> handlerMap = new HashMap<>();
        handlerMap.put(3, new GoldSuccessHandler());
        //初始化
        CoreInitializer.start(new GoldModules(2), handlerMap, new GoldOptions());
        // The pre-fetch only runs when the health entry is enabled; its result is merely logged,
        // but requestGoldList has already filled goldDetail and goldCount by then.
        if (WechatStepsHelper.isHealthEntryEnabled()) {
            //预拉取
            queryGoldList(new GoldListCallback() {
                @Override
                public void onGoldList(int status, List<FeatureCounts> list) {
                    FileLog.logInfo(GoldManager.this.toString(), " 预拉取 " + list);
                }
            });
        }
    }




    /**
     * 默认初始化
     */
    public void initForDefault() {
        FileLog.logInfoByObject(this, "initForHealth");
        // Mode 3 makes GoldModules use CachedAccountProvider as its GoldApi, while modes 1 and 2
        // use LoginHandler.
        Map<Integer, StoreBase> handlerMap = new HashMap<>();
        handlerMap.put(3, new GoldSuccessHandler());
        //初始化
        CoreInitializer.start(new GoldModules(3), handlerMap, new GoldOptions());
    }




    /**
     * @return 金币总数
     */
    public int getGold() {
        // Gives the last fetched total plus any deltas GoldSuccessHandler has added since; 0
        // before any fetch.
        return goldCount.get();
    }

    /**
     * 重置金币总数
     */
    public void resetGold() {
        // Neither notifies GoldChangeListeners nor clears goldDetail, so listeners keep the old
        // value until the next fetch.
        goldCount.set(0);
    }

    /**
     * 获取积累记录列表
     */
    public void queryGoldList(@NonNull final GoldListCallback callback) {
        // 上报有没有拉取金币清单、拉取的金币数是否大于0、拉取金币中是否有签到任务
        SoftUseUploadController.reportCount(36193, false);
        // The counters are reported first and the caller's callback is invoked last, on both the
        // empty and the non-empty path.
        requestGoldList(new GoldListCallback() {
            @Override
            public void onGoldList(int status, List<FeatureCounts> goldItemList) {
                // A null list (no detail) and an empty list count the same; for a non-empty list
                // the third counter fires only if no non-null item has value 10008.
                if(goldItemList == null || goldItemList.isEmpty()){
                    SoftUseUploadController.reportCount(36194, false);
                }else {
                    SoftUseUploadController.reportCount(36195, false);
                    boolean hasSignTask = false;
                    for (FeatureCounts item : goldItemList){
                        if(item != null && item.value == 10008){
                            hasSignTask = true;
                            break;
                        }
                    }
                    if(!hasSignTask){
                        SoftUseUploadController.reportCount(36196, false);
                    }
                }
                callback.onGoldList(status, goldItemList);
            }
        });
    }

    private void requestGoldList(@NonNull final GoldListCallback callback) {
        // Every response, whatever its status, goes through the same path below; the status only
        // decides the extra report.
        app.gold.manager.GoldManager.getGoldDetail(0, new GoldDetailCallback() {
            @Override
            public void onGoldDetail(int status, GoldDetail detail) {
                FileLog.logInfo(GoldManager.this.toString(), "getGoldList " + status + " goldDetail=" + detail);

                // A non-zero status is reported with its value as a string parameter, but
                // processing goes on, so a non-null detail is still applied.
                if(status != 0){
                    SoftUseUploadController.reportStringParams(36242, false, new String[]{String.valueOf(status)});
                }
                // Assigned before the null check, so a response without a detail also wipes the
                // cached detail used by the sign calls.
                goldDetail = detail;
                if (detail != null) {
                    List<FeatureCounts> gold = convertGoldDetails(detail.goldItems);
                    // The count is set before listeners run, so a listener calling getGold sees
                    // the new total.
                    goldCount.set(detail.totalScore);

                    // Iterating a copy lets a listener call removeGoldListener from inside
                    // onGoldChanged without breaking the loop.
                    for (GoldChangeListener listener : new ArrayList<>(goldListeners)) {
                        listener.onGoldChanged(goldCount.get());
                    }

                    GoldScoreManager.getInstance().setTotalScore(detail.totalScore);
                    // The first argument is the total score, not the response status: a detail
                    // with totalScore 250 gives onGoldList(250, list).
                    callback.onGoldList(detail.totalScore, gold);

                } else {
                    // -1 with a null list is the only way a caller learns that no detail arrived.
                    callback.onGoldList(-1, null);
                }
            }
        }, 10000L);
    }


    /**
     * Syncs the six task ids 10001 to 10006 with the flag true; the callback only logs, so no
     * local state changes here.
     */
    public void checkTaskStatus() {
        Set<Integer> taskList = new HashSet<>();
        taskList.add(10001);
        taskList.add(10002);
        taskList.add(10003);
        taskList.add(10004);
        taskList.add(10005);
        taskList.add(10006);
        app.gold.manager.GoldManager.syncTasks(taskList, true, new SyncCallback() {
            @Override
            public void onSyncResult(boolean isFromNetwork, int i, int continuousDays, int patchSignInCardCount) {
                FileLog.logInfo(GoldManager.this.toString(), "onCallback ");
            }
        });
    }

    /**
     * 积累金币
     *
     * @param accomplishCallback 回调
     */
    public void accomplishGold(final int taskId, final String taskName, final AccomplishCallback accomplishCallback) {
        // Status 0 maps to success and any other status to failure; score and todayFinished are
        // only logged, and goldCount is not changed here.
        FileLog.logInfo(GoldManager.this.toString(), "accomplishGold " + taskId + " " + taskName);
        app.gold.manager.GoldManager.addScore(taskId, taskName, new ScoreCallback() {
            @Override
            public void onScoreResult(int status, int score, boolean todayFinished) {
                FileLog.logInfo(GoldManager.this.toString(), "testAccomplishGold " + status + " " + score + " " + todayFinished);
                if (status == 0) {
                    accomplishCallback.onAccomplishResult(taskId, true);
                } else {
                    accomplishCallback.onAccomplishResult(taskId, false);
                }
            }
        });
    }

    /**
     * Returns null for a null input and an empty list for an empty one; the FeatureCounts fields
     * are reused, so value holds taskType, totalCount finishedCount, failedCount maxCount and
     * reportedCount score.
     */
    private List<FeatureCounts> convertGoldDetails(List<GoldItem> details) {
        if (details == null) {
            return null;
        }
        List<FeatureCounts> result = new ArrayList<>();
        for (GoldItem item : details) {
            FeatureCounts goldItem = new FeatureCounts();
            goldItem.value = item.taskType;
            goldItem.totalCount = item.finishedCount;
            goldItem.failedCount = item.maxCount;
            goldItem.reportedCount = item.score;
            result.add(goldItem);
        }
        return result;
    }

    /**
     * Null is ignored and a listener already present (by equals) is not added twice, so each
     * listener hears a change once.
     */
    public void addGoldListener(GoldChangeListener listener) {
        if (listener != null) {
            if (!goldListeners.contains(listener)) {
                goldListeners.add(listener);
            }
        }
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public void removeGoldListener(GoldChangeListener listener) {
        goldListeners.remove(listener);
    }

    /**
     * Runs the login check first; only a logged-in result opens the mall detail page, and a failed
     * login shows a toast instead.
     */
    public void withdraw(final Activity activity) {
        HealthLoginManager.getInstance().checkAndLogin(activity, new HealthLoginManager.LoginCallback() {
            @Override
            public void onResult(boolean isLogin) {
                if (isLogin) {
                    String url;
                    // AppContext.enabled false selects the dev3 page path, true selects the public
                    // page path.
                    if (!AppContext.enabled) {
                        url = "https://mall.example/webapp_scan/pointsMall/dev3/index.html#/clean/mall_detail";
                    }else {
                        url = "https://mall.example/webapp_scan/pointsMall/public/index.html#/clean/mall_detail";
                    }
                    FileLog.logInfo(toString(), "withdraw url= " + url);
                    // The bundle enables JavaScript, passes the url, hides the more menu and tags
                    // the page with the health gold module.
                    final Bundle bundle = new Bundle();
                    bundle.putBoolean("jsenabled", true);
                    bundle.putString("url", url);
                    bundle.putBoolean("show_more", false);
                    //设置模块
                    bundle.putString("KEY_GOLD_MODULE", "GOLD_MODULE_HEALTH");
                    BelnoNorWebViewActivity.jumpToMe(activity, bundle);
                } else {
                    // A toast needs a thread with a Looper, so it is posted to the main thread
                    // instead of being made on whichever thread runs the login callback.
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "请重新登录", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }


    /**
     * GoldSuccessHandler fills these from insert in order, so date receives taskTips, isFinished
     * receives showToast and taskDetails receives scoreTotal.
     */
    public interface AccomplishListener {
        void onAccomplishDetail(int taskId, int score, String date, boolean isFinished, long taskDetails);
    }

    public interface AccomplishCallback {
        void onAccomplishResult(int taskId, boolean isSuccess);
    }

    public interface GoldChangeListener {
        void onGoldChanged(int count);
    }

    /**
     * From queryGoldList, status is the total score on success or -1 when no detail arrived, and
     * list is the converted items or null.
     */
    public interface GoldListCallback {
        void onGoldList(int status, List<FeatureCounts> list);
    }


    /**
     * Call after queryGoldList has returned a detail; otherwise config.detail is null. The result
     * and code are forwarded unchanged.
     */
    public void doSign(final app.gold.listener.SignResultCallback callback) {
        config.detail = goldDetail;
        app.gold.manager.GoldManager.doSign(config, new SignResultCallback() {
            @Override
            public void onSignResult(int i, SignResult result) {
                callback.onSignResult(i, result);
            }
        });
    }

    /**
     * Same pattern as doSign: the cached detail goes into the shared config before the patch
     * sign-in request.
     */
    public void doPatchSignIn(final app.gold.listener.SignResultCallback callback) {
        config.detail = goldDetail;
        app.gold.manager.GoldManager.doPatchSignIn(config, new SignResultCallback() {
            @Override
            public void onSignResult(int i, SignResult result) {
                callback.onSignResult(i, result);
            }
        });
    }

    /**
     * Takes the package type app.gold.listener.SignStateCallback; the full name picks it over the
     * nested SignStateCallback declared below.
     */
    public void getSignState(final app.gold.listener.SignStateCallback callback) {
        config.detail = goldDetail;
        app.gold.manager.GoldManager.getSignState(config, new app.gold.listener.SignStateCallback() {
            @Override
            public void onSignState(int i, SignState state) {
                FileLog.logInfo(GoldManager.this.toString(),"getSignState "+i+" "+state);
                callback.onSignState(i,state);
            }
        });
    }

    public interface SignCallback {
        void onSign(boolean success, SignState signState);
    }

    public interface SignStateCallback {
        void onSignState(int i, SignState state);
    }




    /**
     * Inner class so insert can reach goldCount and accomplishListeners of the singleton; each
     * init method registers a new instance.
     */
    public class GoldSuccessHandler implements TaskWriter {

        @Override
        public void insert(
                int taskType,
                int scoreDelta,
                String taskTips,
                boolean showToast,
                long scoreTotal
        ) {
            FileLog.logInfoByObject(GoldSuccessHandler.this, "onSuccess " + taskType + " " + scoreDelta + " " + taskTips + " " + showToast + " " + scoreTotal);

            // Adds the delta and ignores scoreTotal: count 250 and delta 20 give 270.
            // GoldChangeListeners are not told here, only accomplish listeners.
            goldCount.addAndGet(scoreDelta);

            for (AccomplishListener listener : accomplishListeners) {
                listener.onAccomplishDetail(taskType, scoreDelta, taskTips, showToast, scoreTotal);
            }
        }
    }

}
