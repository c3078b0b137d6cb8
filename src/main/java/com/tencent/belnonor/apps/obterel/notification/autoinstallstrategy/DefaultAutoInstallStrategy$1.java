/*
 * Tracks whether the accessibility service is available for DefaultAutoInstallStrategy by writing
 * its connected field. Connect sets it to true, while unbind and destroy both set it to false. The
 * field is written from the callback's binder thread.
 */
package com.tencent.belnonor.apps.obterel.notification.autoinstallstrategy;

import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBack;

class DefaultAutoInstallStrategy$1 extends IAccessibilityCallBack.Stub {
    final /* synthetic */ DefaultAutoInstallStrategy this$0;
    
    DefaultAutoInstallStrategy$1( final DefaultAutoInstallStrategy defaultautoinstallstrategy ) {
        super();
        
        this$0 = defaultautoinstallstrategy;
    }
    
    @Override
    public void onServiceUnbind() {
        this$0.connected = false;
    }
    
    @Override
    public void onServiceDestroyed() {
        this$0.connected = false;
    }
    
    @Override
    public void onServiceConnected() {
        this$0.connected = true;
    }
}
