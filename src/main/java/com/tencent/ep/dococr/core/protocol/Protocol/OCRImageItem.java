/*
 * Describes one image as three Jce string tags, 0, 1 and 2: its SHA, its URL and its signature.
 * OCRDataEntry holds a list of these under its tag 2.
 */
package com.tencent.ep.dococr.core.protocol.Protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 *  图片信息结构
 *
 */
public final class OCRImageItem extends PrileLia {

    /**
     * 图片SHA
     */
    public String imageSHA = "";
    /**
     * 图片地址
     */
    public String imageURL = "";
    /**
     * 签名
     */
    public String sign = "";

    public OCRImageItem() {
    }

    public OCRImageItem(String imageSHA, String imageURL, String sign) {
        this.imageSHA = imageSHA;
        this.imageURL = imageURL;
        this.sign = sign;
    }

    /**
     * The fields start as empty strings, but the constructor can still set them to null. Null
     * strings are skipped here instead of being written.
     */
    @Override
    public void writeTo(JceOutputStream paramJceOutputStream) {
        if (imageSHA != null) {
            paramJceOutputStream.write(imageSHA, 0);
        }
        if (imageURL != null) {
            paramJceOutputStream.write(imageURL, 1);
        }
        if (sign != null) {
            paramJceOutputStream.write(sign, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream paramJceInputStream) {
        // All three tags are read as optional, which matches the null skips in writeTo.
        imageSHA = paramJceInputStream.readString(0, false);
        imageURL = paramJceInputStream.readString(1, false);
        sign = paramJceInputStream.readString(2, false);
    }
}
