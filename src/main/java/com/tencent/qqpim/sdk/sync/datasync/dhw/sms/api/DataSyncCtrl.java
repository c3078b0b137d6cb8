/*
 * Contract for a controller that moves one kind of data through a sync. It produces batches to
 * send, writes received blocks back and flushes them, returns per-item results, and exposes
 * status, error code and counters along the way.
 */
package com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api;

import android.content.Context;

import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.DataBlock;

public interface DataSyncCtrl {

	/**
	 * The numeric codes skip 2.
	 */
	public enum DataStatus {

		// getData状态：刚初始化后开始发数据
		DATA_STATUS_POST(0),
		// getData状态：发数据异常
		DATA_STATUS_ERROR(1),
		// getData状态：无数据发送
		DATA_TATUS_DATANULL(3),
		// getData状态：所有数据发送完成
		DATA_STATUS_END(4);

		private int code;

		DataStatus(int ret) {
			this.code = ret;
		}

		public int getCode() {
			return code;
		}
	}

	/**
	 * ZIP_ERROR, UNZIP_ERROR and DECRYPT_ERROR all share 30005, so getCode cannot tell them apart;
	 * compare the constants themselves instead.
	 */
	public enum ResultCode {
		SUCC(0),
		// 接收数据出错
		RECEIVE_DATA_ERROR(30000),
		// 数据类型错误，指的是找不到数据类型
		DATA_TYPE_ERROR(30001),
		// 解包时出错
		UNPACKAGE_ERROR(30002),
		// 打包时出错
		PACKAGE_ERROR(30003),
		// 加密时出错
		ENCRYPT_ERROR(30004),
		// 解密时出错
		DECRYPT_ERROR(30005),
		// 压缩时出错
		ZIP_ERROR(30005),
		// 解压缩时出错
		UNZIP_ERROR(30005),
		// 获取待同步id为null或者0
		READ_DB_ALLID_NULLORZERO(30006),
		// 入库出错
		EXE_DB_ERROR(30007),
		// 读库出错
		READ_DB_ERROR(30008),
		// 照片id非法
		PHOTO_ID_ERROR(30009),
		/*
		* 错误码无错误
		*/
		ERROR_NONE(30010);

		private int code;

		ResultCode(int ret) {
			this.code = ret;
		}

		public int getCode() {
			return code;
		}
	}

	public void initContext(int in_type, int in_id, byte[] in_ep, Context ctx);
	
	public void setListener(ProgressListener listener);
	
	/**
	 * 批量读待发数据。
	 */
	public byte[] getDataBatch(int batchSize);

	public byte[] getUpdateData();

	public int writeBack2(byte[] block);

	/**
	 * 结束回写，把剩余的数据入库。
	 */
	public int finishWrite();

	public int validateBack(byte[] data);

	public int getErrorCode();

	public void setBatchSize(int batchSize);

	public DataStatus getStatus();

	public DataBlock getCounter();

	public boolean isFinished();

	public void reset();
	
	public void setSyncState(SyncSession ss);

}
