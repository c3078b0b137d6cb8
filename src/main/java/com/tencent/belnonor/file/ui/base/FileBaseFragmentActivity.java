/*
 * Same status bar handling as FileBaseActivity, but built on FragmentActivity. onCreate and every
 * setContentView overload end by applying dark status bar mode.
 */
package com.tencent.belnonor.file.ui.base;

import common.display.StatusBarUtil;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.tencent.wscl.wslib.common.ActivityInitializer;

/**
 * Activity的基类, 主要功能配置上沉浸式状态栏.
 */
public abstract class FileBaseFragmentActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, in the same order as the AppCompat variant.
        ActivityInitializer.beforeCreate(this);
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        applyStatusBarStyle();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyStatusBarStyle();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        applyStatusBarStyle();
    }

    /**
     * Applies the status bar style; subclasses may override.
     */
    protected void applyStatusBarStyle() {
        // Passing true selects dark mode; override applyStatusBarStyle to change it for all four
        // entry points at once.
        StatusBarUtil.setStatusBarDarkMode(this, true);
    }
}
