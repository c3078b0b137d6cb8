/*
 * Listener contract: parse turns string arguments into an object; handleResult receives a typed
 * push result with sequence number, time and extras.
 */
package galrodor.observer;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import java.util.List;

public interface PushResultListener {

	/**
	 * 解析消息内容
	 */
	public Object parse(List<String> args);
	
	public void handleResult(int customType, GalroDorInfo cmdInfo, Object args, long seqNo,long timeState, GalroDorExtra extra);

}
