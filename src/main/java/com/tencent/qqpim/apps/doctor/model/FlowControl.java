package com.tencent.qqpim.apps.doctor.model;

/**
 * 检查流程控制标记
 */
public enum FlowControl {
    /**
     * NEXT lets the following check run; STOP ends the sequence.
     */
    NEXT,
    STOP
}
