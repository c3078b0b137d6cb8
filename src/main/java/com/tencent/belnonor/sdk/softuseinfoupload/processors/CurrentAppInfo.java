package com.tencent.belnonor.sdk.softuseinfoupload.processors;

/**
 * One app of the running-app report (ObteRelRunningListReportProtocol): package, label, the time
 * of the report and how often the app was found running since the last report.
 */
public class CurrentAppInfo {
    public String packageName;
    public String appName;
    /** When the report was made, in milliseconds (RunningAppInfo.reportTime). */
    public long reportTime;
    /** How many checks found the app running. */
    public int usage;
}
