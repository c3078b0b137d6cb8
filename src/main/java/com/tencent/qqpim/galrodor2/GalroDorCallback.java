package com.tencent.qqpim.galrodor2;

import jce.ResponseContext;
import app.proto.Envelope;
import app.proto.Payload;

import java.util.List;

public interface GalroDorCallback {

	/**
	 * rcode 0 arrives with the payload and the argument list; non-zero codes arrive with null for
	 * both.
	 */
	public void onCmdResult(int rcmd, Payload conch, int rcode,
			List<String> cloudArgList, long taskId, long taskSeqNo , ResponseContext context);

	/**
	 * Carries no ResponseContext; GalroDorRequesterImpl calls it only for code 200, with retCode
	 * 0.
	 */
	public void onUpdateResult(int rcmd, Payload conch, int retCode,
			Envelope updateInfo, long taskId, long taskSeqNo);

}
