/*
 * Saves an image named by a URL into a pictures folder under external storage, on a background
 * executor, and reports the saved path or the failure through an optional DownloadCallback. URLs
 * starting with the PNG base64 data-URI prefix are decoded locally into a Bitmap and re-encoded as
 * a JPEG file. Any other URL is fetched by HttpDownloader into the same folder. The callback
 * therefore runs on the worker thread, not on the caller's thread.
 */
package com.tencent.wscl.wslib.platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import app.AppContext;
import com.tencent.belnonor.sdk.net.http.HttpDownloader;
import executor.BackgroundExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicLong;

/**
 * @description 保存图片工具类
 */
public final class PictureDownloadUtil {
    /**
     * 下载图片回调接口
     */
    public interface DownloadCallback {
        void onFailure(String url);

        void onSuccess(String url, String path);
    }

    /**
     * 下载图片
     */
    public static void downloadPicture(final String url, final DownloadCallback callback) {
        // All the work runs on the executor, so this method returns at once and the result arrives
        // only through the callback.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String sdcardPath = Environment.getExternalStorageDirectory().getPath();    // 获得外部存储路径

                File fileDir = new File(sdcardPath + File.separator + "belnonor" + File.separator + "pictures");    // 文件夹路径
                String[] temp = url.split("/");
                String fileName = System.currentTimeMillis() + temp[temp.length - 1];   // 文件名称

                if (!fileDir.exists()) {    // 若不存在文件夹，则新建
                    fileDir.mkdirs();
                }

                Log.i("DownloadPictureUtil", "url: " + url);
                Log.i("DownloadPictureUtil", "isBase64: " + url.startsWith("data:image/png;base64"));

                HttpDownloader hd = new HttpDownloader(AppContext.context);
                hd.setFilesDir(fileDir.getPath());
                // On a name collision, another timestamp is put in front. For example,
                // "1234cat.png" becomes "1240" + "1234cat.png", which is "12401234cat.png".
                if (new File(fileDir.getPath(), fileName).exists()) {
                    fileName = System.currentTimeMillis() + fileName;
                }
                // A name without one of the recognised image extensions gets ".jpg" added. For
                // example, "1234photo" becomes "1234photo.jpg".
                if (hasNoImageExtension(fileName.toLowerCase())) {      // 若文件名是无后缀，该为jpg
                    fileName += ".jpg";
                }

                // This branch never uses hd. The decoded image is written directly to the built
                // path, in JPEG format.
                if (url.startsWith("data:image/png;base64")) {     // 若转换为base64图片，则需通过解析编码实现下载
                    saveBase64Image(url, callback, fileDir.getPath() + File.separator + fileName);
                } else {    // 图片格式，正常下载
                    hd.setFileName(fileName);
                    // The reported path is the folder plus the name given to setFileName, so the
                    // two must stay in step.
                    boolean downloadResult = hd.download(url, false, new AtomicLong(0L));

                    if (callback != null) {
                        if (downloadResult) {
                            callback.onSuccess(url, fileDir.getPath() + File.separator + fileName);
                        } else {
                            callback.onFailure(url);
                        }
                    }
                }
            }
        });
    }

    /**
     * 若文件是无后缀
     */
    private static boolean hasNoImageExtension(String filename) {
        // Matches the extension case-insensitively against jpg, jpeg, bmp, gif and png.
        return !filename.toLowerCase().endsWith(".jpg") && !filename.toLowerCase().endsWith(".jpeg") && !filename.toLowerCase().endsWith(".bmp")
                && !filename.toLowerCase().endsWith(".gif") && !filename.toLowerCase().endsWith(".png")
                && !filename.toLowerCase().endsWith(".gif");
    }

    /**
     * 保存base64图片到文件中
     */
    private static void saveBase64Image(final String url, final DownloadCallback callback, final String fileName) {
        // Exceptions thrown while decoding or splitting the data URI are routed to onFailure
        // instead of escaping the worker thread.
        try {
            Bitmap bitmap = decodeBase64Bitmap(url);    // 解析图片编码成bitmap
            if (bitmap != null) {
                // 解析成功，保存文件
                saveBitmapToFile(bitmap, callback, fileName, url);
            } else {
                // 解析失败，回调失败信息
                if (callback != null) {
                    callback.onFailure(url);
                }
                Log.i("DownloadPictureUtil", "saveImage: fail");
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(url);
            }
            Log.i("DownloadPictureUtil", "saveImage: fail");     // 出现异常时回调失败
            e.printStackTrace();
        }
    }

    /**
     * 解析base64图片编码
     */
    private static Bitmap decodeBase64Bitmap(String url) {
        // The text after the first comma is taken as the base64 payload. A URI with no comma
        // throws ArrayIndexOutOfBoundsException, which saveBase64Image catches.
        byte[] decode = Base64.decode(url.split(",")[1], Base64.DEFAULT);
        // Returns null when the bytes are not a decodable image, which sends saveBase64Image down
        // its failure branch.
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);     // 解析图片编码为bitmap
    }

    /**
     * 通过bitmap，保存图片到文件中
     */
    private static void saveBitmapToFile(Bitmap bitmap, DownloadCallback callback, String fileName, String url) {
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(fileName);
            fileOutputStream = new FileOutputStream(file);
            // The image is written as JPEG at quality 100, whatever extension the file name
            // carries.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            Log.i("DownloadPictureUtil", "save2Album: success");
            if (callback != null) {
                // Reports the full path that was passed in, which is the same path the file was
                // written to.
                callback.onSuccess(url, fileName);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(url);
            }
            Log.i("DownloadPictureUtil", "save2Album: fail");
            e.printStackTrace();
        } finally {
            try {
                fileOutputStream.close();
            } catch (Exception e) {
            }
        }
    }
}
