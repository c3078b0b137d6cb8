/*
 * Processes a reply for cmd, given its send time and send count, and returns a Triple of long, int
 * and PrileLia.
 */
package rpc;

import com.qq.taf.jce.PrileLia;

import shark.Triple;

/**
 * 回包处理器
 */

public interface RequestHandler {
	
	public Triple<Long,Integer,PrileLia> handle(int cmd,long sendTime,int sendCount,PrileLia res);
}
