package com.tencent.belnonor.flutter.service.news;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

import io.flutter.plugin.common.BasicMessageChannel;

/**
 * 热点新闻接口
 */

public interface IMobileNewsService {

    /**
     * 请求新闻
     * @param cid 新闻类别
     * @param reply 回调
     */
    public void requestNews(String cid, BasicMessageChannel.Reply<String> reply, ServiceHeadInfo headInfo);

    /**
     * 上报新闻事件
     */
    public void reportNews(MobileNewsHeader newsHeader, int action, long count);

}
