/*
 * Shows one optional promotional entry whose title, link and icon come from the share-activity
 * command cached in ShareActivityCache. initData runs the launcher tasks, inflates the layout and
 * top bar, and hides the entry and its new-flag until showOperationActivity decides whether to
 * show them. A tap on the entry reports a count, clears the account red dot and hides the flag.
 * jumpToWebViewForOperationActivity then rebuilds the link and opens it in
 * BelnoNorWebViewActivity. handleLinkUrl rewrites a URL so that its whole query travels as one
 * encrypted hex value in a p parameter.
 */
package com.tencent.belnonor.ui;

import app.launcher2.TaskLauncher;
import network.NetworkChecker;
import app.reddot.RedDotManager;
import app.report2.SoftUseUploadController;
import app.util.Md5Utils;
import app.ui.util.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.galrodor.business.imageads.ImageAdsCache;
import com.tencent.belnonor.common.galrodor.business.wxactivity.ShareActivityCache;
import com.tencent.belnonor.common.galrodor.business.wxactivity.ShareActivityGalroDor;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.jumpcontroller.JumpEntryController;
import com.tencent.belnonor.jumpcontroller.JumpStatReporter;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.UnsupportedEncodingException;

public class JoyfulFunctionActivity extends PimBaseActivity {

    private RelativeLayout activityLayout; // 运营活动是否展示
    private TextView activityText; // 运营活动标题
    private ImageView newFlagIcon; // 运营活动new标记是否展示
    private ImageView activityIcon;

    /**
     * These three fields hold the last values read from the cached command. They stay null when no
     * command was ever cached, which keeps the entry hidden.
     */
    private String activityTitle = null; // 活动标题
    private String activityUrl = null; // 活动链接
    private String activityIconUrl = null; // 活动icon

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 整个活动布局
            if (v.getId() == R.id.activity_rl) {
                // 去掉new小红点
                SoftUseUploadController.reportCount(30279, false);
                // Clearing the stored red dot stops the flag from coming back the next time
                // showOperationActivity reads isOpenAccountRedDot. Hiding the view updates the
                // current screen without reading the cache again.
                RedDotManager.getInstance().setOpenAccountRedDot(false);
                newFlagIcon.setVisibility(View.GONE);
                // 跳转webview
                jumpToWebViewForOperationActivity();
            }
        }
    };

    /**
     * A null context makes this a no-op. A null bundle is replaced by an empty one, so the extras
     * are always set.
     */
    public static void jumpToMe(Context context, Bundle bundle) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        if (bundle == null) {
            bundle = new Bundle();
        }
        intent.putExtras(bundle);
        intent.setClass(context, JoyfulFunctionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        FileLog.logInfo("JoyfulFunctionActivity", "initData");

        TaskLauncher.runAll(getApplicationContext());

        setContentView(R.layout.joyful_function);
        readJumpFromIntent();

        activityLayout = (RelativeLayout) findViewById(R.id.activity_rl);
        // The entry and its flag start hidden so that nothing shows before showOperationActivity
        // has checked the cache.
        activityLayout.setVisibility(View.GONE);
        activityLayout.setOnClickListener(clickListener);
        activityText = (TextView) findViewById(R.id.activity_tv);
        activityIcon = (ImageView) findViewById(R.id.activity_icon_iv);
        newFlagIcon = (ImageView) findViewById(R.id.activity_new_flag_iv);
        newFlagIcon.setVisibility(View.GONE);
        // This must run after every findViewById above, because setActivityParams writes into
        // those views.
        showOperationActivity();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that a later getIntent() returns the newest intent instead of the one that
        // first created the activity.
        setIntent(intent);
    }

    /**
     * Only sets the top bar title and a back icon whose tap finishes the activity; nothing is read
     * from the intent.
     */
    private void readJumpFromIntent() {
        AndroidLTopbar mAndroidLTopbar = (AndroidLTopbar) findViewById(R.id.joyful_function_top_bar);
        mAndroidLTopbar.setTitleText(R.string.str_setting_joyful_function);
        mAndroidLTopbar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JoyfulFunctionActivity.this.finish();
            }
        }, R.drawable.pimui_back_def_white);
    }

    @Override
    protected void onUIInitFinished() {

    }

    public void showOperationActivity() {
        FileLog.logInfo("JoyfulFunctionActivity", "showActivity()");
        // 运营活动
        ShareActivityGalroDor shareActivityCmd = ShareActivityCache.getInstance().getShareActivityCmd();
        // With no cached command the fields keep whatever they held before, so on a first call
        // they stay null and the entry is hidden.
        if (shareActivityCmd != null) {
            activityTitle = shareActivityCmd.activityId;
            activityUrl = shareActivityCmd.linkUrl;
            activityIconUrl = shareActivityCmd.extraInfo;
        }
        // Both title and link must be non-empty. For example, a title with an empty link hides the
        // entry. When both are present the entry shows and the new-flag follows the stored red-dot
        // state.
        if (TextUtils.isEmpty(activityTitle) || TextUtils.isEmpty(activityUrl)) {
            FileLog.logInfo("JoyfulFunctionActivity", "不展示运营活动");
            setActivityParams(false, false, activityTitle, activityIconUrl);
        } else {
            FileLog.logInfo("JoyfulFunctionActivity", "展示运营活动");
            setActivityParams(true, RedDotManager.getInstance().isOpenAccountRedDot(), activityTitle, activityIconUrl);
        }
    }

    /**
     * When hidden, the text and icon are left untouched; only the layout visibility changes. When
     * shown, an exposure count is reported each time and the icon is loaded at 24 by 24.
     */
    public void setActivityParams(boolean isShowActivity, boolean isShowRedDot, String text, String iconUrl) {
        if (isShowActivity) {
            // 曝光
            SoftUseUploadController.reportCount(30278, false);

            activityText.setText(text);
            FileLog.logInfo("JoyfulFunctionActivity", "iconUrl: " + iconUrl);
            ImageLoader.getInstance(getApplicationContext()).display((View) activityIcon, iconUrl, 24, 24);
            newFlagIcon.setVisibility(isShowRedDot ? View.VISIBLE : View.GONE);
            activityLayout.setVisibility(View.VISIBLE);
        } else {
            activityLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Reads the cache again rather than the fields, so a tap does nothing if the command has since
     * gone. The entry report comes first, and the network check comes before any red dot is
     * cleared. An offline tap therefore only shows a toast and leaves the red dots as they were.
     */
    public void jumpToWebViewForOperationActivity() {
        JumpStatReporter.reportEntry();
        ShareActivityGalroDor shareActivityCmd = ShareActivityCache.getInstance().getShareActivityCmd();
        if (shareActivityCmd != null) {
            if (!NetworkChecker.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.synccontact_network_tips, Toast.LENGTH_SHORT).show();
                return;
            }
            JumpStatReporter.reportCleanEnd();

            RedDotManager.getInstance().setOpenAccountRedDot(false);
            RedDotManager.getInstance().setJumpRedDot(0L, 0L, false, "", "", 0L);

            String linkUrl = shareActivityCmd.linkUrl;
            if (shareActivityCmd.linkUrl != null) {
                // A link with exactly three '|'-separated parts, such as a|b|c, is built by
                // ImageAdsCache. Any other link goes through handleLinkUrl. If that result ends in
                // "p=", there was no query to encrypt and the raw link is used as is. For example,
                // a link without '?' becomes link?p= and is therefore replaced by the original.
                if (shareActivityCmd.linkUrl.split("\\|").length == 3) {
                    linkUrl = ImageAdsCache.getInstance().buildAdUrl(shareActivityCmd.linkUrl);
                } else {
                    linkUrl = handleLinkUrl(shareActivityCmd.linkUrl);
                    if (!TextUtils.isEmpty(linkUrl) && linkUrl.endsWith("p=")) {
                        linkUrl = shareActivityCmd.linkUrl;
                    }
                }
            }
            // Keys the web view reads. The share and icon values come from differently named
            // command fields: icon_url from title, share_url from picUrl, share_title from
            // subTitle, share_descriptor from buttonText. JavaScript is always enabled.
            Bundle bundle = new Bundle();
            bundle.putString("title", shareActivityCmd.activityId);
            bundle.putString("url", linkUrl);
            bundle.putBoolean("show_more", shareActivityCmd.showFlag);
            bundle.putBoolean("jsenabled", true);
            bundle.putString("share_title", shareActivityCmd.subTitle);
            bundle.putString("share_descriptor", shareActivityCmd.buttonText);
            bundle.putString("icon_url", shareActivityCmd.title);
            bundle.putString("share_url", shareActivityCmd.picUrl);
            BelnoNorWebViewActivity.jumpToMe(this, bundle);
        }
    }

    /**
     * Null or empty input is returned unchanged. The link is split at its first '?'. For page?a=1,
     * the base is page, and the query is buildQueryParams("a=1") minus its first character,
     * encrypted and hex-encoded, giving page?p=<hex>. A '?' in the last position is kept in the
     * base with an empty query, so page? becomes page?p=.
     */
    public static String handleLinkUrl(String linkUrl) {
        if (!TextUtils.isEmpty(linkUrl)) {
            String query = "";
            String urlNotQuery = linkUrl;
            int indexStartOfQuery = linkUrl.indexOf("?");
            if (indexStartOfQuery != -1 && indexStartOfQuery != linkUrl.length() - 1) {
                urlNotQuery = linkUrl.substring(0, indexStartOfQuery);
                query = JumpEntryController.buildQueryParams(linkUrl.substring(indexStartOfQuery + 1));
            }

            if (!TextUtils.isEmpty(query)) {
                // 加密查询参数
                try {
                    query = query.substring(1);
                    FileLog.logError("JoyfulFunctionActivity", "query:" + query);
                    // If UTF-8 encoding throws, the query keeps its trimmed plain text and is
                    // appended unencrypted.
                    query = Md5Utils.toHex(EncryptTool.encryptBytesWithDefaultKey(query.getBytes("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // With an empty query the result ends in "p=", which jumpToWebViewForOperationActivity
            // checks for.
            if (urlNotQuery.charAt(urlNotQuery.length() - 1) == '?') {
                linkUrl = urlNotQuery + "p=" + query;
            } else {
                linkUrl = urlNotQuery + "?p=" + query;
            }
        }
        return linkUrl;
    }
}
