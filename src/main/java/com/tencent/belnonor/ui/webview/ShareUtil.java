/*
 * Sends a title, text and an optional file or bitmap to another app with an ACTION_SEND intent.
 * share looks up a receiving activity in a named package and passes the first match to shareTo,
 * which builds an explicit intent, picks the stream and MIME type, starts the activity and reports
 * through ShareResultCallback. Failures reach the callback as codes: -100 when no activity
 * matches, -999 when building or launching throws.
 */
package com.tencent.belnonor.ui.webview;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import com.tencent.wscl.common.util.LogUtil;

/**
 * 分享工具
 */
public class ShareUtil {
	public Context context;

	public ShareUtil(Context context) {
		this.context = context;
	}
	/**
	 * Evaluated once when the class loads; shareTo writes the temporary bitmap file here when
	 * external storage is mounted.
	 */
	private static final String sdcardPath = Environment
			.getExternalStorageDirectory() + File.separator;

	public static interface ShareResultCallback {
		public void onShared();

		/**
		 * 分享时出错
		 */
		public void onShareError(int errCode);
	}

	/**
	 * The lookup always uses an image/jpeg intent, even when only text will be sent.
	 */
	public void share(String pkg, String title, String val, Bitmap pic,
			File file, ShareResultCallback callback) {
		PackageManager pManager = context.getPackageManager();
		List<ResolveInfo> mApps = null;
		ResolveInfo rInfo = null;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.setPackage(pkg);

		mApps = pManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		if (mApps != null && mApps.size() > 0) {
			// When several activities match, only the first one returned is used.
			rInfo = mApps.get(0);
			shareTo(rInfo, title, val, pic, file, callback);
		} else {
			if (callback != null) {
				callback.onShareError(-100);
			}
		}
	}

	/**
	 * 执行分享操作
	 * 
	 * @param rInfo
	 *            应用
	 * @param title
	 *            标题
	 * @param val
	 *            内容
	 * @param pic
	 *            图片
	 * @param file
	 *            分享文件
	 */
	public void shareTo(ResolveInfo rInfo, String title, String val,
			Bitmap pic, File file, ShareResultCallback callback) {
		String pkg = rInfo.activityInfo.packageName;
		String cls = rInfo.activityInfo.name;

		ComponentName componet = new ComponentName(pkg, cls);

		FileOutputStream fos = null;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setComponent(componet);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TITLE, title);
		intent.putExtra(Intent.EXTRA_TEXT, val);
		try {
			// A supplied file takes priority over the bitmap and is sent as a file URI.
			if (file != null) {// 带附件
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				intent.setType("image/jpeg");
			} else {// 带图片
				if (pic != null) {
					boolean isSDAvat = false;
					boolean isSDMounted = Environment.getExternalStorageState()
							.equals(Environment.MEDIA_MOUNTED);
					// The bitmap is written as JPEG at quality 85 to sharePic.jpg, under external
					// storage when mounted or else under cacheDir/temp; each share overwrites the
					// same file.
					File sdfile = null;
					if (isSDMounted) {
						sdfile = new File(sdcardPath);
						isSDAvat = true;
					} else {
						sdfile = new File(context.getCacheDir(), "temp");
						isSDAvat = false;
					}
					if (sdfile != null && !sdfile.exists()) {
						sdfile.mkdirs();
					}
					if (file == null) {
						file = new File(sdfile, "sharePic.jpg");
					}
					fos = new FileOutputStream(file);
					pic.compress(Bitmap.CompressFormat.JPEG, 85, fos);
					fos.flush();
					// The cache directory is private to this app, so in that case the image is
					// inserted into MediaStore and the returned content URI is sent instead of the
					// file path.
					if (isSDAvat) {
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					} else {
						intent.putExtra(
								Intent.EXTRA_STREAM,
								Uri.parse(MediaStore.Images.Media.insertImage(
										context.getContentResolver(),
										file.getAbsolutePath(), file.getName(),
										file.getName())));
					}
					intent.setType("image/jpeg");
				} else {// 只发送文字
					intent.setType("text/plain");
				}
			}

			// NEW_TASK is required because context may be a non-activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// onShared only means the target activity was started, not that the user completed the
			// share.
			if (callback != null) {
				callback.onShared();
			}
		} catch (Exception e) {
			// Any exception from writing the image, the MediaStore insert or startActivity ends
			// here, for example when the component cannot be launched.
			LogUtil.e("ShareUtil", e);
			if (callback != null) {
				callback.onShareError(-999);
			}
		} finally {
			// Closing here means the file handle is released even when compress or flush throws.
			if (fos != null)
				try {
					fos.close();
				} catch (Exception e) {
					LogUtil.e("ShareUtil", e);
				}
		}
	}
}
