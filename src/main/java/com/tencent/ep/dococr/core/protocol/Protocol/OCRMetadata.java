/*
 * Holds the shared bookkeeping for one stored OCR record as Jce tags 0 through 6: data type, local
 * and server identifiers, version, storage operation, and creation and modification dates.
 * OCRDataEntry carries it under tag 0. Every tag is optional on read, so metadata that carries
 * only some of the tags still decodes.
 */
package com.tencent.ep.dococr.core.protocol.Protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 *  OCR 结构化存储的公共信息结构
 *
 */
public final class OCRMetadata extends PrileLia {
    static int cache_dataType;
    static int cache_operation;
    // 数据类型
    public int dataType = 0;
    // 本地标识
    public String localID = "";
    // 云端标识
    public String serverID = "";
    // 数据版本号
    public long ver = 0;
    // 存储操作
    public int operation = 0;
    // 创建日期
    public float createDate = 0.0f;
    // 修改日期
    public float modifyDate = 0.0f;

    public OCRMetadata() {
    }

    public OCRMetadata(int dataType, String localID, String serverID, long ver, int operation, float createDate,
            float modifyDate) {
        this.dataType = dataType;
        this.localID = localID;
        this.serverID = serverID;
        this.ver = ver;
        this.operation = operation;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
    }

    @Override
    public void writeTo(JceOutputStream paramJceOutputStream) {
        // The primitive fields are always written, including the long version and both float
        // dates. Only the two identifier strings are skipped when null.
        paramJceOutputStream.write(dataType, 0);
        if (localID != null) {
            paramJceOutputStream.write(localID, 1);
        }
        if (serverID != null) {
            paramJceOutputStream.write(serverID, 2);
        }
        paramJceOutputStream.write(ver, 3);
        paramJceOutputStream.write(operation, 4);
        paramJceOutputStream.write(createDate, 5);
        paramJceOutputStream.write(modifyDate, 6);
    }

    @Override
    public void readFrom(JceInputStream paramJceInputStream) {
        // The tags here must mirror writeTo one for one, from 0 through 6, in the same field
        // order.
        dataType = paramJceInputStream.read(dataType, 0, false);
        localID = paramJceInputStream.readString(1, false);
        serverID = paramJceInputStream.readString(2, false);
        ver = paramJceInputStream.read(ver, 3, false);
        operation = paramJceInputStream.read(operation, 4, false);
        createDate = paramJceInputStream.read(createDate, 5, false);
        modifyDate = paramJceInputStream.read(modifyDate, 6, false);
    }
}
