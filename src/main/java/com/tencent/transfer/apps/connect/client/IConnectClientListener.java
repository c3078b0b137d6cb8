package com.tencent.transfer.apps.connect.client;

/**
 * 对外消息，对应ConnectClientListenerMsg.what<br>
 * 
 *      <table>
 *      <tr>
 *      <td>CONN_SUCC</td>
 *      <td>1</td>
 *      <td>连接成功</td>
 *      <td></td>
 *      </tr>
 *      <tr>
 *      <td>CONN_FAIL</td>
 *      <td>3</td>
 *      <td>连接失败</td>
 *      <td></td>
 *      </tr>
 *      <tr>
 *      <td>CONN_CLOSE</td>
 *      <td>4</td>
 *      <td>连接关闭</td>
 *      <td></td>
 *      </tr>
 *      <tr>
 *      <td>MSG_DATA_ERR</td>
 *      <td>6</td>
 *      <td>接收数据出错</td>
 *      <td></td>
 *      </tr>
 *      <tr>
 *      <td>MSG_DATA_RECEIVED</td>
 *      <td>7</td>
 *      <td>客户端接收到数据</td>
 *      <td></td>
 *      </tr>
 *      </table>
 */
public interface IConnectClientListener {
	/**
	 * Values 2 and 5 are unused, so match on these constants rather than a range.
	 */
	public static final int CONN_SUCC = 1;
	public static final int CONN_FAIL = 3;
	public static final int CONN_CLOSE = 4;
	public static final int MSG_DATA_ERR = 6;
	public static final int MSG_DATA_RECEIVED = 7;
	
    void notifyConnectClientListener(ConnectClientListenerMsg connectClientListenerMsg);

    /**
     * Only the fields for the event are filled: data for MSG_DATA_RECEIVED, errCode and exception
     * for MSG_DATA_ERR and CONN_FAIL, exception for CONN_CLOSE. The rest keep 0 or null.
     */
    public static class ConnectClientListenerMsg {
    	// 通知消息
    	public int what;

    	// 错误值
    	public int errCode;

    	// 异常
    	public String exception;

    	// 捎带的数据
    	public byte[] data;
    }
}
