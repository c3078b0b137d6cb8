/*
 * Switches the status bar between dark and light icon styles. It tries two vendor-specific
 * mechanisms, reached through reflection, before falling back to the stock system UI flags.
 * setStatusBarMode calls the first helper, tries the second only if the first returned false, and
 * uses the stock flags only if both failed. Each helper returns false instead of throwing when its
 * classes or fields are missing, and the int result tells the caller which path ran.
 */
package app.ui.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil
{
	    /**
	     * Returns 2 when the second vendor path worked and 3 for the stock path. It returns 0
	     * otherwise, including below KitKat and when the first vendor path worked.
	     */
	    public static int setStatusBarMode(Activity activity, boolean dark)
	    {
	    	int result = 0;
	    	try{
	    	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
	    	    {
	    	        //MIUI
	    	        if(setMiuiStatusBarDark(activity.getWindow(),dark))
	    	        {
	    	        	 // After the first vendor path succeeds, the bar is also made transparent
	    	        	 // from Lollipop on, where that call exists.
	    	        	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
	    	                 activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
	    	        }
	    	        //Flyme
	    	        else if(setMeizuStatusBarDark(activity.getWindow(),dark))
	    	        {
	    	        	result = 2;
	    	        }
	    	        //Android
	    	        else {
	                if (dark)
	                 {
	                     activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
	                     // The light-status-bar flag asks for dark icons, and layout-fullscreen
	                     // lets content draw under the transparent bar.
	                     activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	                 }
	                 else
	                 {
	                	 activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	                 }
	              result = 3;
				}
	    	    }
	    	}catch(Throwable t)
	    	{
	    		// Catching Throwable also turns Errors from calls missing on the running SDK into
	    		// a 0 result.
	    		t.printStackTrace();
	    	}
	    	return result;
	        
	    }

	    /**
	     * 修改魅族状态栏字体颜色
	     */
	   public static boolean setMeizuStatusBarDark(Window window, boolean dark)
	    {
	        boolean result = false;
	        if (window != null)
	        {
	            try
	            {
	                WindowManager.LayoutParams lp = window.getAttributes();
	                // Both fields are read by reflection; when they are missing, getDeclaredField
	                // throws and the method returns false.
	                Field darkFlag = WindowManager.LayoutParams.class
	                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
	                Field meizuFlags = WindowManager.LayoutParams.class
	                        .getDeclaredField("meizuFlags");
	                darkFlag.setAccessible(true);
	                meizuFlags.setAccessible(true);
	                // The flag bit is a static field, hence the null target, while the flags word
	                // belongs to each LayoutParams.
	                int bit = darkFlag.getInt(null);
	                int value = meizuFlags.getInt(lp);
	                if (dark)
	                {
	                    // Example: flags 0b100 with bit 0b001 become 0b101 for dark, and 0b101
	                    // goes back to 0b100 for light; other bits are kept.
	                    value |= bit;
	                }
	                else
	                {
	                    value &= ~bit;
	                }
	                meizuFlags.setInt(lp, value);
	                // Writing the params back is what makes the window apply the changed flags.
	                window.setAttributes(lp);
	                result = true;
	            }
	            catch (Exception e)
	            {
	                // 不支持时返回 false
	            }
	        }
	        return result;
	    }
	    
	    /**
	     * 修改小米状态栏字体颜色
	     */
	    public static boolean setMiuiStatusBarDark(Window window, boolean dark)
	    {
	        boolean result = false;
	        if (window != null)
	        {
	            Class clazz = window.getClass();
	            try
	            {
	                int darkModeFlag = 0;
	                // Class.forName throws when this class is missing, which ends in false so the
	                // caller moves on to the next path.
	                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
	                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
	                darkModeFlag = field.getInt(layoutParams);
	                // Looked up on the window's runtime class, since the public Window API has no
	                // such method.
	                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
	                if (dark)
	                {
	                	// The second argument is the mask: passing the flag as both value and mask
	                	// sets it, and value 0 with the same mask clears it.
	                	extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
	                }
	                else
	                {
	                	extraFlagField.invoke(window, 0, darkModeFlag);
	                }
	                // The stock flags are also set: dark draws the bar background with
	                // light-status icons, and light restores the translucent bar.
	                if (dark)
	                {
	                	window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	                	window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	                	window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	                }
	                else
	                {
	                	window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	                	window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	                    if (Build.VERSION.SDK_INT >= 11)
	                    	window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	                }
	                // Only Exception is caught below, so an Error raised here passes on to the
	                // caller.
	                window.setStatusBarColor(Color.TRANSPARENT);
	                result = true;
	            }
	            catch (Exception e)
	            {
	                // 不支持时返回 false
	            }
	        }
	        return result;
	    }
}
