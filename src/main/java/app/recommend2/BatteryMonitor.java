/*
 * Keeps the device's battery charge as a percentage string. A broadcast receiver for
 * battery-change intents is registered when the monitor is built with a non-null context. The
 * receiver writes each new reading into a field that getBatteryLevel returns, and unregister
 * removes the receiver and clears that reading.
 */
package app.recommend2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BatteryMonitor {
    private String batteryLevel;
    private Context context;
    /**
     * Stays true if there is no context or registration throws, so getBatteryLevel then returns
     * null.
     */
    private boolean receiverUnregistered = true;
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level;
            int scale;
            float percent = -1.0f;
            try {
                level = intent.getIntExtra("level", -1);
                scale = intent.getIntExtra("scale", -1);
                // A missing, zero or negative level or scale leaves percent at -1, so the last
                // good reading is kept.
                if (scale > 0 && level > 0) {
                    // The int cast truncates to a whole percent: level 37 of scale 50 gives 0.74 ×
                    // 100 = 74.0, which the format below turns into "74.00" in the default locale.
                    percent = (float) ((int) ((((float) level) / ((float) scale)) * 100.0f));
                }
                if (percent >= 0.0f) {
                    batteryLevel = String.format("%.2f", new Object[]{Float.valueOf(percent)});
                }
            } catch (Throwable th) {
            }
        }
    };

    public BatteryMonitor(Context context) {
        this.context = context;
        if (context != null) {
            try {
                context.registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
                receiverUnregistered = false;
            } catch (Exception e) {
            }
        }
    }

    public String getBatteryLevel() {
        // Once the receiver is gone, the stale cached value is wiped before it is returned.
        if (receiverUnregistered) {
            batteryLevel = null;
        }
        return batteryLevel;
    }

    public void unregister() {
        batteryLevel = null;
        if (context != null) {
            try {
                context.unregisterReceiver(batteryReceiver);
                receiverUnregistered = true;
            } catch (Exception e) {
            }
        }
    }
}
