package com.tencent.transfer.background.softwaredownload.download;

/**
 * 通知状态<br>
 */
enum NOTIFY_STATUE {
    /* 刚进程序，没有任何通知 */
    INIT,
    /* 通知开始下载了 */
    BEGIN,
    /* 暂停了所有的，因为没有任务 */
    PAUSE;
}
