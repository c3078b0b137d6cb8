/*
 * Downloads one config file over HTTP into the config storage directory and reports the outcome to
 * a DownloadCallback. The URL comes from the message's text field, and the file id from its
 * version field, which also names the temp file. The method waits for the downloader's boolean
 * result, then calls one of the two callback methods if a callback was given.
 */
package configfile.download;

import android.content.Context;

import com.tencent.belnonor.common.http.HttpDownloader;
import com.tencent.wscl.wslib.platform.FileLog;

import app.config.ConfigFileStorage;
import app.sync.protocol.MessageStruct;

import java.util.concurrent.atomic.AtomicLong;

public class ConfigFileDownloader {
	
	private static final String TAG = "a";
	
	private DownloadCallback callback;
	
	public ConfigFileDownloader(DownloadCallback callback) {
		super();
		this.callback = callback;
	}
	
	public void downloadConfigFile(Context mContext, MessageStruct messageStruct) {
		
		FileLog.logInfo(TAG, "downloadV2() url = " + messageStruct.text);
		FileLog.logInfo(TAG, "downloadV2() fileId = " + messageStruct.version);
		FileLog.logInfo(TAG, "downloadV2() taskId = " + messageStruct.timestamp);
		
		// The directory is created first so the downloader has somewhere to write.
		ConfigFileStorage.ensureStorageDir();
		String configFileDir = ConfigFileStorage.getStorageDir();
		FileLog.logInfo(TAG, "configFileDir = " + configFileDir);
		HttpDownloader httpDownloader = new HttpDownloader(mContext);
		httpDownloader.setSaveDir(configFileDir);
		httpDownloader.setFileName(ConfigFileStorage.getTempFileName(messageStruct.version));
		AtomicLong downloadedSize = new AtomicLong();
		boolean isDowloadSuccess = httpDownloader.download(messageStruct.text, false,
				downloadedSize);
		FileLog.logInfo(TAG, "isDowloadSuccess = " + isDowloadSuccess);
		FileLog.logInfo(TAG, "download() downloadSize = " + downloadedSize);
		
		if (isDowloadSuccess) {
			FileLog.logInfo(TAG, "config file download success !");
			if (callback != null) {
				// The byte count filled in by the downloader is narrowed to int for the callback.
				callback.onDownloadSucceeded(messageStruct, (int) downloadedSize.get());
			}
		} else {
			if (callback != null) {
				callback.onDownloadFailed(messageStruct);
			}
		}
	}
}
