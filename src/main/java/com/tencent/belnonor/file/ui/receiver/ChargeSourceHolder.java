/*
 * Keeps one pending report key in a process-wide singleton and sends it once. report uploads the
 * key as event 36917 and then clears it, so a second call before a new setReportKey sends nothing.
 * A null or empty key is skipped.
 */
package com.tencent.belnonor.file.ui.receiver;

import android.text.TextUtils;

import app.report2.SoftUseUploadController;

public class ChargeSourceHolder {


    private volatile static ChargeSourceHolder instance;

    private ChargeSourceHolder() {}

    public static ChargeSourceHolder getInstance() {
        if (instance == null) {
            synchronized (ChargeSourceHolder.class) {
                if (instance == null) {
                    instance = new ChargeSourceHolder();
                }
            }
        }
        return instance;
    }
    /**
     * Read and written without locking; it must be set before the charge-success broadcast calls
     * report.
     */
    private String reportKey ;


    public void setReportKey(String reportKey) {
        this.reportKey = reportKey;
    }

    public void clearReportKey() {
        this.reportKey = "" ;
    }

    public void report(){
        if (!TextUtils.isEmpty(reportKey)) {
            SoftUseUploadController.reportStringParams(36917,false, new String[]{reportKey});
            clearReportKey();
        }
    }
}
