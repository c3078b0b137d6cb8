package com.tencent.belnonor.ui.syncinit;

/**
 * Process-wide figures of the first-sync software step kept for reporting: how many apps the user
 * left checked and how many were sent to download. Like SyncinitState, its fields are read and
 * written without locking.
 */
public class SyncinitReportData {

    private static volatile SyncinitReportData instance;

    // 勾选的软件数
    public int checkedCount = 0;
    // 开始下载的软件数
    public int downloadCount = 0;

    private SyncinitReportData() {
    }

    public static SyncinitReportData getInstance() {
        if (instance == null) {
            synchronized (SyncinitReportData.class) {
                if (instance == null) {
                    instance = new SyncinitReportData();
                }
            }
        }
        return instance;
    }
}
