package com.tencent.transfer.apps.newphone.logic;

/**
 * 新机检测结果回调
 */
public interface INewPhoneCheckCallback {

    /**
     * 
     * 根据检测的结果来返回一个值
     * 
     * @param showTips 是否去显示提示
     * @param tipsStyle 提示方式
     * @see NewPhoneConfig#SHOW_NOTHING
     * @see NewPhoneConfig#SHOW_NOTIFICATION
     * @see NewPhoneConfig#SHOW_DIALOG
     */
    void onResult(boolean showTips, int tipsStyle);

}
