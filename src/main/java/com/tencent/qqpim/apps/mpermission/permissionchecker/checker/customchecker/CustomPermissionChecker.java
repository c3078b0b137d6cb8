/*
 * Base for checkers of settings-type permissions, each identified by a fixed name such as
 * "AUTO_RUN". hasPermission grants when the subclass's live checkPermission passes, when the
 * helper path is enabled and a helper flag is set, or when the user path is enabled and the user
 * has confirmed. The helper and user flags are booleans in PermissionSpHelper, keyed by a fixed
 * prefix plus the permission name. confirmByHelper and confirmByUsers write them and the judge
 * methods read them, and subclasses may override these pairs to use other storage.
 */
package com.tencent.qqpim.apps.mpermission.permissionchecker.checker.customchecker;

import android.content.Context;

import com.tencent.qqpim.apps.mpermission.permissionchecker.IPermissionChecker;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.Arrays;
import java.util.List;

import preference.PermissionSpHelper;

public abstract class CustomPermissionChecker implements IPermissionChecker {
    private static final String TAG = "CustomPermissionChecker";

    /**
     * The single permission name this instance answers for, set once in the constructor.
     */
    private String mPermission;

    public CustomPermissionChecker(String s){
        mPermission = s;
    }

    @Override
    public boolean hasPermission(Context context, String... strArr) {
        return hasPermission(context, Arrays.asList(strArr));
    }

    @Override
    public boolean hasPermission(Context context, List<String> list) {
        if (list == null || list.size() == 0) {
            return true;
        }

        // A list that doesn't contain this checker's name is treated as granted; e.g. an
        // "AUTO_RUN" checker given ["NOTIFICATION"] returns true without checking anything. If the
        // name is present, the || operands in the return short-circuit: a passing checkPermission
        // means no flag is read, and a judge method runs only when its matching if-method returns
        // true.
        if (!list.contains(mPermission)){
            return true;
        }

        // These log lines call checkPermission and both judge methods just to print them, so each
        // check runs them once here and may run them again in the return.
        Logger.i(TAG + " --- " + mPermission, "checkPermission  :  " + checkPermission());
        Logger.i(TAG + " --- " + mPermission, "ifJudgeResultByHelper  :  " + ifJudgeResultByHelper()
                + "     judgeResultByHelper  :  " + judgeResultByHelper());
        Logger.i(TAG + " --- " + mPermission, "ifJudgeResultByUsers  :  " + ifJudgeResultByUsers()
                + "     judgeResultByUserClick  :  " + judgeResultByUserClick());
        /////////////////////////////////////////////////////////////////////////////////////
        //确定是否允许
        //方式1.通过检查
        //方式2.需要辅助判断的权限，辅助判断结果显示可以
        //方式3.需要用户校验的权限，用户点过确定
        /////////////////////////////////////////////////////////////////////////////////////
        return checkPermission() || (ifJudgeResultByHelper() && judgeResultByHelper())
                || (ifJudgeResultByUsers() && judgeResultByUserClick());
    }

    public String getPermission() {
        return mPermission;
    }

    abstract boolean checkPermission();

    public abstract boolean ifJudgeResultByHelper();

    public abstract boolean ifJudgeResultByUsers();

    //////////////////////////////////////////////////////////////////////////////////////
    //用户行为结果判定方式2——  校验权限用户点过确定
    //默认就是用户点过就确定，用户行为判定通过
    /////////////////////////////////////////////////////////////////////////////////////
    public void confirmByUsers() {
        // Stores the user confirmation under a prefix plus the permission name, so each permission
        // gets its own key.
        PermissionSpHelper.getInstance().putBoolean("H_A_S_P_B_U_C" + getPermission(), true);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //辅助判定结果判定方式1  辅助权限打开辅助判断结果ture
    //默认就是打开辅助权限后辅助就判定权限通过
    /////////////////////////////////////////////////////////////////////////////////////
    protected boolean judgeResultByHelper() {
        // Stays false until confirmByHelper has stored true for this permission.
        return PermissionSpHelper.getInstance().getBoolean("H_A_P_P_H_A_B_H" + getPermission(), false);
    }

    public void confirmByHelper() {
        // Writes the same key that judgeResultByHelper reads.
        PermissionSpHelper.getInstance().putBoolean("H_A_P_P_H_A_B_H" + getPermission(), true);
    }
    //////////////////////////////////////////////////////////////////////////////
    //上面三种方式符合任意一种就说明权限通过了
    /////////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////////
    /////用户行为结果判定方式1
    /////权限校验第一次，用户是否点击过确定按钮
    /////////////////////////////////////////////////////////////////////////////
    protected boolean judgeResultByUserClick() {
        // Reads the key that confirmByUsers writes, and stays false until the user has confirmed.
        return PermissionSpHelper.getInstance().getBoolean("H_A_S_P_B_U_C" + getPermission(), false);
    }

}
