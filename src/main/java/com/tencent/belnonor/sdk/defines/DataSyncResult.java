/*
 * Collects the outcome of one data sync: an overall result and error code, client and server
 * counters for added, modified, deleted, merged, skipped and conflicting items, start and end
 * times, and the data and sync types. The constructor requires the result, and every other field
 * keeps its default until its setter is called. logDetails writes a one-line summary through
 * Logger.
 */
package com.tencent.belnonor.sdk.defines;

import com.tencent.wscl.wslib.platform.Logger;

/**
 * 数据同步返回值具体内容
 */

public class DataSyncResult {

	private int		result			= 0;						// 同步最后结果
	private int		errCode			= 0;						// 错误码
	private int		clientAdd		= 0;						// 本地新增状态
	private int		clientModify	= 0;						// 本地修改状态
	private int		clientDel		= 0;						// 本地删除状态
	private int		clientMerge		= 0;						// 本地合并状态
	private int		clientSkip		= 0;
	private int		serverSkip		= 0;
	private int		serverAdd		= 0;						// 服务器新增详细
	private int		serverModify	= 0;						// 服务器修改详细
	private int		serverDel		= 0;						// 服务器删除详细
	private int		serverMerge		= 0;						// 服务器合并详细
	private int		clientConflict	= 0;
	private int		serverConflict	= 0;

	private long	startTime		= 0;						//数据同步启动时间
	private long	endTime			= 0;						//数据同步结束时间
	/**
	 * dataType defaults to 1 and syncType to 202 unless the setters replace them, and logDetails
	 * prints both numbers as stored.
	 */
	private int		dataType		= 1;
	private int		syncType		= 202;

	/**
	 * Only the result is taken here; every counter starts at zero and both times at 0 until they
	 * are set.
	 */
	public DataSyncResult(int result) {
		setResult(result) ;
	}



	public void setResult(int result) {
		this.result = result;
	}

	public int getResult() {
		return result;
	}

	public void setSyncType(int syncType) {
		this.syncType = syncType;
	}

	public int getSyncType() {
		return syncType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getDataType() {
		return dataType;
	}

	public int getClientAdd() {
		return clientAdd;
	}

	public void setClientAdd(int clientAdd) {
		this.clientAdd = clientAdd;
	}

	public int getClientModify() {
		return clientModify;
	}

	public void setClientModify(int clientModify) {
		this.clientModify = clientModify;
	}

	public int getClientDel() {
		return clientDel;
	}

	public void setClientDel(int clientDel) {
		this.clientDel = clientDel;
	}

	public int getClientMerge() {
		return clientMerge;
	}

	public int getServerAdd() {
		return serverAdd;
	}

	public void setServerAdd(int serverAdd) {
		this.serverAdd = serverAdd;
	}

	public int getServerModify() {
		return serverModify;
	}

	public void setServerModify(int serverModify) {
		this.serverModify = serverModify;
	}

	
	public int getServerDel() {
		return serverDel;
	}



	public void setServerDel(int serverDel) {
		this.serverDel = serverDel;
	}



	public int getServerMerge() {
		return serverMerge;
	}

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	/**
	 * Logs the two types, the result, the error code and the add, modify, delete and merge
	 * counters. The skip and conflict counters and the start and end times are not part of this
	 * line.
	 */
	public void logDetails(){
		Logger.i("DataSyncResult", "dataType=" + dataType
				+ " syncType=" + syncType
				+ " result=" + result
				+ " errCode=" + errCode
				+ " ClientAdd=" + clientAdd
				+ " mClientModify=" + clientModify
				+ " mClientDel=" + clientDel
				+ " mClientMerge=" + clientMerge
				+ " mServerAdd=" + serverAdd
				+ " mServerModify=" + serverModify
				+ " mServerDel=" + serverDel
				+ " mServerMerge=" + serverMerge
				);
	}

	public void setClientSkip(int mClientSkip) {
		this.clientSkip = mClientSkip;
	}

	public int getClientSkip() {
		return clientSkip;
	}

	public void setServerSkip(int mServerSkip) {
		this.serverSkip = mServerSkip;
	}

	public int getServerSkip() {
		return serverSkip;
	}

	public void setClientConflict(int mClientConflict) {
		this.clientConflict = mClientConflict;
	}

	public int getClientConflict() {
		return clientConflict;
	}

	public void setServerConflict(int mServerConflict) {
		this.serverConflict = mServerConflict;
	}

	public int getServerConflict() {
		return serverConflict;
	}

	/**
	 * startTime and endTime are stored as given with no unit enforced, so their difference is a
	 * duration only if the caller sets both from the same clock.
	 */
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	
}
