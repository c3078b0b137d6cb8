/*
 * Abstract contact vCard record set of type VCARD whose getFlags and estimateSize return CRC32
 * checksums of its properties. Each counted property adds segment 1 then segment 2, except PHOTO
 * properties, which add segment 1 then their raw bytes decoded as UTF-8 and count only when raw
 * data exists. estimateSize picks which properties count by filter, and getFlags counts the same
 * ones as FILTER_CONTACT_ALL_ITEMS.
 */
package com.tencent.qqpim.sdk.model.contact;

import com.tencent.qqpim.sdk.model.BaseRecordSet;
import com.tencent.qqpim.sdk.model.VcardProperty;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

/**
 * vCard data for contacts
 */
abstract class VcardData extends BaseRecordSet {

    @Override
    public ItemType getType() {
        return ItemType.VCARD;
    }


    @Override
    public int getFlags() {
        CRC32 localCRC32 = new CRC32();
        StringBuilder localStringBuilder = new StringBuilder();
        try {
            for (int i = 0, j = this.records.size(); i < j; i++) {
                VcardProperty localVcardProperty = this.records.get(i);
                if (localVcardProperty == null) {
                    continue;
                }
                // A PHOTO property without raw data adds nothing, not even segment 1.
                if (localVcardProperty.getSegment(0).equals("PHOTO")) {
                    if (localVcardProperty.getRawData() != null) {
                        localStringBuilder = localStringBuilder.append(localVcardProperty.getSegment(1)).append(new String(localVcardProperty.getRawData(), "UTF-8"));
                    }
                } else {
                    // Segments are joined without separators, so segment 1 "a" plus segment 2 "bc"
                    // adds the same text as "ab" plus "c".
                    localStringBuilder = localStringBuilder.append(localVcardProperty.getSegment(1)).append(localVcardProperty.getSegment(2));
                }
            }
            localCRC32.update(localStringBuilder.toString().getBytes("UTF-8"));
            // The cast keeps the low 32 bits, so a checksum that estimateSize returns as
            // 4294967295 reads -1 here.
            return (int) localCRC32.getValue();
        } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
            localUnsupportedEncodingException.printStackTrace();
        }
        // Reached only after an encoding failure, whose stack trace is printed.
        return 0;
    }


    @Override
    public long estimateSize(FilterType paramFilterType) {
        CRC32 localCRC32 = new CRC32();
        StringBuilder localObject = new StringBuilder();
        try {
            // Same as FILTER_CONTACT_ALL_ITEMS except that CATEGORIES properties are left out, so
            // category changes do not alter this checksum.
            if (paramFilterType == FilterType.FILTER_CONTACT_NO_GROUP) {
                for (int i = 0; i < this.records.size(); i++) {
                    VcardProperty property = this.records.get(i);
                    if (property != null) {
                        if (property.getSegment(0).equals("PHOTO")) {
                            if (property.getRawData() != null) {
                                localObject = localObject.append(property.getSegment(1)).append(new String(property.getRawData(), "UTF-8"));
                            }
                        } else if (!property.getSegment(0).equals("CATEGORIES")) {
                            localObject = localObject.append(property.getSegment(1)).append(property.getSegment(2));
                        }
                    }
                }
            } else if (paramFilterType == FilterType.FILTER_CONTACT_ALL_ITEMS) {
                for (int i = 0, j = this.records.size(); i < j; i++) {
                    VcardProperty localVcardProperty = this.records.get(i);
                    if (localVcardProperty == null) {
                        continue;
                    }
                    if (localVcardProperty.getSegment(0).equals("PHOTO")) {
                        if (localVcardProperty.getRawData() != null) {
                            localObject = localObject.append(localVcardProperty.getSegment(1)).append(new String(localVcardProperty.getRawData(), "UTF-8"));
                        }
                    } else {
                        localObject = localObject.append(localVcardProperty.getSegment(1)).append(localVcardProperty.getSegment(2));
                    }
                }
            } else if (paramFilterType == FilterType.FILTER_CONTACT_ONLY_PHOTO) {
                for (int i = 0, j = this.records.size(); i < j; i++) {
                    VcardProperty localVcardProperty = this.records.get(i);
                    if (localVcardProperty == null) {
                        continue;
                    }
                    if ((localVcardProperty.getSegment(0).equals("PHOTO")) && (localVcardProperty.getRawData() != null)) {
                        localObject = localObject.append(localVcardProperty.getSegment(1)).append(new String(localVcardProperty.getRawData(), "UTF-8"));
                    }
                }
            } else if (paramFilterType == FilterType.FILTER_CONTACT_NO_PHOTO) {
                for (int i = 0, j = this.records.size(); i < j; i++) {
                    VcardProperty localVcardProperty = this.records.get(i);
                    if (localVcardProperty == null) {
                        continue;
                    }
                    if (!localVcardProperty.getSegment(0).equals("PHOTO")) {
                        localObject = localObject.append(localVcardProperty.getSegment(1)).append(localVcardProperty.getSegment(2));
                    }
                }
            }
            // Any other filter, FILTER_ALL included, leaves the builder empty, so the checksum
            // covers no bytes.
            localCRC32.update(localObject.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
            localUnsupportedEncodingException.printStackTrace();
            return 0;
        }
        // Returned as an unsigned 32-bit value in a long, from 0 to 4294967295.
        return localCRC32.getValue();
    }

}
