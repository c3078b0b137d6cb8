// Stand-in for com.tencent.qapmsdk.base.breadcrumbreflect.AthenaInfo of the QAPM performance SDK
// (not served by any registry): the details of one breadcrumb event.
package com.tencent.qapmsdk.base.breadcrumbreflect;

import java.util.Map;

public class AthenaInfo {

    public final String pageId;
    public final int duration;
    public final long timestamp;
    public final String stage;
    public final Map<String, String> labels;
    public final Map<String, Integer> metrics;

    public AthenaInfo(String pageId, int duration, long timestamp, String stage,
                      Map<String, String> labels, Map<String, Integer> metrics) {
        this.pageId = pageId;
        this.duration = duration;
        this.timestamp = timestamp;
        this.stage = stage;
        this.labels = labels;
        this.metrics = metrics;
    }
}
