package com.tencent.transfer.services.dataprovider.object;

import java.util.List;

/**
 * One batch of a data type on the wire: its items (EntityItem, GroupItem, OpretItem,
 * MediaListItem or SoftwareListItem, by data type) and the total number of items the sender has
 * of that type.
 */
public class DataIEntity {

    private List dataList;

    private int totalNum;

    public List getDataList() {
        return dataList;
    }

    public void setDataList(List dataList) {
        this.dataList = dataList;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }
}
