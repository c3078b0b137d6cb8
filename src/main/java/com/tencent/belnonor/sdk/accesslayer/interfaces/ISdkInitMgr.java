/*
 * Single entry point that initializes SDK state from an Android Context.
 */
package com.tencent.belnonor.sdk.accesslayer.interfaces;

import android.content.Context;

public interface ISdkInitMgr {
    /**
     * sdk必要信息初始化
     */
    public void initSdk(Context context);

}
