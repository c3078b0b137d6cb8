/*
 * Shows the cloud contact count on a ContactBlock. refreshContactNum shows a loading state only
 * while no count has arrived (contactNum is -1), then asks ContactCache for the cloud count; a
 * changed non-negative result moves the block to the cloud state, while a negative result or a
 * failure moves it to the local state. Each state is applied on the UI thread through the
 * activity, the cloud and local states report a count event, and taps go to a registered
 * OnContactClickListener.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.contactblock;

import android.app.Activity;
import android.view.View;

import app.contacts2.ContactCache;
import app.report2.SoftUseUploadController;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

public class ContactBlockPresenter {

    private static final String TAG = "a";

    //记录当前联系人模块显示状态
    private int state = UI_STATE_COCAL;

    private static final int UI_STATE_LOADING = 0;
    private static final int UI_STATE_CLOUD = 1;
    private static final int UI_STATE_COCAL = 2;

    private OnContactClickListener listener;
    private ContactBlock block;
    private Activity activity;

    //同步的联系人数量
    private volatile int contactNum = -1;

    /**
     * With a null block both fields stay null, and refreshContactNum and setOnContactClickListener
     * then return early; the activity is not checked.
     */
    public ContactBlockPresenter(ContactBlock block, Activity activity) {

        if (block == null) return;

        this.block = block;
        this.activity = activity;
    }

    /**
     * The state field is written inside the runnable, so it matches the last state applied to the
     * view, not the last one requested.
     */
    private void updateState(final int state) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ContactBlockPresenter.this.state = state;
                switch (ContactBlockPresenter.this.state) {
                    case UI_STATE_LOADING:
                        block.setContactNumText("", R.string.str_contact);
                        block.setLoadingViewVisible(true);
                        break;
                    case UI_STATE_CLOUD:
                        // A count of 0 is shown as "0" with the generic contact title; only a
                        // positive count uses the number title.
                        if (contactNum > 0) {
                            SoftUseUploadController.reportCount(38153, false);
                        } else {
                            SoftUseUploadController.reportCount(38155, false);
                        }
                        block.setContactNumText(Integer.toString(contactNum), contactNum > 0 ? R.string.new_sync_manage_number_title : R.string.str_contact);
                        block.setLoadingViewVisible(false);
                        break;
                    case UI_STATE_COCAL:
                        // -1 means no count has arrived and is shown as 0. A failure does not
                        // reset contactNum, so after a cloud count of 12 a failure shows 12 under
                        // the contact title.
                        if (contactNum != -1) {
                            block.setContactNumText(Integer.toString(contactNum), R.string.str_contact);
                        } else {
                            block.setContactNumText("0", R.string.str_contact);
                        }
                        block.setLoadingViewVisible(false);
                        SoftUseUploadController.reportCount(38155, false);
                        break;
                }
            }
        });
    }

    public void setOnContactClickListener(OnContactClickListener listener) {

        if (listener == null) return;

        if (block == null) {
            return;
        }

        this.listener = listener;

        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report depends on the count at tap time, before the listener runs.
                if (contactNum > 0) {
                    SoftUseUploadController.reportCount(38154, false);
                } else {
                    SoftUseUploadController.reportCount(38156, false);
                }
                ContactBlockPresenter.this.listener.onClick();
            }
        });
    }


    public void refreshContactNum(boolean forceCloud) {

        if (block == null) return;

        FileLog.logInfo(TAG, "refreshContactNum");

        // Later refreshes keep the previous number on screen while the request runs; forceCloud is
        // passed to ContactCache unchanged.
        if (contactNum == -1) {
            updateState(UI_STATE_LOADING);
        }

        ContactCache.getInstance().getCloudContactNum(new ContactCache.CloudNumCallback() {
            @Override
            public void onCloudContactNumGot(int number) {
                // An unchanged count skips the update, so a repeated 12 neither redraws nor
                // reports; a first result of -1 also matches and leaves the loading state showing.
                if (number == contactNum) {
                    return;
                } else {
                    synchronized (this) {
                        contactNum = number;
                    }
                }
                if (contactNum >= 0) {
                    updateState(UI_STATE_CLOUD);
                } else {
                    updateState(UI_STATE_COCAL);
                }
            }

            @Override
            public void onFail() {
                // Failure applies the local state without touching contactNum.
                updateState(UI_STATE_COCAL);
            }
        }, forceCloud);
    }

    public int getContactNum() {
        return contactNum;
    }

    public interface OnContactClickListener {
        void onClick();
    }
}
