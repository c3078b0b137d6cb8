/*
 * Base for every check task. It holds the task id, declares run2 for subclasses to report through
 * a DskTaskListener, and keeps per-task click and exposure state in SharedPrefsSettings keyed by
 * that id. onClicked, onExposed and resetState change that state, and isPending reads it. Equality
 * and hashing use only the id. Subclasses turn their boolean outcome into a listener code with
 * toResultCode.
 */
package app.pelberen.task;

import prefs.SharedPrefsSettings;

public abstract class DskTask {

    private int taskId;

    DskTask(int taskId) {
        this.taskId = taskId;
    }

    public int getTaskId() {
        return taskId;
    }

    public abstract void run2(DskTaskListener listener);

    /**
     * A task is pending once clicked, or after more than two exposures with no click. Example:
     * three onExposed calls make the count 3 with clicked false, so the task is pending. A later
     * onClicked sets clicked and resets the count to 0, and the task stays pending.
     */
    public boolean isPending() {
        return isClicked() || isExposedEnough();
    }

    /**
     * mark task clicked, reset exposure count
     */
    public void onClicked() {
        setClicked(true);
        resetExposure();
    }

    /**
     * clear click flag, count one more exposure
     */
    public void onExposed() {
        setClicked(false);
        incrementExposure();
    }

    /**
     * clear click flag and exposure count
     */
    public void resetState() {
        synchronized (DskTask.class) {
            setClicked(false);
            resetExposure();
        }
    }

    private void setClicked(boolean clicked) {
        // The key ends with the task id, so each id has its own flag. Separate instances with the
        // same id share this state.
        SharedPrefsSettings.getInstance().putBoolean("dsk_dct_tsk_clck_st_" + taskId, clicked);
    }

    private boolean isClicked() {
        return SharedPrefsSettings.getInstance().getBoolean("dsk_dct_tsk_clck_st_" + taskId, false);
    }

    private int getExposureCount() {
        return SharedPrefsSettings.getInstance().getInt("dsk_dct_tsk_exps_st_" + taskId, 0);
    }

    private void incrementExposure() {
        int count = SharedPrefsSettings.getInstance().getInt("dsk_dct_tsk_exps_st_" + taskId, 0);
        SharedPrefsSettings.getInstance().putInt("dsk_dct_tsk_exps_st_" + taskId, count + 1);
    }

    private void resetExposure() {
        SharedPrefsSettings.getInstance().putInt("dsk_dct_tsk_exps_st_" + taskId, 0);
    }

    private boolean isExposedEnough() {
        // The count must be above 2, which means at least three onExposed calls since the last
        // reset.
        return getExposureCount() > 2 && !isClicked();
    }

    @Override
    public int hashCode() {
        return taskId;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other instanceof DskTask && ((DskTask) other).taskId == taskId;
    }

    int toResultCode(boolean needUpdate) {
        // 2 means the task needs handling and 0 means it does not; no other code is produced here.
        return needUpdate ? 2 : 0;
    }
}
