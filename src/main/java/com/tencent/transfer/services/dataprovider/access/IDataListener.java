/*
 * Progress callback contract for data operations. State codes come in begin, change and end
 * triples for each phase, followed by overall completion and cancellation codes.
 */
package com.tencent.transfer.services.dataprovider.access;

/**
 * 客户端数据操作时，告诉用户数据操作进度的类
 * 
 */
public interface IDataListener {
	
	//数据操作的状态
	//读取本地数据数据阶段
	int MSG_DATALAYER_PROCESS_READ_DB_BEGIN = 0;
	int MSG_DATALAYER_PROCESS_READ_DB_CHANGE = 1;
	int MSG_DATALAYER_PROCESS_READ_DB_END = 2;
	
	//写入远端数据阶段
	int MSG_DATALAYER_PROCESS_WRITE_DB_BEGIN = 3;
	int MSG_DATALAYER_PROCESS_WRITE_DB_CHANGE = 4;
	int MSG_DATALAYER_PROCESS_WRITE_DB_END = 5;
	
	//写入远端操作阶段
	int MSG_DATALAYER_PROCESS_SEND_OPRET_BEGIN = 6;
	int MSG_DATALAYER_PROCESS_SEND_OPRET_CHANGE = 7;
	int MSG_DATALAYER_PROCESS_SEND_OPRET_END = 8;
	
	//写入本地操作阶段
	int MSG_DATALAYER_PROCESS_WRITE_OPRET_BEGIN = 9;
	int MSG_DATALAYER_PROCESS_WRITE_OPRET_CHANGE = 10;
	int MSG_DATALAYER_PROCESS_WRITE_OPRET_END = 11;
	
	//数据操作阶段全部完成
	int MSG_DATALAYER_PROCESS_END = 12;
	
	//数据操作阶段已经被取消
	int MSG_DATALAYER_PROCESS_CANCEL = 13;

	
	/**
	 * state carries one of the codes above; currProcess and totalProcess report progress within
	 * that phase.
	 */
	void dataOperateProcess(DataTypeDef dataType, 
							int state, 
							int currProcess, 
							int totalProcess, 
							Object pos, 
							String errorMsg);
}
