/*
 * Reports a missing-value event carrying the key's name whenever the given value is null or empty;
 * a non-empty value sends nothing.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.StringUtil;

import app.report2.SoftUseUploadController;

/**
 * 软件宝盒的上报数据辅助
 */
public class ObterelStatHelper {
    
    /**
     * 用于记录缺少值的情况
     */
    public static void reportMissingValue(String keyValue, String keyName) {
        if(TextUtils.isEmpty(keyValue)) {
            // A null keyName still produces a one-element parameter array holding an empty string.
            SoftUseUploadController.reportStringParams(33934, false, new String[] {StringUtil.nullToEmpty(keyName)});
        }
    }
}
