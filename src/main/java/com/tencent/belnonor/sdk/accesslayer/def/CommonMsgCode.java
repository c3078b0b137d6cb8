/*
 * Shared integer result codes grouped by range: basic failures in 600–699, asynchronous rollback
 * failures in 700–799, and separate larger values for local rollback, recycle bin and time machine
 * errors. Those three larger values sit 1000 apart and well above the lower ranges, so they cannot
 * collide with them.
 */
package com.tencent.belnonor.sdk.accesslayer.def;

/**
 * 公用返回值，用于处理通用的错误码、返回码
 *
 */
public class CommonMsgCode {
	// 基本返回码 600-699
	public static final int RET_PARAMETER_ERR = 601;// 参数错误
	public static final int RET_NETWORK_ERR = 602;// 网络错误
	public static final int RET_USER_CANCEL = 603;// 用户取消
	public static final int RET_NO_LOGIN = 604;// 还未登录
	public static final int RET_NOT_CONNECT_NETWORK = 605;// 手机网络未连接
	public static final int RET_ENCODE_ERROR = 606;// 数据加密失败
	
	// 异步回滚 700-799
	public static final int RET_ASYNC_ROLL_BACK_REQUEST_SERVER_ERROR = 701; //请求服务器错误
	/**
	 * 702–706 all concern fetching the rollback result, while 701 covers the initial rollback
	 * request.
	 */
	public static final int RET_GET_ROLL_BACK_RESULT_SERVER_ERROR = 702; //获取回滚结果服务器错误
	public static final int RET_GET_ROLL_BACK_RESULT_OP_FAIL = 703; // 获取回滚结果是回滚失败的结果
	public static final int RET_GET_ROLL_BACK_RESULT_TIME_OUT = 705; // 获取结果超时
	public static final int RET_GET_ROLL_BACK_RESULT_EXCEPTION = 706; // 获取回滚结果异常
	
	// 本地回滚错误码
	public static final int LOCAL_ROLLBACK_ERRORCODE = 43000;

	//回收站
	public static final int RECYCLE_ERROR_CODE_BASE = 41000; 
	
	
	//时光机错误码
	public static final int TIME_MACHINE_ERROR_CODE_BASE = 42000;
}
