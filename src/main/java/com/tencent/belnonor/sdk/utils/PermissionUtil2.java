/*
 * Answers permission questions. Three public checks read an AppOpsManager operation through
 * reflection and return a boolean. The auto-start checks pick a device-specific controller by
 * Build.MANUFACTURER and report 0 (granted), -1 (denied) or -2 (unknown or unsupported). Two
 * further checks cover usage access and notifications. The auto-start result helpers all ignore
 * their argument and return only 0 or -1.
 */
package com.tencent.belnonor.sdk.utils;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import app.AppContext;
import app.defaults.TopActivityUtil;

import com.tencent.belnonor.permission.utils.GioneePermissionController;
import com.tencent.belnonor.permission.utils.HWPermissionController;
import com.tencent.belnonor.permission.utils.OppoPermissionController;
import com.tencent.belnonor.permission.utils.VivoPermissionGuideController;
import com.tencent.belnonor.permission.utils.XiaoMiPermissionController;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PermissionUtil2 {
    private final static String TAG = "c";

    /**
     * 判断有没有系统悬浮窗口权限
     * @return true：有权限；false：无权限；
     * @throws Exception api19以下不支持
     */
    public static boolean checkSystemAlertWindowPermissionBySystem(Context context) throws Exception{
        // Passes the name of an AppOpsManager static field. doCheckContactPermissionBySystem
        // serves every operation name, not only contacts.
        return doCheckContactPermissionBySystem(context, "OP_SYSTEM_ALERT_WINDOW");
    }

    /**
     * 判断有没有通讯录的读取权限
     * @return true：有权限；false：无权限；
     * @throws Exception api19以下不支持
     */
    public static boolean checkContactReadPermissionBySystem(Context context) throws Exception{
        return doCheckContactPermissionBySystem(context, "OP_READ_CONTACTS");
    }

    /**
     * 判断有没有通讯录的写入权限
     * @return true：有权限；false：无权限；
     * @throws Exception api19以下不支持
     */
    public static boolean checkContactWritePermissionBySystem(Context context) throws Exception{
        return doCheckContactPermissionBySystem(context, "OP_WRITE_CONTACTS");
    }

    /**
     * Reads the int operation code stored in the named static field of AppOpsManager and calls
     * checkOpNoThrow with that code, the app uid and the package name. A missing field or method
     * throws a reflection exception to the caller, and so does an Android version below 19.
     */
    @TargetApi(19)
    private static boolean doCheckContactPermissionBySystem(Context context, String clazzFileName) throws Exception{
        if (Build.VERSION.SDK_INT >= 19) {
            String pkg = context.getApplicationContext().getPackageName();
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int uid = context.getApplicationInfo().uid;

            //通过反射获得系统方法
            final Class<?> clazz = Class.forName(AppOpsManager.class.getName());
            // checkOpNoThrow is looked up with the (int, int, String) signature, in the same order
            // as the invoke call below.
            final Method checkOp = clazz.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            final Field str = clazz.getDeclaredField(clazzFileName);
            // The field is static, so the object passed to get is ignored.
            int value = (Integer) str.get(Integer.class);

            int perm = (Integer) checkOp.invoke(appOpsManager, value, uid, pkg);
            FileLog.logError("checkOp","perm:" + perm);
            // MODE_DEFAULT is counted as granted along with MODE_ALLOWED. Every other mode, such
            // as MODE_IGNORED or MODE_ERRORED, returns false.
            if(perm==AppOpsManager.MODE_ALLOWED || perm == AppOpsManager.MODE_DEFAULT) {
                //有权限
                return true;
            } else {
                return false;
            }
        } else {
            // Callers must catch this exception on Android versions below 19.
            throw new Exception("不支持的版本，api19才开始支持");
        }
    }

    /**
     * @return 0：有权限；-1：无权限；-2：不支持的机型
     */
    @Deprecated
    public static int checkAutoRunPermissionDetail()
    {
        // The result starts at -2 and stays -2 when no manufacturer branch matches or the API
        // level is too low. Unlike checkAutoRunPermission, the second manufacturer branch has no
        // API-level bound here, there are no model overrides, and every matched branch passes -1
        // through.
        int result = -2;
        String manufacturer="";
        try {
            manufacturer = Build.MANUFACTURER;
        }catch (Throwable e) {
            e.printStackTrace();
        }
        // equalsIgnoreCase makes the manufacturer comparison case-insensitive, and the first
        // matching branch wins.
        if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("xiaomi")
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            result  =isXiaomiAutoRunPermissionGranted(result);
        }else if(!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("vivo")){
            result = isVivoAutoRunPermissionGranted(result);
        }
        else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("huawei")
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            result = isHuaweiAutoRunPermissionGranted(result);
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("oppo")
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            result = isOppoAutoRunPermissionGranted(result);
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("gionee")) {
            result = isGioneeAutoRunPermissionGranted(result);
        }
        return result;
    }

    /**
     * @return 0：有权限；-1：无权限；-2：未知
     */
    public static int checkAutoRunPermission() {
        int result = -2;
        String manufacturer="";
        try {
            manufacturer = Build.MANUFACTURER;
        }catch (Throwable e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("xiaomi")
            && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Only the first two manufacturer branches can return -1. In the other three, a denial
            // from the controller is not copied, so the result stays -2. For example, a controller
            // reporting no permission in the third branch still yields -2.
            result = isXiaomiAutoRunPermissionGranted(result);
        }else if(!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("vivo")
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            result = isVivoAutoRunPermissionGranted(result);
        }
        else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("huawei")
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (isHuaweiAutoRunPermissionGranted(result) == 0) {
                result = 0;
            }
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("oppo")
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (isOppoAutoRunPermissionGranted(result) == 0) {
                result = 0;
            }
        } else if(!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("gionee")
                && android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.M) {
            if (isGioneeAutoRunPermissionGranted(result) == 0) {
                result = 0;
            }
        }
        // 以下机型视为有权限
        if(PlatformInfo.getModel().equals("GM1910") ||
                PlatformInfo.getModel().equals("GM1900")||
                Build.DISPLAY.equals("EVA-TL00C01B198")||
                PlatformInfo.getModel().equals("Coolpad Y803-9") ||
                PlatformInfo.getModel().equals("Nexus 5X") ||
                PlatformInfo.getModel().equals("ONEPLUS A5000")||
                PlatformInfo.getModel().equals("ONEPLUS A5010")||
                Build.DISPLAY.equals("JSS15J.N9008VZMUBNE1")||
                PlatformInfo.getModel().contains("Pixel") ||
                PlatformInfo.getModel().contains("J9210") ||
                PlatformInfo.getModel().contains("ONEPLUS A6000") ||
                PlatformInfo.getModel().contains("ONEPLUS A6010") ||
                PlatformInfo.getModel().contains("IN2020") ||
                PlatformInfo.getModel().contains("KB2000") ||
                PlatformInfo.getModel().contains("IN2010"))
        {
            result = 0;
        }
        return result;
    }

    public static boolean checkSoftUsagePermission(){
        // The check is delegated straight to TopActivityUtil.hasTopAbility with the application
        // context, and any exception it throws reaches the caller.
        return TopActivityUtil.hasTopAbility(AppContext.context);
    }

    /**
     * 通知栏权限结果检查
     */
    public static boolean checkPermissionOfNotification() {
        try {
            // NotificationManagerCompat reports whether notifications are enabled for this app. An
            // Exception is logged and reported as false.
            return NotificationManagerCompat.from(AppContext.context).areNotificationsEnabled();
        } catch (Exception e) {
            FileLog.logError(TAG, "checkPermissionOfNotification() crash = " + e.getMessage());
            return false;
        }
    }

    /**
     * The result argument is ignored. The return value is 0 when the controller reports auto-start
     * permission, and -1 otherwise.
     */
    private static int isHuaweiAutoRunPermissionGranted(int result) {
        return  HWPermissionController.hasAutoStartupPermission()? 0:-1;
    }

    private static int isXiaomiAutoRunPermissionGranted(int result) {
        return  XiaoMiPermissionController.hasAutoStartupPermission()? 0:-1;
    }

    private static int isVivoAutoRunPermissionGranted(int result) {
        return  VivoPermissionGuideController.hasAutoStartupPermission()? 0:-1;
    }

    private static int isOppoAutoRunPermissionGranted(int result) {
        return  OppoPermissionController.hasAutoStartupPermission()? 0:-1;
    }

    private static int isGioneeAutoRunPermissionGranted(int result) {
        return  GioneePermissionController.hasAutoStartupPermission()? 0:-1;
    }
}
