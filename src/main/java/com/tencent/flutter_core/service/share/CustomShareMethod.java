/*
 * Describes one share request for FlutterShareHandler.share, where shareType picks the target app
 * and contentType picks web page or image.
 */
package com.tencent.flutter_core.service.share;

import com.tencent.flutter_core.service.ServiceHeadInfo;

import java.util.ArrayList;
import java.util.List;

public class CustomShareMethod {
    public ServiceHeadInfo headInfo;
    public ShareCallbackInfo callbackInfo;
    /**
     * 分享的标题
     * 微信和QQ有用
     */
    public String title = "";

    /**
     * 分享的文本说明
     * 微信和QQ有用
     */
    public String desc = "";
    /**
     * 分享的图片路径
     * 微信和QQ有用
     */
    public List<String> fileURLs = new ArrayList<>();
    /**
     * 分享的网页路径
     * 微信和QQ有用
     */
    public String webPageURL = "";
    /**
     * 分享的信息类型，0为webpage(网页)，1为image(图片)，2为file(文件)默认为0
     */
    public int contentType;

    /**
     * 分享给谁：
     * <p>
     * 1，表示QQ好友
     * <p>
     * 2，表示微信好友
     * <p>
     * 4，表示朋友圈
     */
    public int shareType;

    /**
     * Only headInfo and callbackInfo are set here. The content fields keep their defaults (empty
     * strings, an empty list and 0) until assigned, so an untouched shareType of 0 matches no
     * target in FlutterShareHandler.share.
     */
    public CustomShareMethod(ServiceHeadInfo headInfo, ShareCallbackInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }

    /**
     * fileURLs is printed through List.toString under the key fileURL.
     */
    @Override
    public String toString() {
        return "CustomShareMethod{" +
                "headInfo=" + headInfo +
                ", callbackInfo=" + callbackInfo +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", fileURL='" + fileURLs + '\'' +
                ", webPageURL='" + webPageURL + '\'' +
                ", contentType=" + contentType +
                ", shareType=" + shareType +
                '}';
    }
}
