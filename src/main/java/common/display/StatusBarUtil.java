/*
 * Switches status bar icons between dark and light. It tries MIUI extra flags first, then Meizu
 * layout flags, and falls back to the standard system UI visibility flags. setStatusBarDarkMode
 * reports which path ran: 2 for Meizu and 3 for the standard flags. It reports 0 for the MIUI
 * path, below KitKat, or when a throw happens before a result is set.
 */
package common.display;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 修改系统状态栏亮色主题
 */
public class StatusBarUtil {
    
    /**
     * The vendor probes run in order and stop at the first that reports true. Each probe returns
     * false when its reflective fields or methods are absent.
     */
    public static int setStatusBarDarkMode(Activity activity, boolean darkMode) {
        int result = 0;
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (setMiuiDarkMode(activity.getWindow(), darkMode)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // On the MIUI path the result stays 0, so callers cannot tell it apart
                        // from failure.
                        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                    }
                } else if (setMeizuDarkIcon(activity.getWindow(), darkMode)) {
                    result = 2;
                } else {
                    if(darkMode) {
                        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                        activity.getWindow().getDecorView().setSystemUiVisibility(0x00002400);
                    } else {
                        // The light-icon branch clears every system UI visibility flag, not only
                        // the dark-icon bits, and leaves the bar color as it was.
                        activity.getWindow().getDecorView().setSystemUiVisibility(0);
                    }
                    result = 3;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;
    }

    /**
     * Sets or clears the MEIZU_FLAG_DARK_STATUS_BAR_ICON bit in the meizuFlags field of the window
     * attributes, then reapplies them. If either field is missing, the exception is swallowed and
     * false tells the caller to try the next path.
     */
    public static boolean setMeizuDarkIcon(Window window, boolean darkIcon) {
        if(window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // Reads with a null target because the flag is a static field.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkIcon) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                return true;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Reads EXTRA_FLAG_STATUS_BAR_DARK_MODE from MiuiWindowManager$LayoutParams and applies it
     * through the window's setExtraFlags. Any failure, such as a missing class, field or method,
     * returns false so the caller moves on.
     */
    public static boolean setMiuiDarkMode(Window window, boolean darkIcon) {
        // 修改系统状态栏亮色主题业务
        if (window != null) {
            Class clazz = window.getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // The dark-mode flag is always passed as the second argument; the first is the
                // flag for dark icons and 0 for light ones.
                if (darkIcon) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                // For dark icons the window draws its own bar background and drops translucency.
                // For light icons the translucent status bar returns.
                if (darkIcon) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.getDecorView().setSystemUiVisibility(0x00002400);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        window.getDecorView().setSystemUiVisibility(0);
                    }
                }
                window.setStatusBarColor(Color.TRANSPARENT);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }
    
}
