/*
 * Black/white list record set of type VWBLIST whose flags and estimateSize both come from a CRC32
 * over the UTF-8 bytes of every non-null record's segment 2, joined with no separator.
 */
package com.tencent.qqpim.sdk.model.contact;

import com.tencent.qqpim.sdk.model.BaseRecordSet;
import com.tencent.qqpim.sdk.model.VcardProperty;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

/**
 * Black/white list for contacts
 */
public class BlacklistData extends BaseRecordSet {

    @Override
    public ItemType getType() {
        return ItemType.VWBLIST;
    }

    @Override
    public int getFlags() {
        // Casting the unsigned checksum to int makes any value above 2147483647 negative.
        return (int) this.estimateSize(FilterType.FILTER_ALL);
    }

    @Override
    public long estimateSize(FilterType filterType) {
        CRC32 localCRC32 = new CRC32();
        StringBuilder localStringBuilder = new StringBuilder();
        for (int i = 0, j = this.records.size(); i < j; i++) {
            VcardProperty localVcardProperty = this.records.get(i);
            if (localVcardProperty == null) {
                continue;
            }
            localStringBuilder = localStringBuilder.append(localVcardProperty.getSegment(2));
        }
        try {
            localCRC32.update(localStringBuilder.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
            Logger.e("BWContact", "getCheckSum(), " + localUnsupportedEncodingException.toString());
            // Logged under the BWContact tag and returned as 0.
            return 0;
        }
        return localCRC32.getValue();
    }


}
