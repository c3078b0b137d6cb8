/*
 * Integer ids for the check tasks. DskTaskFactory uses them to choose a class, and each task
 * passes its own id to the listener. The operating items use 98, 100 and 199, and the other checks
 * use 99 and 101 to 111. getTaskIds gives callers a separate string list that does not follow
 * numeric order.
 */
package app.pelberen.task;

import java.util.ArrayList;
import java.util.List;

public final class DskTaskIds {

    /**
     * Used by KillProcessDskTask.
     */
    public static final int TASK_ID_PROCESS_UP = 99;

    public static final int TASK_ID_CONFIG_OPERATING_ITEM = 98;

    public static final int TASK_ID_OPERATING_START_ITEM = 100;

    /**
     * 备份同步
     */
    public static final int TASK_ID_AUTO_SYNC = 102;

    /**
     * Used by SoftLockDskTask, not by AutoSyncDskTask.
     */
    public static final int TASK_ID_AUTO_SYNC_PMS = 101;

    /**
     * 通讯录权限
     */
    public static final int TASK_ID_CONTACT_PERMISSION = 103;

    /**
     * 数据安全
     */
    public static final int TASK_ID_DATA_SECURITY = 104;

    /**
     * 重复联系人
     */
    public static final int TASK_ID_MULTI_CONTACT = 105;

    /**
     * 无效联系人
     */
    public static final int TASK_SCAN_MULTI_PHONE_CONTACT = 106;

    /**
     * 联系人安全扫描
     */
    public static final int TASK_ID_CONTACT_SCAN_EXCEPTION = 107;

    /**
     * 垃圾短信
     */
    public static final int TASK_ID_SPAM_SMS = 108;

    /**
     * 联系人变化
     */
    public static final int TASK_ID_CONTACT_CHANGED = 109;

    /**
     * 自启动 （开机启动）
     */
    public static final int TASK_ID_AUTO_RUN_PERMISSION_GUIDE = 110;

    /**
     * 文件检查
     */
    public static final int TASK_ID_FILE_CHECK = 111;

    public static final int TASK_ID_CONFIG_OPERATING_ITEM_END = 199;

    /**
     * Builds a new list on each call with 13 string entries, in this order: "0", then 99, 111,
     * 108, 101 to 107, 109 and 110. The operating ids 98, 100 and 199 are not included.
     */
    public static List<String> getTaskIds() {
        List<String> list = new ArrayList<>();
        list.add(String.valueOf(0));
        list.add(String.valueOf(TASK_ID_PROCESS_UP));
        list.add(String.valueOf(TASK_ID_FILE_CHECK));
        list.add(String.valueOf(TASK_ID_SPAM_SMS));
        list.add(String.valueOf(TASK_ID_AUTO_SYNC_PMS));
        list.add(String.valueOf(TASK_ID_AUTO_SYNC));
        list.add(String.valueOf(TASK_ID_CONTACT_PERMISSION));
        list.add(String.valueOf(TASK_ID_DATA_SECURITY));
        list.add(String.valueOf(TASK_ID_MULTI_CONTACT));
        list.add(String.valueOf(TASK_SCAN_MULTI_PHONE_CONTACT));
        list.add(String.valueOf(TASK_ID_CONTACT_SCAN_EXCEPTION));
        list.add(String.valueOf(TASK_ID_CONTACT_CHANGED));
        list.add(String.valueOf(TASK_ID_AUTO_RUN_PERMISSION_GUIDE));
        return list;
    }

    /**
     * Returns 199, the same value OperatingEndDskTask passes directly as a literal.
     */
    public static int getOperatingEndTaskId() {
        return TASK_ID_CONFIG_OPERATING_ITEM_END;
    }
}
