/*
 * Declares the outbound calls a sync component can make: commands, commands with a sequence
 * number, buffers with a task, payloads, whole messages and error reports.
 */
package com.tencent.qqpim.sdk.sync.datasync.dhw.callback;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.libs.task.TaskWrapper;

public interface MessageSender {
	void sendCommand(int command);

	void sendCommandWithSeq(int command, int seqNo);

	void sendBuffer(int command, int seqNo, byte[] data, TaskWrapper task);

	void sendPayload(int command, byte[] payload);

	void sendMessage(PMessage message);

	void reportError(String tag, String message, int code);
}
