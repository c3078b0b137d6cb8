/*
 * Shares a web page link to WeChat, either to a chat or to the timeline, through the WeChat SDK.
 * shareWebpage checks that WeChat is installed and supports the API, then builds the message with
 * title, description and a PNG thumbnail made by bmpToByteArray. It then tags the request with a
 * transaction string and sends it.
 */
package com.tencent.belnonor.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.belnonor.R;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.belnonor.sdk.util.CipherUtil;
import com.tencent.belnonor.wxapi.WeChatConfig;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享间接调用工具类
 */
public class WeChatShareUtil {

    /**
     * 
     * @param isComeFromMoment 是否是分享到朋友圈
     * @param title 标题
     * @param summary 摘要
     * @param iconUrl 图标URL
     * @param linkUrl 跳转URL
     * @param productOrCategory ""或者null, 朋友圈; doctor, 医生分享; ad, 广告转发;
     */
    public static void shareWebpage(boolean isComeFromMoment, String title, String summary, String iconUrl, String linkUrl, String productOrCategory) {
        // The app ID is registered on every call before any other API use.
        IWXAPI api = WXAPIFactory.createWXAPI(ContextHolder.context, WeChatConfig.getAppId());
        api.registerApp(WeChatConfig.getAppId());

        // Each failed check shows a short toast and sends nothing.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(ContextHolder.context, R.string.pack_contacts_wechat_not_installed, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!api.isWXAppSupportAPI()) {
            Toast.makeText(ContextHolder.context, R.string.pack_contacts_wechat_version_too_low, Toast.LENGTH_SHORT).show();
            return;
        }

        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = linkUrl;
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage wxmsg = new WXMediaMessage(webpage);
        wxmsg.title = title;
        wxmsg.description = summary;

        // thumbData用于保存缩略图
        Bitmap bmp;
        // The bundled icon is used when the URL is null or empty, or when CipherUtil.getBytes
        // returns null for it.
        if (iconUrl == null || iconUrl.length() == 0) {
            bmp = BitmapFactory.decodeResource(ContextHolder.context.getResources(), R.drawable.wechat_icon);
        } else {
            byte[] icon_bytes = CipherUtil.getBytes(iconUrl);
            if (icon_bytes == null) {
                bmp = BitmapFactory.decodeResource(ContextHolder.context.getResources(), R.drawable.wechat_icon);
            } else {
                // decodeByteArray returns null for undecodable bytes, and bmpToByteArray then
                // yields null thumbData.
                bmp = BitmapFactory.decodeByteArray(icon_bytes, 0, icon_bytes.length);
            }
        }
        // The bitmap is recycled after conversion since nothing here uses it again.
        wxmsg.thumbData = bmpToByteArray(bmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Matching ignores case, so ("AD", true) gives "activity_timeline"; any other non-empty
        // value leaves transaction unset.
        if (TextUtils.isEmpty(productOrCategory)) {
            req.transaction = isComeFromMoment ? "friendmap_timeline" : "friendmap_friend";
        } else if (productOrCategory.equalsIgnoreCase("doctor")) {
            req.transaction = isComeFromMoment ? "doctor_timeline" : "doctor_friend";
        } else if (productOrCategory.equalsIgnoreCase("ad")) {
            req.transaction = isComeFromMoment ? "activity_timeline" : "activity_friend";
        }
        req.message = wxmsg;
        // Timeline for moment shares, a single chat otherwise.
        req.scene = isComeFromMoment ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // The result is only logged, not returned to the caller.
        boolean isSendToFriendSucc = api.sendReq(req);
        Logger.i("ShareToWeixinUtil", "isSendToFriendSucc = " + isSendToFriendSucc);
    }

    /**
     * 工具方法，将bmp转换成byte[]。 注释：当bmp不为null并且needRecycle为true时，则在调用此函数后
     * bmp将被recycle。
     * 
     * @param bmp 需要做转换的bmp源。
     * @param needRecycle bmp数据转换完以后是否需要recycle
     * @return PNG格式的数据，bmp为null时返回null。
     */
    private static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        byte[] result = null;
        if (bmp != null) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, output);

            // Recycling comes after compress, since compress still reads the pixels.
            if (needRecycle) {
                bmp.recycle();
            }

            result = output.toByteArray();
            
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
