package com.tencent.qqpim.apps.doctor.model;

/**
 * 检查项状态
 */
public enum CheckStatus {
    /**
     * IGNORE is a separate outcome, distinct from both SUCCESS and FAIL.
     */
    REFRESHING, SUCCESS, FAIL, IGNORE
}
