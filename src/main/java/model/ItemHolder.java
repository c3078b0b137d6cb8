/*
 * Wraps one UploadFileItem reference in a public field set at construction.
 */
package model;

import app.upload.UploadFileItem;

public class ItemHolder {
    public UploadFileItem item;
    public ItemHolder(UploadFileItem item){
        this.item=item;
    }
}
