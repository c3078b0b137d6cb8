/*
 * Supplies the account verification manager: each call returns a new AccountVerifyMgr built from
 * the given Context, typed as IVerifyMgr.
 */
package com.tencent.qqpim.sdk.accesslayer;

import android.content.Context;

import com.tencent.qqpim.sdk.accesslayer.interfaces.IVerifyMgr;
import com.tencent.qqpim.sdk.apps.account.AccountVerifyMgr;

/**
 * 创建帐号管理类
 */
public class VerifyMgrFactory {

    public static IVerifyMgr getVerifyMgr(Context context) {
        return new AccountVerifyMgr(context);
    }

}
