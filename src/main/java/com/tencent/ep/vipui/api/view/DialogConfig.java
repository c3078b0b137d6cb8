/*
 * Mutable holder of a dialog's look, texts, listeners and pay setup. Callers read and write its
 * public fields directly, with no checks. Every field starts at its Java default (0, false or
 * null), and autoDismiss is set to false explicitly.
 */
package com.tencent.ep.vipui.api.view;

import android.view.View;

import app.view.Presenter;
import com.tencent.ep.vipui.api.page.TabStyle;

/**
 * 定义Dialog的页面样式
 */
public class DialogConfig {
    public int style;
    public int theme;
    public boolean showTitle;
    public boolean showClose;
    public boolean showBanner;
    public long timeoutMillis;
    public boolean autoDismiss = false;

    public String subtitle;
    public View.OnClickListener positiveClickListener;
    public View.OnClickListener negativeClickListener;
    public ProductSelectParams productParams;

    public TabStyle pageConfig;
    public Presenter payListener;
    public int payType;
}
