/*
 * Keeps UninstallAppLogic's connected field and the shared "op_ac_i" preference in step with the
 * accessibility service. Unbind clears both, and connect sets both. Destroy leaves both unchanged,
 * unlike AccessibilityGuideLogic$2, which clears them on destroy.
 */
package com.tencent.belnonor.apps.uninstall;

import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBack;

class UninstallAppLogic$2 extends IAccessibilityCallBack.Stub {
    
    final /* synthetic */ UninstallAppLogic this$0;
    
    UninstallAppLogic$2( UninstallAppLogic uninstallapplogic ) {
        super();
        
        this$0 = uninstallapplogic;
    }
    
    @Override
    public void onServiceUnbind() {
        // 服务不可用，保存无障碍服务不可用状态
        this$0.connected = false;
        preferences.PrefsHelper.getInstance().putBoolean(
                "op_ac_i", false);
    }
    
    @Override
    public void onServiceConnected() {
        // 服务已经连接，保存无障碍服务已经连接状态
        this$0.connected = true;
        preferences.PrefsHelper.getInstance().putBoolean(
                "op_ac_i", true);
    }
    
    /**
     * Neither connected nor the preference changes here, so after a destroy without an unbind both
     * still read true.
     */
    @Override
    public void onServiceDestroyed() {
    }
}
