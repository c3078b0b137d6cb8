/*
 * Shows the cloud contact count on the contact block and reports usage when the block is shown and
 * clicked. refreshContactNum shows a loading state while the count is still unknown, then asks
 * ContactCache for the count. The callback stores the count and moves the block to NORMAL or EMPTY
 * through updateState, which applies the change on the UI thread. cloudContactNum is shared
 * between the callback, the UI runnable and the click listener, and -1 marks it as not yet known.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.contactblock;

import app.report2.SoftUseUploadController;

import app.contacts2.ContactCache;

import android.app.Activity;
import android.view.View;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 联系人block view控制器
 *
 */
public class ContactBlockController {
    private static final String TAG = "ContactBlockController";
    private ContactBlock block;
    private Activity activity;
    private BlockClickCallback clickCallback;
    private int state = ContactBlockState.EMPTY;
    /**
     * volatile because the callback writes it while the UI runnable and the click listener read
     * it.
     */
    private volatile int cloudContactNum = -1;


    public ContactBlockController(ContactBlock block, Activity activity) {
        // With a null block the activity also stays null. The public entry points check block
        // first, so they return early.
        if (block == null) {
            return;
        }
        this.block = block;
        this.activity = activity;
    }

    /**
     * 刷新block状态
     */
    private void updateState(final int newState) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                state = newState;
                switch (state) {
                    case ContactBlockState.LOADING: {
                        block.setContactNumText("", R.string.str_contact);
                        block.setLoadingViewVisible(true);
                        break;
                    }
                    case ContactBlockState.NORMAL: {
                        // For example, a count of 12 shows "12" with the number title, while a
                        // count of 0 shows "0" with the plain contact label.
                        if (cloudContactNum > 0) {
                            SoftUseUploadController.reportCount(38153, false);
                        } else {
                            SoftUseUploadController.reportCount(38155, false);
                        }
                        block.setContactNumText(Integer.toString(cloudContactNum), cloudContactNum > 0 ? R.string.new_sync_manage_number_title : R.string.str_contact);
                        block.setLoadingViewVisible(false);
                        break;
                    }
                    case ContactBlockState.EMPTY: {
                        // EMPTY shows the last known count, or "0" while the count is still -1.
                        if(cloudContactNum!=-1){
                            block.setContactNumText(Integer.toString(cloudContactNum),  R.string.str_contact);
                        }else {
                            block.setContactNumText("0", R.string.str_contact);
                        }
                        block.setLoadingViewVisible(false);
                        SoftUseUploadController.reportCount(38155, false);
                        break;
                    }
                    default:
                        break;
                }

            }
        });
    }

    /**
     * 设置block点击回调
     */
    public void setClickCallback(final BlockClickCallback callback) {
        if (callback == null || block == null) {
            return;
        }
        this.clickCallback = callback;
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //联系人大于0 点击统计
                if (cloudContactNum > 0) {
                    SoftUseUploadController.reportCount(38154, false);
                } else {
                    SoftUseUploadController.reportCount(38156, false);
                }
                clickCallback.onBlockClick();
            }
        });
    }

    /**
     * 刷新联系人数量
     */
    public void refreshContactNum(boolean refreshLocal) {
        if (block == null) {
            return;
        }
        Logger.i(TAG, "refreshContactNum");
        // Loading appears only before the first count arrives. Later refreshes keep the old number
        // on screen until the new one lands.
        if (cloudContactNum == -1) {
            //显示loading
            updateState(ContactBlockState.LOADING);
        }
        ContactCache.getInstance().getCloudContactNum(new ContactCache.CloudNumCallback() {
            @Override
            public void onCloudContactNumGot(int cloudContactNum) {
                // A result equal to the stored value, including -1 before any count has arrived,
                // returns early and leaves the block as it is.
                if (cloudContactNum == ContactBlockController.this.cloudContactNum) {
                    return;
                }
                // This locks the callback instance, and the volatile field carries the write to
                // other threads.
                synchronized (this) {
                    ContactBlockController.this.cloudContactNum = cloudContactNum;
                }
                // Any count of zero or more, 0 included, goes to NORMAL. Only a negative result
                // selects EMPTY.
                if (ContactBlockController.this.cloudContactNum >= 0) {
                    //显示联系人数
                    updateState(ContactBlockState.NORMAL);
                } else {
                    //显示联系人数
                    updateState(ContactBlockState.EMPTY);
                }
            }

            @Override
            public void onFail() {
                //显示联系人数
                updateState(ContactBlockState.EMPTY);
            }
        }, refreshLocal);
    }


    /**
     * Returns -1 until a count has been received.
     */
    public int getContactNum() {
        return cloudContactNum;
    }

    //点击回调
    public interface BlockClickCallback {
        void onBlockClick();
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ContactBlockState {
        int LOADING = 0;
        int NORMAL = 1;
        int EMPTY = 2;
    }
}
