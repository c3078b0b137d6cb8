/*
 * Contract for server commands: parseCmd turns string arguments into a command object or null, and
 * handleCmd then receives it along with the result code.
 */
package com.tencent.qqpim.cloud.push.handler;

import app.proto.Payload;

import jce.CmdResp;

import java.util.List;

public interface CmdHandler {

	/**
	 * 解析指令参数列表
	 * 
	 * @param cmdArgsList 指令参数列表
	 * @return 解析指令参数列表结果
	 */
	public Object parseCmd(List<String> cmdArgsList);

	/**
	 * 处理指令
	 */
	public void handleCmd(int resultCode, Payload payload, Object cmd, long startTime, long endTime,
			CmdResp rawResult);

}
