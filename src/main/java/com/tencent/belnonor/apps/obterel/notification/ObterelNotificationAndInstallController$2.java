/*
 * Accessibility service callback for ObterelNotificationAndInstallController. It holds the
 * controller in this$0. Each of the three lifecycle callbacks reads the controller's static TAG
 * into a local variable and changes no state, so connection events leave the controller as it was.
 */
package com.tencent.belnonor.apps.obterel.notification;

import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBack;

class ObterelNotificationAndInstallController$2 extends IAccessibilityCallBack.Stub {
    
    final /* synthetic */ ObterelNotificationAndInstallController this$0;
    
    ObterelNotificationAndInstallController$2( ObterelNotificationAndInstallController softboxautoinstallcontroller ) {
        super();
        
        this$0 = softboxautoinstallcontroller;
    }
    
    @Override
    public void onServiceUnbind() {
        String s = ObterelNotificationAndInstallController.TAG;
    }
    
    @Override
    public void onServiceDestroyed() {
        String s = ObterelNotificationAndInstallController.TAG;
    }
    
    @Override
    public void onServiceConnected() {
        String s = ObterelNotificationAndInstallController.TAG;
    }
}
