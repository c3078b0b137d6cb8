/*
 * Contract for VIP status, free OCR counts, storage quota and purchase flows that the OCR module
 * calls on its host.
 */
package com.tencent.ep.dococr.api.config;

import android.app.Activity;

import app.model.AccountInfo;

public interface IVipService {
    /**
     * Int codes of the same type as the source argument of jumpToBuyVip. The values are not
     * contiguous: 37 is followed by 49.
     */
    int SOURCE_SCAN_LIST_NOTICE = 32;
    int SOURCE_DOC_DETAIL_EXPORT_TO_WORD = 33;
    int SOURCE_PDF_EDIT = 34;
    int SOURCE_SAVE_PAGE_EXPORT_TO_WORD = 35;
    int SOURCE_SAVE_PAGE_CAPACITY_STORAGE = 36;
    int SOURCE_SCAN_LIST_EXPORT_TO_WORD = 37;
    int SOURCE_OCR_DETAIL = 49;
    int SOURCE_OCR_EDIT = 50;

    /**
     * Completion is reported through UpdateVipAccountCallBack.finish, which carries no result.
     */
    void updateAccount(UpdateVipAccountCallBack callBack);

    boolean isVip();

    long getExpireData();

    int getRemainFreeCount();

    /**
     * Returns a boolean result, unlike the getter.
     */
    boolean setRemainFreeCount(int count);

    AccountInfo getAccInfo();

    int getTotalOcrScanCount();

    int getCurrentOcrScanCount();

    long getCurrentStorage();

    long getTotalStorage();

    void jumpToBuyVip(Activity activity, int source);

    /**
     * Same as the two-argument form, but the outcome is reported through OnCallback.openVip.
     */
    void jumpToBuyVip(Activity activity, int source, OnCallback callback);

    void jumpPDFToWord(String path, Activity activity);

    int getVipMarkResIdInScan();

    int getVipMarkResIdInJump();

    public interface UpdateVipAccountCallBack {
        void finish();
    }

    public interface OnCallback {
        void openVip(boolean success);
    }
}
