/*
 * Receives the outcome of a config-file download, with the size on success.
 */
package configfile.download;

import app.sync.protocol.MessageStruct;

public interface DownloadCallback {
	void onDownloadSucceeded(MessageStruct messageStruct, int size);
	void onDownloadFailed(MessageStruct messageStruct);
}
