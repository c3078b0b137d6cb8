/*
 * Wraps the default-SMS-app calls of Telephony.Sms for one Context, so this app can take over the
 * default role and hand it back. saveDefaultSMS records the current default package under
 * DEFAULT_SMS_FOR_ANDROID_4_4, request asks the user to make this app the default, and restore
 * asks to switch back to the saved package; isChangedDefault compares the current default with
 * that saved value. saveDefaultSMS has to run before request, since restore and isChangedDefault
 * depend on the stored package. Two instance flags record whether request or restore has been
 * launched. The reset methods clear them, and restore also clears the set flag.
 */
package com.tencent.transfer.tool;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.text.TextUtils;

import com.tencent.wscl.common.util.LogUtil;

/**
 * KitKat(API 19)及以上的默认短信程序权限处理<br/>
 */
@TargetApi(19)
public class SMSPermissionForKitKat {

    private static final String TAG = "SMSPermissionForKitKat";

    private Context mContext;
    
    private boolean mAlreadyAskSet = false;
    
    private boolean mAlreadyAskReset = false;

    public SMSPermissionForKitKat(Context pContext) {
        mContext = pContext;
    }

    public boolean isAlreadyAskSetDefaultSMS() {
        return mAlreadyAskSet;
    }

    /**
     * 是否有短信权限
     *
     * @return true:能获取默认短信程序<br/>
     *          false:获取默认短信程序时出错
     */
    public boolean hasSMSPermission() {
        boolean hasSMSPermission = false;
        try {
            // The returned package is ignored; the result depends only on whether the call
            // completes without throwing.
            Telephony.Sms.getDefaultSmsPackage(mContext);
            hasSMSPermission = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return hasSMSPermission;
    }

    public void resetAlreadyAskSet() {
        this.mAlreadyAskSet = false;
    }

    public boolean isAlreadyAskResetDefaultSMS() {
        return mAlreadyAskReset;
    }

    public void resetAlreadyAskReset() {
        this.mAlreadyAskReset = false;
    }

    /**
     * 是否是默认短信程序
     * 获取默认短信程序出错时(如KitKat之下)返回true
     */
    public boolean isDefault() {
        LogUtil.d(TAG, "isDefault()");
        boolean isDefault = false;
        try {
            String packageName = Telephony.Sms.getDefaultSmsPackage(mContext);
            // If there is no default app, or this app's own package name is empty, the result
            // stays false; otherwise the two names are compared ignoring case.
            if (!TextUtils.isEmpty(packageName)) {
                String currentPackage = mContext.getPackageName();
                if (!TextUtils.isEmpty(currentPackage)) {
                    isDefault = packageName.equalsIgnoreCase(currentPackage);
                }
            }
        } catch (NoSuchMethodError e) {
            // NoSuchMethodError is an Error, not an Exception, so it needs its own catch. A
            // platform without this method is treated as if this app were already the default.
            isDefault = true;
            e.printStackTrace();
        } catch (Exception e) {
            isDefault = true;
            e.printStackTrace();
        }
        return isDefault;
    }

    /**
     * 当前开启的短信程序是否发生被变更<br/>
     *
     * @return true:短信程序变更了<br/>
     *          false:没有变更
     */
    public boolean isChangedDefault() {
        boolean changed = false;
        try {
            String nowPn = Telephony.Sms.getDefaultSmsPackage(mContext);
            if (!TextUtils.isEmpty(nowPn)) {
                String beforeSertPN = SharePrefUtil.getString(SharePrefUtil.DEFAULT_SMS_FOR_ANDROID_4_4, "");
                // Both names must be non-empty and differ; with nothing saved yet, the result
                // stays false.
                if (!TextUtils.isEmpty(beforeSertPN) && !nowPn.equalsIgnoreCase(beforeSertPN))
                    changed = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return changed;
    }

    /**
     * 保存默认短信程序<br/>
     *
     */
    public void saveDefaultSMS() {
        String nowPackageName = null;
        try {
            nowPackageName = Telephony.Sms.getDefaultSmsPackage(mContext);
        } catch (NoSuchMethodError e) {
            // Only this error is caught here. It leaves nowPackageName null, so nothing is saved.
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(nowPackageName)) {
            // 如果当前设备支持短信权限管理，且本程序不是默认短信程序
            if(!nowPackageName.equalsIgnoreCase(mContext.getPackageName())) {
                // This app's own package is never saved, so restore never targets this app.
                SharePrefUtil.setString(SharePrefUtil.DEFAULT_SMS_FOR_ANDROID_4_4, nowPackageName);
            }
        }
    }

    public void request() {
        // Set before startActivity, so it stays true even when no activity handles the intent.
        mAlreadyAskSet = true;
        LogUtil.d(TAG, "request()");
        try {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            // Needed to start an activity from a Context that may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, mContext.getPackageName());
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void restore() {
        mAlreadyAskSet = false;
        mAlreadyAskReset = true;
        LogUtil.d(TAG, "restore()");
        try {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String preDefaultSMS = SharePrefUtil.getString(SharePrefUtil.DEFAULT_SMS_FOR_ANDROID_4_4, "");
            // An empty string is passed when no default was saved.
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, preDefaultSMS);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

}
