/*
 * Bundles what one sync step works on: a DAO, a page index, a page size and the SyncCategory that
 * selects the data type and its options. The page index and size default to 0 and are stored
 * without range checks.
 */
package com.tencent.belnonor.sdk.defines;

import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;

/**
 * 数据同步包装类
 */

public class SyncTask {
	
	private IDao dao = null;
	private int pageIndex;
	private int pageSize;
	private SyncCategory category;

	public IDao getDao() {
		return this.dao;
	}
	
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	
	public int getPageIndex() {
		return this.pageIndex;
	}
	
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	public int getPageSize() {
		return this.pageSize;
	}
	
	public void setCategory(SyncCategory category) {
		this.category = category;
	}
	
	public SyncCategory getCategory() {
		return this.category;
	}
}
