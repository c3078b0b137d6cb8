package com.tencent.transfer.services.dataprovider.access;

import java.util.List;

/**
 * 客户端请求数据时的参数
 *
 */
public class ClientDataTransferArgs extends DataTransferArgs {

	/** 数据库主键是否已经赋值 */
	public boolean mIsIdAssigned = false;
	/** 准备传输的数据对象列表 */
	public List mDataObjList = null;
}
