package com.tencent.transfer.services.dataprovider.access;

/**
 * 传输数据对象
 *
 */
public class TransferDataObject {
	
	/** 在通讯录中的主键 */
	public int     mId;
	
	/** 传输获取到的数据后返回保存到本地的路径, 用于流数据 */
	public String  mPath;
	
	/** 数据类型对应的名称, 用于流数据 */
	public String  mDisplayName;
}
