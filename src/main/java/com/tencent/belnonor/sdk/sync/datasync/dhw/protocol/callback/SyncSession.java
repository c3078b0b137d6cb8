/*
 * Describes the state a sync session exposes. Setters push in the input stream, the package
 * header, the sync controller and the current step. Getters read back the step's result code, the
 * error code and error count, the sequence number and its status, the file list, the package
 * count, the counter, the remaining value and the offset, along with the finished, cancelled and
 * paused flags. getPackage fetches a package by its number. Three nested enums name the protocol
 * steps, the outcome of a step and the state of package sequencing.
 */
package com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.callback;

import com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api.DataSyncCtrl;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.DataPackage;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.PackageHeader;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.SyncCounter;

import app.messages.Bundle2;

import java.util.List;

public interface SyncSession {
	/**
	 * 设置文件流
	 * 
	 * @param inStream
	 */
	public void setStream(Bundle2 inStream);
	
	/**
	 * 设置文件头
	 * 
	 * @param header
	 */
	public void setHeader(PackageHeader header);

	/**
	 * 通过当前会话设置同步信息控制者
	 * 
	 * @param sendUserCtrl
	 */
	public void setDataSyncCtrl(DataSyncCtrl sendUserCtrl);

	/**
	 * 设置当前同步步骤
	 * 
	 * @param step
	 */
	public void setSyncStep(SyncStep step);

	/**
	 * 通过当前会话ID获得会话是否还存在
	 * 
	 * @return
	 */
	public boolean isActive();

	 /**
	 * 同步步骤
	 *
	 */
	public enum SyncStep {
		/**
		 * Code that relies on ordinal() or values() sees these steps in this order, so adding a
		 * constant changes the numbering of every step after it.
		 */
		DOWNLOAD_MAP,
		SYNC_INIT,
		SYNC_RECONNECT,
		SEND_DATALIST,
		SEND_STREAM_DATA_END,
		RECEIVE_STREAM_DATA,
		SEND_DATA_OPRET,
		SYNC_END,
		SYNC_CANCLE
	}
	
	 /**
	 * 同步步骤结果
	 *
	 */
	public enum ResultCode {
		/**
		 * There are four outcomes: HAS_DATA and DATA_END are separate results alongside plain
		 * success and failure.
		 */
		SUCC,
		FAIL,
		HAS_DATA,
		DATA_END
	}
	

	/**
	 * 同步过程中包序号的状态
	 *
	 */
	public enum SeqStatus {
		NONE,
		ERROR_SeqNo, 
		RECEIVE_SeqNo, 
		SERVER_RECEIVE_PACKAGE_SEQNO, 
		SERVER_DATA_END, 
		RECONNECT, 
		RESETSTREAM, 
		SERVER_ABNORMAL, 
		UNPACKAGE_FAIL}
	
	public int getErrorCode();

	/**
	 * 获得当前同步步骤结果
	 * 
	 * @return
	 */
	public ResultCode getResultCode();
	
	
	public int getSeqNo();
	
	/**
	 * 获得当前会话ID
	 * 
	 * @return
	 */
	public String getSessionId();
	
	/**
	 * 获得同步进度
	 * 
	 * @return
	 */
	public SeqStatus getSeqStatus();
	
	/**
	 * 获得同步文件信息
	 * 
	 * @return
	 */
	public List<String> getFileList();

	/**
	 * 获得当前发送包的个数
	 * 
	 * @return
	 */
	public int getPackageCount();
	
	/**
	 * 获得当前同步计数器
	 * 
	 * @return
	 */
	public SyncCounter getCounter();

	/**
	 * 获得当前错误计数
	 * 
	 * @return
	 */
	public int getErrorCount();

	/**
	 * 获得当前剩余时间
	 * 
	 * @return
	 */
	public int getRemaining();
	
	/**
	 * 获得结束标志位
	 * 
	 * @return
	 */
	public boolean isFinished();
	

	/**
	 * 获得当前包的偏移
	 * 
	 * @return
	 */
	public int getOffset();
	

	/**
	 * 获得取消标志位
	 * 
	 * @return
	 */
	public boolean isCancelled();

	/**
	 * 获得暂停标志位
	 * 
	 * @return
	 */
	public boolean isPaused();

	/**
	 * 获得包
	 * 
	 * @return
	 */
	public DataPackage getPackage(int packageNo);
}
