/*
 * Turns a start-up command into a set of background tasks and fills in a SharkSourceType that
 * records the reason and source of the run. collectTasks switches on the command type. Each
 * handler sets the reason and/or source and adds tasks built by TaskFactory. After that,
 * addCommonTasks adds the checks made on every collection, and addSourceTasks merges whatever the
 * TaskStrategy lists for that command. Null tasks from the factory are skipped in addTask, and
 * because the result is a HashSet, BgTaskBase equality decides whether repeated tasks collapse.
 * collectDefaultTasks runs only the common and strategy steps under command 0, while createTask
 * and createTasks expose the factory directly by task id.
 */
package com.tencent.qqpim.apps.startreceiver.engine;

import android.content.Intent;

import com.tencent.qqpim.apps.startreceiver.access.BgTaskParam;
import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;
import com.tencent.qqpim.common.sharknetwork.dao.SharkSourceType;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.WakeLockUtil;
import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.belnonor.common.galrodor.business.dataupload.UploadSettings;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import com.tencent.belnonor.apps.startreceiver.engine.TaskFactory;
import com.tencent.belnonor.apps.startreceiver.engine.TaskStrategy;

/**
 * 后台服务任务收集类，根据传入的指令，初始化对应的数据，和收集对应的任务
 */
public final class BgTaskCollector {

    /*
     * 任务的默认执行延迟时间
     */
    private static long taskDelayMillis = 15 * 60 * 1000L;

    /**
     * 收集默认的任务列表
     *
     * @return 任务列表
     */
    public static Set<BgTaskBase> collectDefaultTasks(Object cmdParam, TaskStrategy strategy) {
        final Set<BgTaskBase> tasks = new HashSet<BgTaskBase>();
        // Only the reason is set here; no handler runs, so the source is never assigned in this
        // path and keeps whatever value SharkSourceType starts with.
        SharkSourceType parameter = new SharkSourceType();
        parameter.setReason(28311552);
        addCommonTasks(tasks, cmdParam, parameter, strategy);
        // Looks up the strategy tasks under command type 0, the same key the unknown-command case
        // uses in collectTasks.
        addSourceTasks(0, tasks, strategy);
        FileLog.logInfo("BgTaskCollector", "collectDefaultTask tasks=" + tasks);
        return tasks;
    }

    /*
     * 根据指令收集对应的任务
     */
    @Deprecated
    public static Set<BgTaskBase> collectTasks(int commandType, Object cmdParam, TaskStrategy strategy) {
        FileLog.logInfo("BgTaskCollector", "collectTask " + commandType);
        final Set<BgTaskBase> tasks = new HashSet<BgTaskBase>();

        // This reason is the starting value for every command; some handlers overwrite it below
        // (for example 4104, 4112, 4113, 4117, 4120 and 0).
        SharkSourceType sharkSourceType = new SharkSourceType();
        sharkSourceType.setReason(29360128);
        // The persisted value is written before the switch, so it is always this fixed code, even
        // when a handler later changes the reason held in sharkSourceType.
        SharedPrefsSettings.getInstance().putInt("LAST_TIME_AUTO_STARTUP_SHARK_SOURCE_TYPE", 29360128);
        // Cleared to false on every collection, whichever command arrives.
        SharedPrefsSettings.getInstance().putBoolean("NOW_CAN_SIMPLE_JUDGE_SYNC_ADAPTER_OPEN_SUCCESS", false);

        // Handlers fall into three groups: some only set the source type (0, 6, 4105, 4117, 4120,
        // 4131), some only add tasks, and most do both. For example, 4102 sets source 19 and adds
        // task 3, and the common and strategy tasks are then added on top.
        switch (commandType) {
            case 0:
                handleUnknownCmd(sharkSourceType);
                break;
            case 1:
                handleBootReceiver(sharkSourceType, tasks);
                break;
            case 2:
                handleDateChange(sharkSourceType, tasks);
                break;
            case 3:
                handleSourceTypeCmd(sharkSourceType, tasks, cmdParam);
                break;
            case 4:
                handleRefreshCmd(sharkSourceType, tasks, cmdParam);
                break;
            case 5:
                addTaskCmd11(sharkSourceType, tasks, cmdParam);
                break;
            case 6:
                // Command 6 adds no command-specific task, but the set still receives the common
                // and strategy tasks after the switch.
                sharkSourceType.setSource(32);
                break;
            case 4099:
                addTaskCmd12(sharkSourceType, tasks, cmdParam);
                break;
            case 4100:
                addTaskCmd8(sharkSourceType, tasks);
                break;
            case 4102:
                addTaskCmd3(sharkSourceType, tasks);
                break;
            case 4103:
                addTaskCmd7(sharkSourceType, tasks);
                break;
            case 4104:
                addTaskCmd13(sharkSourceType, tasks);
                break;
            case 4105:
                setTypeCmd21(sharkSourceType);
                break;
            case 4106:
                addTaskCmd16(sharkSourceType, tasks, cmdParam);
                break;
            case 4107:
                addTaskCmd19(sharkSourceType, tasks, cmdParam);
                break;
            case 4108:
                addTaskCmd20(sharkSourceType, tasks, cmdParam);
                break;
            case 4109:
                addTaskCmd21(sharkSourceType, tasks, cmdParam);
                break;
            case 4110:
                addTaskCmd22(sharkSourceType, tasks, cmdParam);
                break;
            case 4111:
                addTaskCmd23(sharkSourceType, tasks, cmdParam);
                break;
            case 4112:
                addTaskCmd24(sharkSourceType, tasks, cmdParam);
                break;
            case 4113:
                addTaskCmd27(sharkSourceType, tasks, cmdParam);
                break;
            case 4114: {
                FileLog.logInfo("BACKUP", "CMD_AUTO_BACKUP");
                handleAutoBackupCmd(sharkSourceType, tasks, cmdParam);
                break;
            }
            case 4115: {
                addTaskCmd29(sharkSourceType, tasks, cmdParam);
                break;
            }
            case 4116:
                addTaskCmd30(sharkSourceType, tasks, cmdParam);
                break;
            case 4117:
                setTypeCmd1(sharkSourceType);
                break;
            case 4118:
                addTaskCmd32(sharkSourceType, tasks, cmdParam);
                break;
            case 4119:
                addTaskCmd35(sharkSourceType, tasks, cmdParam);
                break;
            case 4120:
                copySourceType(sharkSourceType, cmdParam);
                break;
            case 4121:
                addTaskCmd37(sharkSourceType, tasks, cmdParam);
                break;
            case 4123:
                addTaskCmd40(sharkSourceType, tasks, cmdParam);
                break;
            case 4124:
                addTaskCmd41(sharkSourceType, tasks);
                break;
            case 4125:
                addTaskCmd43(tasks);
                break;
            case 4126:
                addTaskCmd44(tasks);
                break;
            case 4127:
                addTaskCmd47(sharkSourceType, tasks, cmdParam);
                break;

            case 4128:
                addTaskCmd48(sharkSourceType, tasks, cmdParam);
                break;
            case 4129:
                addTaskCmd49(tasks);
                break;
            case 4130:
                addTaskIfEnabled31(tasks, strategy);
                break;
            case 4131:
                setTypeCmd49(sharkSourceType);
                break;
            case 4132:
                addTaskCmd51(sharkSourceType, tasks, cmdParam);
                break;
            case 4133:
                addTaskCmd52(sharkSourceType, tasks, cmdParam);
                break;
            case 4134:
                addTaskCmd53(sharkSourceType, tasks, cmdParam);
                break;
            case 4135:
                addTaskCmd54(sharkSourceType, tasks);
                break;
            case 4136:
                addTaskCmd39(tasks);
                break;
            case 4137:
                addTaskCmd55(sharkSourceType, tasks, cmdParam);
                break;
            case 4138:
                handleRefreshLocalImage(tasks);
                break;
            case 4139:
                handleGetActTokenCmd(sharkSourceType, tasks, cmdParam);
                break;
            case 4140:
                addTaskCmd58(sharkSourceType, tasks, cmdParam);
                break;
            case 4141:
                addTaskCmd59(sharkSourceType, tasks, cmdParam);
                break;
            case 4142:
                addTaskCmd60(sharkSourceType, tasks, cmdParam);
                break;
            case 4143:
                addTaskCmd61(sharkSourceType, tasks, cmdParam);
                break;
            case 4144:
                addTaskCmd62(tasks, cmdParam);
                break;
            case 4145:
                // These cases build the factory task inline and leave the SharkSourceType source
                // as it was constructed; the task id is not the command number (4145 maps to 63,
                // 4177 to 81).
                addTask(tasks, TaskFactory.createTask(63, cmdParam));
                break;

            case 4146:
                addTask(tasks, TaskFactory.createTask(64, cmdParam));
                break;
            case 4147:
                addTask(tasks, TaskFactory.createTask(65, cmdParam));
                break;
            case 4148:
                addTask(tasks, TaskFactory.createTask(66, cmdParam));
                break;

            case 4149:
                addTaskCmd67(tasks);
                break;
            case 4150:
                addTask(tasks, TaskFactory.createTask(68, cmdParam));
                break;
            case 4151:
                addTask(tasks, TaskFactory.createTask(69, cmdParam));
                break;

            case 4152:
                addTask(tasks, TaskFactory.createTask(70, cmdParam));
                break;

            case 4153:
                addTask(tasks, TaskFactory.createTask(71, cmdParam));
                break;
            case 4154:
                addTask(tasks, TaskFactory.createTask(72, cmdParam));
                break;
            case 4155:
                addTask(tasks, TaskFactory.createTask(73, cmdParam));
                break;
            case 4158:
                addTaskCmd74(tasks);
                break;
            case 4175:
                addTask(tasks, TaskFactory.createTask(77, cmdParam));
                break;
            case 4176:
                addTaskCmd78(sharkSourceType, tasks, cmdParam);
                break;
            case 4177:
                addTask(tasks, TaskFactory.createTask(81, cmdParam));
                break;
            case 8243:
                addTaskCmd9964(tasks, cmdParam);
                break;
            case 8244:
                addTaskCmd9965(tasks, cmdParam);
                break;
            case 8245:
                handleGetWxAppTokenCmd(sharkSourceType, tasks, cmdParam);
                break;
            // An unmatched command type adds nothing here, but it still reaches the common tasks
            // and the strategy lookup below, keyed by its own value.
            default:
                break;
        }
        // The common tasks are added after the switch so that task 36 receives the SharkSourceType
        // already filled in by the handler.
        addCommonTasks(tasks, cmdParam, sharkSourceType, strategy);
        // The strategy tasks are merged last; for a type with no strategy entry this adds nothing.
        addSourceTasks(commandType, tasks, strategy);
        return tasks;
    }

    private static void addTaskCmd62(Set<BgTaskBase> tasks, Object cmdParam) {
        addTask(tasks, TaskFactory.createTask(62, cmdParam));
    }

    /**
     * Task id 9964 is reached from command 8243, and 9965 from 8244.
     */
    private static void addTaskCmd9964(Set<BgTaskBase> tasks, Object cmdParam) {
        addTask(tasks, TaskFactory.createTask(9964, cmdParam));
    }

    private static void addTaskCmd9965(Set<BgTaskBase> tasks, Object cmdParam) {
        addTask(tasks, TaskFactory.createTask(9965, cmdParam));
    }

    /**
     * The source number and the task id differ here (source 58, task 60); across these handlers
     * the method name follows the task id, not the source.
     */
    private static void addTaskCmd60(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        sharkSourceType.setSource(58);
        addTask(tasks, TaskFactory.createTask(60, cmdParam));
    }

    private static void addTaskCmd59(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        sharkSourceType.setSource(57);
        addTask(tasks, TaskFactory.createTask(59, cmdParam));
    }

    private static void addTaskCmd39(Set<BgTaskBase> tasks) {
        addTask(tasks, TaskFactory.createTask(39, null));
    }

    /**
     * Task 54 is also added on boot and on date change, but there only when the upload switch is
     * on; here it is added unconditionally.
     */
    private static void addTaskCmd54(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks) {
        sharkSourceType.setSource(53);
        addTask(tasks, TaskFactory.createTask(54, null));
    }

    private static void addTaskCmd47(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        sharkSourceType.setSource(47);
        addTask(tasks, TaskFactory.createTask(47, cmdParam));
    }

    private static void addTaskCmd58(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        sharkSourceType.setSource(56);
        addTask(tasks, TaskFactory.createTask(58, cmdParam));
    }

    private static void addTaskCmd49(Set<BgTaskBase> tasks) {
        addTask(tasks, TaskFactory.createTask(49, null));
    }

    /**
     * Sets source 49 and adds no task.
     */
    private static void setTypeCmd49(SharkSourceType sharkSourceType) {
        sharkSourceType.setSource(49);
    }

    private static void addTaskCmd44(Set<BgTaskBase> tasks) {
        addTask(tasks, TaskFactory.createTask(44, null));
    }

    private static void addTaskCmd43(Set<BgTaskBase> tasks) {
        addTask(tasks, TaskFactory.createTask(43, null));
    }

    /**
     * 任务31开启时才添加该任务
     *
     * @param tasks
     */
    private static void addTaskIfEnabled31(Set<BgTaskBase> tasks, TaskStrategy taskStrategy) {
        // Unlike most command handlers, this one consults the strategy, so when task 31 is
        // disabled, command 4130 contributes only the common and strategy tasks.
        if (taskStrategy.isTaskEnabled(31)) {
            addTask(tasks, TaskFactory.createTask(31, null));
        }
    }

    private static void addTaskCmd41(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks) {
        // Source 5 is paired with task 41; task 41 is also added, with no source change, on boot
        // and on date change.
        sharkSourceType.setSource(5);
        addTask(tasks, TaskFactory.createTask(41, null));
    }

    private static void addSourceTasks(int commandType, Set<BgTaskBase> tasks, TaskStrategy taskStrategy) {
        Set<BgTaskBase> sourceTasks = taskStrategy.getTasksForCommand(commandType);
        // A null or empty result from the strategy adds nothing; otherwise HashSet.addAll keeps
        // any equal task already in the set instead of replacing it.
        if (sourceTasks == null || sourceTasks.isEmpty()) {
            return;
        }

        tasks.addAll(sourceTasks);
    }

    /**
     * 根据TaskId创建对应的任务
     */
    public static BgTaskBase createTask(int taskId, Object cmdParam) {
        // A plain pass-through to the factory, so it can return null; BgRandomTaskReceiver checks
        // for that before scheduling.
        return TaskFactory.createTask(taskId, cmdParam);
    }

    /**
     * 根据TaskId列表创建对应的任务
     */
    public static Set<BgTaskBase> createTasks(List<Integer> taskIds, Object cmdParam) {
        // A null list returns null rather than an empty set, so callers must tell the two apart;
        // an empty list gives an empty set.
        if (taskIds == null) {
            return null;
        }

        Set<BgTaskBase> tasks = new HashSet<BgTaskBase>();
        // The same cmdParam goes to every task, and ids for which the factory returns null are
        // dropped.
        for (int taskId : taskIds) {
            final BgTaskBase task = TaskFactory.createTask(taskId, cmdParam);
            if (null != task) {
                tasks.add(task);
            }
        }

        return tasks;
    }

    /*
     * 每次收集都会检查的公共任务
     */
    private static void addCommonTasks(Set<BgTaskBase> tasks, Object cmdParam, SharkSourceType sharkSourceType,
            TaskStrategy taskStrategy) {
        // Task 36 is the only task given the SharkSourceType as its parameter instead of cmdParam,
        // which is why collectTasks runs this method after the switch.
        if (WakeLockUtil.shouldAcquireStaticLock()) {
            addTask(tasks, TaskFactory.createTask(36, sharkSourceType));
        }

        // Reported on every collection with true, before any condition is checked; the per-command
        // reports below pass false.
        SoftUseUploadController.reportCount(31146, true);

        // Task 43 can also come from command 4125, in which case both attempts target the same
        // set.
        if (SharedPrefsSettings.getInstance().getBoolean("W_H_N_T_C_K_S_H_R_T_R_U_T", false)) {
            addTask(tasks, TaskFactory.createTask(43, null));
        }
        // Tasks 45 and 79 receive cmdParam, while the other strategy-gated tasks (17, 4, 101)
        // receive null.
        if (taskStrategy.isTaskEnabled(45)) {
            addTask(tasks, TaskFactory.createTask(45, cmdParam));
        }

        if (taskStrategy.isTaskEnabled(79)) {
            addTask(tasks, TaskFactory.createTask(79, cmdParam));
        }

        // Task 15 depends on a timing check in WakeLockUtil, not on the strategy.
        if (WakeLockUtil.isSoftuseDue()) {
            addTask(tasks, TaskFactory.createTask(15, null));
        }
        if (taskStrategy.isTaskEnabled(17)) {
            addTask(tasks, TaskFactory.createTask(17, null));
        }

        if (taskStrategy.isTaskEnabled(4)) {
            addTask(tasks, TaskFactory.createTask(4, null));
        }

        if (taskStrategy.isTaskEnabled(101)) {
            addTask(tasks, TaskFactory.createTask(101, null));
        }

        // 任务26带延迟参数执行
        BgTaskBase bgTaskBase = TaskFactory.createTask(26, cmdParam);
        // The delay is taskDelayMillis = 15 * 60 * 1000 = 900000 ms, that is 15 minutes. The
        // parameter is built before the null check, so it goes unused when the factory returns
        // null.
        BgTaskParam taskParam =
                new BgTaskParam.TaskParamBuilder().setFlag(true).setDelay(taskDelayMillis).build();
        if (bgTaskBase != null) {
            // Replaces whatever parameter the task got from cmdParam at creation with the delayed
            // one.
            bgTaskBase.setTaskParam(taskParam);
            addTask(tasks, bgTaskBase);
        }
    }

    /**
     * Sets source 21 and adds no task.
     */
    private static void setTypeCmd21(SharkSourceType sharkSourceType) {
        sharkSourceType.setSource(21);
    }

    private static void addTaskCmd16(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        sharkSourceType.setSource(22);
        addTask(tasks, TaskFactory.createTask(16, cmdParam));
    }

    private static void addTaskCmd19(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        sharkSourceType.setSource(23);
        addTask(tasks, TaskFactory.createTask(19, cmdParam));
    }

    private static void addTaskCmd51(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        sharkSourceType.setSource(50);
        addTask(tasks, TaskFactory.createTask(51, cmdParam));
    }

    private static void addTaskCmd52(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        sharkSourceType.setSource(51);
        addTask(tasks, TaskFactory.createTask(52, cmdParam));
    }

    private static void addTaskCmd20(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        sharkSourceType.setSource(24);
        addTask(tasks, TaskFactory.createTask(20, cmdParam));
    }

    private static void addTaskCmd48(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        sharkSourceType.setSource(48);
        addTask(tasks, TaskFactory.createTask(48, cmdParam));
    }

    private static void addTaskCmd55(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        sharkSourceType.setSource(54);
        addTask(tasks, TaskFactory.createTask(55, cmdParam));
    }

    private static void addTaskCmd21(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        sharkSourceType.setSource(25);
        addTask(tasks, TaskFactory.createTask(21, cmdParam));
    }

    /**
     * Task 7 is created with null, so any cmdParam for command 4103 is not passed on.
     */
    private static void addTaskCmd7(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks) {
        sharkSourceType.setSource(20);
        addTask(tasks, TaskFactory.createTask(7, null));
    }

    private static void addTaskCmd3(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks) {
        sharkSourceType.setSource(19);
        addTask(tasks, TaskFactory.createTask(3, null));
    }

    private static void addTaskCmd22(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        sharkSourceType.setSource(26);
        addTask(tasks, TaskFactory.createTask(22, cmdParam));
    }

    private static void handleGetActTokenCmd(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        FileLog.logInfo("token", "handleGetActTokenCmd");
        sharkSourceType.setSource(55);
        addTask(tasks, TaskFactory.createTask(57, cmdParam));
    }

    private static void handleGetWxAppTokenCmd(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        FileLog.logInfo("token", "handleGetWxAppTokenCmd");
        sharkSourceType.setSource(62);
        addTask(tasks, TaskFactory.createTask(105, cmdParam));
    }

    private static void addTaskCmd78(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        sharkSourceType.setSource(61);
        addTask(tasks, TaskFactory.createTask(78, cmdParam));
    }

    private static void addTaskCmd61(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        sharkSourceType.setSource(59);
        addTask(tasks, TaskFactory.createTask(61, cmdParam));
    }

    private static void addTaskCmd53(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        sharkSourceType.setSource(52);
        addTask(tasks, TaskFactory.createTask(53, cmdParam));
    }

    /**
     * Resets the reason to the same code collectDefaultTasks uses, overriding the one collectTasks
     * set; addTaskCmd24 does the same with source 3.
     */
    private static void addTaskCmd13(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks) {
        sharkSourceType.setReason(28311552);
        sharkSourceType.setSource(3);
        addTask(tasks, TaskFactory.createTask(13, null));
    }

    private static void addTaskCmd23(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        sharkSourceType.setSource(27);
        addTask(tasks, TaskFactory.createTask(23, cmdParam));
    }

    private static void addTaskCmd24(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        sharkSourceType.setReason(28311552);
        sharkSourceType.setSource(3);
        addTask(tasks, TaskFactory.createTask(24, cmdParam));
    }

    /**
     * Source 9 is set even outside the backup period, in which case this command adds no task of
     * its own.
     */
    private static void handleAutoBackupCmd(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        FileLog.logInfo("BACKUP", "handleAutoBackupCmd");
        sharkSourceType.setSource(9);
        if (AutoBackupManager.isInBackupPeriod()) {
            addTask(tasks, TaskFactory.createTask(28, cmdParam));
        }
    }

    private static void addTaskCmd40(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        sharkSourceType.setSource(43);
        addTask(tasks, TaskFactory.createTask(40, cmdParam));
    }

    private static void addTaskCmd11(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        sharkSourceType.setSource(10);
        addTask(tasks, TaskFactory.createTask(11, cmdParam));
    }

    private static void addTaskCmd32(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        sharkSourceType.setSource(31);
        addTask(tasks, TaskFactory.createTask(32, cmdParam));
    }

    private static void addTaskCmd29(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        sharkSourceType.setSource(28);
        addTask(tasks, TaskFactory.createTask(29, cmdParam));
    }

    private static void addTaskCmd8(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks) {
        // This count and the ones for 4099, boot and date change are reported with false, while
        // addCommonTasks reports with true.
        SoftUseUploadController.reportCount(30625, false);
        sharkSourceType.setSource(16);
        addTask(tasks, TaskFactory.createTask(8, null));

    }

    private static void addTaskCmd12(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        SoftUseUploadController.reportCount(30626, false);
        sharkSourceType.setSource(15);
        addTask(tasks, TaskFactory.createTask(12, cmdParam));
    }

    private static void addTaskCmd30(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        sharkSourceType.setSource(29);
        addTask(tasks, TaskFactory.createTask(30, cmdParam));
    }

    /**
     * The same reason and source pair as handleUnknownCmd, without the error log; copySourceType
     * falls back to this pair as well.
     */
    private static void setTypeCmd1(SharkSourceType sharkSourceType) {
        sharkSourceType.setReason(27262976);
        sharkSourceType.setSource(1);
    }

    private static void handleUnknownCmd(SharkSourceType sharkSourceType) {
        FileLog.logError("BgTaskCollector", "BgCmdDefindList.CMD_UNKNOWN");
        sharkSourceType.setReason(27262976);
        sharkSourceType.setSource(1);
    }

    private static void addTaskCmd27(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        sharkSourceType.setReason(28311552);
        // A null or non-Intent parameter gives source 3; an Intent supplies its "value" int extra,
        // which also defaults to 3 when absent. Task 33 is added with null in both cases.
        if (null == cmdParam || !(cmdParam instanceof Intent)) {
            sharkSourceType.setSource(3);
        } else {
            sharkSourceType.setSource(((Intent) cmdParam).getIntExtra("value", 3));
        }

        addTask(tasks, TaskFactory.createTask(27, cmdParam));
        addTask(tasks, TaskFactory.createTask(33, null));
    }

    private static void addTaskCmd35(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        sharkSourceType.setSource(35);
        addTask(tasks, TaskFactory.createTask(35, cmdParam));
    }

    /**
     * Copies both fields from a SharkSourceType parameter and adds no tasks; any other parameter,
     * including null, falls back to the default reason and source 1.
     */
    private static void copySourceType(SharkSourceType sharkSourceType, Object cmdParam) {
        if (null != cmdParam && cmdParam instanceof SharkSourceType) {
            SharkSourceType source = (SharkSourceType) cmdParam;
            sharkSourceType.setReason(source.getReason());
            sharkSourceType.setSource(source.getSource());
        } else {
            sharkSourceType.setReason(27262976);
            sharkSourceType.setSource(1);
        }
    }

    private static void addTaskCmd37(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        // Source 32 is the same value command 6 sets, but here task 37 is also added.
        sharkSourceType.setSource(32);
        addTask(tasks,
                TaskFactory.createTask(37, cmdParam));
    }

    /**
     * Boot and date change add the same task ids and differ only in the count reported, the source
     * (1 here, 4 on date change) and the flag given to task 28: true on boot, false on date
     * change. Task 47 gets true in both cases.
     */
    private static void handleBootReceiver(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks) {
        SoftUseUploadController.reportCount(30621, false);
        sharkSourceType.setSource(1);
        // Tasks 13 and 9 get null, so the broadcast's cmdParam is not used by this handler.
        addTask(tasks, TaskFactory.createTask(13, null));
        addTask(tasks, TaskFactory.createTask(9, null));
        if (AutoBackupManager.isInBackupPeriod()) {
            FileLog.logInfo("BACKUP", "handleBootReceiver");
            addTask(tasks, TaskFactory.createTask(28, true));
        }
        addTask(tasks, TaskFactory.createTask(47, true));
        if (UploadSettings.isUploadSwitch()) {
            addTask(tasks, TaskFactory.createTask(54, null));
        }
        addTask(tasks, TaskFactory.createTask(41, null));
    }

    private static void handleSourceTypeCmd(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        // A null or non-SharkSourceType parameter leaves the reason and source as collectTasks set
        // them and adds no task 46.
        if (null != cmdParam && cmdParam instanceof SharkSourceType) {
            SharkSourceType sharkSource = (SharkSourceType) cmdParam;
            sharkSourceType.setReason(sharkSource.getReason());
            sharkSourceType.setSource(sharkSource.getSource());
            // Task 46 gets the original SharkSourceType object as its parameter, not the local
            // copy.
            addTask(tasks, TaskFactory.createTask(46, cmdParam));
        }
    }

    private static void handleDateChange(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks) {
        SoftUseUploadController.reportCount(30622, false);
        sharkSourceType.setSource(4);
        addTask(tasks, TaskFactory.createTask(13, null));
        addTask(tasks, TaskFactory.createTask(9, null));
        if (AutoBackupManager.isInBackupPeriod()) {
            FileLog.logInfo("BACKUP", "handleDateChange");
            addTask(tasks, TaskFactory.createTask(28, false));
        }
        addTask(tasks, TaskFactory.createTask(47, true));
        if (UploadSettings.isUploadSwitch()) {
            addTask(tasks, TaskFactory.createTask(54, null));
        }
        addTask(tasks, TaskFactory.createTask(41, null));
    }

    /**
     * Both tasks receive the same cmdParam.
     */
    private static void handleRefreshCmd(SharkSourceType sharkSourceType, Set<BgTaskBase> tasks, Object cmdParam) {
        sharkSourceType.setSource(11);
        addTask(tasks, TaskFactory.createTask(10, cmdParam));
        addTask(tasks, TaskFactory.createTask(25, cmdParam));
    }

    /**
     * Adds task 56 without changing the source type.
     */
    private static void handleRefreshLocalImage(Set<BgTaskBase> tasks) {
        FileLog.logInfo("BgTaskCollector", "handleRefreshLocalImage");
        addTask(tasks, TaskFactory.createTask(56, null));
    }

    private static void addTaskCmd67(Set<BgTaskBase> tasks) {
        addTask(tasks, TaskFactory.createTask(67, null));
    }

    private static void addTaskCmd74(Set<BgTaskBase> tasks) {
        addTask(tasks, TaskFactory.createTask(74, null));
    }

    /**
     * Central null guard used by every handler; an equal task already in the set is kept and the
     * new one is discarded.
     */
    private static void addTask(Set<BgTaskBase> tasks, BgTaskBase bgTaskBase) {
        if (bgTaskBase != null) {
            tasks.add(bgTaskBase);
        }
    }
}
