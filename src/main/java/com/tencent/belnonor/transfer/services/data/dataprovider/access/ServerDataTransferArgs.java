/*
 * Server-side transfer arguments: duplicate removal on by default, plus a flag and paths for an
 * explicitly assigned store and thumbnail store.
 */
package com.tencent.belnonor.transfer.services.data.dataprovider.access;

public class ServerDataTransferArgs extends DataTransferArgs {

    /**
     * 删除重复数据
     */
    public boolean mIsRemoveDuplicate = true;

    /**
     * 是否已指定存储路径
     */
    public boolean mIsStoreAssigned = false;

    public String mStorePath = null;
    
    public String mThumbStorePath = null;

}
