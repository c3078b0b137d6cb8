/*
 * Bundles one recognized record as Jce tags 0, 1 and 2: its metadata, its extracted fields and its
 * source images. The same structure is an element of OCRCloudStorge's list and the result inside
 * OCRRecognizeResp, so any tag change here affects both. Each part is written only when non-null
 * and read as optional, so any subset of the three can be present.
 */
package com.tencent.ep.dococr.core.protocol.Protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 *  客户端和云端交互存储的数据项
 *
 */
public final class OCRDataEntry extends PrileLia {
    // 存储的基本信息
    public OCRMetadata metaData = null;
    // 存储的字段信息，识别结果
    public ArrayList<OCRField> fieldData = null;
    // 图片信息
    public ArrayList<OCRImageItem> imageList = null;

    /**
     * Static templates that tell the stream which types to build for tags 0 to 2. Each list
     * template holds one sample element, which gives the element type.
     */
    static OCRMetadata cache_metaData = new OCRMetadata();
    static ArrayList<OCRField> cache_fieldData = new ArrayList<OCRField>();
    static ArrayList<OCRImageItem> cache_imageList;

    static {
        cache_fieldData.add(new OCRField());
        cache_imageList = new ArrayList<OCRImageItem>();
        cache_imageList.add(new OCRImageItem());
    }

    public OCRDataEntry() {
    }

    public OCRDataEntry(OCRMetadata metaData, ArrayList<OCRField> fieldData, ArrayList<OCRImageItem> imageList) {
        this.metaData = metaData;
        this.fieldData = fieldData;
        this.imageList = imageList;
    }

    @Override
    public void writeTo(JceOutputStream paramJceOutputStream) {
        if (metaData != null) {
            paramJceOutputStream.write(metaData, 0);
        }
        if (fieldData != null) {
            paramJceOutputStream.write(fieldData, 1);
        }
        if (imageList != null) {
            paramJceOutputStream.write(imageList, 2);
        }
    }

    /**
     * The tags must mirror writeTo exactly, because the stream matches each value by its tag and
     * not by its position.
     */
    @Override
    public void readFrom(JceInputStream paramJceInputStream) {
        metaData = (OCRMetadata) paramJceInputStream.read(cache_metaData, 0, false);
        fieldData = (ArrayList<OCRField>) paramJceInputStream.read(cache_fieldData, 1, false);
        imageList = (ArrayList<OCRImageItem>) paramJceInputStream.read(cache_imageList, 2, false);
    }
}
