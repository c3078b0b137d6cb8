/*
 * Sends pull requests by forwarding each cmdId from requestGalroDor2 to the processor's onFailed,
 * which builds and sends the request.
 */
package galrodor.engine;

import com.tencent.wscl.wslib.platform.FileLog;

import galrodor.protocol.TaskListener;

final class GalroDorSender {

	private static final String TAG = "GalroDorSender";

	private TaskListener processor;

	GalroDorSender(TaskListener processor) {
		this.processor = processor;
	}

	void requestGalroDor2(int cmdId) {
		FileLog.logInfo(TAG, "requestGalroDor() galroDorId = " + cmdId);
		processor.onFailed(cmdId);
	}
}
