/*
 * Holds one photo album's summary, with its name, path, photo count, total size and selection
 * state, plus a list of item strings. Both methods create the list on first use, so getItems never
 * returns null.
 */
package com.tencent.transfer.ui.component;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumItem implements Serializable {

    private static final long serialVersionUID = 8205835327802391309L;

    private List items = null;

    public  boolean isSelected = false;

    public String  albumPath;
    public boolean isAllSelected;
    public int     selectNum;
    /**
     * 相册名
     */
    public String  photoAlbumName;
    /**
     * 照片数目
     */
    public int     photoNum;

    /**
     * 照片总大小
     */
    public long    photoSize;

    public AlbumItem() {
    }

	public List getItems() {
		if(items == null)
			items = new ArrayList();
		return items;
	}

	public void addItems(String item) {
		if(items == null)
			items = new ArrayList();

		items.add(item);
	}

}
