package app.permission.accessibility;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tencent.belnonor.apps.permissionguidance.logic.PermissionAccessibility;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

/**
 * Walks a maker's settings screens for SettingsGuideHelper to turn off the system's check of apps
 * installed from outside the store, which would stop each auto-install with a prompt. A handler is
 * a list of steps: each step is a set of labels of which the first one shown is tapped; the last
 * step is the switch itself, which is set to off. When the switch is off the accessibility service
 * is told ACTION_INSTALL_INTERCEPT_OPEN_SUCCESS. reset() starts over from the first step.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class BaseAccessibilityHandler {

    private static final String TAG = "BaseAccessibilityHandler";

    private int step = 0;
    private boolean done = false;

    /**
     * The labels of each step, in order; the last step holds the switch's labels.
     */
    protected abstract String[][] getSteps();

    public synchronized void reset() {
        step = 0;
        done = false;
    }

    public synchronized void handleEvent(PermissionAccessibility service, AccessibilityEvent event,
                                         AccessibilityNodeInfo root) {
        if (done || service == null || root == null || event == null || event.getPackageName() == null
                || !"com.android.settings".equals(event.getPackageName().toString())) {
            return;
        }
        String[][] steps = getSteps();
        boolean lastStep = step == steps.length - 1;
        AccessibilityNodeInfo label = findLabel(root, steps[step]);
        if (label == null) {
            // The screen of an earlier step may come back (e.g. after back); nothing to do here.
            return;
        }
        if (!lastStep) {
            if (click(label)) {
                FileLog.logInfo(TAG, "step " + step + " done");
                step++;
            }
            return;
        }
        AccessibilityNodeInfo toggle = findSwitch(label);
        if (toggle == null) {
            return;
        }
        if (toggle.isChecked()) {
            click(toggle);
            return;
        }
        done = true;
        FileLog.logInfo(TAG, "install check is off");
        Intent intent = new Intent(service, PermissionAccessibility.class);
        intent.setAction("ACTION_INSTALL_INTERCEPT_OPEN_SUCCESS");
        service.startService(intent);
    }

    private AccessibilityNodeInfo findLabel(AccessibilityNodeInfo root, String[] labels) {
        for (String text : labels) {
            List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(text);
            if (nodes != null) {
                for (AccessibilityNodeInfo node : nodes) {
                    if (node.getText() != null && text.contentEquals(node.getText().toString().trim())) {
                        return node;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The switch of a settings row: a checkable node inside the row that holds the label.
     */
    private AccessibilityNodeInfo findSwitch(AccessibilityNodeInfo label) {
        AccessibilityNodeInfo row = label;
        for (int depth = 0; row != null && depth < 4; depth++) {
            AccessibilityNodeInfo checkable = findCheckable(row);
            if (checkable != null) {
                return checkable;
            }
            row = row.getParent();
        }
        return null;
    }

    private AccessibilityNodeInfo findCheckable(AccessibilityNodeInfo node) {
        if (node == null) {
            return null;
        }
        if (node.isCheckable()) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findCheckable(node.getChild(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private boolean click(AccessibilityNodeInfo node) {
        AccessibilityNodeInfo current = node;
        while (current != null && !current.isClickable()) {
            current = current.getParent();
        }
        return current != null && current.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }
}
