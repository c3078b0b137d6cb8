package com.tencent.belnonor.sdk.model.contact;

import com.tencent.qqpim.sdk.model.VcardProperty;
import com.tencent.wscl.wslib.platform.Base64Util;

/**
 * Holds the contact data
 */
public class ContactEntry extends VcardData {

    /**
     * Stays -1 until setId is called.
     */
    private long id = -1;
    
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * return the photo data
     * always the raw data
     * @return the raw photo data, null if there is no photo
     * @see VcardProperty#getRawData()
     */
    public byte[] getPhotoBytes() {
        // The first PHOTO property wins and null entries are skipped. Its stored raw bytes are
        // returned undecoded.
        for (int i = 0; i < properties.size(); ++i) {
            VcardProperty property = properties.get(i);
            if (property != null && property.getSegment(0).equals("PHOTO")) {
                return property.getRawData();
            }
        }
        return null;
    }

    /**
     * return the photo data
     * decoded from the raw data
     * @return the decoded photo data, null if there is no photo
     */
    public byte[] getDecodedPhoto() {
        byte[] rawData = null;

        for (int i = 0; i < properties.size(); ++i) {
            VcardProperty property = properties.get(i);
            if (property != null && property.getSegment(0).equals("PHOTO")) {
                rawData = property.getRawData();
                break;
            }
        }

        // Decodes the first PHOTO's raw data from Base64. Returns null when there is
        // no photo.
        return (rawData == null ? null : Base64Util.decode(rawData));
    }
}
