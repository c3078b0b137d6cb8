package com.tencent.belnonor.service.background.protocol;

/**
 * push activity类型消息
 */
public class PushNotifyActivity extends PushNotifyBase {

    /**
     * type of the push msg
     * @deprecated 后续不再使用
     */
    @Deprecated
    public int type = 0;

    /**
     * 消息标题
     */
    public String title = null;

    /**
     * 消息正文
     */
    public String content = null;

    /**
     * 看详情 url
     */
    public String url = null;

    /**
     * iconUrl
     */
    public String imageUrl = null;
    /** 按钮文字 */
    public String buttonText;

    /**
     * Activity push message; the deprecated type defaults to 0 and the text and URL fields to
     * null.
     */
    public PushNotifyActivity() {
    }
}
