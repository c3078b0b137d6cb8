package tint;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.tencent.gallerymanager.gtssdk.internal.util.DisplayUtil;

/**
 * Tints the status bar of a photo screen: its colour from a colour resource and dark or light
 * status-bar text.
 */
public class TintManager {
    private final Activity activity;
    private boolean enabled;

    public TintManager(Activity activity) {
        this.activity = activity;
    }

    /** While enabled the window draws the status bar background itself. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * resid colours the status bar when it names a colour (other resources leave the colour);
     * darkStyle asks for dark status-bar text. Nothing changes while the tint is not enabled.
     */
    public void setDrawable(int resid, boolean darkStyle) {
        if (!enabled) {
            return;
        }
        Resources res = activity.getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && "color".equals(res.getResourceTypeName(resid))) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, resid));
        }
        DisplayUtil.setLightStatusBar(darkStyle, activity.getWindow());
    }

    /** A colour is light when its luminance is above half. */
    public boolean isLightColor(int color) {
        return ColorUtils.calculateLuminance(color) > 0.5;
    }

    public boolean isStatusBarTintEnabled() {
        return enabled;
    }

    public boolean isNavBarTintEnabled() {
        return enabled && hasNavigationBar(activity);
    }

    public SystemBarConfig getConfig() {
        return new SystemBarConfig(activity.getResources());
    }

    /** Sizes of the system bars in pixels, from the system's dimensions (0 when it has none). */
    public static class SystemBarConfig {
        private final Resources res;

        SystemBarConfig(Resources res) {
            this.res = res;
        }

        private int size(String name) {
            int id = res.getIdentifier(name, "dimen", "android");
            return id > 0 ? res.getDimensionPixelSize(id) : 0;
        }

        public int getStatusBarHeight() {
            return size("status_bar_height");
        }

        public int getNavigationBarHeight() {
            return size("navigation_bar_height");
        }

        public int getNavigationBarWidth() {
            return size("navigation_bar_width");
        }
    }

    /** The device shows an on-screen navigation bar (it has no hardware menu and back keys). */
    public boolean hasNavigationBar(Activity activity) {
        return !ViewConfiguration.get(activity).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }
}
