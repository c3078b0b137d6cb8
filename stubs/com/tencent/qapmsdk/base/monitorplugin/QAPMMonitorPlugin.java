// Stand-in for com.tencent.qapmsdk.base.monitorplugin.QAPMMonitorPlugin of the QAPM performance SDK
// (not served by any registry): the base of the SDK's monitor plugins.
package com.tencent.qapmsdk.base.monitorplugin;

import com.tencent.qapmsdk.base.listener.IBaseListener;

public abstract class QAPMMonitorPlugin {

    public abstract void start();

    public abstract void stop();

    public abstract void setListener(IBaseListener listener);
}
