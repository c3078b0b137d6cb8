package com.tencent.qqpim.apps.doctor.model;

/**
 * @desc : 检查项结果对象
 */
public class CheckItem {

    /**
     * Context the score came from; it may be marked skipped.
     */
    public CheckContext detail;

    public int score;
}
