// Stands in for com.tencent.qqpimsecure.wechatclean.scanner.APPState of the WeChat-clean SDK (no
// registry serves it): the app a group of rubbish belongs to, and whether it is uninstalled.
package com.tencent.qqpimsecure.wechatclean.scanner;

public class APPState {
    public String mAppName;
    public String mPkgName;
    public boolean mIsAllPkgDelete;
}
