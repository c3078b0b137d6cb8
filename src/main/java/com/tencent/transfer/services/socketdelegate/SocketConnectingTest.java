/*
 * Checks whether a connection is alive by exchanging small test packages over a client, a server
 * ticket, or both. testIsConnect sends a test package and counts how many have gone out since data
 * last arrived. isConnectTestPackage must be given every received packet. It resets that count,
 * answers an incoming test package with the response package, and returns true so the caller drops
 * heartbeat traffic.
 */
package com.tencent.transfer.services.socketdelegate;

import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.services.sys.socketclient.SocketClient;
import com.tencent.wscl.wsframework.services.sys.socketserver.SocketServer;
import com.tencent.wscl.wsframework.services.sys.socketserver.SocketTicket;

import java.util.Arrays;
import com.tencent.wscl.common.util.DebugLogUtil;

/**
 * 连接状态检测
 * 
 *
 */
class SocketConnectingTest {
	private static final String TAG = "SocketConnectingTest";
	
	private static final byte[] TEST_PACKAGE = new byte[] {0, 0};
	private static final byte[] TEST_PACKAGE_RESP = new byte[] {1, 1};
	private int mSendPackageNum = 0;
	/**
	 * With 3, the first three calls send and return true as the counter goes 0→1→2→3. The fourth
	 * call finds 3, returns false and resets to 0, so the next call starts counting again.
	 */
	private int TIME_OUT = 3;
	
	private SocketClient        mSocketClient;
	private SocketServer        mSocketServer;
	private SocketTicket        mCurrentTicket = null;
	
	void setSocketClient(SocketClient client){
		mSocketClient = client;
		
	}
	
	public void setSocketServer(SocketServer server, SocketTicket currentTicket){
		mSocketServer = server; 
		mCurrentTicket = currentTicket;
	}
	
	public boolean testIsConnect(){
		LogUtil.i(TAG, "send heartbeat no = "+mSendPackageNum);
		DebugLogUtil.log(TAG, "send heartbeat no = " + mSendPackageNum);
		if(mSendPackageNum<TIME_OUT){
			mSendPackageNum++;
			sendTestPackage();
			return true;
		}else{
			mSendPackageNum = 0;
			return false;
		}
	}
	
	
	public boolean isConnectTestPackage(byte[] data){	
		if (data != null){
			LogUtil.i(TAG, "isConnectTestPackage() receive data lenth = "+  data.length);
			// Any non-null packet, heartbeat or real data, resets the count.
			mSendPackageNum = 0; 
			// Both test arrays are two bytes long, so only two-byte packets reach the comparisons.
			// Any two-byte payload equal to either array is treated as a heartbeat.
			if (data.length == TEST_PACKAGE.length || data.length == TEST_PACKAGE_RESP.length){
    			if (Arrays.equals(TEST_PACKAGE, data)){
    				DebugLogUtil.log(TAG, "receive heartbeat");
    				sendTestPackageResp();
    				return true;
    			}else if (Arrays.equals(TEST_PACKAGE_RESP, data)){
    				DebugLogUtil.log(TAG, "receive  heartbeat resp");
    				return true;
    			}
			}
		}
		return false;
	}
	
	private void sendTestPackage(){
		if(mSocketClient != null){
			mSocketClient.send(TEST_PACKAGE);
		}

    	if(mSocketServer != null){
    		// Uses the ticket passed to setSocketServer; when both a client and a server are set,
    		// the package goes out on both.
    		mSocketServer.send(mCurrentTicket, TEST_PACKAGE);
    	}
	}
	
	private void sendTestPackageResp(){
		if(mSocketClient != null){
			mSocketClient.send(TEST_PACKAGE_RESP);
		}

    	if(mSocketServer != null){
    		mSocketServer.send(mCurrentTicket, TEST_PACKAGE_RESP);
    	}
		
	}
}
