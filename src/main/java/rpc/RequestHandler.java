package rpc;

import com.qq.taf.jce.PrileLia;

/**
 * 回包处理器
 */

public interface RequestHandler {
	
	/**
	 * Gets the command, send time and send count along with the reply struct.
	 */
	public SharkResult<Long,Integer,PrileLia> handle(int cmd,long sendTime,int sendCount,PrileLia res);
}
