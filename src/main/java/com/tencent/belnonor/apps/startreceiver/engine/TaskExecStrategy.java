/*
 * Decides per task id whether a task is deferred to a random alarm and whether a daily-limited
 * task may run now, using global config and a stored last-run time. It also builds the task set
 * for every pending alarm except a given one.
 */
package com.tencent.belnonor.apps.startreceiver.engine;

import app.alarm.AlarmScheduler;
import app.alarm.PendingAlarm;
import app.config.strategy.ConfigStrategyFactory;
import app.config.strategy.GlobalParamsConfigStrategy;
import com.tencent.qqpim.apps.startreceiver.engine.BgTaskCollector;
import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;

import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

final class TaskExecStrategy implements TaskStrategy {
    private Queue<Integer> recentIds = new LinkedList<>();

    /**
     * Returns true, meaning defer to RandomTaskScheduler, only for the ten listed ids and only
     * when global config exists with bgRandomTask on; every other id runs directly.
     */
    @Override
    public boolean isTaskEnabled(int organizeTaskId) {
        switch (organizeTaskId) {
            case 3:
            case 8:
            case 7:
            case 15:
            case 28:
            case 36:
            case 39:
            case 41:
            case 47:
            case 54:
                GlobalParamsConfigStrategy globalParams = ConfigStrategyFactory.getStrategy100017();
                return globalParams != null && globalParams.getGlobalParams().bgRandomTask;
            default:
                break;
        }
        return false;
    }

    /**
     * Five ids are limited to one pass per calendar day through hasRunToday; all others are always
     * allowed.
     */
    @Override
    public boolean isTaskAllowedToday(int taskId) {
        switch (taskId) {
            case 4:
            case 17:
            case 31:
            case 45:
            case 79:
                return hasRunToday(taskId);
            default:
                return true;
        }
    }

    /**
     * Returns true when the stored time falls on a different day of year or year from now, and
     * then stores now, so a later call that same day returns false. A missing key reads 0, a 1970
     * date, so the first call returns true. If Calendar throws, it returns false and stores
     * nothing.
     */
    private boolean hasRunToday(int taskId) {
        String key = "BgTaskExecStrategy" + taskId;
        long lastTimeMillis = SharedPrefsSettings.getInstance().getLong(key, 0);
        boolean yes = false;
        try {
            Calendar last = Calendar.getInstance();
            last.setTimeInMillis(lastTimeMillis);
            int lastDay = last.get(Calendar.DAY_OF_YEAR);
            Calendar now = Calendar.getInstance();
            if (lastDay != now.get(Calendar.DAY_OF_YEAR) || last.get(Calendar.YEAR) != now.get(Calendar.YEAR)){
                yes = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            FileLog.logError(TaskExecStrategy.class.getSimpleName(), e.toString());
        }
        if (yes){
            SharedPrefsSettings.getInstance().putLong(key, System.currentTimeMillis());
            return true;
        }
        return false;
    }

    /**
     * Collects tasks for every pending alarm whose id differs from customTaskId, passing this
     * strategy along; returns null when there are no alarms and an empty set when only that id is
     * pending.
     */
    @Override
    public Set<BgTaskBase> getTasksForCommand(int customTaskId) {
        List<PendingAlarm> alarms = AlarmScheduler.getPendingAlarms();

        if (alarms == null || alarms.size() <= 0) return null;
        Set<BgTaskBase> tasks = new HashSet<>();
        for (PendingAlarm alarm : alarms) {
            // 跳过当前任务
            if (alarm != null && alarm.taskId != customTaskId) {
                tasks.addAll(BgTaskCollector.collectTasks(alarm.taskId, alarm.intent, this));
            }
        }
        return tasks;
    }
}
