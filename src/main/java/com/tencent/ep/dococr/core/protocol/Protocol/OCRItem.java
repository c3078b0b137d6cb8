/*
 * Holds one unit of recognized text as Jce tags 0 to 3: a label, its value, a rectangle string
 * that locates it, and a float confidence score. A list of these makes up the content of one
 * OCRField.
 */
package com.tencent.ep.dococr.core.protocol.Protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * 数据词单元，字段的具体内容单元
 *
 */
public final class OCRItem extends PrileLia {

    /**
     * 标签值
     */
    public String label = "";
    /**
     * key对应的值
     */
    public String value = "";
    /**
     * 矩形框，用于区分标签值的位置
     */
    public String rect = "";
    /**
     * 该字段的置信度
     */
    public float confidence = 0.0F;

    public OCRItem() {
    }

    public OCRItem(String label, String value, String rect, float confidence) {
        this.label = label;
        this.value = value;
        this.rect = rect;
        this.confidence = confidence;
    }

    /**
     * The three strings are written only when non-null. The float confidence under tag 3 is always
     * written, even when it is 0.0.
     */
    @Override
    public void writeTo(JceOutputStream paramJceOutputStream) {
        if (label != null) {
            paramJceOutputStream.write(label, 0);
        }
        if (value != null) {
            paramJceOutputStream.write(value, 1);
        }
        if (rect != null) {
            paramJceOutputStream.write(rect, 2);
        }
        paramJceOutputStream.write(confidence, 3);
    }

    @Override
    public void readFrom(JceInputStream paramJceInputStream) {
        label = paramJceInputStream.readString(0, false);
        value = paramJceInputStream.readString(1, false);
        rect = paramJceInputStream.readString(2, false);
        // Reading the confidence passes in the current value, 0.0 by default, along with tag 3 and
        // the optional flag.
        confidence = paramJceInputStream.read(confidence, 3, false);
    }

}
