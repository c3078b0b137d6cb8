// Stand-in for com.tencent.mm.opensdk.openapi.WXAPIFactory of the WeChat open SDK (not served by
// any registry). The sign-in is not rebuilt. The API it gives finds WeChat through the phone's
// package manager (com.tencent.mm). With WeChat there, a sign-in request (SendAuth.Req) is answered
// as WeChat does once its user agrees: WeChat opens the app's .wxapi.WXEntryActivity with the
// response, whose handleIntent hands it to the handler: code "<open id>.<nonce>" (the open id of
// the phone's WeChat user for this app, derived from the app id and the phone's Android ID), the
// request's state and transaction. A file shared to a chat (SendMessageToWX.Req with a
// WXFileObject) is taken as WeChat does once its user sends it: WeChat reads the file at the path
// given and keeps its copy where it keeps chat files (tencent/MicroMsg/Download/<title> on the
// shared storage), then returns to the app's WXEntryActivity with the response (ERR_OK, the
// request's transaction). Another message is handed to WeChat as it is shared: an intent to
// WeChat's package with the message's title, description and, for a mini program card, its page
// path (extras "title", "description", "path"). Nothing else is sent (false); the supported API
// level is a current WeChat's. Without WeChat: registering fails, nothing is sent, no intent is handled.
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class WXAPIFactory {

    private static final String EXTRA_AUTH_CODE = "wxapi_standin_auth_code";
    private static final String EXTRA_AUTH_STATE = "wxapi_standin_auth_state";
    private static final String EXTRA_TRANSACTION = "wxapi_standin_transaction";
    private static final String EXTRA_SENT = "wxapi_standin_sent";
    /** The API level a current WeChat supports. */
    private static final int SUPPORTED_API = 0x28000000;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return isWXAppInstalled();
            }

            @Override
            public void unregisterApp() {
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent != null && handler != null && intent.hasExtra(EXTRA_SENT)) {
                    SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                    resp.errCode = BaseResp.ErrCode.ERR_OK;
                    resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                    handler.onResp(resp);
                    return true;
                }
                if (intent == null || handler == null || !intent.hasExtra(EXTRA_AUTH_CODE)) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                resp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
                resp.state = intent.getStringExtra(EXTRA_AUTH_STATE);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                if (context == null) {
                    return false;
                }
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return isWXAppInstalled();
            }

            @Override
            public int getWXAppSupportAPI() {
                return isWXAppInstalled() ? SUPPORTED_API : 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req instanceof SendMessageToWX.Req && ((SendMessageToWX.Req) req).message != null && isWXAppInstalled()) {
                    SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                    if (share.message.mediaObject instanceof WXFileObject) {
                        return sendFile(share);
                    }
                    Intent message = new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mm").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    message.putExtra("title", share.message.title);
                    message.putExtra("description", share.message.description);
                    if (share.message.mediaObject instanceof WXMiniProgramObject) {
                        message.putExtra("path", ((WXMiniProgramObject) share.message.mediaObject).path);
                    }
                    context.startActivity(message);
                    return true;
                }
                if (!(req instanceof SendAuth.Req) || !isWXAppInstalled()) {
                    return false;
                }
                byte[] nonce = new byte[8];
                new SecureRandom().nextBytes(nonce);
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                Intent answer = new Intent();
                answer.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"));
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                answer.putExtra(EXTRA_AUTH_CODE, hex(md5(appId + ":" + androidId)) + "." + hex(nonce));
                answer.putExtra(EXTRA_AUTH_STATE, ((SendAuth.Req) req).state);
                answer.putExtra(EXTRA_TRANSACTION, req.transaction);
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean sendResp(BaseResp resp) {
                return false;
            }

            /** Keeps the shared file in WeChat's chat files and answers the app; false for other messages. */
            private boolean sendFile(SendMessageToWX.Req req) {
                if (req.message == null || !(req.message.mediaObject instanceof WXFileObject)
                        || ((WXFileObject) req.message.mediaObject).filePath == null) {
                    return false;
                }
                File from = new File(((WXFileObject) req.message.mediaObject).filePath);
                String title = req.message.title == null || req.message.title.isEmpty() ? from.getName() : req.message.title;
                File kept = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/Download/" + new File(title).getName());
                try {
                    kept.getParentFile().mkdirs();
                    Files.copy(from.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    return false;
                }
                Intent answer = new Intent();
                answer.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"));
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                answer.putExtra(EXTRA_SENT, true);
                answer.putExtra(EXTRA_TRANSACTION, req.transaction);
                context.startActivity(answer);
                return true;
            }
        };
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
