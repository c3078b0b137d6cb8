/*
 * Starts push listening by forwarding listenCommonCmd to the processor's onFinish2, which
 * subscribes to server pushes.
 */
package galrodor.engine;

import com.tencent.wscl.wslib.platform.FileLog;

import galrodor.protocol.TaskListener;

/**
 * 触发类
 *
 */
final class GalroDorListener {

	private static final String TAG = "GalroDorListener";

	private TaskListener processor;

	GalroDorListener(TaskListener processor) {
		this.processor = processor;
	}

	void listenCommonCmd() {
		FileLog.logInfo(TAG,"listenCommonGalroDor()");
		processor.onFinish2();
	}
}
