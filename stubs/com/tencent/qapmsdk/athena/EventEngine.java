// Stand-in for com.tencent.qapmsdk.athena.EventEngine of the QAPM performance SDK (not served by
// any registry): the breadcrumb engine. The stand-in records and uploads no event, so the event
// calls return "".
package com.tencent.qapmsdk.athena;

import com.tencent.qapmsdk.base.breadcrumbreflect.AthenaInfo;

import java.util.Map;

public class EventEngine {

    public void init() {
    }

    public void setFlag(int flag) {
    }

    public String generateUserEvent(String eventName, String pageId, String level, int priority,
                                    Map<String, String> labels, Map<String, Integer> metrics) {
        return "";
    }

    public String recordEvent(String event, AthenaInfo info) {
        return "";
    }

    public void addBucket(String bucket) {
    }

    public void removeBucket(String bucket) {
    }

    public void removeAllBuckets() {
    }

    public void setChannelInstall(String channel) {
    }

    public void setChannelOpen(String channel) {
    }

    public void flush() {
    }
}
