/*
 * Maps a task id from DskTaskIds to a newly built DskTask. Each call creates a fresh object, so
 * any state shared between calls lives in DskTask's id-keyed preferences. Objects with the same id
 * compare equal. It handles fifteen ids. Any other id, including the 0 that getTaskIds lists
 * first, returns null.
 */
package app.pelberen.task;

public final class DskTaskFactory {

    /**
     * Callers must check for null, because ids outside the switch, such as 0 or 112, fall to the
     * default and return null.
     */
    public static DskTask create(int taskId) {
        DskTask task = null;
        switch (taskId) {
            case DskTaskIds.TASK_ID_OPERATING_START_ITEM:
                task = new OperatingStartDskTask();
                break;
            case DskTaskIds.TASK_ID_CONFIG_OPERATING_ITEM:
                task = new OperatingGameCmsDskTask();
                break;
            case DskTaskIds.TASK_ID_CONFIG_OPERATING_ITEM_END:
                task = new OperatingEndDskTask();
                break;
            case DskTaskIds.TASK_ID_PROCESS_UP:
                task = new KillProcessDskTask();
                break;
            case DskTaskIds.TASK_ID_AUTO_SYNC:
                task = new AutoSyncDskTask();
                break;
            // The AUTO_SYNC_PMS id is served by SoftLockDskTask, which reads restriction flags,
            // not by AutoSyncDskTask.
            case DskTaskIds.TASK_ID_AUTO_SYNC_PMS:
                task = new SoftLockDskTask();
                break;
            case DskTaskIds.TASK_ID_CONTACT_PERMISSION:
                task = new ContactPermissionDskTask();
                break;
            case DskTaskIds.TASK_ID_DATA_SECURITY:
                task = new DataSecurityDskTask();
                break;
            case DskTaskIds.TASK_ID_MULTI_CONTACT:
                task = new RepeatContactDskTask();
                break;
            // This id is served by InvalidateContactDskTask, which runs the multi-number contact
            // check.
            case DskTaskIds.TASK_SCAN_MULTI_PHONE_CONTACT:
                task = new InvalidateContactDskTask();
                break;
            // This id is served by WelteLorDskTask.
            case DskTaskIds.TASK_ID_CONTACT_SCAN_EXCEPTION:
                task = new WelteLorDskTask();
                break;
            case DskTaskIds.TASK_ID_CONTACT_CHANGED:
                task = new ContactChangedDskTask();
                break;
            case DskTaskIds.TASK_ID_AUTO_RUN_PERMISSION_GUIDE:
                task = new AutoRunPermissionGuideDskTask();
                break;
            case DskTaskIds.TASK_ID_SPAM_SMS:
                task = new SpamSmsDskTask();
                break;
            case DskTaskIds.TASK_ID_FILE_CHECK:
                task = new FileCheckDskTask();
                break;
            default:
                break;
        }
        return task;
    }
}
