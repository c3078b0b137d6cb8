/*
 * Push message for an article, adding title, body text, article address and file name to the base
 * id and sort key.
 */
package com.tencent.belnonor.service.background.protocol;

/**
 * push文章消息
 */
public class PushNotifyUrl extends PushNotifyBase {

    /**
     * 消息标题
     */
    public String title = null;

    /**
     * 消息正文
     */
    public String content = null;

    /**
     * 文章 url
     */
    public String url = null;

    /**
     * 文件名
     */
    public String fileName = null;

    public PushNotifyUrl() {
    }
}
