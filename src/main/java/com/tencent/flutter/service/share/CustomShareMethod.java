/*
 * Carries one share request to FlutterShareHandler: shareType picks the channel, contentType picks
 * web page or image, and the title, description, links and file URLs supply the content.
 */
package com.tencent.flutter.service.share;

import com.tencent.flutter.service.ServiceHeadInfo;

import java.util.ArrayList;
import java.util.List;

public class CustomShareMethod {

    public ServiceHeadInfo headInfo;
    public ShareCallbackInfo callbackInfo;
    public String title = "";
    public String desc = "";
    /**
     * Only the first entry is read, as the thumbnail or as the image itself, so it must not be
     * empty for content types 0 and 1.
     */
    public List<String> fileURLs = new ArrayList<>();
    public String webPageURL = "";
    public int contentType;     //分享内容类型 0-webpage，1-image, 2-file
    public int shareType;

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

    public CustomShareMethod(ServiceHeadInfo headInfo, ShareCallbackInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }
}
