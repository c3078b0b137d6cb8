package com.tencent.belnonor.ui.accesslayer;

/**
 * 同步界面
 *
 */
public interface SyncViewActions {
    /**
     * 获取进度
     *
     * @return 进度
     */
    int getProgress();

    /**
     * 设置进度和总量
     */
    void setProgressAndTotal(int progress, int total);

    /**
     * 是否正在进行同步
     */
    boolean isRunning();

    /**
     * 设置为停止
     */
    void cancel();

    /**
     * 开始同步，显示同步界面时使用
     */
    void start();

    /**
     * 同步完成，显示完成界面时使用
     */
    void finish();

    //显示在界面中间的 大标题
    void showTitle(int msgId);

    //显示在界面右下角的 文字标题
    void showMessage(int msgId);

    //显示进度
    void showCount(int val);

    //显示当前步骤
    void showStep(int step);

    // 获取当前状态
    int getState();

    // 设置当前状态
    void setState2(int state);

    /**
     * 设置当前显示内容的百分比进度值
     */
    void setProgress(int percent);

    /**
     * 显示错误
     */
    void showError(int err);

    /**
     * 重置界面
     */

    void reset();

    /**
     * 获取总量
     */

    int getTotal();
    /**
     * 设置总量
     */
    void setTotal(int total);

    /**
     * 设置可见性
     */
    void setVisible(boolean animate);
}
