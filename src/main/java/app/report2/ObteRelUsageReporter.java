/*
 * Logs one usage item to FileLog and forwards the same fields to MonitorManager.report, which
 * always takes four trailing int counts. The three entry points differ only in what they log and
 * how they fill fields the caller omits: zeros for counts two to four, or an empty uiLabel with
 * the first count set to -1 in the deprecated variant. clearObteRel hands off to
 * MonitorManager.flush; nothing is buffered in this class.
 */
package app.report2;

import app.monitor2.MonitorManager;

import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 软件箱使用统计控制器
 */
public class ObteRelUsageReporter {
    /**
     * Log tag used only by the deprecated variant; the other two methods log under a fixed literal
     * tag instead.
     */
    public static final String TAG;

    static {
        TAG = "d";
    }

    /**
     * The log line joins group, appName, uiLabel and countInt1 with colons and appends cid, so
     * group 3, appName "Foo", uiLabel "btn", countInt1 2 and cid "c1" log as "3:Foo:btn:2 cid:c1".
     */
    public static void addObteRelItem(int group,
                                             int from,
                                             String appName,
                                             String packageName,
                                             String filePath,
                                             int result,
                                             String failReason,
                                             boolean isUpdate,
                                             boolean isLocalInstall,
                                             long fileSize,
                                             String keyword,
                                             String cid,
                                             String position,
                                             String installSource,
                                             String extraData,
                                             String uiLabel,
                                             int countInt1) {
        FileLog.logInfo("ObteRelUsageController_New", group + ":" + appName + ":" + uiLabel + ":" + countInt1
                + " cid:" + cid);

        // Arguments reach MonitorManager.report by position; several neighbors share the String
        // type, so swapping two of them still compiles but reports the wrong field. The final
        // three zeros fill counts two to four.
        MonitorManager.report(
                group,
                from,
                appName,
                packageName,
                filePath,
                result,
                failReason,
                isUpdate,
                isLocalInstall,
                fileSize,
                keyword,
                cid,
                position,
                installSource,
                extraData,
                uiLabel,
                countInt1,
                0, 0, 0);
    }

    /**
     * Same as addObteRelItem, but all four counts pass through. The log line omits cid.
     */
    public static void addObteRelItemWithCounts(int group,
                                                       int from,
                                                       String appName,
                                                       String packageName,
                                                       String filePath,
                                                       int result,
                                                       String failReason,
                                                       boolean isUpdate,
                                                       boolean isLocalInstall,
                                                       long fileSize,
                                                       String keyword,
                                                       String cid,
                                                       String position,
                                                       String installSource,
                                                       String extraData,
                                                       String uiLabel,
                                                       int countInt1,
                                                       int countInt2,
                                                       int countInt3,
                                                       int countInt4) {
        FileLog.logInfo("ObteRelUsageController_New",
                group + ":" + appName + ":" + uiLabel + ":" + countInt1);

        MonitorManager.report(
                group,
                from,
                appName,
                packageName,
                filePath,
                result,
                failReason,
                isUpdate,
                isLocalInstall,
                fileSize,
                keyword,
                cid,
                position,
                installSource,
                extraData,
                uiLabel,
                countInt1,
                countInt2,
                countInt3,
                countInt4);
    }

    /**
     * Logs with key=value labels under TAG, so its lines look different from the other two
     * variants, and reports with an empty uiLabel and countInt1 of -1 because its signature has
     * neither.
     */
    @Deprecated
    public static void addObteRelItemLegacy(int group,
                                                   int from,
                                                   String appName,
                                                   String packageName,
                                                   String filePath,
                                                   int result,
                                                   String failReason,
                                                   boolean isUpdate,
                                                   boolean isLocalInstall,
                                                   long fileSize,
                                                   String keyword,
                                                   String cid,
                                                   String position,
                                                   String installSource,
                                                   String extraData) {
        // Group is logged under the label type=, so search for that label, not group, when tracing
        // these lines.
        FileLog.logInfo(TAG, "addItem from=" + from + " type=" + group + " cid=" + cid +
                " packageName=" + packageName + " appName=" + appName);

        // The trailing "" and -1 stand in for the uiLabel and countInt1 this signature lacks,
        // followed by zeros for the remaining three counts.
        MonitorManager.report(
                group,
                from,
                appName,
                packageName,
                filePath,
                result,
                failReason,
                isUpdate,
                isLocalInstall,
                fileSize,
                keyword,
                cid,
                position,
                installSource,
                extraData,
                "",
                -1, 0, 0, 0);
    }

    /**
     * Delegates straight to MonitorManager.flush; this class keeps no state of its own to clear.
     */
    public static void clearObteRel() {
        MonitorManager.flush();
    }
}
