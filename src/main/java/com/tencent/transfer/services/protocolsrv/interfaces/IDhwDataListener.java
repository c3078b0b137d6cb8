package com.tencent.transfer.services.protocolsrv.interfaces;

/**
 * 描述：数据层操作进度监听接口定义
 * 
 */
public interface IDhwDataListener
{
	
	    
	/**
	 * Codes 0 to 2 pass a LocalOperateDetail as obj. The write and OPRET codes pass null. Codes
	 * run 0 to 10 with no gaps, so a new code needs an unused number. Every code is delivered
	 * through dataOperateProcess on the caller's thread.
	 */
	public static final int MSG_DATALAYER_PROCESS_READ_DB_BEGIN = 0;		// Object
																				// =
																				// LocalOperateDetail
	public static final int MSG_DATALAYER_PROCESS_READ_DB_CHANGE = 1;		// Object
																				// =
																				// LocalOperateDetail
	public static final int MSG_DATALAYER_PROCESS_READ_DB_END = 2;		// Object
																				// =
																				// LocalOperateDetail

	public static final int MSG_DATALAYER_PROCESS_WRITE_DB_BEGIN = 3;	// Object
																				// =
																				// null
	public static final int MSG_DATALAYER_PROCESS_WRITE_DB_CHANGE = 4;	// Object
																				// =
																				// null
	public static final int MSG_DATALAYER_PROCESS_WRITE_DB_END = 5;	// Object
																				// =
																				// null
	
	public static final int MSG_DATALAYER_PROCESS_SEND_OPRET_BEGIN = 6;	// Object
																		// =
																		// null
	public static final int MSG_DATALAYER_PROCESS_SEND_OPRET_CHANGE = 7;	// Object
																		// =
																		// null
	public static final int MSG_DATALAYER_PROCESS_SEND_OPRET_END = 8;	// Object
																		// =
																		// null
	// 主要通知上传数据给通讯层的总量
	public static final int MSG_DATALAYER_PROCESS_UPLOAD_DATA = 9;
	
	// 主要对数据的拆包、解密和解压并写DB操作过程的时间记录
	public static final int MSG_DATALAYER_PROCESS_DOWNLOAD_DATA = 10;	// Object
																		// =
																		// null
	/**
	 * int type, 数据层操作进度处理，
	 * 注意，必须尽快处理完，否则影响数据层操作，方法运行在调用者线程
	 * @param opType 表示操作类型 MSG_DATALAYER_PROCESS_READ_DB_BEGIN等
	 * @param oldNum  ， 表示原来的处理旧值，或者总数   
	 * @param newNum  ，表示原来的处理新值处理   
	 *       ，如果处理旧值比较小，说明处理刚开始,或者新值与总数相同，则说明处理结束
	 * @param duration， 表示该过程运行时间
	 * @param obj, 　根据具体处理给出相应的对象
	 *        例如MSG_DATALAYER_PROCESS_READ_DB_BEGIN对应LocalOperateDetail
	 */
	public void dataOperateProcess(int opType, int oldNum, int newNum,
			int duration, Object obj);

}
