/*
 * Sends a share intent with a title, text and an optional JPEG image to one chosen app and reports
 * the outcome through ShareCallback. shareToPackage finds an activity in the given package that
 * accepts image sends and hands the first match to shareViaActivity. That method builds an
 * explicit intent, attaches the picture file or a JPEG written from the bitmap, and starts it.
 * Failures come back as -100 when the package has no matching activity and -999 when preparing or
 * starting the intent throws; onSuccess means only that the activity was started.
 */
package com.tencent.belnonor.common.webview;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.AppContext;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PackageQueryUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

final class ShareUtil {
    interface ShareCallback {
        void onSuccess();

        void onFailure(int errorCode);
    }

    public Context context;
    /**
     * Built once at class load, this is the root of external storage with a trailing separator.
     */
    private static final String sharePicDir = Environment.getExternalStorageDirectory() + File.separator;

    ShareUtil(Context context) {
        this.context = context;
    }

    void shareToPackage(String pkg, String title, String content, Bitmap bitmap, File picFile, ShareCallback listener) {
        Intent shareIntent;
        List<ResolveInfo> ret;

        shareIntent = new Intent(Intent.ACTION_SEND);
        // The probe intent asks for image sends, so a package whose activities only take text
        // still reports -100.
        shareIntent.setType("image/jpeg");
        shareIntent.setPackage(pkg);

        ret = PackageQueryUtil.queryIntentActivities(context, shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (ret != null && ret.size() > 0) {
            // Only the first matching activity is used; the others are ignored.
            shareViaActivity(ret.get(0), title, content, bitmap, picFile, listener);
        } else {
            if (listener != null) {
                listener.onFailure(-100);
            }
        }
    }

    private void shareViaActivity(ResolveInfo ri, String title, String content, Bitmap bitmap, File picFile, ShareCallback listener) {
        String pkgName;
        String clsName;
        ComponentName cn;
        Intent shareIntent;
        FileOutputStream picOut;

        picOut = null;
        pkgName = ri.activityInfo.packageName;
        clsName = ri.activityInfo.name;
        cn = new ComponentName(pkgName, clsName);
        shareIntent = new Intent(Intent.ACTION_SEND);
        // An explicit component sends the intent straight to that activity without a chooser.
        shareIntent.setComponent(cn);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        shareIntent.putExtra(Intent.EXTRA_TITLE, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);

        if (picFile != null) {
            try {
                if (Build.VERSION.SDK_INT >= 24) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(AppContext.context,
                                    AppContext.context.getPackageName() + ".fileprovider",
                                    picFile));
                    shareIntent.setType("image/jpeg");
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picFile));
                    shareIntent.setType("image/jpeg");
                }
            } catch (Exception e) {
                FileLog.logException("ShareUtil", e);
                if (listener != null) {
                    listener.onFailure(-999);
                }
                return;
            }
        } else {
            if (bitmap != null) {
                try {
                    boolean isExtStoragePresence;
                    File dir;

                    isExtStoragePresence = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                    // Without mounted external storage the picture goes to the app's cache under
                    // temp, which other apps cannot read, so it is later shared through
                    // MediaStore.
                    dir = isExtStoragePresence ? new File(sharePicDir) : new File(context.getCacheDir(), "temp");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }            // 保存到文件
                    // The fixed name means each share overwrites the previous picture.
                    picFile = new File(dir, "sharePic.jpg");

                    picOut = new FileOutputStream(picFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, picOut);
                    picOut.flush();

                    if (isExtStoragePresence) {
                        if (Build.VERSION.SDK_INT >= 24) {
                            shareIntent.putExtra(Intent.EXTRA_STREAM,
                                    FileProvider.getUriForFile(AppContext.context,
                                            AppContext.context.getPackageName() + ".fileprovider",
                                            picFile));
                        } else {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picFile));
                            shareIntent.setType("image/jpeg");
                        }
                    } else {
                        // insertImage copies the cached file into the shared image store and
                        // returns a content URI string that the receiving app can read.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(
                                context.getContentResolver(),
                                picFile.getAbsolutePath(),
                                picFile.getName(),
                                picFile.getName())));
                    }
                    shareIntent.setType("image/jpeg");
                } catch (Exception e) {
                    FileLog.logException("ShareUtil", e);
                    if (listener != null) {
                        listener.onFailure(-999);
                    }
                    if (picOut != null) {
                        try {
                            picOut.close();
                        } catch (Exception closeException) {
                            FileLog.logException("ShareUtil", closeException);
                        }
                    }
                    // Returning here skips the finally below, so the stream is closed in this
                    // branch instead.
                    return;
                }
            } else {
                // With neither a file nor a bitmap the share carries only text.
                shareIntent.setType("text/plain");
            }
        }

        try {
            // setFlags replaces every earlier flag, so the read grant added when the intent was
            // built is added again on the next line; NEW_TASK is needed to start an activity from
            // a non-activity context.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(shareIntent);
            if (listener != null) {
                listener.onSuccess();
            }
        } catch (Exception e) {
            FileLog.logException("ShareUtil", e);
            if (listener != null) {
                listener.onFailure(-999);
            }
        } finally {
            // The stream is open only when a bitmap was written; it is closed whether or not the
            // start succeeded.
            if (picOut != null) {
                try {
                    picOut.close();
                } catch (Exception e) {
                    FileLog.logException("ShareUtil", e);
                }
            }
        }
    }
}
