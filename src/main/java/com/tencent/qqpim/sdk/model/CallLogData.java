/*
 * Call log record set of type VCALLLOG that uses a CRC32 checksum of its records' values as both
 * its flags and its estimateSize result.
 */
package com.tencent.qqpim.sdk.model;

import com.tencent.wscl.wslib.platform.Logger;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

/**
 * call log records
 */
public class CallLogData extends BaseRecordSet {

    @Override
    public ItemType getType() {
        return ItemType.VCALLLOG;
    }

    @Override
    public int getFlags() {
        // The cast keeps the low 32 bits, so a checksum of 0xFFFFFFFF becomes -1.
        return (int) this.estimateSize(FilterType.FILTER_ALL);
    }

    @Override
    public long estimateSize(FilterType filterType) {
        CRC32 localCRC32 = new CRC32();
        StringBuilder localStringBuilder = new StringBuilder();
        for (int i = 0, j = records.size(); i < j; i++) {
            VcardProperty localVcardProperty = records.get(i);
            if (localVcardProperty == null) {
                continue;
            }
            // Only segment 2 counts, values are joined with no separator, and the filterType
            // argument is ignored.
            localStringBuilder = localStringBuilder.append(localVcardProperty.getSegment(2));
        }
        try {
            localCRC32.update(localStringBuilder.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
            Logger.e("SYSCallLog", "getCheckSum(), " + localUnsupportedEncodingException.toString());
            // An encoding failure is logged and reported as 0.
            return 0;
        }
        return localCRC32.getValue();
    }

}
