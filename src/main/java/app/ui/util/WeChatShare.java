/*
 * Holds WeChat sharing helpers. Each sharing helper builds a WeChat open SDK request (webview,
 * image, webpage, text or file) and sends it through an IWXAPI from createWXApi, which shows a
 * toast and yields null when WeChat is missing or too old. Thumbnails pass through
 * compressThumbnail, which encodes a bitmap as PNG and scales it down again and again until the
 * bytes fit under 32768. shareImages goes around the SDK and starts WeChat's share activities with
 * an Intent. AppContext.context supplies the context for the SDK, toasts, resources and
 * FileProvider.
 */
package app.ui.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.belnonor.R;
import com.tencent.belnonor.wxapi.WeChatAppIds;
import com.tencent.wscl.wslib.platform.BitmapUtils;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import executor.BackgroundExecutor;
import app.AppContext;
import app.util.TextCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;

/**
 * 微信分享类
 */
public final class WeChatShare {

    /**
     * Opens url in WeChat's in-app webview; does nothing when createWXApi refuses.
     */
    public static void openWebview(String url) {
        IWXAPI api = createWXApi();
        if (api == null) {
            return;
        }

        OpenWebview.Req req = new OpenWebview.Req();
        req.url = url;
        api.sendReq(req);
    }

    /**
     * Sends the full image as PNG bytes plus a thumbnail to scene 0. Any exception is printed and
     * swallowed, so the caller gets no signal. An example is the NullPointerException from
     * bitmapToPng when path cannot be decoded.
     */
    public static void shareLocalImage(String path) {
        try {
            final IWXAPI api = createWXApi();
            if (api == null) {
                return;
            }

            // 初始化一个WXImageObject对象
            WXImageObject imageObject = new WXImageObject();

            Bitmap bmp = BitmapFactory.decodeFile(path);
            // Must be encoded before compressThumbnail runs, because that call may recycle bmp.
            imageObject.imageData = bitmapToPng(bmp);

            // 初始化WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage(imageObject);

            // 设置缩略图
            msg.thumbData = compressThumbnail(bmp);

            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "shareto_friend";
            req.message = msg;
            req.scene = 0;

            // 调用api接口发送数据到微信
            api.sendReq(req);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Target length in pixels for the longer side on the first scaling pass of compressThumbnail.
     */
    private static final int THUMBSIZE = 180;
    /**
     * Byte limit for thumbnail PNG data; compressThumbnail returns only arrays strictly shorter
     * than this.
     */
    private static final int MAX_DECODE_PICTURE_SIZE = 32768;

    /**
     * Returns the PNG of the original bitmap when it is already under 32768 bytes; a null bitmap
     * gives an empty array. Otherwise the longer side is scaled to 180 px and the target shrinks
     * by 10% each round until the PNG fits. The source bitmap is recycled as soon as scaling
     * starts, so callers must not draw it afterwards.
     */
    private static byte[] compressThumbnail(Bitmap sourceBitmap) {
        if (sourceBitmap == null) {
            return new byte[0];
        }
        byte[] data = bitmapToPng(sourceBitmap);
        if (data.length < MAX_DECODE_PICTURE_SIZE) {
            return data;
        }

        Bitmap thumbBmp = sourceBitmap;
        int width = thumbBmp.getWidth();
        int height = thumbBmp.getHeight();

        // Example: a 1800x900 bitmap has maxSize 1800, so rate is 10 and the first target is
        // 180x90.
        int maxSize = width > height ? width : height;
        final double rate = maxSize / (double) THUMBSIZE;
        double outWidth = width / rate;
        double outHeight = height / rate;

        // 逐步缩小直到 PNG 数据小于上限
        while (true) {
            // Scales from the previous round's bitmap to the absolute target size, not by a
            // relative step.
            Bitmap bitmapResult = scaleBitmap(thumbBmp, outHeight, outWidth);
            // Frees each input once its scaled copy exists, including the caller's original on the
            // first pass.
            if (!thumbBmp.isRecycled()) {
                thumbBmp.recycle();
            }

            if (bitmapResult != null) {
                data = bitmapToPng(bitmapResult);
                if (data.length < MAX_DECODE_PICTURE_SIZE) {
                    return data;
                }

                // Continuing the 1800x900 example, a 180x90 PNG still at or over the limit leads
                // to a 162x81 try next round, then 145.8x72.9.
                outWidth *= 0.9;
                outHeight *= 0.9;
            }
            thumbBmp = bitmapResult;
        }
    }

    /**
     * Turns the absolute target size into per-axis factors relative to the current size and scales
     * with filtering on.
     */
    private static Bitmap scaleBitmap(Bitmap source, double outHeight, double outWidth) {
        float scaleWidth = (float) outWidth / source.getWidth();
        float scaleHeight = (float) outHeight / source.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. Unlike bitmapToPngAndRecycle, this
     * leaves the bitmap alive.
     */
    private static byte[] bitmapToPng(Bitmap source) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Shares a link card with title, description and thumbnail to the timeline or a chat session.
     * The thumbnail comes from logoUrl decoded by TextCodec into image bytes. The bundled
     * wechat_icon is used when logoUrl is null or empty or TextCodec returns null.
     */
    public static void shareWebpage(boolean isTimeline, final String contentTitle, final String contentDescription,
            final String logoUrl, final String webUrl, final String source) {
        IWXAPI api = createWXApi();
        if (api == null) {
            return;
        }

        // 设置要分享的链接并生成WXMediaMessage对象
        WXWebpageObject webPageObject = new WXWebpageObject();
        webPageObject.webpageUrl = webUrl;
        WXMediaMessage content = new WXMediaMessage(webPageObject);
        content.title = contentTitle;
        content.description = contentDescription;

        Bitmap thumb;
        if (logoUrl == null || logoUrl.length() <= 0) {
            thumb = BitmapFactory.decodeResource(AppContext.context.getResources(), R.drawable.wechat_icon);
        } else {
            byte[] data = TextCodec.decode(logoUrl);
            if (data == null) {
                thumb = BitmapFactory.decodeResource(AppContext.context.getResources(), R.drawable.wechat_icon);
            } else {
                thumb = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }
        // thumb may be recycled here. thumbData is null when decodeByteArray could not decode the bytes.
        content.thumbData = thumb != null ? compressThumbnail(thumb) : null;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Picks the transaction tag by source. An empty source gives shareto_*, while "doctor" or
        // "ad" (any case) give their own prefixes. Any other value leaves transaction unset.
        if (TextUtils.isEmpty(source)) {
            req.transaction = isTimeline ? "shareto_timeline" : "shareto_friend";
        } else if (source.equalsIgnoreCase("doctor")) {
            req.transaction = isTimeline ? "doctor_timeline" : "doctor_friend";
        } else if (source.equalsIgnoreCase("ad")) {
            req.transaction = isTimeline ? "activity_timeline" : "activity_friend";
        }
        req.message = content;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // The send result is only logged; this method returns nothing.
        boolean isSendOK = api.sendReq(req);
        FileLog.logInfo("ShareToWeixinUtil", "isSendToFriendSucc = " + isSendOK);
    }

    /**
     * Same as shareWebpage, but all work runs on BackgroundExecutor, and the logo is loaded with
     * BitmapUtils.downloadBitmap instead of TextCodec.decode. The caller gets no result; success is
     * only logged.
     */
    public static void shareWebpageAsync(final boolean isTimeline, final String contentTitle, final String contentDescription,
                                         final String logoUrl, final String webUrl, final String source) {

        // Everything below, including the createWXApi checks and the thumbnail load, runs on the
        // executor's thread, not the caller's.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                IWXAPI api = createWXApi();
                if (api == null) {
                    return;
                }

                // 设置要分享的链接并生成WXMediaMessage对象
                WXWebpageObject webPageObject = new WXWebpageObject();
                webPageObject.webpageUrl = webUrl;
                WXMediaMessage content = new WXMediaMessage(webPageObject);
                content.title = contentTitle;
                content.description = contentDescription;

                // No null check here: compressThumbnail turns a null bitmap into an empty array,
                // so thumbData becomes empty rather than null.
                Bitmap thumb = BitmapUtils.downloadBitmap(logoUrl);
                content.thumbData = compressThumbnail(thumb);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                if (TextUtils.isEmpty(source)) {
                    req.transaction = isTimeline ? "shareto_timeline" : "shareto_friend";
                } else if (source.equalsIgnoreCase("doctor")) {
                    req.transaction = isTimeline ? "doctor_timeline" : "doctor_friend";
                } else if (source.equalsIgnoreCase("ad")) {
                    req.transaction = isTimeline ? "activity_timeline" : "activity_friend";
                }
                req.message = content;
                req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                boolean isSendOK = api.sendReq(req);
                FileLog.logInfo("ShareToWeixinUtil", "isSendToFriendSucc = " + isSendOK);
            }
        });
    }

    /**
     * Like shareWebpage, but the thumbnail comes from caller-supplied image bytes. Null or empty
     * bytes fall back to wechat_icon, and bytes that fail to decode leave thumbData null.
     */
    public static void shareWebpageWithBytes(boolean isTimeline, final String contentTitle, final String contentDescription,
            final byte[] thumbData, final String webUrl, final String source) {
        IWXAPI api = createWXApi();
        if (api == null) {
            return;
        }

        // 设置要分享的链接并生成WXMediaMessage对象
        WXWebpageObject webPageObject = new WXWebpageObject();
        webPageObject.webpageUrl = webUrl;
        WXMediaMessage content = new WXMediaMessage(webPageObject);
        content.title = contentTitle;
        content.description = contentDescription;

        Bitmap thumb;
        if (thumbData != null && thumbData.length > 0) {
            thumb = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
        } else {
            thumb = BitmapFactory.decodeResource(AppContext.context.getResources(), R.drawable.wechat_icon);
        }
        content.thumbData = thumb != null ? compressThumbnail(thumb) : null;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        if (TextUtils.isEmpty(source)) {
            req.transaction = isTimeline ? "shareto_timeline" : "shareto_friend";
        } else if (source.equalsIgnoreCase("doctor")) {
            req.transaction = isTimeline ? "doctor_timeline" : "doctor_friend";
        } else if (source.equalsIgnoreCase("ad")) {
            req.transaction = isTimeline ? "activity_timeline" : "activity_friend";
        }
        req.message = content;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        boolean isSendOK = api.sendReq(req);
        FileLog.logInfo("ShareToWeixinUtil", "isSendToFriendSucc = " + isSendOK);
    }

    /**
     * Shares plain text, using it as both content and description. Returns sendReq's result, or
     * false when WeChat is unavailable or any exception is thrown.
     */
    public static boolean shareText(boolean isTimeline, String text) {
        try {
            IWXAPI api = createWXApi();
            if (api == null) {
                return false;
            }

            WXTextObject textObj = new WXTextObject(text);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = text;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Unlike the webpage methods, the tag here is fixed per scene and does not depend on a
            // source.
            req.transaction = isTimeline ? "shareto_timeline_by_phone_number_confirm"
                    : "shareto_friend_by_phone_number_confirm";
            req.message = msg;
            req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            boolean isSendOK = api.sendReq(req);
            FileLog.logInfo("ShareToWeixinUtil", "isSendToFriendSucc = " + isSendOK);
            return isSendOK;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Encodes to PNG and then recycles the bitmap, so the caller must not reuse it; a null bitmap
     * gives null.
     */
    private static byte[] bitmapToPngAndRecycle(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        bitmap.recycle();
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Creates and registers a fresh API object on each call. It returns null after a short toast
     * when WeChat is not installed or its supported API level is below 0x21020001. Every share
     * method except shareImages gets its IWXAPI here.
     */
    private static IWXAPI createWXApi() {
        IWXAPI api = WXAPIFactory.createWXAPI(AppContext.context, WeChatAppIds.getAppId());
        api.registerApp(WeChatAppIds.getAppId());
        if (!api.isWXAppInstalled()) {
            Toast.makeText(AppContext.context, R.string.pack_contacts_wechat_not_installed, Toast.LENGTH_SHORT).show();
            return null;
        }

        if (api.getWXAppSupportAPI() < 0x21020001) {
            Toast.makeText(AppContext.context, R.string.pack_contacts_wechat_version_too_low, Toast.LENGTH_SHORT).show();
            return null;
        }
        return api;
    }

    /**
     * Unlike createWXApi, this shows no toast, ignores the version and unregisters the app
     * afterward.
     */
    public static boolean isWXAppInstalled() {
        IWXAPI api = WXAPIFactory.createWXAPI(AppContext.context, WeChatAppIds.getAppId());
        api.registerApp(WeChatAppIds.getAppId());

        boolean isInstalled = api.isWXAppInstalled();
        api.unregisterApp();

        return isInstalled;
    }

    /**
     * An empty tag makes buildImageTransaction fall back to a timestamp.
     */
    public static boolean shareImage(boolean isTimeline, File file) {
        return shareImageWithTag(isTimeline, file, "");
    }

    /**
     * Sends the image by file path rather than by bytes. Returns false when the file does not
     * exist or createWXApi refuses, and sendReq's result otherwise. A null file throws
     * NullPointerException.
     */
    public static boolean shareImageWithTag(boolean isTimeline, File file, String tag) {
        if (!file.exists()) {
            return false;
        }

        WXImageObject imageObject = new WXImageObject();
        imageObject.setImagePath(file.getAbsolutePath());
        WXMediaMessage imageMessage = new WXMediaMessage();
        imageMessage.mediaObject = imageObject;
        SendMessageToWX.Req imageReq = new SendMessageToWX.Req();
        imageReq.transaction = buildImageTransaction(tag);
        imageReq.message = imageMessage;
        imageReq.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        IWXAPI api = createWXApi();
        if (api == null) {
            return false;
        }
        return api.sendReq(imageReq);
    }

    /**
     * Example: tag "abc" gives "imageabc", so repeated shares with one tag reuse a transaction.
     * When StringUtil.isBlank(tag) holds, the result is "image" followed by the current
     * milliseconds.
     */
    private static String buildImageTransaction(String tag) {
        String result;
        if (StringUtil.isBlank(tag)) {
            result = "image" + System.currentTimeMillis();
        } else {
            result = "image" + tag;
        }
        return result;
    }

    public static void shareImages(Context context, boolean isTimeline, ArrayList<Uri> uriList) {
        Intent imageIntent = new Intent();
        if (isTimeline) {
            imageIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
        } else {
            imageIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        }
        imageIntent.setType("image/*");
        if (uriList.size() == 1) {
            imageIntent.setAction(Intent.ACTION_SEND);
            try {
                if (Build.VERSION.SDK_INT >= 24) {
                    imageIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(AppContext.context, AppContext.context.getPackageName() + ".fileprovider", new File(new URI(uriList.get(0).toString()))));
                } else {
                    imageIntent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            imageIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            // Below API 24 the caller's list is passed through unchanged.
            ArrayList<Uri> streamList = uriList;
            if (Build.VERSION.SDK_INT >= 24) {
                streamList = new ArrayList<Uri>();
                try {
                    for (Uri uri : uriList) {
                        streamList.add(FileProvider.getUriForFile(AppContext.context, AppContext.context.getPackageName() + ".fileprovider", new File(new URI(uri.toString()))));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            imageIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streamList);
        }
        imageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(imageIntent);
    }

    /**
     * Shares a file by path to a chat session. Returns true once sendReq has been called, whatever
     * it reports, and false only when createWXApi refuses.
     */
    public static boolean shareFile(String title, String filePath) {
        WXFileObject fileObject = new WXFileObject();
        fileObject.filePath = filePath;
        WXMediaMessage msg = new WXMediaMessage(fileObject);
        msg.title = title;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond clock supplies the value, so two calls within one millisecond share a
        // transaction.
        req.transaction = String.valueOf(System.currentTimeMillis()); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        IWXAPI api = createWXApi();
        if (api != null) {
            api.sendReq(req);
            return true;
        }
        return false;
    }
}
