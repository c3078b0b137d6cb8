package app.accessibility2;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

/**
 * Confirms the system uninstall dialog of an uninstall the app started
 * (UninstallAccessibilityLogic.beginUninstall): clicks its confirm button.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AccessibilityUninstaller {

    private static final String TAG = "AccessibilityUninstaller";

    private static final String[] CONFIRM_IDS = {"android:id/button1",
            "com.android.packageinstaller:id/ok_button",
            "com.google.android.packageinstaller:id/ok_button"};
    private static final String[] CONFIRM_TEXTS = {"卸载", "确定", "Uninstall", "OK"};

    public void performUninstall(AccessibilityEvent event, AccessibilityNodeInfo root) {
        if (event == null || root == null) {
            return;
        }
        for (String id : CONFIRM_IDS) {
            if (clickFirst(root.findAccessibilityNodeInfosByViewId(id))) {
                return;
            }
        }
        for (String text : CONFIRM_TEXTS) {
            List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(text);
            if (nodes == null) {
                continue;
            }
            for (AccessibilityNodeInfo node : nodes) {
                CharSequence nodeText = node.getText();
                // Only a button labelled exactly so; the dialog's message also contains the word.
                if (nodeText != null && text.contentEquals(nodeText.toString().trim()) && click(node)) {
                    return;
                }
            }
        }
    }

    private boolean clickFirst(List<AccessibilityNodeInfo> nodes) {
        if (nodes == null) {
            return false;
        }
        for (AccessibilityNodeInfo node : nodes) {
            if (click(node)) {
                return true;
            }
        }
        return false;
    }

    private boolean click(AccessibilityNodeInfo node) {
        AccessibilityNodeInfo current = node;
        while (current != null && !current.isClickable()) {
            current = current.getParent();
        }
        if (current != null && current.isEnabled() && current.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
            FileLog.logInfo(TAG, "uninstall confirmed");
            return true;
        }
        return false;
    }
}
