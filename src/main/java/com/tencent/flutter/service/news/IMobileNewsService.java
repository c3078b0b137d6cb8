/*
 * Declares the news operations: fetching items for a category id and answering through a channel
 * reply, and reporting a user action on one item.
 */
package com.tencent.flutter.service.news;

import com.tencent.flutter.service.ServiceHeadInfo;

import io.flutter.plugin.common.BasicMessageChannel;

public interface IMobileNewsService {
    void requestNews(String cid, BasicMessageChannel.Reply<String> reply,ServiceHeadInfo headInfo);
    void reportNews(MobileNewsHeader mobileNewsHeader, int action , long readingTime);
}
