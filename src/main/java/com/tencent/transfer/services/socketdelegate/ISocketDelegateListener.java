package com.tencent.transfer.services.socketdelegate;

/**
 * 描述：socket通信机的监听器
 * 
 */

public interface ISocketDelegateListener
{
    /**
     * Socket连接结果
     *
     */
    public static class DelegateMsg
    {
        /**
         * 结果
         */
        public EDelegateRet	result;
        
        /**
         * 错误码
         */
        public int              errCode;
        
        /**
         * 异常信息
         */
        public String			exception;
        
        /**
         * 数据
         */
        public byte[]			data;
    }
    
    /**
     * 描述：Socket连接结果类型
     * 
     */
    public static enum EDelegateRet
    {
    	/**
    	 * 通信链路关闭
    	 */
        EDele_Socket_Close,
        
        /**
         * 收发数据错误
         */
        EDele_Data_Err,
        
        /**
         * 收到数据
         */
        EDele_Data_Received,
        
        /**
         * 发送数据成功
         */
        EDele_Data_Sended };
        
    /*
     * 接口定义
     */
    
    /**
     * Socket客户端连接状态改变回调接口
     * @param msg
     */
    public void notifySocketClientChaneged(final DelegateMsg msg);
    
    /**
     * Socket服务端连接状态改变回调接口
     * @param msg
     */
    public void notifySocketServerChaneged(final DelegateMsg msg);
}
