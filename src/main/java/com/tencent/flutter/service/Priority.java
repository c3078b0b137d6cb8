package com.tencent.flutter.service;

/**
 * Service工作的优先级
 */
public class Priority {

    /**
     * 普通优先级
     */
    public static final int NORMAL = 0;

    /**
     * 高优先级
     */
    public static final int HIGH = 1;
}
