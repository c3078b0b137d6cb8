/*
 * A privilege pack that embeds a WelfareView in place of a clickable card. The base pack layout is
 * built first, and the welfare view then fills the inherited container below the title row.
 * bindPack keeps the base binding but removes the card's tap handler and hides the detail button.
 * setWelfareListener gives the listener to the welfare view and queues its resume work.
 */
package com.tencent.ep.vipui.api.privilegenew;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.tencent.ep.vip.api.privilegenew.PrivilegePack;

import app.welfare2.WelfareListener;
import app.welfare2.WelfareView;

import service.ServiceLocator;

import services.DataRefreshEvent;

/**
 * 礼包内嵌power2-大图样式礼包
 */
public class GiftGridNPrivilegePackView extends PrivilegePackView {
    public static final String TAG2 = "VIP-" + GiftGridNPrivilegePackView.class.getSimpleName();

    private WelfareView welfareView;
    private Context context4;

    public GiftGridNPrivilegePackView(Context context) {
        super(context);
        initView(context);
    }

    public GiftGridNPrivilegePackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        context4 = context;

        // The cast requires an Activity context; any other context throws ClassCastException here.
        welfareView = new WelfareView((Activity) context4);
        FrameLayout.LayoutParams welfareParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.addView(welfareView, welfareParam);
    }

    @Override
    public void bindPack(PrivilegePack pack, PrivilegeClickListener listener) {
        super.bindPack(pack, listener);
        // 强制不可点击
        setOnClickListener(null);
        //福利去掉详情按钮
        detailButton.setVisibility(GONE);
    }

    public void setWelfareListener(WelfareListener welfareListener) {
        welfareView.setWelfareListener(welfareListener);

        // Queues a task named "sendReportData" on the DataRefreshEvent service; when it runs, it
        // calls welfareView.doResumeRunnable.
        DataRefreshEvent event = ServiceLocator.get(DataRefreshEvent.class);
        event.post(new Runnable() {
            @Override
            public void run() {
                welfareView.doResumeRunnable();
            }
        }, "sendReportData");
    }
}
