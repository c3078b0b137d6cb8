/*
 * Sends usage counters for jump and cleaning events through SoftUseUploadController, each method
 * using one fixed counter id with false as the second argument. reportHuaweiSource first filters
 * on the caller's from parameter. It then maps a target to a counter by entry name, or else by the
 * activity class names from JumpFuncModel. reportCleanEnd also triggers FileStatsReporter.
 */
package com.tencent.belnonor.jumpcontroller;

import com.tencent.wscl.wslib.platform.StringUtil;

import app.report2.SoftUseUploadController;
import app.ui.util.FileStatsReporter;

import java.util.HashMap;
import java.util.Map;

public class JumpStatReporter {

    private static final String logTag = "f";

    public static void reportEntry() {
        SoftUseUploadController.reportCount(30690, false);
    }

    // Only jumps coming from "huawei" are counted, by target entry name or its activity class name
    public static void reportHuaweiSource(Map<String, String> params, String target) {
        // Null or empty params or a blank target report nothing; the from value must then match
        // exactly, case included.
        if (params != null && params.size() != 0 && !StringUtil.isBlank(target)) {
            if (!params.containsKey("from")) {
                return;
            }
            String fromV = params.get("from");
            if (!"huawei".equals(fromV)) {
                return;
            }

            // Known entry names map straight to counters; "shareSpace/home" has no class-name
            // fallback below, so it counts only as this literal name.
            switch (target) {
                case "file_backup":
                    SoftUseUploadController.reportCount(37980, false);
                    break;
                case "file_intelligence_arrange":
                    SoftUseUploadController.reportCount(37981, false);
                    break;
                case "merge_contact":
                    SoftUseUploadController.reportCount(37983, false);
                    break;
                case "newscontent":
                    SoftUseUploadController.reportCount(37984, false);
                    break;
                case "shareSpace/home":
                    SoftUseUploadController.reportCount(37982, false);
                    break;
                default:
                    // Treats target as a full class name and compares it with the class names
                    // stored under four entry keys; a target equal to
                    // classNames.get("merge_contact") counts 37983, the same as the name itself.
                    // No match reports nothing.
                    HashMap<String, String> classNames = JumpFuncModel.getClassNames();
                    if (classNames == null || classNames.size() == 0) {
                        return;
                    }

                    if (target.equals(classNames.get("file_backup"))) {
                        SoftUseUploadController.reportCount(37980, false);
                    } else if (target.equals(classNames.get("file_intelligence_arrange"))) {
                        SoftUseUploadController.reportCount(37981, false);
                    } else if (target.equals(classNames.get("merge_contact"))) {
                        SoftUseUploadController.reportCount(37983, false);
                    } else if (target.equals(classNames.get("newscontent"))) {
                        SoftUseUploadController.reportCount(37984, false);
                    }
            }
        }
    }

    /**
     * Package-private, like reportPageHide and reportEvent, so only this package reports page
     * visibility and events.
     */
    static void reportPageShow() {
        SoftUseUploadController.reportCount(30691, false);
    }

    static void reportPageHide() {
        SoftUseUploadController.reportCount(30692, false);
    }

    // Also reports the file flags
    public static void reportCleanEnd() {
        SoftUseUploadController.reportCount(30693, false);
        FileStatsReporter.reportFileFlags();
    }

    public static void reportExit() {
        SoftUseUploadController.reportCount(30694, false);
    }

    static void reportEvent(String event) {
        // One shared counter id for all events; events are told apart only by the string
        // parameter.
        SoftUseUploadController.reportCountWithParam(31741, event, false);
    }
}
