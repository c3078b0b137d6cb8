/*
 * Exposure and click counters kept under a stat key, starting at zero and empty.
 */
package com.tencent.belnonor.apps.news.object;

public class NewsStatInfo {
    public int exposeCount = 0;
    public int clickCount = 0;
    public String statKey = "";
}
