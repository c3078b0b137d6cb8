/*
 * Transport contract, implemented by SoftUsageInfoProtocol, that posts a grouped request or a text
 * and returns an int result code.
 */
package com.tencent.qqpim.sdk.h.transport;

import app.jce.GroupList;
import app.jce.TextIntMap;

public interface SyncTransport {
    int postRequest(TextIntMap detail, GroupList request);

    int postText(String url, String text);
}
