/*
 * Request data for sharing into a WeChat mini program, holding page and image details plus a
 * callback slot.
 */
package com.tencent.flutter_core.service.share;

import com.tencent.flutter_core.service.ServiceHeadInfo;

import java.util.List;

/**
 * 分享到微信小程序请求参数
 */
public class ShareToWxMiniAppReqInfo {
    ServiceHeadInfo headInfo;
    /**
     * 小程序名
     */
    String miniappName;
    String sharePath;
    /**
     * 标题
     */
    String title;
    /**
     * 描述
     */
    String desc;
    /**
     * 图片url
     */
    String imageURL;
    /**
     * 网页链接
     */
    String webPageURL;

    /**
     * 回调
     */
    public ShareCallbackInfo callbackInfo;

    /**
     * 图片对应的数据
     */
    List<Integer> imageData;

    /**
     * Text form for logs; callbackInfo and imageData are left out, so image bytes never reach this
     * output.
     */
    @Override
    public String toString() {
        return "ShareToWxMiniAppReqInfo{" +
                ", headInfo=" + headInfo +
                ", miniappName='" + miniappName + '\'' +
                ", sharePath='" + sharePath + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", imageURL='" + imageURL + '\'' +
                ", webPageURL='" + webPageURL + '\'' +
                '}';
    }
}
