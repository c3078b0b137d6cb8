// Stand-in for com.tencent.qapmsdk.base.breadcrumbreflect.EventType of the QAPM performance SDK
// (not served by any registry): the kinds of breadcrumb events.
package com.tencent.qapmsdk.base.breadcrumbreflect;

public enum EventType {
    EVENT_CRASH,
    EVENT_ANR,
    EVENT_LAUNCH_PERF,
    EVENT_PAGE_PERF,
    EVENT_LAG,
    EVENT_HTTP_ERROR,
    EVENT_SLOW_REQUEST,
    EVENT_FOREGROUND,
    EVENT_BACKGROUND
}
