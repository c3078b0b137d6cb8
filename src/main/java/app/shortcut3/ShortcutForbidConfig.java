/*
 * Holds a list of forbidden model@@icon@@className patterns and checks a given triple against
 * them. It also offers two static device helpers: the build display string, read by reflection,
 * and the package of the default home launcher.
 */
package app.shortcut3;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import app.config2.ConfigResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 禁止配置：每条以‘@@’为分隔符，分为三部分。
 * 某一部分为*号时，匹配任意内容。
 */
public class ShortcutForbidConfig extends ConfigResult {
	public List<String> forbidList =  new ArrayList<String>() ;
	

	/**
	 * 是否允许执行
	 */
	public boolean isAllowed(String model, String icon,String className) {
		if(forbidList != null && forbidList.size() > 0) {
			List<String> compareArray = new ArrayList<String>();
			
			compareArray.add(model + "@@" + icon+"@@"+className);
			compareArray.add(model + "@@*@@"+className);
            compareArray.add(model + "@@*@@*");
            compareArray.add(model + "@@" + icon+"@@*");
            
            compareArray.add("*" + "@@" + icon+"@@"+className);
            compareArray.add("*" +"@@*@@"+className);
            compareArray.add("*" + "@@*@@*");
            compareArray.add("*" + "@@" + icon+"@@*");

			for(String mc : compareArray) {
				// Matching is exact string equality, so entries must match case and spacing
				// exactly; a null argument becomes the text "null".
				if(forbidList.contains(mc)) {
					return false;
				}
			}
		}
		return true;
	}
	
	public  static String getBuildDisplay(){
        String ret = null;
        try {
            Class<?> build  = Class.forName("android.os.Build");
            Field f2 = build.getDeclaredField("DISPLAY");
            // DISPLAY is static, so the object passed to get is ignored.
            ret = (String) f2.get(build);
           if (ret == null || ret.equals("")){
                ret = "UNKOWN";
            }
            return ret;
            
        }catch(ClassNotFoundException e){
            e.printStackTrace();
        }catch (NoSuchFieldException e){
            e.printStackTrace();
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }catch (IllegalAccessException e){
            e.printStackTrace();
        }catch (Exception e) {
            // Any failure yields null, which differs from the "UNKOWN" returned for an empty
            // value.
            e.printStackTrace();
        }
        return null;

    }



	public static String getDefaultLauncherPackage(Context context) {

		final Intent intent = new Intent(Intent.ACTION_MAIN);

		intent.addCategory(Intent.CATEGORY_HOME);

		final ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);

		// A failed resolve or the "android" package is reported as an empty string, never null.
		if (res == null || res.activityInfo == null || res.activityInfo.packageName == null

				|| res.activityInfo.packageName.equals("android")) {

			return "";

		} else {

			return res.activityInfo.packageName;

		}

	}
	

	

	
}
