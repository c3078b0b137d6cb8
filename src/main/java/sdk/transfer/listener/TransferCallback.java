/*
 * Callback interface for transfer events: start, progress as a maximum and a current value,
 * messages, result codes with a tag, finish, and data chunks.
 */
package sdk.transfer.listener;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

import sdk.transfer.callback.TaskHandle;

public abstract interface TransferCallback {

	void onProgress(int max, int progress);
	
	void onStart(int syncType);
	
	void onMessage(PMessage msg);
	
	void onResult(int errorCode, byte[] tag);
	
	void onFinish(String orignPath, String to, int code);
	
	void onData(int type, int count, byte[] data, TaskHandle task);

}
