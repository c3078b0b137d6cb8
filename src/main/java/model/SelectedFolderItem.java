/*
 * Pairs an UploadFileItem with folder and selection flags. The three-argument constructor sets all
 * three. The two-argument one leaves isSelected false, which is Java's default for an unassigned
 * boolean field.
 */
package model;

import app.upload.UploadFileItem;

public class SelectedFolderItem {
    public UploadFileItem item;
    public boolean isFolder;
    public boolean isSelected;

    public SelectedFolderItem(UploadFileItem item, boolean isFolder, boolean isSelected) {
        this.item = item;
        this.isFolder = isFolder;
        this.isSelected = isSelected;
    }

    public SelectedFolderItem(UploadFileItem item, boolean isFolder) {
        this.item = item;
        this.isFolder = isFolder;
    }
}
