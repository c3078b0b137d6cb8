package com.tencent.transfer.services.dataprovider.object;

/**
 * One entity on the wire: its id on the sending phone, its vCard text and, for contacts, the
 * MD5 of its photo (the photo itself goes separately).
 */
public class EntityItem {

    private String id;

    private byte[] data;

    private String photoMd5;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getPhotoMd5() {
        return photoMd5;
    }

    public void setPhotoMd5(String photoMd5) {
        this.photoMd5 = photoMd5;
    }
}
