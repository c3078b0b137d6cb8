/*
 * Turns an image Uri into a document file in two steps. handleUri reads the whole stream on
 * BackgroundExecutor and runs the bytes through CodecUtils.decryptBytesToString. If that yields
 * text, it uploads the text with the account and requested docType through Img2DocUploader; empty
 * or unreadable input goes straight to the failure result. resultListener converts the returned
 * string with CodecUtils.encryptToBytes, writes it under CACHE_DIR with a timestamped name, and
 * hands the File, or null on any failure, to ConvertCallback. clearCache empties CACHE_DIR and its
 * TRANSFERED_DIR subfolder.
 */
package com.tencent.belnonor.apps.importandexport.image2doc;

import app.util.CodecUtils;

import account.AccountApiProvider;
import app.AppContext;
import executor.BackgroundExecutor;
import imgupload.Img2DocUploader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import contact.vcard.DateUtil;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 图片转文档
 */
public class ImageToDocConverter {
    /**
     * Resolved once when the class loads, so AppContext.context must already be set by then.
     * TRANSFERED_DIR below is a subfolder of this directory.
     */
    public static final String CACHE_DIR = AppContext.context.getCacheDir() + "/img2doc";

    public static final String TRANSFERED_DIR = AppContext.context.getCacheDir() + "/img2doc/transfered";

    private Context context;
    private ConvertCallback callback;


    public ImageToDocConverter(Context context, ConvertCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void handleUri(final Uri uri, final int docType) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                byte[] encryptContent = null;
                try {
                    inputStream = context.getContentResolver().openInputStream(uri);
                    // available() is only an estimate. It sets the initial buffer capacity when
                    // non-zero, but both branches read until -1 regardless, so the result is the
                    // full stream either way.
                    int size = inputStream.available();
                    FileLog.logInfo(ImageToDocConverter.this.toString(), "Image2DocLog size=" + size);
                    if (size != 0) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
                        byte[] bytes = new byte[16348];
                        int read = 0;
                        while ((read = inputStream.read(bytes)) != -1) {
                            baos.write(bytes, 0, read);
                        }
                        encryptContent = baos.toByteArray();
                    } else {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] bytes = new byte[16348];
                        int read = 0;
                        while ((read = inputStream.read(bytes)) != -1) {
                            baos.write(bytes, 0, read);
                        }
                        FileLog.logInfo(ImageToDocConverter.this.toString(), "Image2DocLog realSize=" + baos.size());
                        encryptContent = baos.toByteArray();
                    }

                } catch (Exception e) {
                    // Any read error is swallowed. encryptContent then stays null and the failure
                    // result below is sent.
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                String content = null;
                if (encryptContent != null) {
                    content = CodecUtils.decryptBytesToString(encryptContent);
                }
                // Empty text after decoding counts as failure. resultListener then gets retCode
                // -1, which skips file writing and delivers null to the callback on this
                // background thread.
                if (!TextUtils.isEmpty(content)) {
                    FileLog.logInfo(ImageToDocConverter.this.toString(), "Image2DocLog handleUri:" + uri  + " handleResulttrue");
                    Img2DocUploader.upload(AccountApiProvider.getAccount().getAccount(), content, docType, resultListener);
                } else {
                    FileLog.logInfo(ImageToDocConverter.this.toString(), "Image2DocLog handleUri:" + uri + " handleResultfalse");
                    resultListener.onResult(-1, 0, null);
                }

            }
        });
    }

    /**
     * Shared by every handleUri call on this instance. It writes a file only for retCode 0 with
     * non-empty data and otherwise passes null. onConverted is not moved to the main thread here.
     */
    private Img2DocUploader.Callback resultListener = new Img2DocUploader.Callback() {
        @Override
        public void onResult(int retCode, int docformat, String receiveData) {
            FileLog.logInfo(ImageToDocConverter.this.toString(), "Image2DocLog retCode=" + retCode + " docType=" + docformat + " resultBase64=" + !TextUtils.isEmpty(receiveData));
            byte[] plain = null;
            File file = null;
            if (retCode == 0 && !TextUtils.isEmpty(receiveData)) {
                plain = null;
                if (!TextUtils.isEmpty(receiveData)) {
                    plain = CodecUtils.encryptToBytes(receiveData);
                }

                // For example, docformat 1 gives "img2doc_" plus the formatted time plus ".xlsx".
                // Any docformat other than 0, 1 or 2 leaves the suffix empty, and the name has no
                // extension.
                String fileName = "img2doc_" + DateUtil.formatTimestamp(System.currentTimeMillis());
                String suffix = "";
                switch (docformat) {
                    case 0:
                        suffix = "doc";
                        break;
                    case 1:
                        suffix = "xlsx";
                        break;
                    case 2:
                        suffix = "ppt";
                        break;
                }
                if (!TextUtils.isEmpty(suffix)) {
                    fileName += "." + suffix;
                }

                File dir = new File(CACHE_DIR);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                file = new File(CACHE_DIR + "/" + fileName);
                FileOutputStream fos = null;
                try {
                    // fos is set to null after a successful close so the finally block does not
                    // close it twice. On failure the partial file is deleted and file is set to
                    // null, so the callback never receives a half-written file.
                    fos = new FileOutputStream(file);
                    fos.write(plain);
                    fos.close();
                    fos = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                    file = null;
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (ImageToDocConverter.this.callback != null) {
                ImageToDocConverter.this.callback.onConverted(file);
            }
        }
    };


    public interface ConvertCallback {
        void onConverted(File file);
    }

    /**
     * File.delete does not recurse and fails on a non-empty directory. So a non-empty
     * TRANSFERED_DIR inside CACHE_DIR survives the first loop and is emptied by the second; the
     * folders themselves are not removed.
     */
    public static void clearCache() {
        File folder = new File(CACHE_DIR);
        if (folder.exists()) {
            File[] files = folder.listFiles();
            for (File f : files) {
                try {
                    f.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        File folder2 = new File(TRANSFERED_DIR);
        if (folder2.exists()) {
            File[] transferedFiles = folder2.listFiles();
            for (File f : transferedFiles) {
                try {
                    f.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
