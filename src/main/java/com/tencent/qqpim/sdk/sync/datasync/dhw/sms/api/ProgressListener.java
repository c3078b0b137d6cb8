/*
 * Callback for progress reports: state, step, total, position and an optional extra value.
 */
package com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api;

public interface ProgressListener {
	
	public void onProgress(int state, int step, int total, int position, Object extendValue);

}
