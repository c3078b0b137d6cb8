/*
 * Holds one successful command result: the envelope body, plus the meta and extra taken from its
 * payload.
 */
package com.tencent.qqpim.cloud.cmd.business.result;

import app.proto.Attributes;
import app.proto.Envelope;
import app.proto.Tally;

public class CmdResultData {
	
	/**
	 * 命令包体
	 */
	public Envelope payload = null;
	
	/**
	 * 命令meta
	 */
	public Tally sourceInfo = null;
	
	/**
	 * 命令extra
	 */
	public Attributes extraInfo = null;
	
}
