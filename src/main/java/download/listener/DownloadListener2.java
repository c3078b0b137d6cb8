/*
 * Callback interface for status, progress, finished and task-update events, with the last two
 * carrying a SimpleNetworkException.
 */
package download.listener;

import download.error.SimpleNetworkException;

public interface DownloadListener2 {

	public void onStatus(int state);
	public void onProgress(int progress, long total);
	public void onFinished(int state, SimpleNetworkException exception);
	public void onTaskUpdate(SimpleNetworkException exception);
}
