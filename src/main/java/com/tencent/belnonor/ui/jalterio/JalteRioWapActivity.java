/*
 * Loads a page URL taken from intent extras into a WebView with a JS bridge, titled from the
 * extras, and shares to WeChat chats when its listener callbacks fire. Each share callback packs
 * url and name into a Bundle and posts it to a Handler that holds the activity weakly: what 1
 * sends a card, and what 2 sends a group invite and then finishes. A loading dialog is shown once
 * the UI is initialised. It is closed when the bridge reports start (what 3) or when the activity
 * stops. onReAuth opens the auth screen and closes this one. onDestroy detaches and destroys the
 * WebView and the bridge.
 */
package com.tencent.belnonor.ui.jalterio;

import app.ui.util.BitmapLoader;

import app.jalterio.JalteRioActionListener;
import app.jalterio.JalteRioJsBridge;
import app.jalterio.JalteRioManager;

import common.display.ScreenUtil;

import prefs.SharedPrefsSettings;

import app.report2.SoftUseUploadController;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.belnonor.R;
import com.tencent.belnonor.common.webview.BelnoNorJsApiBridge;
import com.tencent.belnonor.common.webview.WebViewEx;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.wxapi.WeChatAppIds;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 名片夹内核展示Activity
 *
 */
public class JalteRioWapActivity extends PimBaseActivity implements JalteRioActionListener {
    /**
     * WebView中链接
     */
    public final static String WCCARDURL = "WCCARDURL";
    /**
     * WebView中链接标题
     */
    public final static String WCCARDTITLE = "WCCARDTITLE";
    /**
     * WebView中链接缩略图链接
     */
    public final static String LANVEVAN_THUMNAL_URL = "WCCARDTHUMNALURL";

    /**
     * 日志标签
     */
    private static final String TAG = "JalteRioWapActivity";
    /**
     * 核心名片链接
     */
    private String url = null;
    /**
     * 核心名片信息缩略图
     */
    private String thumbnailUrl = null;
    /**
     * 名片标题
     */
    private String title = null;
    /**
     * 加载内核链接的WebView
     */
    private WebViewEx webView = null;
    /**
     * js与java交换通道
     */
    private BelnoNorJsApiBridge jsApiBridge;

    /**
     * 分享缩略图宽度
     */
    private int thumbWidth = 0;

    /**
     * 分享缩略图高度
     */
    private int thumbHeight = 0;

    /**
     * Dialog
     */
    private Dialog loadingDialog = null;

    /**
     * 消息处理
     */
    private Handler handler;

    /**
     * activity handler
     */
    private static class ActivityHandler extends Handler {
        /**
         * 客户弱引用
         */
        private final WeakReference<JalteRioWapActivity> act;

        /**
         * 消息更新
         *
         * @param msg 消息Message
         */
        @Override
        public void handleMessage(Message msg) {
            // The activity is held weakly so queued messages do not keep a destroyed activity
            // alive. Once it has been collected, messages are dropped.
            JalteRioWapActivity v = act.get();
            if (v == null) {
                return;
            }
            // Codes: 1 is posted by onCardSendToWX, 2 by onCollectSendToWX, and 3 by the bridge's
            // onStart.
            switch (msg.what) {
                case 1:
                    v.sendCardToWX(msg.getData());
                    break;
                case 2:
                    // 检测微信公众号
                    if (!JalteRioManager.getInstance().isLoggedIn()
                            && SharedPrefsSettings.getInstance().getBoolean("W_C_C_P_N", true)) {
                        // The flag is cleared before starting the screen, so the public-number
                        // screen opens at most once while the stored preference stays false.
                        SharedPrefsSettings.getInstance().putBoolean("W_C_C_P_N", false);
                        FileLog.logDebug(TAG, "\u53d1\u9001\u540d\u7247\u7ec4\u7ed9\u5fae\u4fe1\u597d\u53cb\uff0c\u6ca1\u6709\u5173\u6ce8\u516c\u4f17\u53f7");
                        v.startActivity(new Intent(v, JalteRioPublicNumberActivity.class));
                    }

                    // The invite is sent whether or not that screen was opened. sendCollectToWX
                    // then finishes this activity.
                    v.sendCollectToWX(msg.getData());
                    break;
                case 3:
                    v.dismissLoading();
                    break;
                default:
                    break;
            }
        }

        /**
         * 构造函数
         * @param act 关联acticity
         */
        public ActivityHandler(JalteRioWapActivity act) {
            this.act = new WeakReference<JalteRioWapActivity>(act);
        }
    };

    @Override
    protected void initData() {
        // Without an intent the method returns before setContentView, so webView, handler and
        // jsApiBridge stay null.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            url = bundle.getString(WCCARDURL);
            title = bundle.getString(WCCARDTITLE);
            thumbnailUrl = bundle.getString(LANVEVAN_THUMNAL_URL);
        }

        // The content view must be set before the findViewById calls below.
        setContentView(R.layout.layout_lanvevan_wap);
        AndroidLTopbar titleBar = (AndroidLTopbar) findViewById(R.id.feedback_wap_top_bar);
        titleBar.setTitleText(title);
        titleBar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }, R.drawable.pimui_back_def_white);

        // 获取微信分享图片尺寸
        thumbWidth = ScreenUtil.dpToPx(40.0F);
        // 40dp is converted to pixels for the thumbnail requested from BitmapLoader, which
        // receives height before width.
        thumbHeight = ScreenUtil.dpToPx(40.0F);
        // The handler must exist before the bridge, because the bridge's onStart posts message 3
        // to it.
        handler = new ActivityHandler(this);
        webView = (WebViewEx) findViewById(R.id.wc_wap_web_view);
        jsApiBridge = new BelnoNorJsApiBridge(webView, new BelnoNorJsApiBridge.JsBridgeListener() {

            @Override
            public void onVisibilityChanged(boolean visible) {

            }

            @Override
            public void onTitleChanged(String title) {

            }

            @Override
            public void onProgressChanged2(int newProgress) {

            }

            @Override
            public void onErrorCode(int errorCode) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onBackPressed() {
                finish();
            }

            @Override
            public void onBack() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {
                // Page start closes the loading dialog opened in onUIInitFinished.
                handler.sendEmptyMessage(3);
            }
        }, url, new HashMap<String, String>());
        // The page's script reaches this object under the name "wccardjsi".
        jsApiBridge.addJavascriptInterface3(new JalteRioJsBridge(this), "wccardjsi");
        jsApiBridge.setTextEncoding("GBK");
        webView.loadUrl(url);
    }

    @Override
    protected void onUIInitFinished() {
        // The dialog opened here is closed by message 3 or by onStop, whichever comes first.
        showLoading(getString(R.string.lanvevan_loading));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FileLog.logInfo(TAG,"onStop");
        dismissLoading();
    }

    /**
     * back键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first walks the WebView's history. Only when there is none left does it fall
            // through to the default handling.
            if (null != webView && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCardSendToWX(String url, String name) {
        // The keys "RUL" and "NAME" must match the ones read in buildCardMessage. Posting runs the
        // share on the handler's looper thread rather than the caller's.
        SoftUseUploadController.reportCount(30424, false);
        FileLog.logDebug(TAG, "onCardSendToWX():url = " + url + ", name = " + name);
        Message msg = handler.obtainMessage();
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putString("RUL", url);
        bundle.putString("NAME", name);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 分享卡片给微信朋友
     */
    private void sendCardToWX(Bundle bundle) {
        WXMediaMessage msg = buildCardMessage(bundle);
        // Null means the bundle or its url was missing, so nothing is sent.
        if (null == msg)
            return;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // transaction字段用于唯一标识
        req.transaction = "send";
        req.message = msg;
        // WXSceneSession targets a chat conversation, not the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // An API instance is created for each send, using the app id from WeChatAppIds.
        IWXAPI api = WXAPIFactory.createWXAPI(this, WeChatAppIds.getAppId());
        api.sendReq(req);
    }

    /**
     * 构建分享名片的消息内容
     */
    private WXMediaMessage buildCardMessage(Bundle bundle) {
        if (bundle == null) {
            FileLog.logError(TAG, "sendCardToWX() bundle null IT WILL NEVER HAPPEN");
            return null;
        }

        String url = bundle.getString("RUL");
        if (url == null) {
            FileLog.logError(TAG, "sendCardToWX() url null IT WILL NEVER HAPPEN");
            return null;
        }

        String name = bundle.getString("NAME");
        // A missing name becomes "", so the title is then just the share-title string.
        if (name == null) {
            name = "";
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = name + getString(R.string.card_share_title);
        msg.description = getString(R.string.card_share_description1) + name + getString(R.string.card_share_description2);

        // 这里替换一张自己工程里的图片资源
        if (thumbnailUrl == null) {
            // With no thumbnail URL, the default picture is compressed to JPEG at quality 80. The
            // cast requires that drawable to be a BitmapDrawable.
            BitmapDrawable mBitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_photo_default);
            Bitmap bitmap = mBitmapDrawable.getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            msg.thumbData = baos.toByteArray();
        } else {
            byte[] temp = null;
            temp = BitmapLoader.getInstance(this).getImageBytes(thumbnailUrl, thumbHeight, thumbWidth);
            // If BitmapLoader returns no bytes, the same default-picture fallback is used.
            if (temp == null) {
                BitmapDrawable mBitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_photo_default);
                Bitmap bitmap = mBitmapDrawable.getBitmap();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                msg.thumbData = baos.toByteArray();
            } else {
                msg.thumbData = temp;
            }
        }

        return msg;
    }

    @Override
    public void onCollectSendToWX(String url, String name) {
        FileLog.logInfo(TAG, "onCollectSendToWX():url = " + url + ", name = " + name);
        // This report count differs from the card path's (30424), which keeps the two share kinds
        // apart.
        SoftUseUploadController.reportCount(30422, false);

        Message msg = handler.obtainMessage();
        msg.what = 2;
        Bundle bundle = new Bundle();
        bundle.putString("RUL", url);
        bundle.putString("NAME", name);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 发送名片组邀请给微信朋友，然后关闭页面
     */
    private void sendCollectToWX(Bundle bundle) {
        FileLog.logDebug(TAG, "sendNewCardGroupToWXList");
        WXMediaMessage msg = buildCollectMessage(bundle);
        if (null == msg)
            return;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "collect";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession; // 分享给微信朋友
        IWXAPI api = WXAPIFactory.createWXAPI(this, WeChatAppIds.getAppId());
        api.sendReq(req);
        // Unlike a card share, an invite closes this activity right after the request is sent.
        finish();
    }

    /**
     * 构造邀请名片组消息
     */
    private WXMediaMessage buildCollectMessage(Bundle bundle) {
        if (bundle == null) {
            FileLog.logError(TAG, "sentCollectToWX() bundle null IT WILL NEVER HAPPEN");
            return null;
        }

        String url = bundle.getString("RUL");
        if (url == null) {
            FileLog.logError(TAG, "sentCollectToWX() url null IT WILL NEVER HAPPEN");
            return null;
        }

        String name = bundle.getString("NAME");
        if (name == null) {
            name = "";
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // The title is a fixed string, and the name goes in front of the invite text. The
        // thumbnail is always the bundled wccardshare picture.
        msg.title = getString(R.string.card_share_invited);
        msg.description = name + getString(R.string.card_collect_invited);
        // 这里替换一张自己工程里的图片资源
        BitmapDrawable mBitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.wccardshare);
        Bitmap bitmap = mBitmapDrawable.getBitmap();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        msg.thumbData = baos.toByteArray();
        return msg;
    }

    @Override
    public void onReAuth() {
        FileLog.logError(TAG, "onReAuth()");
        Intent intent = new Intent();
        intent.setClass(this, JalteRioAuthActivity.class);
        // The auth screen receives jump_from_belnonor = true, and this activity closes.
        intent.putExtra("jump_from_belnonor", true);
        startActivity(intent);
        finish();
    }

    /**
     * 打开Loading
     */
    private void showLoading(String message) {
        // No dialog is shown once the activity is finishing, and any exception from building or
        // showing it is swallowed. The builder is given this class, the same key that onDestroy
        // passes to dismissAll.
        if (!isFinishing()) {
            try {
                DialogManager.DialogBuilder db = new DialogManager.DialogBuilder(JalteRioWapActivity.this, JalteRioWapActivity.class);
                db.setSecondaryMessage(message).setCancelable(true);
                loadingDialog = db.create(3);
                loadingDialog.show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 隐藏Loading
     */
    private void dismissLoading() {
        try {
            // Safe to call before any dialog exists or after it is closed, which matters because
            // both onStop and message 3 call it.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent and its clients and JavaScript are switched off
        // before destroy(). The field is then set to null so that onKeyDown's null check skips it.
        DialogManager.dismissAll(JalteRioWapActivity.class);
        if (webView != null) {
            ViewGroup VG = (ViewGroup) webView.getParent();
            if (VG != null) {
                VG.removeView(webView);
            }
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(false);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        // The bridge is torn down after the WebView, and super.onDestroy runs last.
        if (jsApiBridge != null) {
            jsApiBridge.destroy();
            jsApiBridge = null;
        }
        super.onDestroy();
    }

    @Override
    public void onFavouriteChanged() {
        return;
    }
}
