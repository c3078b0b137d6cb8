package com.tencent.transfer.services.socketdelegate;

/**
 * <pre>
 * socket连接监听器
 * 
 * 用于监听socket异步连接结果（客户端、服务端）
 * </pre>
 */
public interface ISocketDelegateConnListener {
	
	/**
	 * 连接消息
	 */
	public static class DelegateConnMsg {
		/**
		 * 连接结果
		 */
		public EDelegateConnRet result;
		
		/**
		 * 错误码
		 */
		public int errCode = 0;
		
		/**
		 * 异常信息
		 */
		public String exception;
	}
	
	/**
	 * Socket连接结果类型
	 * 
	 */
	public enum EDelegateConnRet {
		
		/**
		 * 连接成功
		 */
		EDele_Conn_Succ, 
		
		/**
		 * 接收连接请求成功
		 */
		EDele_Accept_Succ,
		
		/**
		 * 连接失败
		 */
		EDele_Conn_Fail };
		
	/* 接口定义
	 */
	/**
	 * Socket连接状态改变回调接口
	 * @param msg
	 */
	public void notifySocketConnChaneged(DelegateConnMsg msg);
	
}
