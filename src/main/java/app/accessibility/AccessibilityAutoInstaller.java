package app.accessibility;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tencent.belnonor.apps.accessibilityclick.logic.AutoInstallController;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Clicks through an installer window for the auto-install controller: in a watched installer
 * package it looks for a button whose text or view id is on the click lists of
 * AccessibilityListStore and clicks it; a window that reports a failed install is recognised too.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AccessibilityAutoInstaller {

    private static final String TAG = "AccessibilityAutoInstaller";

    /**
     * Texts of an installer window that reports the install failed.
     */
    private static final String[] FAIL_TEXTS = {"安装失败", "未安装应用", "App not installed", "Install failed"};

    public enum AutoInstallResult {
        /** A button was clicked. */
        AUTOINSTALL_RESULT_CLICK_SUCCESS,
        /** The installer window reports that the install failed. */
        AUTOINSTALL_RESULT_INSTALL_FAIL,
        /** Nothing to click in this window, or the window is not a watched installer. */
        AUTOINSTALL_RESULT_NO_ACTION
    }

    /**
     * Every package whose windows may be clicked: the installers of getMergedList and the cloud's
     * installer list.
     */
    public HashSet<String> getAllWhiteList() {
        HashSet<String> packages = new HashSet<String>(AccessibilityListStore.getMergedList());
        packages.addAll(AccessibilityListStore.getCloudInstallerList());
        return packages;
    }

    /**
     * The installer packages whose windows show the result of an install, where a failure is
     * looked for.
     */
    public HashSet<String> getInstallerWhiteList() {
        HashSet<String> packages = new HashSet<String>(AccessibilityListStore.getMergedList());
        packages.addAll(AccessibilityListStore.getCloudInstallerList());
        packages.remove("com.android.settings");
        return packages;
    }

    /**
     * Handles one event of a watched window. Buttons that match the click lists but cannot be
     * clicked are added to mismatches.
     *
     * @param allowedPackages  packages whose windows may be clicked
     * @param cloudInstallers  further installer packages named by the cloud
     * @param installerPackages installer packages whose windows may report a failed install
     */
    public AutoInstallResult handleEvent(AccessibilityEvent event, AccessibilityNodeInfo root,
                                         List<AutoInstallController.ClickTarget> mismatches,
                                         HashSet<String> allowedPackages, List<String> cloudInstallers,
                                         HashSet<String> installerPackages) {
        if (event == null || root == null || event.getPackageName() == null) {
            return AutoInstallResult.AUTOINSTALL_RESULT_NO_ACTION;
        }
        String pkg = event.getPackageName().toString();
        boolean watched = (allowedPackages != null && allowedPackages.contains(pkg))
                || (cloudInstallers != null && cloudInstallers.contains(pkg));
        if (!watched) {
            return AutoInstallResult.AUTOINSTALL_RESULT_NO_ACTION;
        }

        if (installerPackages != null && installerPackages.contains(pkg)) {
            for (String failText : FAIL_TEXTS) {
                List<AccessibilityNodeInfo> found = root.findAccessibilityNodeInfosByText(failText);
                if (found != null && !found.isEmpty()) {
                    FileLog.logInfo(TAG, "install fail shown in " + pkg);
                    return AutoInstallResult.AUTOINSTALL_RESULT_INSTALL_FAIL;
                }
            }
        }

        List<AccessibilityNodeInfo> candidates = new ArrayList<AccessibilityNodeInfo>();
        collectTargets(root, candidates, AccessibilityListStore.getTextClickList(),
                AccessibilityListStore.getTextIncludeClickList(), AccessibilityListStore.getIdClickList(),
                AccessibilityListStore.getIdIncludeClickList());
        for (AccessibilityNodeInfo node : candidates) {
            AccessibilityNodeInfo clickable = findClickable(node);
            if (clickable != null && clickable.isEnabled()
                    && clickable.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                FileLog.logInfo(TAG, "clicked " + node.getText() + " in " + pkg);
                return AutoInstallResult.AUTOINSTALL_RESULT_CLICK_SUCCESS;
            }
            if (mismatches != null) {
                AutoInstallController.ClickTarget target = new AutoInstallController.ClickTarget();
                target.text = node.getText() == null ? "" : node.getText().toString();
                target.viewId = node.getViewIdResourceName() == null ? "" : node.getViewIdResourceName();
                mismatches.add(target);
            }
        }
        return AutoInstallResult.AUTOINSTALL_RESULT_NO_ACTION;
    }

    /**
     * Walks the window's node tree and collects the visible nodes whose text or view id matches the
     * click lists.
     */
    private void collectTargets(AccessibilityNodeInfo node, List<AccessibilityNodeInfo> out,
                                List<String> texts, List<String> textIncludes,
                                List<String> ids, List<String> idIncludes) {
        if (node == null) {
            return;
        }
        if (node.isVisibleToUser() && matches(node, texts, textIncludes, ids, idIncludes)) {
            out.add(node);
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            collectTargets(node.getChild(i), out, texts, textIncludes, ids, idIncludes);
        }
    }

    private boolean matches(AccessibilityNodeInfo node, List<String> texts, List<String> textIncludes,
                            List<String> ids, List<String> idIncludes) {
        CharSequence textSeq = node.getText();
        if (textSeq != null) {
            String text = textSeq.toString().trim();
            if (texts.contains(text)) {
                return true;
            }
            for (String part : textIncludes) {
                if (text.contains(part)) {
                    return true;
                }
            }
        }
        String viewId = node.getViewIdResourceName();
        if (viewId != null) {
            if (ids.contains(viewId)) {
                return true;
            }
            for (String part : idIncludes) {
                if (viewId.contains(part)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The node itself when it is clickable, else its nearest clickable ancestor (a label inside a
     * button), or null.
     */
    private AccessibilityNodeInfo findClickable(AccessibilityNodeInfo node) {
        AccessibilityNodeInfo current = node;
        while (current != null) {
            if (current.isClickable()) {
                return current;
            }
            current = current.getParent();
        }
        return null;
    }
}
