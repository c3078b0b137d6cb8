/*
 * Builds the registration manager: each getRegisterMgr call creates a new RegisterMgrImpl from the
 * given context, account parameters and callback, and returns it as an IRegisterMgr.
 */
package com.tencent.qqpim.sdk.accesslayer;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.interfaces.IRegisterMgr;
import com.tencent.qqpim.sdk.apps.account.AccountCallback;
import com.tencent.qqpim.sdk.apps.account.AccountParams;
import com.tencent.qqpim.sdk.apps.account.RegisterMgrImpl;

public class RegisterMgrFactory
{
  public static IRegisterMgr getRegisterMgr(Context context, AccountParams accountParams, AccountCallback accountCallback) {
    return new RegisterMgrImpl(context, accountParams, accountCallback);
  }
}
