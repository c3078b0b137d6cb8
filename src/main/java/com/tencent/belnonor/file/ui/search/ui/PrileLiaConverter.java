/*
 * Converts a list of integers to a byte array and deserializes it into a new ItemDetail or
 * DownloadRequest with JceSerializer. Both public builders share one private decode step.
 */
package com.tencent.belnonor.file.ui.search.ui;

import app.cloud.model.DownloadRequest;
import app.cloud.model.ItemDetail;

import com.qq.taf.jce.PrileLia;
import com.tencent.tmf.push.util.JceSerializer;

import fragments.ByteArrayUtil;

import java.util.List;

public class PrileLiaConverter {
    /**
     * 将十六进制分割list转为UStruct对象
     */
    public static ItemDetail buildUStruct(List<Integer> hexList) {
        ItemDetail item = new ItemDetail();
        byte[] data = ByteArrayUtil.toByteArray(hexList);
        // If decodeStruct returns null, the cast passes it through, so callers must handle a null
        // result.
        return (ItemDetail) decodeStruct(data, item);
    }

    public static DownloadRequest buildDStruct(List<Integer> hexList) {
        DownloadRequest request = new DownloadRequest();
        byte[] data = ByteArrayUtil.toByteArray(hexList);
        return (DownloadRequest) decodeStruct(data, request);
    }

    /**
     * 将数据解析成jce对象
     */
    private static PrileLia decodeStruct(byte[] data, PrileLia struct) {
        // A null or zero-length array is never handed to the deserializer. The caller gets null
        // instead.
        if (data == null || data.length == 0) {
            return null;
        }
        return JceSerializer.deserialize(data,struct,false);
    }
}
