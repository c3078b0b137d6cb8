/*
 * Options object passed to the privilege dialog and its pager adapter; the dialog itself reads
 * expanded to pick the pager height and title as the first entry of each event report.
 */
package com.tencent.ep.vipui.api.privilege;

import android.view.View;

import com.tencent.ep.vipui.api.page.VipCenterConfig;

/**
 * 特权页的配置项
 */
public class PrivilegeConfig {
    public boolean expanded = true;
    public String title;
    public boolean showFooter;
    public boolean showBanner;
    public int type;
    public View.OnClickListener onBuyClick;
    public View.OnClickListener onRenewClick;
    public VipCenterConfig.StringCallback product;

    public interface DismissCallback {
        void onDismiss();
    }
}
