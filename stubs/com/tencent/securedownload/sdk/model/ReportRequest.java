// Stand-in for the secure-download SDK's ReportRequest: one result report before ReportBuilder
// turns it into the wire struct; send() reports it.
package com.tencent.securedownload.sdk.model;

import com.tencent.securedownload.sdk.core.model.DownloadStatInfo;
import com.tencent.securedownload.sdk.download2.ServerCmdProcess;
import com.tencent.securedownload.sdk.logic.model.ClientAppInfo;
import com.tencent.securedownload.sdk.util.ReportBuilder;

public class ReportRequest {

    public String appId;

    public String errorMsg;

    /** The reported step, e.g. "CLIENT_DOWNLOAD_SUCC". */
    public String uniqueKey;

    public String guid;

    public int reportType;

    public String romVersion;

    public String model;

    public int netType;

    public int state;

    public ClientAppInfo clientApp;

    public DownloadPath downloadPath;

    /** Statistics of the download the report is about, or null. */
    public DownloadStatInfo downloadRequest;

    /** Sends this report to the SDK's server (fails as its HttpUtil fails when there is none). */
    public boolean send() {
        return new ServerCmdProcess().addListener(ReportBuilder.buildReportPayload(this));
    }
}
