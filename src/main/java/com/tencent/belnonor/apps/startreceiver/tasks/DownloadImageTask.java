/*
 * Downloads an image URL taken from the Intent into a "belnonor" folder under the public DCIM
 * directory and broadcasts the file path back, together with the request's session. The file name
 * comes from the URL's hashCode plus an image suffix, so a file already present for that name is
 * returned without any network access. New downloads are written to a ".temp" file and renamed
 * only after an HTTP 200 response, and the temp file is deleted on failure.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import app.AppContext;
import com.tencent.qqpim.apps.startreceiver.access.JSCallbackResultObject;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片到系统相册目录
 * 
 *
 */
public class DownloadImageTask extends BgTaskBase {
	/**
	 * 日志TAG
	 */
	private static final String TAG = "GetAppListTask";

	public DownloadImageTask(int type, Object param) {
		super(type, param);
	}

	@Override
	public void run() {
		/**请求查询参数session**/
		String p = null;
		String url = null;
		try {
			// If the parameter is not an Intent, the exception is caught and url stays null, so
			// the download returns null and a failure is broadcast.
			Intent i = (Intent) mParam;
			p = i.getStringExtra("session");
			url = i.getStringExtra("url");
		} catch (Throwable e) {
			e.printStackTrace();
			FileLog.logError(TAG, e.toString());
		}

		//空串化处理
		p = StringUtil.nullToEmpty(p);
		File downloadedfileFile = downloadImageFileBy(url);
		if (downloadedfileFile == null) {
			sendResult(p, false, null);
		} else {
			sendResult(p, true, downloadedfileFile.getAbsolutePath());
		}

	}

	/**
	 * Returns the image under DCIM/belnonor. Returns null on an empty URL, unmounted storage, a
	 * non-network URL or a failed download.
	 */
	private File downloadImageFileBy(String imageUrl) {
		// download image...
		if (TextUtils.isEmpty(imageUrl)) {
			return null;
		}

		if (!FileUtils.isExternalStorageMounted()) {
			return null;
		}

		File dirFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "belnonor");

		// Example: a hashCode of -12345 gives the name "-12345_" and 12345 gives "12345";
		// different URLs with equal hash codes share one file.
		int imageUrlHashCode = imageUrl.hashCode();

		// download target file name is the url hash code, with "_" appended when negative.
		final String fileHex = imageUrlHashCode >= 0 ? ("" + imageUrlHashCode) : ("" + imageUrlHashCode + "_");
		// The suffix starts at the last dot, so a URL ending in "a.PNG" yields ".png"; a URL with
		// no dot yields the whole URL, and a query after the extension, such as ".png?x=1", also
		// fails the list and becomes ".jpg".
		String suffix = imageUrl.substring(Math.max(imageUrl.lastIndexOf('.'), 0)).toLowerCase();
		if (!".jpg".equals(suffix) && !".jpeg".equals(suffix) && !".png".equals(suffix) && !".gif".equals(suffix) && !".webp".equals(suffix)) {
			suffix = ".jpg";
		}
		final File downloadFile = new File(dirFile, fileHex + ".temp");
		final File targetFile = new File(dirFile, fileHex + suffix);

		// A cached file is returned before the network-URL and mount checks below.
		if (targetFile.exists()) {
			//已经存在了，返回
			return targetFile;
		}
		// 检查下载地址是否为网络地址
		if (!URLUtil.isNetworkUrl(imageUrl)) {
			return null;
		}
		// 下载图片需要sd卡支持
		String status = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(status)) {
			return null;
		}
		boolean downloadResult = false;

		InputStream inputStream = null;
		FileOutputStream output = null;
		HttpURLConnection conn = null;
		try {
			// 如果已经存在tmp文件，先删除
			if (downloadFile.exists()) {
				boolean deleteRet = downloadFile.delete();
				FileLog.logInfo(TAG, "deleteRet = " + deleteRet);
			}

			// mkdirs returns false when the folder already exists, so a logged false does not mean
			// the folder is missing.
			boolean mkdirRet_createNewFileRet = downloadFile.getAbsoluteFile().getParentFile().mkdirs();
			boolean createNewFileRet = downloadFile.createNewFile();
			FileLog.logInfo(TAG, "mkdirRet : createNewFileRet = " + mkdirRet_createNewFileRet + " : " + createNewFileRet);

			// start to download image...
			URL url = new URL(imageUrl);
			conn = (HttpURLConnection) url.openConnection();
			// The connect timeout is 5000 ms.
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// A response other than 200 leaves the temp file empty and downloadResult false, so it
			// is deleted below.
			if (conn.getResponseCode() == 200) {
				inputStream = conn.getInputStream();
				output = new FileOutputStream(downloadFile);
				byte buf[] = new byte[1024];
				do {
					int numread = inputStream.read(buf);
					if (numread == -1) {
						break;
					}
					output.write(buf, 0, numread);
				} while (true);
				output.flush();
			}
			// Success also needs the rename; after a rename the temp path is gone, so the delete
			// on the next lines only logs its return value.
			if (conn.getResponseCode() == 200 && downloadFile.renameTo(targetFile)) {
				downloadResult = true;
				boolean deleteRet = downloadFile.delete();
				FileLog.logInfo(TAG, "deleteRet = " + deleteRet);
			}
		} catch (Exception e) {
			e.printStackTrace();
			FileLog.logError(TAG, e.toString());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					FileLog.logError(TAG, e.toString());
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
					FileLog.logError(TAG, e.toString());
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		if (!downloadResult) {
			if (downloadFile.exists()) {
				boolean deleteRet = downloadFile.delete();
				FileLog.logInfo(TAG, "deleteRet = " + deleteRet);
			}
			return null;
		} else {
			return targetFile;
		}
	}

	/**
	 * resultCode: 0 成功 1 失败
	 * 
	 * @param p
	 * @param success
	 * @param requestResUrl 下载后的文件路径
	 */
	private static void sendResult(String p, boolean success, String requestResUrl) {
		JSCallbackResultObject jscallbackResultobject = new JSCallbackResultObject();
		jscallbackResultobject.openId = StringUtil.nullToEmpty(p);
		// message holds the absolute path on success and null on failure.
		jscallbackResultobject.message = requestResUrl;
		if (success) {
			jscallbackResultobject.resultType = 0;
		} else {
			jscallbackResultobject.resultType = 1;
		}

		Bundle bundle = new Bundle();
		bundle.setClassLoader(JSCallbackResultObject.class.getClassLoader());
		bundle.putParcelable("OBJECT", jscallbackResultobject);

		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setAction("com.tencent.belnonor.action.DOWNLOAD_IMAGE_RESULT");
		intent.setPackage(AppContext.context.getPackageName());

		AppContext.context.sendBroadcast(intent);

	}

	@Override
	public boolean canDiscardIfHaveTaskWaitingForRun() {
		return false;
	}
}
