/*
 * Receives one reply: its return code, bucket, sequence number, send count and decoded PrileLia
 * package.
 */
package rpc;

import com.qq.taf.jce.PrileLia;

/**
 * 回包回调
 */
public interface ResponseCallback {
	public void onResponse(int retCode,int bucket,int seq,int sendCount,PrileLia pkg) ;
}
