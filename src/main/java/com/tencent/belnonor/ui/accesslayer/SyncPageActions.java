package com.tencent.belnonor.ui.accesslayer;

/**
 * Interface includes actions related to process of sync page
 */
public interface SyncPageActions {
    /**
     * 处理开始同步的事务
     */
    void handleBtnSync();

    /**
     * 关闭左右滑动
     */
    void handleNoScrollViewPager();

    /**
     * 启用左右滑动
     */
    void handleScrollViewPagerEnable();

    /**
     * 显示抽屉
     */
    void handleTurnToDrawer();

    /**
     * 开始处理异常联系人
     */
    void startBradeFenHandleActivity();

    /**
     * 开始 联系人详情列表 页面
     */
    void startLocalContactChangedDetailsActivity();

    void startServerContactChangedDetailsActivity();

    /**
     * 打开设置界面
     */
    void startSettingActivity();


    /**
     * 同步完成回调
     */
    void syncFinish(boolean success, int continueSync, int totalContact, int increaseContact);
}
