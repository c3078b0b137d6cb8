/*
 * Decoded request for sharing a WeChat mini program, carrying both an image URL and raw image data
 * as a list of integers.
 */
package com.tencent.belnonor.flutter.service.share;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

import java.util.List;

/**
 * 分享微信小程序
 */
public class ShareToWxMiniAppReqInfo {

    /**
     * The only public field; all the others are package-private.
     */
    public ShareCallbackInfo callbackInfo;

    ServiceHeadInfo headInfo;

    // 小程序名称
    String miniappName;

    // 小程序路径
    String sharePath;

    String title;

    String desc;

    // 图片地址
    String imageURL;

    // 网页地址
    String webPageURL;

    // 图片数据
    List<Integer> imageData;

    /**
     * Leaves out callbackInfo and imageData.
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
