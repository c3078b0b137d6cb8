/*
 * Request for sharing a WeChat mini program card: name, page path, title, description, cover image
 * URL, a web page link, image data as integers, and the header and callback.
 */
package com.tencent.flutter.service.share;

import com.tencent.flutter.service.ServiceHeadInfo;

import java.util.List;

public class ShareToWxMiniAppReqInfo {
    public ShareCallbackInfo callbackInfo;
    ServiceHeadInfo headInfo;
    String miniappName;          // 小程序名称
    String sharePath;            // 小程序路径
    String title;                // 小程序页面标题
    String desc;                 // 小程序描述
    String imageURL;             // 小程序封面图片
    String webPageURL;           // h5页面
    List<Integer> imageData;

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
