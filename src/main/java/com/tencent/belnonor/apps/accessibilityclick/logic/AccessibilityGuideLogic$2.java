/*
 * Mirrors the accessibility service lifecycle into three places: the static
 * AccessibilityGuideLogic.isServiceBound flag, the persisted "op_ac_i" boolean preference, and a
 * stat report. Unbind and destroy take identical paths that clear both the flag and the
 * preference. Connect sets them to true. UninstallAppLogic$2 writes the same preference key, so
 * the two classes share that stored state.
 */
package com.tencent.belnonor.apps.accessibilityclick.logic;

import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBack;

import statistics.StatHelper;

class AccessibilityGuideLogic$2 extends IAccessibilityCallBack.Stub {
    
    final /* synthetic */ AccessibilityGuideLogic this$0;
    
    AccessibilityGuideLogic$2( AccessibilityGuideLogic accessibilityguidelogic ) {
        super();
        
        this$0 = accessibilityguidelogic;
    }
    
    @Override
    public void onServiceUnbind() {
        // The flag is static, so every AccessibilityGuideLogic instance sees this change, not only
        // this$0.
        AccessibilityGuideLogic.isServiceBound = false;
        
        // 存储无障碍开关的状态
        preferences.PrefsHelper.getInstance().putBoolean("op_ac_i", false);
        StatHelper.reportStat(35063, true);
    }
    
    @Override
    public void onServiceDestroyed() {
        AccessibilityGuideLogic.isServiceBound = false;
        
        // 存储无障碍开关的状态
        preferences.PrefsHelper.getInstance().putBoolean("op_ac_i", false);
        StatHelper.reportStat(35063, true);
    }
    
    @Override
    public void onServiceConnected() {
        AccessibilityGuideLogic.isServiceBound = true;
        
        // 服务已经连接，保存无障碍服务已经连接状态
        preferences.PrefsHelper.getInstance().putBoolean("op_ac_i", true);
        StatHelper.reportStat(35062, true);
    }
}
