/*
 * Holds fixed groups of task ids that belong together, filled once by the static initializer, and
 * answers whether a task shares a group with any task already present. taskIds is the union of all
 * groups and is used as a quick reject before scanning them.
 */
package com.tencent.qqpim.apps.startreceiver.access;

import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 需要进行捆绑执行的任务组
 */
public class BgTaskGroups {
    public static final String TAG = "c";
    static List<List<Integer>> groups;
    static Set<Integer> taskIds;

    static {
        addGroup(new Integer[] { 9964, 9965 });
        addGroup(new Integer[] { 30, 64,
                63 });
    }

    /**
     * Example: for taskId 64 with a current task of id 30, the second group contains both, so the
     * result is true. For 64 against only a task of id 9964, the result is false.
     */
    public static boolean hasGroupedTask(int taskId, List<BgTaskBase> currentTasks) {
        if (currentTasks == null || currentTasks.isEmpty()) return false;

        if (!taskIds.contains(taskId)) return false;

        for (List<Integer> group : groups) {
            if (!group.contains(taskId)) continue;

            for (BgTaskBase currentTask : currentTasks) {
                if (group.contains(currentTask.getTaskId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * groups and taskIds have no initializers, so the first call from the static block creates
     * them. Each group is a fixed-size list backed by the given array.
     */
    private static void addGroup(Integer[] tasks) {
        if (groups == null) {
            groups = new ArrayList<List<Integer>>();
        }

        if (taskIds == null) {
            taskIds = new HashSet<Integer>();
        }

        if (tasks != null) {
            List<Integer> taskList = Arrays.asList(tasks);
            groups.add(taskList);
            for (int i = 0; i < tasks.length; i++) {
                taskIds.addAll(taskList);
            }
        }
    }

}
