/*
 * Static front for usage reporting that forwards each call to one installed ObteRelReporter.
 * Before setReporter supplies a non-null reporter, and again after setReporter(null), both report
 * methods do nothing. They give the caller no sign that a report was dropped.
 */
package app.report.impl;

import app.report.api.ObteRelReporter;

public class ObteRelReporterFacade {
    /**
     * One reporter is shared by every caller in the process. Each setReporter call replaces it
     * without checking for an earlier one.
     */
    private static ObteRelReporter reporter;

    public static void setReporter(ObteRelReporter reporter) {
        ObteRelReporterFacade.reporter = reporter;
    }

    /**
     * Arguments pass straight through in the order ObteRelReporter declares; a swapped pair of
     * same-typed parameters would not fail to compile.
     */
    public static void reportUsage(int usageType, int subType, String name, String packageName,
                                   String versionName, int versionCode, String filePath,
                                   boolean isAppOpen, boolean isFinishSuc, long timeSpan,
                                   String referName, String referValue, String algId,
                                   String moduleId, String positionId, String hostMoudule,
                                   int referClickPos, int resultAppCount, int appPos, int matchType) {
        if (reporter != null) {
            reporter.reportUsage(usageType,subType,name,packageName,
                    versionName,versionCode,filePath,isAppOpen,isFinishSuc,timeSpan,referName,
                    referValue,algId,moduleId,positionId,hostMoudule,referClickPos,resultAppCount,
                    appPos,matchType);
        }
    }

    /**
     * Like reportUsage, this is skipped silently while no reporter is installed.
     */
    public static void reportUpload() {
        if (reporter != null) {
            reporter.reportUpload();
        }
    }
}
