// Reports the phases of an ad (shown, clicked, ...) of the discovery ad module. Ads are not rebuilt:
// no ad is ever loaded, so there is no server and nothing is sent.
package com.tencent.qqpim.discovery;

import com.tencent.qqpim.discovery.internal.model.ClickDataModel;

import java.util.ArrayList;

public class AdReportUtil {

    /** What an ad carries for its reports: the position, the server's context and phase URLs. */
    public static class ReportData {

        public int positionId;

        public byte[] context;

        public ArrayList<String> phase4Urls;

        public ArrayList<String> phase5Urls;

        public ArrayList<String> phase6Urls;

        public ArrayList<String> phase7Urls;
    }

    /** Reports a click on the ad whose report data this is; nothing is sent. */
    public static void reportClick(ReportData data, ClickDataModel clickData) {
    }
}
