/*
 * Non-cancellable dialog shown before a download over mobile data. It offers to download now, to
 * wait for Wi-Fi and, when WiFiRecommendUtils allows, a Wi-Fi recommendation row. Callers set the
 * message with setApkSize and the callbacks with setOnWifiDialogClickListener, then show the
 * dialog. onCreate inflates the layout, and init binds the views, reports a count when the
 * recommendation row appears, routes each click to the listener and applies the message.
 * setApkSize must run before the first show, since init reads warnMessage only then.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.wifirecommand.WiFiRecommendUtils;

import app.report2.SoftUseUploadController;

/**
 * 流量下载弹框
 */
public class WifiEnableDialog extends Dialog {
    private TextView mDownloadDirectlyBtn;
    private TextView mWaitWifiBtn;
    private View mRecommandWifiBlock;
    /**
     * May be null, in which case every button click does nothing.
     */
    private WifiDialogClickListener mIWifiDialogClickListener;
    private TextView apkSizeWarnWord;
    private SpannableStringBuilder warnMessage;

    public WifiEnableDialog(@NonNull Context context) {
        this(context, R.style.wifi_dialog);
    }

    public WifiEnableDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_enable_dialog);
        // Neither an outside tap nor the back key closes the dialog, and the buttons do not
        // dismiss it themselves, so closing is up to the listener.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        init();
    }

    private void init() {
        mDownloadDirectlyBtn = findViewById(R.id.button_positive);
        mWaitWifiBtn = findViewById(R.id.button_negative);
        mRecommandWifiBlock = findViewById(R.id.wifi_rocommand_block);
        apkSizeWarnWord = findViewById(R.id.dialog_message);
        if (WiFiRecommendUtils.canRecommendWifiManager()) {
            mRecommandWifiBlock.setVisibility(View.VISIBLE);
            // Reports a count under a fixed event id each time the row is shown; the row's click
            // handler reports under another id.
            SoftUseUploadController.reportCount(34329, false);
        } else {
            mRecommandWifiBlock.setVisibility(View.GONE);
        }
        mWaitWifiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIWifiDialogClickListener != null) {
                    mIWifiDialogClickListener.onWaitClick();
                }
            }
        });
        mDownloadDirectlyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIWifiDialogClickListener != null) {
                    mIWifiDialogClickListener.onDownloadClick();
                }
            }
        });
        mRecommandWifiBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIWifiDialogClickListener != null) {
                    mIWifiDialogClickListener.onRecommendClick();
                    // Sent only when a listener exists, after its callback returns.
                    SoftUseUploadController.reportCount(34330, false);
                }
            }
        });
        // If setApkSize was not called, warnMessage is null and the message view shows no text.
        apkSizeWarnWord.setText(warnMessage);
    }

    /**
     * 传入apk大小，生成提示文案
     */
    public WifiEnableDialog setApkSize(String apkSizeStr) {
        // The message is built from three coloured parts: the grey standard prefix, then the size,
        // then the second string, with the last two sharing one accent colour.
        SpannableStringBuilder apkSizeSSB= new SpannableStringBuilder(apkSizeStr);
        apkSizeSSB.setSpan(new ForegroundColorSpan(0xff2289FF),0,apkSizeSSB.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder standardMessage=new SpannableStringBuilder(
                getContext().
                        getString(R.string.obterel_wifi_warn_message));
        standardMessage.setSpan(new ForegroundColorSpan(Color.GRAY),0,standardMessage.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder standardMessage2=new SpannableStringBuilder(
                getContext().
                        getString(R.string.obterel_wifi_warn_message_3));
        standardMessage2.setSpan(new ForegroundColorSpan(0xff2289FF),0,standardMessage2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder finalMessage=new SpannableStringBuilder();
        // append changes its receiver: apkSizeSSB gains standardMessage2, standardMessage then
        // gains that, and finalMessage receives the whole with each part's span kept. Example:
        // prefix P, size "12MB" and suffix S give P + "12MB" + S.
        finalMessage.append(standardMessage.append(apkSizeSSB.append(standardMessage2)));
        this.warnMessage=finalMessage;
        // Returns this so the call can be chained with setOnWifiDialogClickListener.
        return this;
    }

    public WifiEnableDialog setOnWifiDialogClickListener(WifiDialogClickListener listener) {
        this.mIWifiDialogClickListener = listener;
        return this;
    }

    public interface WifiDialogClickListener {
        /**
         * 点击等待WiFi监听
         */
        void onWaitClick();

        /**
         * 点击流量下载监听
         */
        void onDownloadClick();

        /**
         * 点击推荐WiFi点击监听
         */
        void onRecommendClick();
    }
}
