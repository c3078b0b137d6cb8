package com.tencent.transfer.services.socketdelegate;

/**
 * Socket客户端引擎接口
 * 
 */
public interface ISocketClientDelegate 
{
    
    public static final String SYMBOLIC_NAME = "SocketClientDelegate";    
    
    /**
     * 连接，只调用一次connect，之后用reConnect
     *     每次connect可发送和接收非潜在数据，建议char[]->byte[]
     * @param listener
     * @param addr
     * @param port
     * @return
     */
    boolean connect(ISocketDelegateConnListener listener, String addr, int port);

    /**
     *重连，使用connect中的地址重新连接 
     */
    void reConnect();
    /**
     * 重连，使用之前的设置的地址  
     * @param listener
     * @return
     */
    boolean reConnect(ISocketDelegateConnListener listener);
    
    /**
     * 断开连接
     */
    
    void disConnect();
    
    /**
     * @param data 发送数据
     * @return 表示是否成功将数据放入发送队列
     */
    boolean send(byte[] data);

    
    /**
     * 注册监听器
     * @param listener
     */
    void addStateListener(ISocketDelegateListener listener);
    
    
    /**
     * 返回当前Socket连接状态
     * @return
     */
    boolean isSocketEstablished();
 
    /**
     * In SocketClientDelegate this sends a heartbeat and returns true until three have gone out
     * with no incoming data; the next call returns false.
     */
    boolean testIsConnecting();
}
