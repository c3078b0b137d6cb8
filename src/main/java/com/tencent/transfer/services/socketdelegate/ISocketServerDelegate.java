package com.tencent.transfer.services.socketdelegate;

/**
 * Socket服务端
 * 
 */
public interface ISocketServerDelegate
{
    public static final String SYMBOLIC_NAME = "SocketServerDelegate";    
    
    /**
     * 开启服务监听，端口已设置，只调用一次startListen，之后用再次监听
	 * 每次connect可发送和接收非潜在数据，建议char[]->byte[]
	 * 
	 * @param listener ISocketDelegateConnListener
     * @param port
     * @return
     */
    boolean startListen(ISocketDelegateConnListener listener, int port);
    
    /**
     * 设置分包监听器
     * @param listener ISocketPackageReceiveListener
     */
    void setPackageReceiveListener(ISocketPackageReceiveListener listener);
    
    /**
     * 设置连接监听器
     * @param listener
     */
    void setConnectListener(ISocketDelegateConnListener  listener);
    
    void stopListen();
    
	/** 发送数据
     * 
     * @param data
     * @return
     */
    boolean send(byte[] data);
    
    /**
     * 关闭端口连接 
     */
    void disConnect();
    
    /*
     * 其它
     */
    /**
     * 注册监听器
     * @param listener
     */
    public void addStateListener(ISocketDelegateListener listener);
    
    
    /**
     * 返回当前Socket连接状态
     * @return
     */
    boolean isSocketEstablished();
    
    /**
     * Unlike the client version this returns nothing, so the outcome is known only through the
     * listener callback.
     */
    void reConnect(ISocketDelegateConnListener listener);
    
    /**
     * Heartbeat check, the same as on the client: false once three heartbeats have gone out with
     * no incoming data.
     */
    boolean testIsConnecting();
}
