/*
 * Activity base that adds status-bar tinting, a fading shadow view and a LifecycleHelper created
 * on first use to BaseFragmentActivity. onCreate builds the TintManager after the parent's setup
 * and enables it; the tint setters do nothing while it is null. setShadowAnimate prepares two 300
 * ms alpha animators that setShadowShow then drives. hasVisibleNavigationBar gates dark status-bar
 * text.
 */
package com.tencent.gallerymanager.gtssdk.internal.ui.base;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import android.view.View;
import android.view.WindowManager;

import com.tencent.gallerymanager.gtssdk.internal.account.AccountManager;
import com.tencent.belnonor.R;

import lifecycle.LifecycleHelper;

import tint.TintManager;

import util.DeviceUtils;
import common.display.ScreenUtil;
import com.tencent.gallerymanager.gtssdk.internal.util.DisplayUtil;

public abstract class BaseFragmentTintBarActivity extends BaseFragmentActivity {

    protected TintManager tintManager;

    protected LifecycleHelper lifecycleHelper;

    protected ObjectAnimator showAnimator;
    protected ObjectAnimator hideAnimator;

    protected boolean shadowShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate, so the null checks skip any tint calls made during the
        // parent's onCreate.
        tintManager = new TintManager(this);
        enableStateBar(true);
        processIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);
    }

    private void processIntent(Intent intent) {

    }

    /**
     * Must run before setShadowShow, which uses both animators without a null check; calling it
     * again replaces them for another view.
     */
    public void setShadowAnimate(View view) {
        // Set up animation
        showAnimator = ObjectAnimator.ofFloat(view, "Alpha",
                new float[]{0f, 1f});
        hideAnimator = ObjectAnimator.ofFloat(view, "Alpha",
                new float[]{1f, 0f});
        showAnimator.setDuration(300L);
        hideAnimator.setDuration(300L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getLifecycleHelper() != null) {
            getLifecycleHelper().onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getLifecycleHelper() != null) {
            getLifecycleHelper().onDestroy();
        }
    }

    public TintManager getTintManager() {
        return tintManager;
    }


    public void setStatusBarDrawable(@DrawableRes int resid, boolean darkStyle) {
        if (tintManager != null)
            tintManager.setDrawable(resid, darkStyle);
    }

    public void setDefaultStateBarColor() {
        if (tintManager != null) {
            // 根据系统版本及设备是否支持沉浸式选择默认状态栏样式
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 || !DeviceUtils.isImmersiveSupported())) {
                tintManager.setDrawable(R.style.LIGHT, false);
            } else {
                tintManager.setDrawable(R.style.DARK, true);
            }
        }
    }

    protected void setStatusBarColor(@ColorRes int id) {
        if (tintManager != null) {
            // The darkStyle flag follows whether TintManager judges the resolved color to be
            // light.
            boolean isLightColor = tintManager.isLightColor(getResources().getColor(id));
            tintManager.setDrawable(id, isLightColor);
        }
    }

    protected void setStatusBarDarkText(boolean darkText) {
        // Does nothing unless a visible navigation bar is detected.
        if (hasVisibleNavigationBar()) {
            DisplayUtil.setLightStatusBar(darkText, getWindow());
        }
    }

    public void enableStateBar(boolean enabled) {
        if (tintManager != null) {
            tintManager.setEnabled(enabled);
        }
    }

    protected void enableTranslucentNavigation() {
        // Applied only on API 19 and up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    protected boolean hasVisibleNavigationBar() {
        // Needs TintManager to report a navigation bar and the screen height minus the navigation
        // bar height to be positive.
        boolean result = getTintManager().hasNavigationBar(this) && ScreenUtil.getScreenHeight() - ScreenUtil.getNavigationBarHeight(this) > 0;
        // On one manufacturer's devices at API 17 or higher, with a context available, the global
        // setting force_fsg_nav_bar must also be 0, which is the default when it is unset.
        if (Build.MANUFACTURER.equals("Xiaomi") && AccountManager.getInstance().getContext() != null) {
            if (Build.VERSION.SDK_INT >= 17) {
                result = result
                        && Settings.Global.getInt(AccountManager.getInstance().getContext().getContentResolver(), "force_fsg_nav_bar", 0) == 0;
            }
        }
        return result;
    }

    public void setShadowShow(boolean wantShown) {
        if (!wantShown) {
            // Only a change of state animates; repeated calls with the same value do nothing.
            if (shadowShown) {
                shadowShown = false;
                // Both animators are cancelled first, so a fade still running in the other
                // direction cannot overlap the new one.
                showAnimator.cancel();
                hideAnimator.cancel();
                hideAnimator.start();
            }
        } else {
            if (!shadowShown) {
                shadowShown = true;
                showAnimator.cancel();
                hideAnimator.cancel();
                showAnimator.start();
            }
        }
    }

    /**
     * Separate from any fragment's helper; created on first use and sent resume and destroy after
     * the parent's handling.
     */
    protected LifecycleHelper getLifecycleHelper() {
        if (lifecycleHelper == null) {
            lifecycleHelper = new LifecycleHelper();
        }
        return lifecycleHelper;
    }
}
