package com.tencent.transfer.ui.bussiness;

import com.tencent.transfer.apps.datacount.DataNumObject;
import com.tencent.transfer.sdk.access.UTransferDataType;
import com.tencent.transfer.ui.component.SelectGroupResult;

import java.io.Serializable;
import java.util.List;

/**
 * One kind of data the user can pick for a transfer: its name and icon, its type, how many items
 * there are (and their size), and for media the folders or apps (SelectGroupResult) the user picked.
 */
public class TransferDataItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int name;
    private final UTransferDataType dataType;
    /** Background of the item's tile, null where the screen has none. */
    private final Integer backgroundResId;
    private final int imageResId;
    private DataNumObject dataNum = null;
    private List<SelectGroupResult> mediaList = null;

    public TransferDataItem(int name, UTransferDataType dataType, Integer backgroundResId, int imageResId) {
        this.name = name;
        this.dataType = dataType;
        this.backgroundResId = backgroundResId;
        this.imageResId = imageResId;
    }

    public int getName() {
        return name;
    }

    public UTransferDataType getDataType() {
        return dataType;
    }

    public int getImageResId() {
        return imageResId;
    }

    public DataNumObject getDataNum() {
        return dataNum;
    }

    public void setDataNum(DataNumObject dataNum) {
        this.dataNum = dataNum;
    }

    /**
     * The picked folders; null when the whole type goes.
     */
    public List<SelectGroupResult> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<SelectGroupResult> mediaList) {
        this.mediaList = mediaList;
    }
}
