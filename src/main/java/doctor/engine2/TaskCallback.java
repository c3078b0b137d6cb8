/*
 * Per-task start and end reports from DoctorExecutor, where id 0 means the whole list.
 */
package doctor.engine2;

interface TaskCallback {

    void onTaskStart(int backTaskId);
    void onTaskEnd(int backTaskId, int retCode, Object param);

}
