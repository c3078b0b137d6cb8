/*
 * Shows a dialog that explains a one-way cover sync, with both contact counts and a VIP button:
 * type 1 means cloud covers local, any other type local covers cloud. setData must be called
 * before the first show, because Android runs onCreate then and init builds every text from the
 * stored type and counts. A non-VIP tap sends a tip event to ActivityCallback, while a VIP tap
 * calls onClickSync(mType) on the listener; both paths report a counter and dismiss. show and the
 * button each report a counter chosen by VIP state and type, and dismiss cancels the animations.
 */
package com.tencent.belnonor.apps.previewcontacts.mainui4.previewchange;


import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.AppContext;
import app.activity.ActivityCallback;
import app.service.ServiceRegistry;
import common.display.ScreenUtil;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

import app.report2.SoftUseUploadController;

import storage.StorageManager2;
import storage.TipType;

import uilib.doraemon.CompositionFactory;
import uilib.doraemon.DoraemonAnimationView;

public class VIPSyncTypeGuideDialog extends Dialog {
    private static final String TAG = VIPSyncTypeGuideDialog.class.getSimpleName();
    private DoraemonAnimationView mBg;
    private DoraemonAnimationView mDiamond;
    private CompositionFactory mCompositionBg;
    private CompositionFactory mCompositionDiamond;
    /**
     * Shown in the two number views; both stay 0 if setData was not called.
     */
    private int cloudNum = 0;
    private int localNum = 0;
    /**
     * 1 selects the cloud-over-local texts, image and emphasis in init; show and the button pick
     * report counters by testing for 0.
     */
    private int mType;
    private ClickSyncListener mIClickSyncListener;
    /**
     * Text sizes in sp: the count of the side that covers the other is drawn at 23, the other at
     * 16.
     */
    private static final float NUM_SIZE_EMPHASIZED = 23f;
    private static final float NUM_SIZE_NORMAL = 16f;


    public VIPSyncTypeGuideDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // The owner activity is set only when the context is an Activity.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    public VIPSyncTypeGuideDialog(@NonNull Context context) {
        // Uses the R.style.wifi_dialog theme by default.
        this(context, R.style.wifi_dialog);
    }

    public void setData(int type, int localNum, int cloudNum, ClickSyncListener mIClickSyncListener) {
        this.mType = type;
        this.cloudNum = cloudNum;
        this.localNum = localNum;
        this.mIClickSyncListener = mIClickSyncListener;
    }

    @Override
    public void show() {
        // super.show comes first, so on the first show onCreate has built the views before the
        // counter is reported.
        super.show();
        if (StorageManager2.getInstance().isVip()) {
            if (mType == 0) {
                SoftUseUploadController.reportCount(37407, false);
            } else {
                SoftUseUploadController.reportCount(37406, false);
            }
        } else {
            if (mType == 0) {
                SoftUseUploadController.reportCount(37404, false);
            } else {
                SoftUseUploadController.reportCount(37405, false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_sync_type_guide_dialog);
        init();
    }

    private void init() {
        findViewById(R.id.vip_btn).setOnClickListener((v) -> {
            // The VIP state is read at tap time, so it may differ from when the dialog was built.
            if (!StorageManager2.getInstance().isVip()) {
                //弹出会员拉起页
                if (mType == 0) {
                    // The service is looked up on each tap; the type chooses which tip event it
                    // receives.
                    ActivityCallback callback = ServiceRegistry.getInstance()
                            .getService(ActivityCallback.class);
                    callback.onEvent(TipType.ADVANCE_SYNC_LOCAL_COVER_CLOUD);

                    //点击开通VIP并用本地覆盖
                    SoftUseUploadController.reportCount(37410, false);
                } else {
                    ActivityCallback callback = ServiceRegistry.getInstance()
                            .getService(ActivityCallback.class);
                    callback.onEvent(TipType.ADVANCE_SYNC_CLOUD_COVER_LOCAL);
                    //点击开通VIP并用云端覆盖
                    SoftUseUploadController.reportCount(37411, false);
                }
            } else {
                //直接去同步
                if (mIClickSyncListener != null) {
                    if (mType == 0) {
                        //点击用本地同步
                        SoftUseUploadController.reportCount(37408, false);
                    } else {
                        //点击用云端同步
                        SoftUseUploadController.reportCount(37409, false);
                    }
                    mIClickSyncListener.onClickSync(mType);
                }
            }
            // Every tap of the button ends by closing the dialog.
            dismiss();
        });
        findViewById(R.id.cancel).setOnClickListener((v) -> dismiss());
        // True only for type 1, which picks the cloud-cover-local resources below.
        boolean isLocal = mType == 1;
        if (StorageManager2.getInstance().isVip()) {
            ((TextView) findViewById(R.id.title)).setText(isLocal ? R.string.vip_sync_guide_title_cloud_cover_local_with_vip : R.string.vip_sync_guide_title_local_cover_cloud_with_vip);
            SpannableString spannableString = null;
            if (isLocal) {
                // The span starts at fixed index 10 and covers as many characters as the count has
                // digits; for cloudNum 125 it spans indexes 10 to 13.
                spannableString = new SpannableString(AppContext.context.getString(R.string.str_local_will_be, cloudNum));
                spannableString.setSpan(new ForegroundColorSpan(0xFF2289FF), 10, 10 + Integer.toString(cloudNum).length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                spannableString = new SpannableString(AppContext.context.getString(R.string.str_cloud_will_be, localNum));
                spannableString.setSpan(new ForegroundColorSpan(0xFF2289FF), 10, 10 + Integer.toString(localNum).length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);;
            }
            ((TextView) findViewById(R.id.guide_desc)).setText(spannableString);
            ((TextView) findViewById(R.id.btn_text)).setText(R.string.vip_sync_cover_right_now);
        } else {
            ((TextView) findViewById(R.id.title)).setText(isLocal ? R.string.vip_sync_guide_title_cloud_cover_local : R.string.vip_sync_guide_title_local_cover_cloud);
            ((TextView) findViewById(R.id.guide_desc)).setText(isLocal ? R.string.vip_sync_guide_decs_cloud_cover_local : R.string.vip_sync_guide_desc_local_cover_cloud);
            ((TextView) findViewById(R.id.btn_text)).setText(R.string.vip_sync_guide_btn);
        }

        if (isLocal) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((TextView) findViewById(R.id.local_num)).getLayoutParams();
            FileLog.logInfo(TAG, "DisplayUtil.getDensityDpi() :" + ScreenUtil.getDensityDpi());
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((TextView) findViewById(R.id.local_num)).getLayoutParams();
        }

        // Image, counts and sizes all follow isLocal, so both counts are shown whatever the type.
        findViewById(R.id.guide_img).setBackgroundResource(isLocal ? R.drawable.cloud_cover_local_vip_guide : R.drawable.local_cover_cloud_vip_guide);
        ((TextView) findViewById(R.id.cloud_num)).setText("" + Integer.toString(cloudNum));
        ((TextView) findViewById(R.id.local_num)).setText("" + Integer.toString(localNum));

        ((TextView) findViewById(R.id.cloud_num)).setTextSize(isLocal ? NUM_SIZE_EMPHASIZED  : NUM_SIZE_NORMAL );
        ((TextView) findViewById(R.id.local_num)).setTextSize(isLocal ?NUM_SIZE_NORMAL : NUM_SIZE_EMPHASIZED);

        // Only the diamond view receives a composition here; it loops until dismiss cancels it.
        mCompositionBg = CompositionFactory.Loader.load(getContext(), "vipbtn/vipicon.json");
        mCompositionDiamond = CompositionFactory.Loader.load(getContext(), "vipbtn/vipicon.json");
        mDiamond = findViewById(R.id.btn_diamond);
        mDiamond.setComposition(mCompositionDiamond);
        mDiamond.loop(true);
        mDiamond.playAnimation();
    }

    @Override
    public void dismiss() {
        // The null checks cover a dismiss before onCreate has found the views.
        if (mBg != null) {
            mBg.cancelAnimation();
        }
        if (mDiamond != null) {
            mDiamond.cancelAnimation();
        }

        super.dismiss();
    }

    public interface ClickSyncListener {
        /**
         * Receives the type given to setData, so the caller knows which side should cover the
         * other.
         */
        void onClickSync(int type);
    }
}
