package com.tencent.belnonor.transfer.services.data.dataprovider.access;

/**
 * 用于描述数据的对象，可以是照片，图片，文件
 * 
 *
 */
public class TransferDataObject {

    /*
     * 数据库索引值
     */
    public int mId;

    /*
     * 数据路径
     */
    public String mPath;

    /*
     * 数据的显示名，和存放路径无关
     */
    public String mDisplayName;

}
