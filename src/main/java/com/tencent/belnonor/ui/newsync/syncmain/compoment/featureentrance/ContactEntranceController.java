/*
 * Drives a FeatureContactEntranceView. It sets the view's title and action text once at
 * construction and forwards a click listener. It shows the view only on Android 6.0 (API 23) and
 * above, reporting a usage counter each time it does, and passes number text through to the view.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.featureentrance;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;

import com.tencent.belnonor.R;

import app.report2.SoftUseUploadController;

public class ContactEntranceController {

    private static final String TAG = "a";

    private Activity activity;

    private FeatureContactEntranceView contactEntranceView;

    public ContactEntranceController(@NonNull FeatureContactEntranceView contactEntranceView, @NonNull Activity activity) {
        this.activity = activity;
        this.contactEntranceView = contactEntranceView;
        initUiData();
    }

    /**
     * A null listener is ignored, so the listener already set stays in place.
     */
    public void setClickListener(FeatureContactEntranceView.ContactEntranceListener contactEntranceListener) {
        if (contactEntranceListener != null) {
            contactEntranceView.setBtnClickListener(contactEntranceListener);
        }
    }

    /**
     * Reports 38016 on every call where the SDK is supported, not just the first time the view
     * appears.
     */
    public void updateVisibility() {
        if (isSdkSupported()) {
            SoftUseUploadController.reportCount(38016, false);
        }
        // 6.0 以下隐藏
        contactEntranceView.setVisibility(isSdkSupported() ? View.VISIBLE : View.GONE);
    }

    public boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public void showOfficeContactNowNum() {
        contactEntranceView.setOfficeContactNowNumShow();
    }

    public void setOfficeContactNum(String num) {
        contactEntranceView.setOfficeContactNumTv(num);
    }

    private void initUiData() {
        // Fills the title with one string and the action button with the other.
        if (contactEntranceView != null) {
            contactEntranceView.setUIData1(R.string.office_contact_bolck, R.string.card_collect_agree);
        }
    }

}
