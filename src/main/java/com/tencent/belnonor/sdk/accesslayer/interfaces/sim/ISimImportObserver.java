/*
 * Single callback for importing contacts from the SIM card, giving an operation type with current,
 * total and count values. The state constants number begin, change, success, failure and cancel
 * from 0 to 4.
 */
package com.tencent.belnonor.sdk.accesslayer.interfaces.sim;

/**
 * 从SIM卡导入的回调
 */
public interface ISimImportObserver {

    /** IMPORT开始 */
    public static final int SIM_IMPORT_STATE_BEGIN = 0;

    /** IMPORT进度改变 */
    public static final int SIM_IMPORT_STATE_CHANGE = 1;

    /** IMPORT成功 */
    public static final int SIM_IMPORT_STATE_SUCC = 2;

    /** IMPORT失败 */
    public static final int SIM_IMPORT_STATE_FAIL = 3;

    /** IMPORT用户选择取消 */
    public static final int SIM_IMPORT_STATE_CANCEL = 4;


    public void simImportChange(int opeType, int current, int total, int count);
}
