/*
 * Decoded share request that FlutterShareHandler switches on: shareType picks the target app and
 * contentType picks web page or image.
 */
package com.tencent.belnonor.flutter.service.share;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

import java.util.ArrayList;
import java.util.List;

public class CustomShareMethod {

    public ServiceHeadInfo headInfo;
    public ShareCallbackInfo callbackInfo;
    public String title = "";
    public String desc = "";
    /**
     * The handler reads only the first entry, for both web page and image shares, so an empty list
     * throws there.
     */
    public List<String> fileURLs = new ArrayList<>();
    public String webPageURL = "";
    /**
     * 0 is a web page and 1 an image; the handler has no branch for 2 (file), so that request does
     * nothing.
     */
    public int contentType;
    /**
     * 1 is QQ, 2 WeChat and 4 the WeChat timeline, matching SocailShareType; the handler ignores
     * any other value.
     */
    public int shareType;

    public CustomShareMethod(ServiceHeadInfo headInfo, ShareCallbackInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }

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
