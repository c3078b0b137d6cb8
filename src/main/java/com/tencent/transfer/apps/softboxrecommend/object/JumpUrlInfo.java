package com.tencent.transfer.apps.softboxrecommend.object;

/**
 * One link entry of the recommend list: the URL it opens and the picture, texts and logo shown
 * for it. A plain holder; the protocol handler fills it field by field.
 */
public class JumpUrlInfo {

    public String mUrl;

    public String mPictureUrl;

    public String mDescription;

    public String mOperation;

    public String mLogoUrl;
}
