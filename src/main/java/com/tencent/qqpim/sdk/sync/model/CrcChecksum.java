/*
 * Reports a CRC32 over the concatenated segment 2 text of the inherited records, skipping null
 * records, and reuses that value as its flags.
 */
package com.tencent.qqpim.sdk.sync.model;

import com.tencent.belnonor.sdk.contract.SyncItem.FilterType;
import com.tencent.belnonor.sdk.contract.SyncItem.ItemType;
import com.tencent.qqpim.sdk.model.BaseRecordSet;
import com.tencent.qqpim.sdk.model.VcardProperty;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

public class CrcChecksum extends BaseRecordSet {

    @Override
    public ItemType getType() {
        return ItemType.VMESSAGE;
    }

    @Override
    public int getFlags() {
        // The CRC is an unsigned 32-bit value held in a long, and the int cast wraps values of
        // 2^31 and above, so 0xFFFFFFFF becomes -1.
        return (int) estimateSize(FilterType.FILTER_ALL);
    }

    @Override
    public long estimateSize(FilterType filter) {
        CRC32 crc = new CRC32();
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < records.size(); i++) {
            VcardProperty v = records.get(i);
            if (v != null) {
                buffer.append(v.getSegment(2));
            }
        }
        byte[] buffer1 = null;
        try {
            buffer1 = buffer.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return 0;
        }
        // With no records the buffer is empty and the CRC stays 0.
        crc.update(buffer1);
        return crc.getValue();
    }
}
