/*
 * A dialog that urges the user to open VIP for an advanced sync, in two variants chosen by mType.
 * The caller sets the type and page source before show, because onCreate builds the title and
 * button action from mType. The guide button posts a TipType event to the ActivityCallback
 * service. The dialog closes itself when a matching sticky CallbackHolder arrives over EventBus,
 * which it registers for in onCreate and leaves in onStop.
 */
package com.tencent.belnonor.apps.previewcontacts.mainui4.previewchange;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.wscl.wslib.platform.FileLog;

import app.service.ServiceRegistry;

import com.tencent.belnonor.R;

import app.report2.SoftUseUploadController;

import model.CallbackHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import storage.TipType;

import app.activity.ActivityCallback;

/**
 * 引导开通VIP dialog <br/>
 * mPageFrom : 页面来源
 */

public class VIPGuideDialog extends Dialog {

    private static final String TAG = "VIPGuideDialog";
    /**
     * 0 selects the local-covers-cloud variant; the activity passes 1 for cloud covers local.
     */
    private int mType;
    /**
     * Page source from the activity; onEvent maps 1 to 4 to separate report counts.
     */
    int mPageFrom = 0;

    public VIPGuideDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    public VIPGuideDialog(@NonNull Context context) {
        // Default constructor applies custom_dialog_style.
        this(context, R.style.custom_dialog_style);
    }

    public void setData(int type) {
        this.mType = type;
    }

    public void setPageFrom(final int from) {
        this.mPageFrom = from;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The no-title feature must be requested before setContentView, or Android throws.
        if (null != window) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(R.color.transparent);
        }
        setContentView(R.layout.vip_guide_dialog);
        setCancelable(true);

        // initView must run after setContentView, since it looks up views in that layout.
        initView();
        //注册EventBus事件
        EventBus.getDefault().register(this);
    }

    private void initView() {
        // The button does not dismiss the dialog. It only sends the TipType event and reports, and
        // onEvent closes the dialog once the matching CallbackHolder arrives.
        findViewById(R.id.guide_btn).setOnClickListener(view -> {
            if (mType == 0) {
                //开通vip
                ServiceRegistry
                        .getInstance()
                        .getService(ActivityCallback.class)
                        .onEvent(TipType.ADVANCE_SYNC_LOCAL_COVER_CLOUD);
                SoftUseUploadController.reportCount(37410, false);
            } else {
                //开通vip
                ServiceRegistry
                        .getInstance()
                        .getService(ActivityCallback.class)
                        .onEvent(TipType.ADVANCE_SYNC_CLOUD_COVER_LOCAL);
                SoftUseUploadController.reportCount(37411, false);
            }
        });

        // The close icon dismisses without any event or report.
        findViewById(R.id.iv_vip_tips_clos).setOnClickListener(view -> this.dismiss());

        TextView guideTitle = (TextView) findViewById(R.id.guide_title);
        guideTitle.setText(mType == 1
                ? R.string.vip_sync_guide_title_cloud_cover_local
                : R.string.vip_sync_guide_title_local_cover_cloud);
    }

    @Override
    public void show() {
        // Reported after super.show, once per show call, split by mType.
        super.show();
        if (mType == 0) {
            SoftUseUploadController.reportCount(37404, false);
        } else {
            SoftUseUploadController.reportCount(37405, false);
        }
    }


    /**
     * Delivered on the main thread. As a sticky subscriber, it also receives an earlier posted
     * CallbackHolder as soon as it registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(CallbackHolder holder) {
        FileLog.logInfo(TAG, "onEvent  : " + holder.callback);
        if (null == holder) {
            return;
        }
        // Either tip type dismisses the dialog and reports. Then one shared count and a per-source
        // count for mPageFrom 1 to 4 are reported; other sources add nothing.
        if (holder.callback == TipType.ADVANCE_SYNC_CLOUD_COVER_LOCAL) {
            //云覆盖本地
            SoftUseUploadController.reportCount(37412, false);
            this.dismiss();
        } else if (holder.callback == TipType.ADVANCE_SYNC_LOCAL_COVER_CLOUD) {
            // 本地覆盖云
            SoftUseUploadController.reportCount(37413, false);
            this.dismiss();
        }
        if (holder.callback == TipType.ADVANCE_SYNC_CLOUD_COVER_LOCAL
                || holder.callback == TipType.ADVANCE_SYNC_LOCAL_COVER_CLOUD) {
            SoftUseUploadController.reportCount(37821, false);
            switch (mPageFrom) {
                case 1:
                    SoftUseUploadController.reportCount(37823, false);
                    break;
                case 4:
                    SoftUseUploadController.reportCount(37822, false);
                    break;
                case 2:
                    SoftUseUploadController.reportCount(37825, false);
                    break;
                case 3:
                    SoftUseUploadController.reportCount(37824, false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onStop() {
        //注销EventBus事件
        EventBus.getDefault().unregister(this);
        // Unregistering here pairs with the register in onCreate, so events no longer reach this
        // dialog once it has stopped.
        super.onStop();
    }
}
