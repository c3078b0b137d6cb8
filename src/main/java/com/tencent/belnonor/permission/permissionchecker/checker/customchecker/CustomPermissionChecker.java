/*
 * Base for checkers of non-manifest permission names. Each instance owns one name and decides it
 * from a subclass check plus two optional overrides kept in shared preferences. Subclasses supply
 * the real check and two switches that say whether the helper flag and the user-click flag may
 * stand in for a failed check. The confirm methods set those flags to true, and the judge methods
 * read them with a default of false.
 */
package com.tencent.belnonor.permission.permissionchecker.checker.customchecker;

import android.content.Context;

import androidx.annotation.NonNull;

import com.tencent.belnonor.permission.permissionchecker.IPermissionChecker;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.Arrays;
import java.util.List;

import prefs.SharedPrefsSettings;

/**
 * 自定义权限检测器
 *
 *
 */
public abstract class CustomPermissionChecker implements IPermissionChecker {
    private static final String TAG = CustomPermissionChecker.class.getSimpleName();

    /**
     * The name this checker answers for. It is also the suffix of both preference keys, so each
     * permission keeps its own flags.
     */
    private String mPermission;

    public CustomPermissionChecker(@NonNull String permission) {
        mPermission = permission;
    }

    @Override
    public boolean hasPermission(Context context, String... permissions) {
        List<String> permissionList = Arrays.asList(permissions);
        return hasPermission(context, permissionList);
    }

    @Override
    public boolean hasPermission(Context context, List<String> permissionList) {
        // A null or empty list, or one without this checker's name, yields true. The log
        // statements below call checkPermission and the judge methods themselves, so each is
        // evaluated again in the return. Example for AUTO_RUN: the check is false, the helper
        // switch is true but its flag is false, and the user switch and flag are both true, giving
        // false || false || true = true.
        if (permissionList != null && permissionList.size() != 0) {
            //当前checker只处理本权限
            if (permissionList.contains(mPermission)) {
                //首先判断本权限有没有开启
                FileLog.logInfo(TAG + " --- " + mPermission, "checkPermission  :  " + checkPermission());

                //若权限没开启,判断助手设置的能不能跳过
                FileLog.logInfo(TAG + " --- " + mPermission, "ifJudgeResultByHelper  :  " + ifJudgeResultByHelper() +
                        "     judgeResultByHelper  :  " + judgeResultByHelper());

                //若权限没开启，判断用户点击的结果能不能跳过
                FileLog.logInfo(TAG + " --- " + mPermission, "ifJudgeResultByUsers  :  " + ifJudgeResultByUsers() +
                        "     judgeResultByUserClick  :  " + judgeResultByUserClick());

                //成功条件:
                //权限开启:checkPermission()
                //或者  (助手配置了可以跳过)||(用户点击确认了可以跳过)
                //1、权限没开启   2、助手配置了不可以跳过   3、用户点击未确认可以跳过
                // 以上三个条件全部满足，就是权限检测失败，返回false
                return checkPermission() || (ifJudgeResultByHelper() && judgeResultByHelper())
                        || (ifJudgeResultByUsers() && judgeResultByUserClick());
            }
            return true;
        }
        return true;
    }

    /**
     * 子类处理自己的权限逻辑
     */
    abstract boolean checkPermission();

    /**
     * 子类配置是否根据助手配置的结果来判断权限
     */
    public abstract boolean ifJudgeResultByHelper();

    /**
     * 判断该权限有没有用户加成(是否根据用户点击结果来判断权限)
     */
    public abstract boolean ifJudgeResultByUsers();

    public String getPermission() {
        return mPermission;
    }

    /**
     * 记录用户点击同意的结果
     */
    public void confirmByUsers() {
        // The key is a fixed prefix plus the permission name, so each permission has its own flag.
        // This class only ever writes true to it.
        SharedPrefsSettings.getInstance().putBoolean("H_A_S_P_B_U_C" + getPermission(), true);
    }

    /**
     * 根据用户点击的结果判断
     */
    protected boolean judgeResultByUserClick(){
        return SharedPrefsSettings.getInstance().getBoolean("H_A_S_P_B_U_C" + getPermission(), false);
    }

    /**
     * 助手是否允许该权限跳过（助手配置）
     */
    protected boolean judgeResultByHelper() {
        // Uses a different prefix from the user flag, so the two overrides are stored apart. Both
        // read false until confirmed.
        return SharedPrefsSettings.getInstance().getBoolean("H_A_P_P_H_A_B_H" + getPermission(), false);
    }

    /**
     * 助手确认允许该权限跳过（助手配置）
     */
    public void confirmByHelper() {
        SharedPrefsSettings.getInstance().putBoolean("H_A_P_P_H_A_B_H" + getPermission(), true);
    }
}
