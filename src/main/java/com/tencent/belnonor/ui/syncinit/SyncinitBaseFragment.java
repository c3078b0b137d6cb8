/*
 * Base class for the sync-setup pages. It holds the step listener that pages call to move the flow
 * on, a page-type tag that the host sets and reads back, and a first-launch flag shared across the
 * process.
 */
package com.tencent.belnonor.ui.syncinit;

import androidx.fragment.app.Fragment;

import com.tencent.wscl.wslib.platform.FileLog;

public class SyncinitBaseFragment extends Fragment {

    /**
     * Tags which page of the flow a fragment plays; it is stored by setPageType and returned
     * unchanged by getPageType.
     */
    public enum PageType {
        TYPE_INTRODUCE,
        TYPE_REFLOW_INTRODUCE,
        TYPE_SYNCTYPE_SELECT,
        TYPE_SYNC_TYPE_SELECT_FOR_MIUI,
        TYPE_SYNC,
        TYPE_SOFTWARE,
        TYPE_FINISH,
        TYPE_NO_DATA,
        TYPE_SOFT_DOWNLOAD_WIFI,
        TYPE_WAIT_FOR_WIFI,
        TYPE_SOFT_DOWNLOAD_MOBILE,
        TYPE_GAME,
        TYPE_GAME_SINGLE_CARD,
        TYPE_SOFT_RCMD,

        TYPE_ONLINE_SOFT_RCMD,

        TYPE_ONLINE_SOFT_RCMD_WITH_CATEGORY,
        TYPE_DATA_MANAGEMENT,
        TYPE_FINISH_WITH_AUTO_BACKUP_GUIDE,

        TYPE_NOVICE_GIFT_PAGE,
        TYPE_TRANSFER_PAGE,

        TYPE_FILE_ONLY_DOWNLOAD_FROM_MAIN, // 主页进：只下载
        TYPE_FILE_ONLY_BACKUP_FROM_MAIN,    // 主页进：只备份
        TYPE_FILE_DOWNLOAD_BACKUP,
        TYPE_FILE_BACKUP_DOWNLOAD,

        TYPE_FILE_ONLY_BACKUP_FROM_CLOUD,
        TYPE_FILE_ONLY_DOWNLOAD_FROM_BACKUP, // 备份页进：只下载
    }

    /**
     * Null until registerListener is called; subclasses check for null before asking it to change
     * steps.
     */
    protected SyncinitStepListener listener;

    /**
     * Static, so one value is shared by every page instance in the process.
     */
    public static boolean isFirstLaunch;

    private PageType pageType;

    public void registerListener(SyncinitStepListener listener) {
        FileLog.logInfo(toString(), "whattheflower registerListener " + listener);
        this.listener = listener;
    }

    public void setPageType(PageType pageType) {
        this.pageType = pageType;
    }

    public PageType getPageType() {
        return pageType;
    }

}
