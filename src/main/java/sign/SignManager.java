/*
 * Runs the sign-in flow. doSign and doPatchSignIn award the daily task score, then rebuild the
 * streak through getSignState. When the streak lands on a bonus day, they award a second task
 * score before reporting a SignResult. getSignState starts two asynchronous lookups, the task
 * detail and the task record timestamps, and blocks up to 8 seconds on a latch for both. It then
 * maps the timestamps onto day offsets from server time to find where the current cycle began. All
 * three entry points return without calling back when the callback is null or info.canPatchSign()
 * is false.
 */
package sign;

import app.core.GoldManager;
import app.core.ManagerRegistry;
import app.core.TimeSlotCallback;
import app.gold.data.GoldDetail;
import app.gold.data.GoldItem;
import app.gold.data.SignInfo;
import app.gold.data.SignResult;
import app.gold.data.SignState;
import app.gold.listener.GoldDetailCallback;
import app.gold.listener.ScoreCallback;
import app.gold.listener.SignResultCallback;
import app.gold.listener.SignStateCallback;
import app.gold.util.DateUtils;
import app.gold.util.Log2;
import app.task.callback.TaskCallback;
import gold.core.CoreInitializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class SignManager {

    /**
     * Codes passed to the callback: -1 when the core is not initialized or a later step fails, and
     * -3 when the login service has no state. The award's -3, -2 and -4 are passed on as -2, -4
     * and -5.
     */
    public static void doSign(final SignInfo info, final SignResultCallback callback) {
        if (callback == null) {
            return;
        }
        if (!info.canPatchSign()) {
            return;
        }
        if (!CoreInitializer.initialized) {
            if (callback != null) {
                callback.onSignResult(-1, null);
            }
            return;
        }
        if (ManagerRegistry.getInstance().getLoginService().queryState(null) == null) {
            callback.onSignResult(-3, null);
            return;
        }
        // getSignState is called from inside this callback, so the thread delivering the award
        // result blocks for up to 8 seconds while the streak is rebuilt.
        app.gold.manager.GoldManager.addScore(info.reward, "", new ScoreCallback() {
            @Override
            public void onScoreResult(int errCode, final int score, boolean done) {
                if (errCode == 0) {
                    getSignState(info, new SignStateCallback() {
                        @Override
                        public void onSignState(int errCode, SignState state) {
                            if (errCode == 0 && state != null) {
                                final SignResult result = new SignResult();
                                result.state = state;
                                result.scoreGain = score;
                                result.patchSign = false;
                                int userTaskType = 0;
                                // A streak whose length equals info.patchDays earns the task type
                                // held in info.extraScore. One equal to info.continuousDays earns
                                // the type held in info.maxDays, and any other length earns no
                                // bonus.
                                if (state.index == info.patchDays) {
                                    userTaskType = info.extraScore;
                                } else if (state.index == info.continuousDays) {
                                    userTaskType = info.maxDays;
                                }
                                // The bonus also needs the entry before the newest one in states,
                                // at position index - 2, to be signed; for index 1 the first test
                                // short-circuits so position -1 is never read. Example: index 3
                                // checks states[1].
                                if (userTaskType != 0 && (state.index <= 1 || state.states.get(state.index - 1 - 1))) {
                                    app.gold.manager.GoldManager.addScore(userTaskType, null, new ScoreCallback() {
                                        @Override
                                        public void onScoreResult(int errCode, int score, boolean done) {
                                            if (errCode == 0) {
                                                result.extraScoreGain = score;
                                                callback.onSignResult(0, result);
                                            } else {
                                                // On a failed bonus award the callback gets -1 and
                                                // no result; the base award from the outer call is
                                                // not undone here.
                                                callback.onSignResult(-1, null);
                                            }
                                        }
                                    });
                                } else {
                                    callback.onSignResult(0, result);
                                }
                            } else {
                                callback.onSignResult(-1, null);
                            }
                        }
                    });
                } else if (errCode == -3) {
                    callback.onSignResult(-2,
                            null);
                } else if (errCode == -2) {
                    callback.onSignResult(-4,
                            null);
                } else if (errCode == -4) {
                    callback.onSignResult(-5,
                            null);
                } else {
                    callback.onSignResult(-1, null);
                }
            }
        });
    }

    /**
     * Same flow as doSign, but the base award goes through patchAddScore for info.state and the
     * result is marked patchSign.
     */
    public static void doPatchSignIn(final SignInfo info, final SignResultCallback callback) {
        if (callback == null) {
            return;
        }
        if (!info.canPatchSign()) {
            return;
        }
        if (!CoreInitializer.initialized) {
            if (callback != null) {
                callback.onSignResult(-1, null);
            }
            return;
        }
        if (ManagerRegistry.getInstance().getLoginService().queryState(null) == null) {
            callback.onSignResult(-3, null);
            return;
        }
        GoldManager.getInstance().patchAddScore(info.state, info.reward, new TaskCallback() {
            @Override
            public void onTaskChanged(int errCode, int score, boolean patched) {
                // An award with errCode 0 but a score of 0 falls through this chain and is
                // reported as -1.
                if (errCode == 0 && score > 0) {
                    getSignState(info, new SignStateCallback() {
                        @Override
                        public void onSignState(int errCode, SignState state) {
                            if (errCode == 0 && state != null) {
                                final SignResult result = new SignResult();
                                result.state = state;
                                result.scoreGain = score;
                                result.patchSign = true;
                                int userTaskType = 0;
                                if (state.index == info.patchDays) {
                                    userTaskType = info.extraScore;
                                } else if (state.index == info.continuousDays) {
                                    userTaskType = info.maxDays;
                                }
                                // Unlike doSign, this reads position index - 1, the newest entry
                                // in states, which is today's slot.
                                if (userTaskType != 0 && (state.index <= 0 || state.states.get(state.index - 1))) {
                                    app.gold.manager.GoldManager.addScore(userTaskType, null, new ScoreCallback() {
                                        @Override
                                        public void onScoreResult(int errCode, int score, boolean done) {
                                            if (errCode == 0) {
                                                result.extraScoreGain = score;
                                                callback.onSignResult(0, result);
                                            } else {
                                                callback.onSignResult(-1, null);
                                            }
                                        }
                                    });
                                } else {
                                    callback.onSignResult(0, result);
                                }
                            } else {
                                callback.onSignResult(-1, null);
                            }
                        }
                    });
                } else if (errCode == -3) {
                    callback.onSignResult(-2,
                            null);
                } else if (errCode == -2) {
                    callback.onSignResult(-4,
                            null);
                } else if (errCode == -4) {
                    callback.onSignResult(-5,
                            null);
                } else {
                    callback.onSignResult(-1, null);
                }
            }
        });
    }

    /**
     * Needs info.continuousDays of at least 1 so the day array always has a slot for today. Blocks
     * the calling thread for up to 8 seconds.
     */
    public static void getSignState(final SignInfo info, final SignStateCallback callback) {
        Log2.logInfo("SignManager", "getSignState");
        if (!info.canPatchSign() || callback == null) {
            return;
        }
        if (!CoreInitializer.initialized) {
            if (callback != null) {
                callback.onSignState(-1, null);
            }
            return;
        }
        // One count is for the task detail and one for the task records; a supplied info.detail
        // releases its count at once, so only the records are awaited.
        final CountDownLatch latch = new CountDownLatch(2);
        // These flags start at their failure values so that a lookup which has not called back
        // when the wait ends counts as failed. The atomics carry results set on the callbacks'
        // threads.
        final AtomicBoolean lackTaskDetail = new AtomicBoolean(true);
        final AtomicReference<GoldDetail> taskDetail = new AtomicReference<GoldDetail>();
        final AtomicBoolean queryTasksFailed = new AtomicBoolean(true);
        final AtomicInteger queryTaskFailCode = new AtomicInteger(0);
        final AtomicReference<Map<Integer, List<Long>>> queryResult = new AtomicReference<Map<Integer, List<Long>>>();
        final AtomicLong serverTime = new AtomicLong();
        if (info.detail != null) {
            lackTaskDetail.set(false);
            taskDetail.set(info.detail);
            latch.countDown();
        } else {
            app.gold.manager.GoldManager.getGoldDetail(info.state, new GoldDetailCallback() {
                @Override
                public void onGoldDetail(int errCode, GoldDetail detail) {
                    if (errCode == 0 && detail != null) {
                        lackTaskDetail.set(false);
                        taskDetail.set(detail);
                    }
                    latch.countDown();
                }
            }, 8000L);
        }

        ArrayList<Integer> taskTypeList = new ArrayList<Integer>();
        taskTypeList.add(info.reward);
        taskTypeList.add(info.extraScore);
        taskTypeList.add(info.maxDays);
        GoldManager.getInstance().queryTaskRecords(taskTypeList, new TimeSlotCallback() {
            @Override
            public void onTimeSlots(int errCode, long svTime, Map<Integer, List<Long>> result) {
                Log2.logInfo("SignManager", "querryTasksRec" + errCode);
                if (errCode == 0 && result != null) {
                    queryTasksFailed.set(false);
                    queryResult.set(result);
                    serverTime.set(svTime);
                    queryTaskFailCode.set(0);
                } else if (errCode == -5) {
                    queryTasksFailed.set(true);
                    queryTaskFailCode.set(-2);
                } else {
                    queryTasksFailed.set(true);
                    queryTaskFailCode.set(-1);
                }
                latch.countDown();
            }
        });
        try {
            // A timeout is not detected directly; it shows up as flags still at their failure
            // defaults.
            latch.await(8000, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log2.logInfo("SignManager", "after_network");
        if (lackTaskDetail.get() || queryTasksFailed.get()) {
            // When only the detail lookup failed, the fail code is still 0, so -1 is reported.
            if (queryTaskFailCode.get() != 0) {
                callback.onSignState(queryTaskFailCode.get(), null);
            } else {
                callback.onSignState(-1, null);
            }
            return;
        }
        GoldDetail detail = taskDetail.get();
        Map<Integer, List<Long>> result = queryResult.get();
        if (result == null) {
            result = new HashMap<Integer, List<Long>>();
        }

        long svTime = serverTime.get();
        Log2.logInfo("SignManager", "svTime:" + svTime);
        List<Long> maxDayList = result.get(info.maxDays);
        long firstTime = 0;
        int maxDayRecord = 0;
        // maxDayRecord is the day offset from the first timestamp recorded for the info.maxDays
        // task type to server time. A missing record, or one later than server time, leaves it 0.
        if (maxDayList != null && maxDayList.size() > 0 && (firstTime = maxDayList.get(0)) <= svTime) {
            maxDayRecord = (int) DateUtils.dayDiffSeconds(svTime, firstTime);
        }

        // 统计的天数不超过一个签到周期
        int recordDays = maxDayRecord;
        // The window spans the days since that record, capped at one cycle. Example with
        // continuousDays 7: a record 3 days old gives 3 slots, while no record or one 10 days old
        // gives 7.
        if (maxDayRecord >= info.continuousDays || maxDayRecord == 0) {
            recordDays = info.continuousDays;
        }
        List<Long> recordList = result.get(info.reward);
        boolean[] recordServerTime = new boolean[recordDays];
        int isContinuousSign = 0;
        if (recordList != null) {
            for (long time : recordList) {
                int day = (int) DateUtils.dayDiffSeconds(svTime, time);
                // Slot 0 is the server's day, slot 1 the day before, and so on; records outside
                // the window or after server time are dropped.
                if (day < recordDays && time <= svTime) {
                    recordServerTime[day] = true;
                }
                // Flags a daily record exactly one cycle old, but only when the window is a full
                // cycle and the info.maxDays record is not exactly that old.
                if (recordDays == info.continuousDays && day == info.continuousDays && maxDayRecord != info.continuousDays) {
                    isContinuousSign = 1;
                }
            }
        }
        Log2.logInfo("SignManager", Arrays.toString(recordServerTime));
        if (!recordServerTime[0]) {
            Log2.logInfo("SignManager", "今天没签到？？");
        }
        int index = recordServerTime.length;
        int begin = 0;
        // Finds the first unsigned day from slot 2 on. Gaps in slots 0 and 1 never end the run, so
        // today and yesterday may still be unsigned. With no gap, index stays the array length.
        for (int i = 0; i < recordServerTime.length; i++) {
            if (!recordServerTime[i] && i > 1) {
                index = i;
                break;
            }
        }
        // begin becomes the oldest slot of the run. Example: [T,T,T,F,...] stops at i = 3, giving
        // begin 2.
        begin = index;
        if (index > 0) {
            begin = index - 1;
        }
        // With a positive info.patchDays, slots 2 to begin are all signed after the loop, so this
        // test can only find slot 1, reached when begin equals info.patchDays. Example: patchDays
        // 3 and index 4 give begin 3; if yesterday is unsigned, begin drops to 0 and the cycle
        // restarts today.
        if (begin + 1 - info.patchDays > 0 && begin + 1 - info.patchDays < recordServerTime.length) {
            if (!recordServerTime[begin + 1 - info.patchDays]) {
                begin = begin - info.patchDays;
                Log2.logInfo("SignManager", "如果是Addtion的，没有签到不能补签，也是进入新的签到周期" + begin);
            }
        }
        if (begin < 0) {
            callback.onSignState(-1, null);
            return;
        }
        boolean isWeek = true;
        // A run that reached slot 1 only because the loop skips a gap there shrinks to today
        // alone. Example: [T,F,F,...] gives index 2, begin 1, then 0.
        if (begin == 1 && !recordServerTime[begin]) {
            begin = 0;
        }
        // With a full-cycle window, yesterday unsigned and every slot from 2 to the end signed, a
        // flagged record one cycle old restarts the cycle at today.
        if (recordServerTime.length == info.continuousDays
                && !recordServerTime[1] && recordServerTime.length > 2) {
            for (int i = 2; i < recordServerTime.length; i++) {
                if (!recordServerTime[i]) {
                    isWeek = false;
                }
            }
            if (isWeek && isContinuousSign == 1) {
                begin = 0;
            }
        }
        Log2.logInfo("SignManager", "begin:" + begin);
        SignState state = new SignState();
        List<Boolean> filteredResult = new ArrayList<Boolean>();
        // Reverses the run so states goes oldest first and ends with today's slot. index is the
        // run length, and the list is padded with false up to info.continuousDays. Example: begin
        // 2 over [T,T,T] gives index 3 and, for a cycle of 7, [T,T,T,F,F,F,F].
        for (int i = begin; i >= 0; i--) {
            filteredResult.add(recordServerTime[i]);
        }
        state.index = filteredResult.size();
        int size = filteredResult.size();
        if (size < info.continuousDays) {
            for (int i = 0; i < info.continuousDays - size; i++) {
                filteredResult.add(false);
            }
        }
        state.states = filteredResult;
        Log2.logInfo("SignManager", Arrays.toString(filteredResult.toArray()));

        GoldItem dailySignIn = null;
        GoldItem patchSignIn = null;
        GoldItem consecutive = null;
        // Items are matched by task type in the order of these checks, so an item whose type
        // equals info.reward is never taken as either of the other two.
        for (GoldItem item : detail.goldItems) {
            if (item.taskType == info.reward) {
                dailySignIn = item;
            } else if (item.taskType == info.extraScore) {
                patchSignIn = item;
            } else if (item.taskType == info.maxDays) {
                consecutive = item;
            }
        }

        // All three task items must be present in the detail, otherwise -1 is reported.
        if (dailySignIn == null || patchSignIn == null || consecutive == null) {
            Log2.logInfo("SignManager", "没拉到任务");
            callback.onSignState(-1, null);
            return;
        }
        state.score = dailySignIn.score;
        state.extraScore = patchSignIn.score;
        state.finalScore = consecutive.score;
        // These take info.continuousDays and info.patchDays, the same values used above as the
        // cycle length and the bonus day.
        state.bonusScore = info.continuousDays;
        state.maxScore = info.patchDays;

        callback.onSignState(0, state);
    }
}
