/*
 * Shows identifiers and hardware facts about the device in labelled text views. Each value is
 * appended after the text the layout already holds, and a view is hidden when its value is empty.
 * The GUID and Android ID are masked as "****" followed by at most their last six characters. A
 * long press on model, manufacturer, OS version or storage copies a labelled plain string to the
 * clipboard. jump2Me starts the screen from another activity.
 */
package com.tencent.belnonor.ui.privacysetting;

import app.util4.FileSizeFormat;

import common.display.StatusBarUtil2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.common.BaseActivity;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import com.tencent.belnonor.sdk.utils.GuidManager;

import com.tencent.wscl.wslib.platform.DeviceProps;

import app.util4.ToastHelper;

public class CurDeviceInfoActivity extends BaseActivity {
    private TextView guidView;
    private TextView androidIdView;
    private TextView telModelView;
    private TextView systemNameView;
    private TextView systemVersionView;
    private TextView storageView;
    private TextView storageSdView;

    public static void jump2Me(Activity activity) {
        activity.startActivity(new Intent(activity, CurDeviceInfoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cur_device_info);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.pimui_common_status_bar));
        AndroidLTopbar topBar = findViewById(R.id.top_bar);
        topBar.setTitleText(R.string.mainui_popup_acc_and_cur_device_info);
        topBar.setStyle(4);
        topBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        guidView = findViewById(R.id.guid);
        androidIdView = findViewById(R.id.androidid);
        telModelView = findViewById(R.id.tel_model);
        systemNameView = findViewById(R.id.system_name);
        systemVersionView = findViewById(R.id.system_version);
        storageView = findViewById(R.id.storage);
        storageSdView = findViewById(R.id.storage_sd);

        setMaskedText(guidView, GuidManager.getGuid());
        // An Android ID equal to the literal "android_id" is treated as missing, so "" is passed
        // and the row is hidden.
        setMaskedText(androidIdView, "android_id".equals(PlatformInfo.getAndroidId()) ? "" : PlatformInfo.getAndroidId());
        setTextOrHide(telModelView, PlatformInfo.getModel());
        setTextOrHide(systemNameView, PlatformInfo.getManufacturer());
        setTextOrHide(systemVersionView, PlatformInfo.getOsVersion());
        long storageSize = 0;
        String storageSizeFormat = "";
        // Both branches read the total size of the internal data storage (DeviceProps); the
        // split by API 26 is kept from the two storage calls it had.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            storageSize = DeviceProps.getStorageSize(true);
            storageSizeFormat = FileSizeFormat.formatSize(storageSize);
        } else {
            storageSize = DeviceProps.getStorageSize(true);
            storageSizeFormat = FileSizeFormat.formatSize(storageSize);
        }
        setTextOrHide(storageView, storageSizeFormat);
        // Logs the secondary storage size. The value is read again on the next line rather than
        // reused.
        Log.d("CurDeviceInfoActivity", "onCreate: getTotalExternalMemorySize " + DeviceProps.getStorageSize(false));
        long sdSize = DeviceProps.getStorageSize(false);
        // The SD row is shown only for a size above zero. A size of zero or below hides it.
        if (sdSize > 0) {
            storageSdView.setVisibility(View.VISIBLE);
            setTextOrHide(storageSdView, FileSizeFormat.formatSize(sdSize));
        } else {
            storageSdView.setVisibility(View.GONE);
        }

        telModelView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String msg = "手机型号: " + PlatformInfo.getModel();
                copyToClipboard(msg);
                // Returning false leaves the long click unconsumed, so other long-click handling
                // on the view can still run.
                return false;
            }
        });

        systemNameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String msg = "厂商名称: " + PlatformInfo.getManufacturer();
                copyToClipboard(msg);
                return false;
            }
        });

        systemVersionView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String msg = "系统版本: " + PlatformInfo.getOsVersion();
                copyToClipboard(msg);
                return false;
            }
        });

        // Copied into a local that is never reassigned so the anonymous listener can capture it,
        // since storageSize itself is assigned more than once.
        long finalStorageSize = storageSize;
        storageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String msg = "存储空间: " + FileSizeFormat.formatSize(finalStorageSize);
                copyToClipboard(msg);
                return false;
            }
        });
    }

    private void copyToClipboard(String msg) {
        // Replaces whatever is currently on the primary clip and confirms with a toast.
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("belnonor_copy_device_info", msg);
        clipboardManager.setPrimaryClip(clipData);
        ToastHelper.showToast("已复制到剪贴板");
    }

    /**
     * Appends content to the view's existing text rather than replacing it, so calling this twice
     * on one view shows the value twice. Null or empty content hides the view instead.
     */
    private void setTextOrHide(TextView text, String content) {
        if (StringUtil.isEmpty(content)) {
            text.setVisibility(View.GONE);
            Logger.e(this.toString(), ": text.setVisibility(View.GONE);");
        } else {
            String contentNow = text.getText().toString();
            contentNow += content;
            text.setText(contentNow);
        }
    }

    /**
     * Keeps the existing label, adds "****", then adds the last six characters. For example,
     * "abcdefgh12" (10 characters) takes substring(4, 10) and becomes "****efgh12". Content
     * shorter than six characters is kept whole: "abc" becomes "****abc".
     */
    private void setMaskedText(TextView text, String content) {
        if (StringUtil.isEmpty(content)) {
            text.setVisibility(View.GONE);
            Logger.e(this.toString(), ": text.setVisibility(View.GONE);");
        } else {
            String contentNow = text.getText().toString();
            contentNow += "****";
            String originText = content;
            if (originText.length() >= 6) {
                originText = originText.substring(originText.length() - 6, originText.length());
            }
            contentNow += originText;
            // Logs the masked text that is shown, not the full value.
            Logger.e(this.toString(), contentNow);
            text.setText(contentNow);
        }
    }
}
