/*
 * Plain holder for one page of SMS summaries: result code, total and unread counts, page index and
 * the item list.
 */
package com.tencent.qqpim.ui.sms;

import com.tencent.qqpim.ui.object.SelectableItem;

import java.util.List;

public class SmsSummaryResult {
	
	/**
	 * 0 until set; SmsSummaryFetcher sets 601 or 602 for its own failures and otherwise copies the
	 * server's code.
	 */
	private int resultCode = 0;
	private int totalCount = 0;
	private int pageIndex = 0;
	private int unreadCount = 0;
	private List<SelectableItem> items = null;
	
	
	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public List<SelectableItem> getItems() {
		return items;
	}
	
	public void setItems(List<SelectableItem> items) {
		this.items = items;
	}

}
