/*
 * Holds the doctor check outcome in static fields shared across the process: whether a check has
 * happened, the final score, and a map from task id to a done flag. saveState replaces all three
 * at once. The update methods only change the score or keys that are already in the map.
 */
package com.tencent.qqpim.apps.doctor;

import com.tencent.wscl.wslib.platform.Logger;

import java.util.Map;

public final class DoctorState {

    private static final String TAG = DoctorState.class.getSimpleName();

    private static boolean hasCheckState = false;

    private static int finalScore = 0;

    private static Map<Integer, Boolean> taskStateMap = null;

    public static void saveState(boolean hasCheckState, int finalScore, Map<Integer, Boolean> taskStateMap) {
        Logger.i(TAG, "saveDoctorState hasCheckState = " + hasCheckState);
        Logger.i(TAG, "saveDoctorState finalScore = " + finalScore);
        Logger.i(TAG, "saveDoctorState taskStateMap.size() = " + taskStateMap.size());
        DoctorState.hasCheckState = hasCheckState;
        DoctorState.finalScore = finalScore;
        // Only the reference is kept, so later setTaskState and updateTaskState calls change the
        // caller's map itself.
        DoctorState.taskStateMap = taskStateMap;
    }

    public static void resetCheckState() {
        // Only the check flag is cleared here; the score and the task map keep their values.
        hasCheckState = false;
        Logger.i(TAG, "sHasCheckState = " + hasCheckState);
    }

    public static boolean getHasCheckState() {
        return hasCheckState;
    }

    public static void setFinalScore(int finalScore) {
        DoctorState.finalScore = finalScore;
    }

    public static Map<Integer, Boolean> getTaskStateMap() {
        return taskStateMap;
    }

    /**
     * The argument order is score first, then taskId. The score is stored even when the task id is
     * unknown.
     */
    public static void updateTaskState(int score, int taskId) {
        setFinalScore(score);
        final Map<Integer, Boolean> taskStateMap = getTaskStateMap();
        // Ids that are not already keys are ignored, so no new tasks are added. Before any
        // saveState call the map is null and nothing changes.
        if (taskStateMap != null && taskStateMap.containsKey(taskId)) {
            taskStateMap.put(taskId, true);
        }
    }

    /**
     * Works like updateTaskState but can store false, and it leaves the final score untouched.
     */
    public static void setTaskState(int taskId, boolean finish) {
        if (taskStateMap != null) {
            if (taskStateMap.containsKey(taskId)) {
                taskStateMap.put(taskId, finish);
            }
        }
    }

}
