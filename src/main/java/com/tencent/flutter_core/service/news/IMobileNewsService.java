/*
 * Declares the two news operations. requestNews answers through the given channel reply, while
 * reportNews forwards a reading event and returns nothing.
 */
package com.tencent.flutter_core.service.news;

import com.tencent.flutter_core.service.ServiceHeadInfo;

import io.flutter.plugin.common.BasicMessageChannel;

public interface IMobileNewsService {
    void requestNews(String cid, BasicMessageChannel.Reply<String> reply, ServiceHeadInfo headInfo);

    void reportNews(MobileNewsHeader header, int action, long value);
}
