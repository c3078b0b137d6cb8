/*
 * Enum of task lifecycle states, each carrying an int code for storage or transfer. The codes run
 * 0 to 13 in declaration order, and fromCode maps them back.
 */
package com.tencent.qqpim.apps.obterel.download.model;

/**
 * SoftItem任务状态
 */
public enum TaskState {
    CHECK(0),
    NORMAL(1),
    START(2),
    RUNNING(3),
    PAUSE(4),
    WAITING(5),
    CANCEL(6),
    FINISH(7),
    FAIL(8),
    INSTALLING(9),
    INSTALL_FAIL(10),
    INSTALL_SUCCESS(11),
    ROOT_INSTALL(12),
    PRE_DOWNLOADED(13); //预下载完成

    int code = 0;

    /**
     * Returns a copy of the constants array, so callers can reorder or overwrite it without
     * touching the enum.
     */
    public static TaskState[] copyValues() {
        return values().clone();
    }

    TaskState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Inverse of getCode: fromCode(13) gives PRE_DOWNLOADED, while any code outside 0 to 13, such
     * as -1 or 99, falls back to NORMAL rather than throwing.
     */
    public static TaskState fromCode(int code) {
        switch (code){
            case 0:
                return CHECK;
            case 1:
                return NORMAL;
            case 2:
                return START;
            case 3:
                return RUNNING;
            case 4:
                return PAUSE;
            case 5:
                return WAITING;
            case 6:
                return CANCEL;
            case 7:
                return FINISH;
            case 8:
                return FAIL;
            case 9:
                return INSTALLING;
            case 10:
                return INSTALL_FAIL;
            case 11:
                return INSTALL_SUCCESS;
            case 12:
                return ROOT_INSTALL;
            case 13:
                return PRE_DOWNLOADED;
            default:
                return NORMAL;
        }
    }
}
