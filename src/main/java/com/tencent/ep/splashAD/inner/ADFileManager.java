/*
 * Keeps a disk cache of splash ad images and videos in a splash_res folder under the app's files
 * directory. Each cached file is named by a tag (an md5 from the ad, or the md5 of the URL for
 * images) plus "@@@" and a creation timestamp. getFilePath resolves a tag to an existing file or
 * to a fresh timestamped name, and cleanExpiredFiles uses that timestamp to drop files older than
 * seven days. Downloads run on a background thread and write to a name ending in temp before
 * copying to the final name; lookups skip temp names. init must run after SplashAdProxy has stored
 * the app context.
 */
package com.tencent.ep.splashAD.inner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.qq.e.comm.util.Md5Util;
import com.tencent.ep.splashAD.adpublic.SplashAdProxy;
import com.tencent.qqpim.discovery.AdDisplayModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

public class ADFileManager {
    private static String rootPath;
    private static ADFileManager instance;

    private ADFileManager() {}

    /**
     * Needs SplashAdProxy.getAppContext() to be non-null, so it runs from SplashAdProxy.init after
     * the context is stored. Expired files are removed once per init.
     */
    public static void init() {
        rootPath = SplashAdProxy.getAppContext().getFilesDir().getPath()
                + File.separator + "splash_res";
        instance = new ADFileManager();
        ensureRootDir();
        cleanExpiredFiles();
    }

    public static synchronized ADFileManager getInstance() {
        if (instance == null) {
            throw new NullPointerException("please call init() firstly!!");
        }
        return instance;
    }

    private static final String TAG = "ADFileManager";

    /**
     * The tag is resolved the way downloadAds resolves image tags: imageMd5, or the md5 of
     * imageUrl when that is empty. If nothing is cached, getFilePath returns a fresh name that
     * does not exist, the open fails and null is returned.
     */
    public Bitmap loadImage(AdDisplayModel model) {
        Bitmap bitmap = null;
        FileInputStream inputStream = null;

        try {
            String tag = model.imageMd5;
            if (TextUtils.isEmpty(tag)) {
                tag = Md5Util.encode(model.imageUrl);
            }
            inputStream = new FileInputStream(getFilePath(tag));
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (FileNotFoundException e) {
            ADLog.error(TAG, "get file error " + model.imageMd5 + " , " + e.getMessage());
            bitmap = null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Throwable throwable) {
                ADLog.error(TAG, "[getADImage] finally error : " + throwable.getMessage());
            }

        }
        return bitmap;
    }

    private boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Runs on a new thread so network and disk work stay off the caller's thread. A file is
     * downloaded only when getFilePath finds no cached file for its tag; video tags use videoMd5
     * alone, while image tags fall back to the md5 of the URL.
     */
    public void downloadAds(final List<AdDisplayModel> models) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (AdDisplayModel ad : models) {
                    if (!ad.isGdtAd) {
                        String url = null;
                        String tag = null;
                        boolean isVideo = false;
                        if (AdTypeChecker.isImageType(ad.templateType)) {
                            url = ad.imageUrl;
                            tag = TextUtils.isEmpty(ad.imageMd5) ? Md5Util.encode(url) : ad.imageMd5;
                        } else if (AdTypeChecker.isVideoType(ad.templateType)) {
                            url = ad.videoUrl;
                            tag = ad.videoMd5;
                            isVideo = true;
                        } else if (AdTypeChecker.isSpecialType(ad.templateType)) {
                            // prefer the video, fall back to the image
                            if (TextUtils.isEmpty(ad.videoUrl)) {
                                // A special ad with neither a video nor an image URL is skipped.
                                if (TextUtils.isEmpty(ad.imageUrl)) {
                                    continue;
                                }
                                url = ad.imageUrl;
                                tag = TextUtils.isEmpty(ad.imageMd5) ? Md5Util.encode(url) : ad.imageMd5;
                            } else {
                                url = ad.videoUrl;
                                tag = ad.videoMd5;
                                isVideo = true;
                            }
                        } else {
                            continue;
                        }


                        // Videos are fetched only on Wi-Fi; images download on any network.
                        if (isVideo && !NetworkUtils.isWifiConnected()) {
                            ADLog.info(TAG, "res is video ,but net isnot wifi,stop download!");
                            continue;
                        }

                        String filePath = getFilePath(tag);
                        if (!fileExists(filePath)) {
                            downloadFile(url, filePath);
                        }
                    }
                }

            }
        }, "ep_splashAD_ADFileDownload").start();
    }

    /**
     * Looks up by videoMd5 only, so it serves video ads. With nothing cached, the File points at a
     * fresh name that does not exist yet.
     */
    public File getAdFile(AdDisplayModel model) {
        String path = getFilePath(model.videoMd5);
        return new File(path);
    }

    public String getFilePath(String tag) {
        if (tag != null) {
            tag = new File(tag).getName();
        }
        File root = new File(rootPath);
        String path;
        if (!TextUtils.isEmpty(tag) && root.list() != null) {
            for (String file : root.list()) {
                if (file.startsWith(tag) && !file.endsWith("temp")) {
                    path = rootPath + File.separator + file;
                    ADLog.error(TAG, "getFilePath1.path : " + path);
                    return path;
                }
            }
        }
        path = rootPath + File.separator + tag + "@@@" + System.currentTimeMillis();
        ADLog.error(TAG, "getFilePath2.path : " + path);
        return path;
    }

    private static boolean isExpired(String fileName) {
        String[] split = fileName.split("@@@");
        if (split == null) {
            return true;
        }
        if (split.length < 2) {
            return true;
        }
        long time = 0;
        try {
            time = Long.parseLong(split[1]);
        } catch (NumberFormatException e) {
            return true;
        }

        if (time > System.currentTimeMillis()) {
            return true;
        }

        if (System.currentTimeMillis() - time > 1000 * 60 * 60 * 24 * 7) {
            return true;
        }

        return false;
    }

    /**
     * Deletes expired files in listing order and stops at the first delete that fails, leaving the
     * rest for a later init.
     */
    private static void cleanExpiredFiles() {
        File root = new File(rootPath);
        if (root.list() == null) {
            return;
        }

        for (String fileName : root.list()) {
            ADLog.info(TAG, "res file: " + fileName);
            if (isExpired(fileName)) {
                boolean b = new File(rootPath + File.separator + fileName).delete();
                ADLog.info(TAG, "delete  " + fileName + " , del : " + b);
                if (!b) {
                    break;
                }
            }
        }
    }

    private static String tempName(String name) {
        return name + "temp";
    }

    /**
     * The body is written to filename plus temp and only then copied to filename, so the final
     * name appears only after the whole body has been read. Any failure is logged and swallowed,
     * and the returned File is the target whether or not it was written.
     */
    private static File downloadFile(String urlStr, String filename) {
        ADLog.info(TAG, "filename : " + filename + " , urlStr : " + urlStr);
        if (urlStr == null) {
            return null;
        }
        ensureRootDir();

        String tempFileName = tempName(filename);
        File tempFile = new File(tempFileName);
        File tempTargetFile = new File(filename);

        OutputStream os = null;
        InputStream is = null;
        try {
            tempFile.deleteOnExit();
            URL url = new URL(urlStr);
            is = url.openStream();
            os = new FileOutputStream(tempFile);

            //将文件写进来
            byte[] buffer = new byte[1024];
            int ch = 0;
            int total = 0;
            while ((ch = is.read(buffer)) > 0) {
                os.write(buffer, 0, ch);
                total += ch;
            }
            ADLog.info(TAG, "download  success , size : " + total + " ,url : " + urlStr);
            tempTargetFile.deleteOnExit();

            copyFile(tempFileName, filename);
            ADLog.info(TAG, "copy  success , size : " + total + " ,url : " + urlStr);
        } catch (Throwable throwable) {
            ADLog.error(TAG, "download error : " + throwable.getMessage());
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Throwable throwable) {
                ADLog.error(TAG, "download finally error : " + throwable.getMessage());
            }

        }

        return tempTargetFile;
    }

    /**
     * Copies only when the source exists. On an error the partly written destination is deleted so
     * getFilePath cannot return it. The temp source is left in place for cleanExpiredFiles.
     */
    public static void copyFile(String srcPathStr, String desPathStr) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            File file1 = new File(srcPathStr);
            if (file1.exists()) {
                fis = new FileInputStream(srcPathStr); //读入原文件
                fos = new FileOutputStream(desPathStr);
                byte[] buffer = new byte[1444];
                int len;
                int total = 0;
                while ((len = fis.read(buffer)) != -1) {
                    total += len;
                    System.out.println(total);
                    fos.write(buffer, 0, len);
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
            new File(desPathStr).delete();

        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Throwable throwable) {
                ADLog.error(TAG, "[copyFile] finally error : " + throwable.getMessage());
            }

            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Throwable throwable) {
                ADLog.error(TAG, "[copyFile] finally error : " + throwable.getMessage());
            }

        }
    }

    /**
     * Returns null only when the directory is missing and cannot be created; otherwise returns the
     * root directory.
     */
    private static File ensureRootDir() {
        File root = new File(rootPath);
        if (!root.exists()) {
            boolean mkdirs = root.mkdirs();
            if (!mkdirs) {
                ADLog.error(TAG, "failed to create folder: " + rootPath);
                return null;
            } else {
                ADLog.info(TAG, "rootPath : " + rootPath + " dir create success");
                return root;
            }
        } else {
            int size = root.list() == null ? 0 : root.list().length;
            ADLog.info(TAG, "rootPath : " + rootPath + " dir exists,and files : " + size);
            return root;
        }
    }

}
