/*
 * Pairs an UploadFileItem with isFolder and isSelected flags. The two-argument constructor sets
 * only the item and isFolder, so isSelected stays at the boolean default of false.
 */
package model;

import app.upload.UploadFileItem;

public class SelectedItem {
    public UploadFileItem item;
    public boolean isFolder ;
    public boolean isSelected ;

    public SelectedItem(UploadFileItem item,boolean isFolder,boolean isSelected ){
        this.item=item;
        this.isFolder=isFolder;
        this.isSelected =isSelected;
    }
    public SelectedItem(UploadFileItem item,boolean isFolder ){
        this.item=item;
        this.isFolder=isFolder;
    }
}
