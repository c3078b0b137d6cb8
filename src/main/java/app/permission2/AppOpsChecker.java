/*
 * Reports whether the app's camera app-op is allowed by calling AppOpsManager.checkOpNoThrow
 * through reflection with the OP_CAMERA constant, the app's uid and its package name. Before
 * KitKat, or on any failure along the way, it reports allowed.
 */
package app.permission2;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Method;

public class AppOpsChecker {
    /**
     * 判断相机使用权限开启还是关闭
     * <p>
     * 通过反射调用 AppOpsManager.checkOpNoThrow 检查 OP_CAMERA，出错时视为开启
     */
    @SuppressLint({"NewApi"})
    public static boolean isCameraAllowed(Context context){
        boolean isOpen=true;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            try{
                AppOpsManager appOpsManager=(AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo applicationInfo=context.getApplicationInfo();
                String pkg=context.getApplicationContext().getPackageName();
                int uid=applicationInfo.uid;
                Class appOpsManagerClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpMethod = appOpsManagerClass.getMethod("checkOpNoThrow", new Class[] { Integer.TYPE, Integer.TYPE, String.class });
                // OP_CAMERA is a static field, so the object passed to get is ignored; its int
                // value is the op code handed to checkOpNoThrow.
                int value = ((Integer)appOpsManagerClass.getDeclaredField("OP_CAMERA").get(Integer.class)).intValue();
                int mode = ((Integer)checkOpMethod.invoke(appOpsManager, new Object[] { Integer.valueOf(value), Integer.valueOf(uid), pkg })).intValue();
                // Only MODE_ALLOWED counts as open; any other mode, such as MODE_IGNORED or
                // MODE_ERRORED, gives false.
                isOpen=mode==AppOpsManager.MODE_ALLOWED;
            }catch (Throwable e){
                isOpen=true;
                e.printStackTrace();
            }
        }
        return isOpen;
    }
}
