/*
 * Manages asking the user to make this app the default SMS app and later switching back to the
 * previous one. saveDefault records the current default package in PreferenceStore, unless it is
 * this app. request launches the change-default dialog for this app, and restore launches it for
 * the recorded package, so saveDefault must have run first for restore to have a target. The
 * requesting and restoring flags are set when a dialog is launched and stay set until
 * finishRequest or finishRestore; restore also clears requesting. isDefault and isDefaultChanged
 * compare the current default with this package and with the recorded one.
 */
package com.tencent.belnonor.ui.util;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.text.TextUtils;

import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 作为默认短信应用申请
 * 相关权限
 */
@TargetApi(19)
public class SmsPermissionKitKat {
    
    //是否正在向用户申请权限
    private boolean    requesting = false;
    //是否正在通过修改默认短信应用来把默认短信应用恢复回去
    private boolean    restoring  = false;
    private Context    context;
    
    
    /**
     * 构造函数，初始化相关变量
     * @param context
     */
    public SmsPermissionKitKat(Context context) {
        this.context = context;
    }
    
    /**
     * 判断该设备是否支持命令修改默认短信应用的操作
     * @return
     */
    public boolean isChangeDefaultSupported()
    {
        boolean support = false;
        try {
            @SuppressWarnings("unused")
            String defPkgName = Telephony.Sms.getDefaultSmsPackage(context);
            // Support means only that the lookup returned without throwing; its result, even null,
            // is ignored.
            support = true;
        } 
        catch (NoSuchMethodError e)
        {
            // Thrown where the platform lacks the method; the Throwable branch covers any other
            // failure.
            support = false;
            e.printStackTrace();
        }
        catch (Throwable e) {
            support = false;
            e.printStackTrace();
        } 
        return support;
    }
    
    /**
     * 获取当前是否正在向用户申请权限的状态
     * @return
     */
    public boolean isRequesting()
    {
        return requesting;
    }
    
    /**
     * 表示当前已经跟用户交互完毕，申请权限的界面消失
     */
    public void finishRequest() {
        requesting = false;
    }
    
    /**
     * 告诉外界当前是否正在通过修改默认短信应用来把默认短信应用恢复回去
     * @return
     */
    public boolean isRestoring()
    {
        return restoring;
    }
    
    /**
     * 告诉内部当前已经恢复完毕，申请权限的界面消失
     */
    public void finishRestore() {
        restoring = false;
    }
    
    /**
     * 当前是否处于默认短信应用的状态
     * @return
     */
    public boolean isDefault()
    {
        Logger.d("SMSPermissionForKitKat", "isDefault()");
        String phbPkgName = "";
        try {
            phbPkgName = Telephony.Sms.getDefaultSmsPackage(context);
        } 
        catch (NoSuchMethodError e)
        {
            e.printStackTrace();
            // Lookup failures count as already being the default.
            return true;// 当前4.4+,但无法查询 返回true
        }
        catch (Exception e) {
            e.printStackTrace();
            return true;// 当前4.4+,但有异常 返回true
        } 
        // No default app (null or empty) means this app is not it; names are then compared
        // ignoring case.
        if (TextUtils.isEmpty(phbPkgName)) {
            return false;
        }
        String pkgName = context.getPackageName();
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        if (phbPkgName.equalsIgnoreCase(pkgName)) {
            return true;
        }
        return false;
    }
    
    /**
     * 判断当前默认短信应用是否与配置文件中记录的不同
     * @return
     */
    public boolean isDefaultChanged()
    {
        String defaultSMSPkg = "";
        try {
            // Only NoSuchMethodError is caught here, so other exceptions from the lookup reach the
            // caller.
            defaultSMSPkg = Telephony.Sms.getDefaultSmsPackage(context);
        } 
        catch (NoSuchMethodError e)
        {
            e.printStackTrace();
            return false;
        }
        if (TextUtils.isEmpty(defaultSMSPkg)) {
            return false;
        }
        
        String prefdefaultSMSPkg = PreferenceStore.getInstance().getString("D_S_F_A_4_4", "");
        // With nothing recorded, the default is never reported as changed. With package A
        // recorded, a current default of B gives true and A gives false.
        if (TextUtils.isEmpty(prefdefaultSMSPkg)) {
            return false;
        }
        if (!defaultSMSPkg.equalsIgnoreCase(prefdefaultSMSPkg)) {
            return true;
        }
        return false;
    }
    
    /**
     * 把当前的默认短信应用信息记录到配置文件中
     */
    public void saveDefault()
    {
        String defaultSMSPkg = null;
        try {
            defaultSMSPkg = Telephony.Sms.getDefaultSmsPackage(context);
        } 
        catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
        // Also null when the lookup threw, so nothing is saved.
        if (TextUtils.isEmpty(defaultSMSPkg)) {
            return;
        }
        // This app is never recorded, so the stored value keeps pointing at the app restore should
        // switch back to.
        if (!defaultSMSPkg.equalsIgnoreCase(context.getPackageName()))
        {
            PreferenceStore.getInstance().putString("D_S_F_A_4_4", defaultSMSPkg);
        }
    }
    
    /**
     * 通过修改默认短信应用申请短信相关权限
     */
    public void request()
    {
        // Set before launching and left set even if no activity handles the intent.
        requesting = true;
        Logger.d("SMSPermissionForKitKat", "request()");
        try {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            // Starting an activity from a context that is not an Activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.getPackageName());
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 把默认短信应用恢复回去
     */
    public void restore() {
        requesting = false;
        restoring = true;
        Logger.d("SMSPermissionForKitKat", "restore()");
        try {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Falls back to an empty package name when saveDefault never recorded one.
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, PreferenceStore.getInstance().getString("D_S_F_A_4_4", ""));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
