package ui.sync;

/**
 * 同步状态机对应view接口<br>
 */
public interface SyncStateView {

    /**
     * 同步过程开始
     */
    void setSyncStarted();

    /**
     * 同步进行中<br>
     *
     * @param progress
     */
    void setSyncing(int progress);

    /**
     * 上传进行中<br>
     */
    void setSyncingUpload();

    /**
     * 下载进行中<br>
     */
    void setSyncingDownload();

    /**
     * 同步结束
     */
    void setSyncDone();

    /**
     * 同步失败
     */
    void setSyncFailed();

    /**
     * 同步暂停
     */
    void setSyncPaused();

    /**
     * 同步空闲
     */
    void setSyncIdle();

    /**
     * 首次同步引导
     */
    void setBeforeFirstFastSync();

    /**
     * 通过点击大按钮进行登录
     */
    void setClickBigBtnToLogin();

    /**
     * 联系人本地有改变<br>
     *
     * @param num
     */
    void setContactLocalChanged(int num);

    /**
     * 联系人服务器有改变<br>
     *
     * @param num
     */
    void setContactServerChanged(int num);

    /**
     * 联系人重要变化<br>
     *
     * @param num
     */
    void setContactAbnormalDetected(int num);

    /**
     * 本地联系人个数<br>
     *
     * @param num
     */
    void setLocalContactNum(int num);

    /**
     * 服务器联系人个数<br>
     *
     * @param num
     */
    void setServerContactNum(int num);

    /**
     * 服务器联系人个数为空<br>
     */
    void setServerContactNumNull();

    /**
     * 本地联系人数目为0<br>
     *
     * @param flag
     */
    void setLocalEmpty(boolean flag);

    /**
     * 服务器联系人数目为0<br>
     *
     * @param flag
     */
    void setNetEmpty(boolean flag);

    /**
     * 本地联系人和服务器联系人数目为0<br>
     */
    void setLocalAndNetAreEmpty();

    /**
     * 账号切换到新账号<br>
     */
    void setNewExperience();

    /**
     * 最后同步时间<br>
     */
    void setLastSync(long endTime);

    /**
     * 设置头像图片生成开始<br>
     */
    void setSyncingThumbnailBegin();

    /**
     * 设置头像图片正在生成<br>
     *
     * @param genThumbnailProgress
     */
    void setSyncingThumbnail(int genThumbnailProgress);

    /**
     * 设置顶部栏红点显示<br>
     *
     * @param needDisplay true:显示;false:不显示
     * @param type        红点类型
     */
    void setTopbarRightRedDotVisible(final boolean needDisplay, final int type);
}
