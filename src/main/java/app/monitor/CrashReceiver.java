/*
 * Handles the crash broadcast by setting the crash flag, which opens the gate checks in
 * dispatchMessage, and then asks the monitor's handler for an immediate report.
 */
package app.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CrashReceiver extends BroadcastReceiver {
    EventMonitor monitor;

    @Override
    public void onReceive(Context context, Intent intent) {
        monitor.reporter.setCrashEnabled(true);
        monitor.handler.sendEmptyMessage(EventMonitor.MsgReportNow);
    }
}
