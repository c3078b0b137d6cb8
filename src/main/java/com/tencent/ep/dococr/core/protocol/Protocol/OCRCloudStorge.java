/*
 * Carries a batch of synced OCRDataEntry records and the highest server ID as Jce tags 0 and 1.
 * Unlike the other structures here, readFrom marks both tags as required.
 */
package com.tencent.ep.dococr.core.protocol.Protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 *  云端同步存储数据
 *
 */
public final class OCRCloudStorge extends PrileLia {
    /**
     * 数据列表
     */
    public ArrayList<OCRDataEntry> cloudData = null;
    /**
     * 历史最大id
     */
    public int maxServerID = 0;

    /**
     * One-element list whose single sample entry tells the stream to decode the elements of tag 0
     * as OCRDataEntry.
     */
    static ArrayList<OCRDataEntry> cache_cloudData = new ArrayList<OCRDataEntry>();

    static {
        cache_cloudData.add(new OCRDataEntry());
    }

    public OCRCloudStorge() {
    }

    public OCRCloudStorge(ArrayList<OCRDataEntry> cloudData, int maxServerID) {
        this.cloudData = cloudData;
        this.maxServerID = maxServerID;
    }

    @Override
    public void writeTo(JceOutputStream paramJceOutputStream) {
        paramJceOutputStream.write(cloudData, 0);
        paramJceOutputStream.write(maxServerID, 1);
    }

    @Override
    public void readFrom(JceInputStream paramJceInputStream) {
        cloudData = (ArrayList<OCRDataEntry>) paramJceInputStream.read(cache_cloudData, 0, true);
        // The tags must mirror writeTo: 0 for the list and 1 for the maximum ID.
        maxServerID = paramJceInputStream.read(maxServerID, 1, true);
    }

}
