package com.tencent.transfer.services.dataprovider.access;

/**
 * 服务端数据请求时的参数
 * 
 */
public class ServerDataTransferArgs extends DataTransferArgs {
	/** 是否删除重复记录 */
    public boolean mIsRemoveDuplicate = true;
    /** 存储路径是否已经分配 */
 	public boolean mIsStoreAssigned = false;
 	/** 单个文件的存储路径 */
 	public String mStorePath = null;
}
