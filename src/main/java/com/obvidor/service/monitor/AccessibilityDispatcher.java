package com.obvidor.service.monitor;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.tencent.wscl.wslib.platform.FileLog;

/**
 * Base of the app's accessibility service. It keeps whether the service is connected (the system
 * connects it as soon as the user turns it on in the accessibility settings, and unbinds it when
 * it is turned off) and reads whether the setting lists this service.
 */
public class AccessibilityDispatcher extends AccessibilityService {

    private static final String TAG = "AccessibilityDispatcher";

    /**
     * True from onServiceConnected until the service is unbound or destroyed.
     */
    private static volatile boolean serviceRunning = false;

    /**
     * Whether the accessibility service is connected, that is, turned on and running.
     */
    public static boolean isServiceRunning() {
        return serviceRunning;
    }

    /**
     * Whether the accessibility settings list this service ("package/fully.qualified.ClassName",
     * compared ignoring case), whether or not it is connected yet.
     */
    public boolean isAccessibilitySettingEnabled(Context context) {
        String serviceName = context.getPackageName() + "/" + getClass().getName();
        String enabledServices = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabledServices)) {
            return false;
        }
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabledServices);
        while (splitter.hasNext()) {
            if (splitter.next().equalsIgnoreCase(serviceName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        serviceRunning = true;
        FileLog.logInfo(TAG, "onServiceConnected");
    }

    @Override
    public boolean onUnbind(android.content.Intent intent) {
        serviceRunning = false;
        FileLog.logInfo(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        serviceRunning = false;
        FileLog.logInfo(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Events no subclass handles end here; they are only logged.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event != null) {
            FileLog.logDebug(TAG, "event " + AccessibilityEvent.eventTypeToString(event.getEventType())
                    + " from " + event.getPackageName());
        }
    }

    @Override
    public void onInterrupt() {
        FileLog.logInfo(TAG, "onInterrupt");
    }
}
