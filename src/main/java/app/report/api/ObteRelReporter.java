package app.report.api;

/**
 * Sink for soft-box usage events, installed into ObteRelReporterFacade, which forwards every call
 * here.
 */
public interface ObteRelReporter {
    void reportUsage(int usageType, int subType, String name, String packageName,
                     String versionName, int versionCode, String filePath,
                     boolean isAppOpen, boolean isFinishSuc, long timeSpan,
                     String referName, String referValue, String algId,
                     String moduleId, String positionId, String hostMoudule,
                     int referClickPos, int resultAppCount, int appPos, int matchType);

    /**
     * Takes no arguments; it only triggers the upload request.
     */
    void reportUpload();

}
