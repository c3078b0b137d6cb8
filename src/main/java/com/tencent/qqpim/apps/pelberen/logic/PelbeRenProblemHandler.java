/*
 * Keeps the current checkup problem as one preference string, with the task id followed by display
 * items, all joined with "@@", and turns it back into colored display lines. Detection code writes
 * the record through updateProblemForBgDetect or updateProblem, which fetch items from
 * PelbeRenSource and serialize them in saveProblems. updateProblem only accepts results for the
 * task id already stored. Readers call getProblemList, getTaskId, getAllProblemItems or
 * getTaskPosition, each splitting the same string again, and loading reports its outcome through
 * PelbeRenReporter. The two update methods share the class lock, and readFirstInnerPosition takes
 * it too.
 */
package com.tencent.qqpim.apps.pelberen.logic;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import app.AppContext;
import com.tencent.qqpim.R;
import com.tencent.belnonor.permission.taiji.PermissionUploadInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import app.pelberen.task.DskTask;
import app.pelberen.task.DskTaskFactory;
import app.pelberen.task.DskTaskIds;
import doctor.engine2.DoctorService;
import prefs.SharedPrefsSettings;
import app.report2.SoftUseUploadController;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 问题处理器
 *
 */
public final class PelbeRenProblemHandler {
    // 保存问题项的key, 内容以"@@"分隔, 第一项为任务id
    private static final String SP_KEY_DSK_DOCTOR_PROBLEM_ITEM = "dsk_doctor_problem_item";
    // 置上时不返回任何问题
    private static final String SP_KEY_PROBLEM_DISABLED_FLAG = "dk_dct_sd_pg_f_ty";
    private final static String TAG = "PelbeRenProblemHandler";

    /**
     * 读取问题列表, 并上报是否有问题可展示
     *
     * @return 问题列表, 没有问题时为null
     */
    static List<SpannableString> getProblemList() {
        // Loading can itself send an action event and reset the end task's state, so this is not a
        // pure read.
        List<SpannableString> msgList = loadProblems();
        // A non-empty list counts as the switch being on; both null and an empty list report it as
        // off.
        final boolean isSwitchEnable = msgList != null && msgList.size() > 0;
        PelbeRenReporter.reportSwitchState(isSwitchEnable);
        return msgList;
    }

    /**
     * 标识位置上时, 当前任务id按0处理
     *
     * @return 标识位
     */
    static boolean isProblemDisabled() {
        return SharedPrefsSettings.getInstance().getBoolean(SP_KEY_PROBLEM_DISABLED_FLAG, false);
    }

    /**
     * 读取保存的问题项, 转成展示用的列表
     * 任务已跳过、没有问题或数据有误时返回null
     *
     * @return 问题列表
     */
    private static List<SpannableString> loadProblems() {
        // The empty default means nothing was ever saved; that path reports task 0 and returns
        // null.
        final String problem = SharedPrefsSettings.getInstance().getString(SP_KEY_DSK_DOCTOR_PROBLEM_ITEM, "");
        FileLog.logInfo(TAG, "doGetPelbeRenProblem = " + problem);
        try {
            if (!TextUtils.isEmpty(problem)) {
                // String.split drops trailing empty segments, so "5@@a@@" yields only two parts
                // and args[2] below throws; the catch turns any such index or number error into a
                // task-0 report and a null result.
                final String[] args = problem.split("@@");
                final int taskId = Integer.valueOf(args[0]);
                FileLog.logInfo(TAG, "doGetPelbeRenProblem taskId = " + taskId);
                final DskTask task = DskTaskFactory.create(taskId);
                // For the final operating task the state is reset and loading carries on to build
                // the list, instead of the task being skipped as pending.
                if (task != null && task.getTaskId() == DskTaskIds.getOperatingEndTaskId()) {
                    FileLog.logInfo(TAG, "doGetPelbeRenProblem last Task");
                    task.resetState();
                    FileLog.logInfo(TAG, "doGetPelbeRenProblem last Task clear stepOver flag !");
                } else if (task != null) {
                    // A pending task hides its problem: task 0 is reported and nothing is shown.
                    if (task.isPending()) {
                        FileLog.logInfo(TAG, "doGetPelbeRenProblem stepover true");
                        PelbeRenReporter.reportProblemAction(0, null, null);
                        return null;
                    } else {
                        FileLog.logInfo(TAG, "doGetPelbeRenProblem stepover false");
                    }
                }
                // Task 0 is the no-problem record that the update methods save when detection
                // finds nothing.
                if (taskId == 0) {
                    PelbeRenReporter.reportProblemAction(0, null, null);
                    return null;
                }
                List<SpannableString> argsList = new ArrayList<SpannableString>();
                // The first two items are both required; if either is empty the whole problem is
                // dropped, and no report is sent.
                if (!TextUtils.isEmpty(args[1])) {
                    argsList.add(convertToSpannable(args[1]));
                } else {
                    return null;
                }
                if (!TextUtils.isEmpty(args[2])) {
                    argsList.add(convertToSpannable(args[2]));
                } else {
                    return null;
                }
                // The third entry is always added so callers can index it: for tasks 100 and 199
                // with six segments it is args[5], otherwise it is empty text.
                if (taskId == 100 || taskId == 199) {
                    if (args.length == 6) {
                        FileLog.logInfo(TAG, "argList[5] = " + args[5]);
                        argsList.add(new SpannableString(args[5]));
                    } else {
                        argsList.add(new SpannableString(""));
                    }
                } else {
                    argsList.add(new SpannableString(""));
                }
                // Task 98 also needs a seventh segment, args[6]; if that segment is absent, the
                // index error is caught below.
                if (taskId == 98) {
                    argsList.add(new SpannableString(args[6]));
                }
                // The action event is sent only after a complete list has been built.
                reportTaskStatus(args);
                return argsList;
            } else {
                PelbeRenReporter.reportProblemAction(0, null, null);
            }
        } catch (Exception e) {
            PelbeRenReporter.reportProblemAction(0, null, null);
        }
        return null;
    }

    private static void reportTaskStatus(String[] args) {
            int taskId = Integer.valueOf(args[0]);
            if (taskId == 100 || taskId == 199) {
                PelbeRenReporter.reportProblemAction(taskId, args[args.length - 2], args[args.length - 1]);
            } else {
                PelbeRenReporter.reportProblemAction(taskId, null, null);
            }
        // Task 103 also sends a parameterized event built from PermissionUploadInfo.
        if (taskId == 103) {
            SoftUseUploadController.reportCountWithParam(
                    32736,
                    PermissionUploadInfo.getInfo(1, 17),
                    false);
        }
    }

    /**
     * 修改红色警告数字的颜色
     *
     * @param content 需显示的内容
     * @return 内容的返回
     */
    private static SpannableString convertToSpannable(String content) {
        // Empty input gives empty text rather than null, so list entries are never null.
        if (TextUtils.isEmpty(content)) {
            return new SpannableString("");
        }
        try {
            String rep = "[0-9]+";
            Pattern pattern = Pattern.compile(rep);
            Matcher matcher = pattern.matcher(content);
            // Only the first run of digits is colored; "3 apps, 12 files" colors "3" over the
            // range [0, 1).
            String number = matcher.find() ? matcher.group().trim() : "";
            FileLog.logInfo(TAG, "convertToSpannable number = " + number);
            // With no digits, number is empty, indexOf returns 0 and the span is zero-length at
            // the start, so nothing is colored.
            int index = content.indexOf(number);
            int end = index + number.length();
            SpannableString spannableString = new SpannableString(content);
            // Any failure here, including the resource lookup, falls to the catch and yields empty
            // text.
            final int color = AppContext.context.getResources().getColor(R.color.dsk_doctor_number_color);
            spannableString.setSpan(new ForegroundColorSpan(color), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } catch (Exception e) {
            return new SpannableString("");
        }
    }

    /**
     * 用于后台检测模块更新体检选项使用
     *
     * @param problemTaskId 项目号
     * @param isHasProblem  是否有项目
     * @param data          额外的参数, 可为null
     * @param callBack      回调, 用来结束检测
     */
    synchronized static void updateProblemForBgDetect(int problemTaskId, boolean isHasProblem, Object data, DoctorService callBack) {
        FileLog.logInfo(TAG, "updateProblemForBgDetect：" + problemTaskId + "/" + isHasProblem);
        // Every branch overwrites the stored record; a task reported without a problem is saved as
        // task 0 with the no-problem items.
        if (problemTaskId == 0) {
            FileLog.logInfo(TAG, "all problem has nothing !");
            List<SpannableString> list = PelbeRenSource.getItemsAt(0, null);
            saveProblems(problemTaskId, list);
        } else if (isHasProblem) {
            List<SpannableString> list = PelbeRenSource.getItemsAt(problemTaskId, data);
            saveProblems(problemTaskId, list);
        } else {
            List<SpannableString> list = PelbeRenSource.getItemsAt(0, null);
            saveProblems(0, list);
        }
        // 没有问题或已到最后一个任务时结束检测
        if (problemTaskId == 0 || problemTaskId == DskTaskIds.getOperatingEndTaskId()) {
            // callBack is only used for these two ids, so it must be non-null whenever either of
            // them can arrive; for any other id detection is left running.
            callBack.stopDetect();
        }
    }

    // 进行项目的更新, 并且更新SharePerence
    public synchronized static void updateProblem(int problemTaskId, boolean isHasProblem, Object data) {
        // getTaskId returns 0 while the disabled flag is set, so in that state only updates for
        // task 0 are accepted.
        int taskId = getTaskId();
        FileLog.logInfo(TAG, "updateProblem：" + problemTaskId + "/" + isHasProblem + "/" + taskId);
        // Results for any task other than the stored one are logged and dropped, and the record
        // stays unchanged.
        if (problemTaskId != taskId) {
            FileLog.logError(TAG, "taskIdProblem != taskId：" + taskId + "/" + problemTaskId);
        } else {
            if (isHasProblem) {
                List<SpannableString> list = PelbeRenSource.getItemsAt(problemTaskId, data);
                saveProblems(problemTaskId, list);
            } else {
                List<SpannableString> list = PelbeRenSource.getItemsAt(0, null);
                saveProblems(0, list);
            }
        }
    }

    /**
     * Returns every stored segment, task id first, as plain text; an empty record, or one with
     * fewer than eight segments, gives an empty list.
     */
    static List<SpannableString> getAllProblemItems() {
        final String problem = SharedPrefsSettings.getInstance().getString(SP_KEY_DSK_DOCTOR_PROBLEM_ITEM, "");
        List<SpannableString> argsList = new ArrayList<SpannableString>();
        if (!TextUtils.isEmpty(problem)) {
            final String[] args = problem.split("@@");
            if (args == null || args.length < 8) {
                return argsList;
            }
            for (String oneArg : args) {
                argsList.add(new SpannableString(oneArg));
            }
        }
        return argsList;
    }

    /**
     * Finds which operating slot and sub-item a task refers to, so they can be matched against
     * configured jump items.
     */
    static TaskPosition getTaskPosition(int taskId) {
        final String problem = SharedPrefsSettings.getInstance().getString(SP_KEY_DSK_DOCTOR_PROBLEM_ITEM, "");
        // With no stored record, only tasks 100 and 199 resolve, to slots 0 and 1, with the inner
        // position read from their engine records; any other id gives -1 and -1.
        if (TextUtils.isEmpty(problem)) {
            int innerPosition = -1;
            int taskPosition = -1;
            if (taskId == 100) {
                taskPosition = 0;
                innerPosition = readFirstInnerPosition();
                FileLog.logInfo(TAG, "innerPosition1 = " + innerPosition);
            } else if (taskId == 199) {
                taskPosition = 1;
                innerPosition = readSecondInnerPosition();
                FileLog.logInfo(TAG, "innerPosition2 = " + innerPosition);
            }
            return new TaskPosition(taskPosition, innerPosition);
        }
        final String[] args = problem.split("@@");
        // Five segments end with slot and inner position, e.g. "100@@a@@b@@2@@3" gives (2, 3); six
        // segments carry one more item after them, so the pair sits at indexes 3 and 4. A
        // non-numeric segment throws NumberFormatException to the caller.
        if (args.length == 5) {
            final int taskPosition = Integer.valueOf(args[args.length - 2]);
            final int innerPosition = Integer.valueOf(args[args.length - 1]);
            FileLog.logInfo(TAG, "taskPosition : innerPosition = " + taskPosition + " : " + innerPosition);
            return new TaskPosition(taskPosition, innerPosition);
        } else if (args.length == 6) {
            final int taskPosition = Integer.valueOf(args[args.length - 3]);
            final int innerPosition = Integer.valueOf(args[args.length - 2]);
            FileLog.logInfo(TAG, "taskPosition : innerPosition = " + taskPosition + " : " + innerPosition);
            return new TaskPosition(taskPosition, innerPosition);
        } else {
            // Any other segment count gives the default (-1, -1).
            return new TaskPosition();
        }
    }

    /**
     * Serializes as the task id followed by each non-null item's text, joined with "@@"; spans are
     * lost, and an empty or null list stores only the id, e.g. task 0 with no items stores "0".
     */
    private static void saveProblems(int taskId, List<SpannableString> args) {
        try {
            String problem = String.valueOf(taskId);
            if (args != null && args.size() > 0) {
                for (SpannableString oneArg : args) {
                    if (oneArg == null) {
                        continue;
                    }
                    problem = problem + "@@" + oneArg;
                }
            }
            FileLog.logInfo(TAG, "setProblem = " + problem);
            // This overwrites the single shared record that every reader in this class splits.
            SharedPrefsSettings.getInstance().putString(SP_KEY_DSK_DOCTOR_PROBLEM_ITEM, problem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取系统体检项目
    static int getTaskId() {
        // The disabled flag takes priority over any stored record.
        if (isProblemDisabled()) {
            return 0;
        }
        final String problem = SharedPrefsSettings.getInstance().getString(SP_KEY_DSK_DOCTOR_PROBLEM_ITEM, "");
        FileLog.logInfo(TAG, "getPelbeRenProblem = " + problem);
        try {
            if (!TextUtils.isEmpty(problem)) {
                final String[] args = problem.split("@@");
                // An unparsable first segment is caught and gives 0, the same result as an empty
                // record.
                return Integer.valueOf(args[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 记录格式为"x|位置|标记", 多条以"@@"分隔; 从后往前取第一个标记为true的位置, 没有则取第一条
    private static int readFirstInnerPosition() {
        // Holds the class lock, the same one the synchronized update methods use, while reading
        // and parsing.
        synchronized (PelbeRenProblemHandler.class) {
            String engineResult = SharedPrefsSettings.getInstance().getString("d_dc_st_o_in_p_pa", null);
            if (TextUtils.isEmpty(engineResult)) {
                return -1;
            }
            String[] resultArray = engineResult.split("@@");
            // Scans from the end, so the last record whose flag is "true" (in any case) wins; e.g.
            // "a|4|false@@b|7|true@@c|9|true" returns 9.
            for (int i = resultArray.length - 1; i >= 0; i--) {
                if (resultArray[i] == null) {
                    continue;
                }
                String[] subArray = resultArray[i].split("\\|");
                // A record with fewer than three "|" fields throws ArrayIndexOutOfBoundsException
                // out of this method.
                final Boolean matched = Boolean.valueOf(subArray[2]);
                if (matched) {
                    return Integer.valueOf(subArray[1]);
                }
            }
            // If no record is flagged, the first record's position is used, e.g.
            // "a|4|false@@b|7|false" gives 4.
            String[] lastArray = resultArray[0].split("\\|");
            return Integer.valueOf(lastArray[1]);
        }
    }

    /**
     * Applies the same parsing as readFirstInnerPosition to the record for the second slot, but
     * does not take the class lock.
     */
    private static int readSecondInnerPosition() {
        String engineResult = SharedPrefsSettings.getInstance().getString("d_dc_la_o_in_p_pa", null);
        if (TextUtils.isEmpty(engineResult)) {
            return -1;
        }
        String[] resultArray = engineResult.split("@@");
        for (int i = resultArray.length - 1; i >= 0; i--) {
            if (resultArray[i] == null) {
                continue;
            }
            String[] subArray = resultArray[i].split("\\|");
            final Boolean matched = Boolean.valueOf(subArray[2]);
            if (matched) {
                return Integer.valueOf(subArray[1]);
            }
        }
        String[] lastArray = resultArray[0].split("\\|");
        return Integer.valueOf(lastArray[1]);
    }
}
