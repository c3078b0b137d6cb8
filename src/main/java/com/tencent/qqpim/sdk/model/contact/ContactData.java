/*
 * Contact record set that, on top of the VcardData checksums, adds lookup of properties by name
 * (segment 0), an MD5 digest of the contact photo, account details, and management of the
 * CATEGORIES property.
 */
package com.tencent.qqpim.sdk.model.contact;

import com.tencent.qqpim.sdk.model.VcardProperty;
import com.tencent.qqpim.sdk.sync.contact.AccountSelection;

import java.util.ArrayList;
import java.util.List;
import app.util.Md5Utils;

/**
 * Contact data
 */
public class ContactData extends VcardData {

    private final AccountSelection accountInfo = new AccountSelection();

    private boolean hasPhoto;

    private byte[] photoBytes = null;

    /**
     * Scans from the end so that the last property with that name wins; returns -1 when there are
     * no records or no match.
     */
    private int indexOfProperty(String paramString) {
        if ((this.records != null) && (this.records.size() != 0)) {
            for (int i = this.records.size() - 1; i >= 0; i--) {
                if (this.records.get(i).getSegment(0).equals(paramString)) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    public VcardProperty getProperty(String paramString) {
        int i = indexOfProperty(paramString);
        if (-1 == i) {
            return null;
        }
        return this.records.get(i);
    }

    public void setPhotoBytes(byte[] paramArrayOfByte) {
        if (paramArrayOfByte == null) {
            this.photoBytes = null;
            return;
        }
        // Keeps only the MD5 digest, not the photo bytes; null clears it.
        this.photoBytes = Md5Utils.md5Digest(paramArrayOfByte);
    }

    public byte[] getPhotoBytes() {
        return this.photoBytes;
    }

    @Override
    public String toString() {
        // The value labelled starred is accountInfo.syncFlag, and the labelled parts are joined
        // without separators.
        return this.records.toString() + "\nstarred = " + this.accountInfo.syncFlag + "account type = " + this.accountInfo.accountType + "account name = " + this.accountInfo.accountName + "isHasPhoto = " + this.hasPhoto;
    }

    public void setHasPhoto(boolean paramBoolean) {
        this.hasPhoto = paramBoolean;
    }

    public boolean getHasPhoto() {
        return this.hasPhoto;
    }

    public void removeCategories() {
        // Removes only the last CATEGORIES property and then stops, so any earlier duplicates
        // remain.
        for (int i = this.records.size() - 1; i >= 0; i--) {
            VcardProperty localVcardProperty = this.records.get(i);
            if ((localVcardProperty != null) && (localVcardProperty.getSegment(0).equals("CATEGORIES"))) {
                this.records.remove(i);
                return;
            }
        }
    }

    public void addCategory(String paramString) {
        // Null or empty names are ignored; otherwise one name is added the same way setCategories
        // adds a list.
        if ((paramString == null) || (paramString.length() == 0)) {
            return;
        }
        List<String> localArrayList = new ArrayList<String>();
        localArrayList.add(paramString);
        setCategories(localArrayList);
    }

    public void setCategories(List<String> paramList) {
        if ((paramList == null) || (paramList.size() == 0)) {
            return;
        }
        String categories = "";
        for (String str : paramList) {
            // Every name gets a leading comma: ["a", "b"] builds ",a,b".
            categories = categories + "," + str;
        }
        for (int i = this.records.size() - 1; i >= 0; i--) {
            VcardProperty localVcardProperty = this.records.get(i);
            if ((localVcardProperty != null) && (localVcardProperty.getSegment(0).equals("CATEGORIES"))) {
                // Appending keeps that leading comma, so an existing "x" becomes "x,a,b"; only the
                // last CATEGORIES property is extended.
                localVcardProperty.appendSegment(2, categories);
                return;
            }
        }
        VcardProperty newProperty = new VcardProperty();
        newProperty.appendSegment(0, "CATEGORIES");
        // A new property drops the leading comma and stores "a,b", leaving segment 1 empty.
        newProperty.appendSegment(2, categories.substring(1));
        this.records.add(newProperty);
    }

}
