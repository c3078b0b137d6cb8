/*
 * One vCard property kept as three text segments, with optional raw bytes and a dirty flag;
 * toString prints it as segment0;segment1:segment2 followed by a newline. Equality and hashing use
 * only segments 0 and 2, so properties that differ just in segment 1 or in raw data are equal.
 */
package com.tencent.qqpim.sdk.model;

import com.tencent.belnonor.sdk.util.ContactUtil;
import com.tencent.qqpim.sdk.util.PhoneNumberHelper;

/**
 * vCard Property data model
 */
public class VcardProperty {
    /**
     * Scratch buffer shared by all instances; stripNulls is static synchronized so that concurrent
     * calls do not mix their contents.
     */
    private static final StringBuffer sharedBuffer = new StringBuffer();
    /**
     * Valid segment indexes are 0 to 2; any other index throws ArrayIndexOutOfBoundsException.
     */
    private final StringBuilder[] segments = new StringBuilder[]{new StringBuilder(), new StringBuilder(), new StringBuilder()};
    private byte[] rawData = null;
    private boolean dirty = false;

    @Override
    public boolean equals(Object paramObject) {
        if (this == paramObject) {
            return true;
        }
        if ((paramObject instanceof VcardProperty)) {
            VcardProperty localVcardProperty = (VcardProperty) paramObject;
            if (this.segments[0].toString().equals(localVcardProperty.segments[0].toString())) {
                return this.segments[2].toString().equals(localVcardProperty.segments[2].toString());
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.segments[0].toString().hashCode() + this.segments[2].toString().hashCode();
    }

    public int estimateSize() {
        if (this.rawData == null) {
            // Counts two per char across all segments plus a fixed part: segments "TEL", "" and
            // "123" give 43 + 12 = 55, and adding 10 raw bytes would make it 86 + 10 + 12 = 108.
            return 43 + (this.segments[0].length() + this.segments[1].length() + this.segments[2].length()) * 2;
        }
        return 86 + this.rawData.length + (this.segments[0].length() + this.segments[1].length() + this.segments[2].length()) * 2;
    }

    public void setSegment(int paramInt, String paramString) {
        if (paramString == null) {
            return;
        }
        // Replaces the whole segment; unlike appendSegment, it keeps NUL characters.
        this.segments[paramInt].replace(0, this.segments[paramInt].length(), paramString);
    }

    public void appendSegment(int paramInt, String paramString) {
        if (paramString == null) {
            return;
        }
        this.segments[paramInt].append(stripNulls(paramString));
    }

    /**
     * Copies every char except NUL, so the chars a, NUL, b become "ab".
     */
    private static synchronized String stripNulls(String paramString) {
        if (sharedBuffer.length() > 0) {
            sharedBuffer.delete(0, sharedBuffer.length());
        }
        int i = 0;
        int j = paramString.length();
        while (i < j) {
            char c = paramString.charAt(i);
            if (c != 0) {
                sharedBuffer.append(c);
            }
            i++;
        }
        return sharedBuffer.toString();
    }

    public String getSegment(int paramInt) {
        return this.segments[paramInt].toString();
    }

    @Override
    public String toString() {
        return this.segments[0].toString() + ";" + this.segments[1].toString() + ":" + this.segments[2].toString() + "\n";
    }

    public boolean hasSameValue(VcardProperty paramVcardProperty) {
        // Surrounding whitespace is ignored: " 123 " matches "123".
        return getSegment(2).trim().equals(paramVcardProperty.getSegment(2).trim());
    }

    public boolean hasSameEncodedValue(VcardProperty paramVcardProperty) {
        // Before comparing, both sides pass through PhoneNumberHelper.normalizeNumber and then
        // ContactUtil.normalizePhoneNumber.
        String str1 = ContactUtil.normalizePhoneNumber(PhoneNumberHelper.normalizeNumber(getSegment(2)));
        String str2 = ContactUtil.normalizePhoneNumber(PhoneNumberHelper.normalizeNumber(paramVcardProperty.getSegment(2)));
        return str1.equals(str2);
    }

    public byte[] getRawData() {
        return this.rawData;
    }

    public void setRawData(byte[] paramArrayOfByte) {
        // Stores the array reference itself, so later changes to the caller's array show through
        // getRawData.
        this.rawData = paramArrayOfByte;
    }

    public boolean getDirty() {
        return this.dirty;
    }

    public void setDirty(boolean paramBoolean) {
        this.dirty = paramBoolean;
    }
}
