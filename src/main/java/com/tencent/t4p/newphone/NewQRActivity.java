/*
 * Runs a screen that creates a Wi-Fi hotspot through HotspotManager and shows the hotspot's ssid
 * and password, with device details, as a QR code for another phone to scan. onCreate registers
 * the hotspot listener and shows a waiting dialog that also arms a 20-second retry timer. Each
 * onResume posts a location check (Android 8.0 and up) before startHotspot. When the manager
 * reports onCreated, the credentials are stored and generateQrCode runs on the UI thread. When a
 * client connects, the shifting page opens and the hotspot is left running. The hotspotReleased
 * flag decides whether onDestroy must still stop and close the hotspot.
 */
package com.tencent.t4p.newphone;

import wifi.LocationPermission;

import com.tencent.transfer.ui.util.GotoNetworkSettingUtil;
import com.tencent.transfer.ui.util.LocalServiceUtilForMate8;
import com.tencent.transfer.ui.util.ToastUtil;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tencent.belnonor.R;
import com.tencent.t4p.ShiftingActivity;
import com.tencent.transfer.services.configsrv.IConfigManager;
import com.tencent.transfer.tool.PathConfig;
import com.tencent.transfer.tool.PayloadEncoder;
import com.tencent.transfer.ui.DownloadWeshiftActivity;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

import java.lang.ref.WeakReference;

import qrcode.QrCodeEncoder;

import app.report2.SoftUseUploadController;

import com.tencent.qqpim.ui.utils.DialogFactory;

import com.tencent.wifi.WifiController2;
import com.tencent.transfer.ui.util.DialogUtil;

public class NewQRActivity extends Activity
{
    /**
     * Singleton taken in onCreate; startHotspot fetches it again if it is null.
     */
    private HotspotManager hotspotManager;
    /**
     * Written by the onCreated callback before generateQrCode is posted to the UI thread, which
     * then reads it.
     */
    private String ssid;
    private String password;
    /**
     * While this dialog is showing, the timeout handler keeps retrying startHotspot every 20
     * seconds.
     */
    private ProgressDialog waitingDialog = null;
    /**
     * Holds the most recent prompt so the retry handler can skip a retry while the user is still
     * answering it.
     */
    private Dialog promptDialog = null;
    /**
     * Set once the hotspot has been stopped and closed, or handed to the shifting page; onDestroy
     * releases the hotspot only while this is false.
     */
    private boolean hotspotReleased = false;
    /**
     * Posts the retry ticks; a weak reference lets the activity be collected while delayed
     * messages are still queued.
     */
    private WeakActivityHandler timeoutHandler = new WeakActivityHandler(this);

    /**
     * Shared by the top bar back button and the tips layout, told apart by view id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.custom_topbar_btn_left:
                    // onBackPressed already stops the hotspot and dismisses the waiting dialog;
                    // finish ends the activity.
                    onBackPressed();
                    finish();
                    break;
                case R.id.tips_layout:
                    openDownloadPage();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The fields from here on are filled in by generateQrCode each time a QR code is built.
     */
    private String qrUrl = null;
    private String connectType = null;
    private String safePassword = null;
    private String platformType = null;
    private String deviceModel = null;
    private String softVersionCode = null;
    private String source = null;
    private String clientId = null;
    private String extraInfo = null;
    /**
     * Appended unchanged as the last payload field.
     */
    private int expireTime = 120;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_qr);
        setupTopBar(R.id.resource_pack_topbar, R.string.resource_pack_topbar_title);
        findViewById(R.id.tips_layout).setOnClickListener(clickListener);

        hotspotManager = HotspotManager.getInstance();
        // Each onCreate replaces the singleton's listener with one bound to this activity
        // instance.
        hotspotManager.setListener(new HotspotManager.HotspotListener()
        {
            @Override
            public void onCreateFailed()
            {
                showCreateFailDialog();
            }

            @Override
            public void onCreated(String ssid, String password)
            {
                // Stored before posting, so the UI-thread runnable sees the ssid and password it
                // was given.
                NewQRActivity.this.ssid = ssid;
                NewQRActivity.this.password = password;
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // This also removes pending timeout messages, which ends the retry loop.
                        dismissWaitingDialog();
                        generateQrCode();
                    }
                });
            }

            @Override
            public void onClientConnected()
            {
                openShiftingPage();
            }

            @Override
            public void onError(int errorId, String errMsg)
            {
                // onError, onStopped and onFailed only finish; onDestroy then releases the hotspot
                // because hotspotReleased is still false.
                finish();
            }

            @Override
            public void onStopped(int code, String detail)
            {
                finish();
            }

            @Override
            public void onFailed(String errMsg)
            {
                finish();
            }
        });

        // Arms the first retry tick as well as showing the dialog.
        showWaitingDialog(getString(R.string.codecapture_scan_waiting_obain));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Posted so the check, and any dialog it opens, runs after onResume returns; since this
        // runs on every resume, coming back from settings tries again.
        getWindow().getDecorView().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (hasLocationPermission())
                {
                    startHotspot();
                }
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Releases the hotspot here and sets the flag, so onDestroy does not stop it a second
        // time.
        super.onBackPressed();
        hotspotManager.stopHotspot();
        hotspotManager.close();
        hotspotReleased = true;
        this.dismissWaitingDialog();
    }

    private void showWaitingDialog(String message)
    {
        // Returning early also avoids arming a second timeout message.
        if (this.waitingDialog != null && this.waitingDialog.isShowing())
        {
            Logger.e("NewQRActivity", "createWaitingDialog() dialog is showing return");
            return;
        }
        this.waitingDialog = DialogUtil.showLoadingDialog(this, message, true, false, null);
        // The message code is ignored by the handler; the delay is in milliseconds.
        timeoutHandler.sendEmptyMessageDelayed(0, 20000);
    }

    private boolean hasLocationPermission()
    {
        // API 26 is Android 8.0; on older versions, no location check is made.
        if (Build.VERSION.SDK_INT >= 26)
        {
            if (LocalServiceUtilForMate8.isOpenMyLocalService(this))
            {
                return true;
            }
            // Each time this path is reached, the prompt is shown again, including from a retry
            // tick when no other prompt is visible.
            showLocationPermissionDialog();
            return false;
        }
        return true;
    }

    private void showLocationPermissionDialog()
    {
        Dialog dialog = DialogFactory.createMessageDialog(this, "温馨提示", null, "Android 8.0 以上系统自动创建热点需要开启定位权限，请前往开启。",
                0, "去开启", "取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // Positive button: statuses 2 and 3 both show the same toast and report
                        // with different prefixes; other statuses do nothing. Any other button
                        // finishes the activity.
                        if (which == DialogInterface.BUTTON_POSITIVE)
                        {
                            switch (LocationPermission.getLocationStatus(NewQRActivity.this))
                            {
                                case 2:
                                    ToastUtil.showToast("该机型适配中，很快就可以用啦，请留意升级提示", 1);
                                    SoftUseUploadController.reportCountWithParam(34430,
                                            "FAIL:" + Build.FINGERPRINT, false);
                                    break;
                                case 3:
                                    ToastUtil.showToast("该机型适配中，很快就可以用啦，请留意升级提示", 1);
                                    SoftUseUploadController.reportCountWithParam(34430,
                                            "NOAD:" + Build.FINGERPRINT, false);
                                    break;
                                default:
                                    break;
                            }
                        }
                        else
                        {
                            finish();
                        }
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        dialog.dismiss();
                        finish();
                    }
                }, false, true, Gravity.CENTER);
        // Kept so the retry handler can see whether this prompt is still open.
        promptDialog = dialog;
        dialog.show();
    }

    private void startHotspot()
    {
        if (hotspotManager == null)
        {
            hotspotManager = HotspotManager.getInstance();
        }

        // On an unavailable hotspot, the device fingerprint is reported and the screen closes;
        // onDestroy then releases the manager.
        if (!hotspotManager.isAvailable())
        {
            SoftUseUploadController.reportCountWithParam(34429, Build.FINGERPRINT, false);
            finish();
            return;
        }

        SoftUseUploadController.reportCount(34444, false);
        // onResult chooses between two settings prompts: isEnabled true asks the user to turn the
        // hotspot off and on again, and false asks them to turn it on by hand.
        hotspotManager.createHotspot(new HotspotManager.Callback()
        {
            @Override
            public void onResult(boolean isEnabled)
            {
                if (isEnabled)
                {
                    showRestartHotspotDialog();
                }
                else
                {
                    showEnableHotspotDialog();
                }
            }

            @Override
            public void onFail()
            {
                // Prevents showing a dialog on an activity that is already closing.
                if (isFinishing())
                {
                    return;
                }
                Dialog dialog = DialogFactory.createMessageDialog(NewQRActivity.this, "温馨提示", null,
                        "无法自动创建热点，请先确认已授权WiFi权限", 0, "重试", "开启权限",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                // The negative button tries to turn Wi-Fi off, with a toast and a
                                // report if that fails. The positive button runs startHotspot
                                // again, and so possibly this dialog again.
                                if (which == DialogInterface.BUTTON_NEGATIVE)
                                {
                                    if (!WifiController2.getInstance(NewQRActivity.this).closeWifi())
                                    {
                                        ToastUtil.showToast("无法自动操作，请手动关闭wifi。", 1);
                                        SoftUseUploadController.reportCountWithParam(34431,
                                                Build.FINGERPRINT, false);
                                    }
                                }
                                else
                                {
                                    startHotspot();
                                }
                            }
                        }, new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                dialog.dismiss();
                                finish();
                            }
                        }, false, false, Gravity.CENTER);
                promptDialog = dialog;
                dialog.show();
            }
        });
    }

    private void showRestartHotspotDialog()
    {
        Dialog dialog = DialogFactory.createMessageDialog(this, "温馨提示", null,
                "Android 7.1系统无法自动创建热点，请先关闭再重新开启热点。",
                0, "去操作", "取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // Negative closes the screen; the other button opens network settings and
                        // leaves this screen running.
                        if (which == DialogInterface.BUTTON_NEGATIVE)
                        {
                            finish();
                        }
                        else
                        {
                            GotoNetworkSettingUtil.viewWebConfig(NewQRActivity.this);
                        }
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        dialog.dismiss();
                        finish();
                    }
                }, false, false, Gravity.CENTER);
        promptDialog = dialog;
        dialog.show();
    }

    private void showEnableHotspotDialog()
    {
        Dialog dialog = DialogFactory.createMessageDialog(this, "温馨提示", null,
                "Android 7.1系统无法自动创建热点，请在设置中手动开启“便携式WLAN热点”。",
                0, "开启", "取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // Same handling as the restart prompt: negative finishes, the other button
                        // opens settings.
                        if (which == DialogInterface.BUTTON_NEGATIVE)
                        {
                            finish();
                        }
                        else
                        {
                            GotoNetworkSettingUtil.viewWebConfig(NewQRActivity.this);
                        }
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        dialog.dismiss();
                        finish();
                    }
                }, false, false, Gravity.CENTER);
        promptDialog = dialog;
        dialog.show();
    }

    private void setupTopBar(int topBarId, int titleStringId)
    {
        TopBar bar = findViewById(topBarId);
        bar.setTitleTextId(titleStringId, R.color.common_gray);
        bar.setLeftButton(true, clickListener, R.drawable.bg_btn_back);
    }

    private void openDownloadPage()
    {
        SoftUseUploadController.reportCount(90170, false);
        Intent intent = new Intent(this, DownloadWeshiftActivity.class);
        // CLEAR_TOP brings back an existing download page, if there is one, instead of stacking a
        // new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void showCreateFailDialog()
    {
        Dialog dialog = DialogFactory.createMessageDialog(this, "", "", getString(R.string.create_ap_fail),
                0, getString(R.string.feedback_cancel), getString(R.string.feedback_immediately),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                }, null, false, false, Gravity.CENTER);

        // Shown only while the activity is not finishing.
        if (dialog != null && !isFinishing())
        {
            dialog.show();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Removes the retry timer too; onResume restarts the hotspot without showing the waiting
        // dialog again, so no retries follow a stop.
        this.dismissWaitingDialog();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The shifting page keeps using the hotspot, so it is only released on the other exits.
        if (!hotspotReleased && hotspotManager != null)
        {
            hotspotReleased = true;
            hotspotManager.stopHotspot();
            hotspotManager.close();
        }
    }

    private void openShiftingPage()
    {
        Intent intent = new Intent();
        intent.setClass(NewQRActivity.this, ShiftingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("INTENT_EXTRA_IS_NEW", true);
        intent.putExtras(bundle);
        startActivity(intent);
        // Marked released without stopping it, so the hotspot stays up for the shifting page.
        hotspotReleased = true;
        finish();
    }

    private void generateQrCode()
    {
        // ssid|connectType|password|0|platformType|deviceModel|softVersionCode|source|clientId|extraInfo|expireTime
        connectType = String.valueOf(PathConfig.WifiEncryption.WIFI_OPEN_SYSTEM.getValue());
        // A null password becomes empty, because StringBuilder would otherwise append the text
        // "null" into the field.
        safePassword = password;
        if (safePassword == null)
        {
            safePassword = "";
        }
        platformType = String.valueOf(PathConfig.Platform.PLATFORM_ANDROID.getValue());
        deviceModel = Build.MODEL;
        // If the config service is missing, the version code field is 0.
        IConfigManager configService = (IConfigManager) WsServiceContext.getService("WsConfigManager");
        softVersionCode = String.valueOf(
                configService != null ? configService.getIntValue(IConfigManager.ConfigValueTag.SOFT_VERSION_CODE, 0) : 0);
        source = "weshift";
        clientId = String.valueOf(PlatformInfo.getClientId());
        extraInfo = "";

        StringBuilder sb = new StringBuilder(64);
        // For example, ssid "AP1" with a null password gives "AP1|c||0|p|model|v|weshift|id||120".
        // Here c, p, model, v and id are the values above; the empty extraInfo produces the double
        // bar before 120.
        sb.append(ssid).append("|").append(connectType).append("|").append(safePassword).append("|").append("0")
                .append("|").append(platformType).append("|").append(deviceModel).append("|").append(softVersionCode)
                .append("|").append(source).append("|").append(clientId).append("|").append(extraInfo).append("|")
                .append(expireTime);
        try
        {
            PayloadEncoder encoder = new PayloadEncoder();
            // If encoding throws or returns null, qrUrl keeps its previous value (null on the
            // first run), and no image is drawn.
            byte[] encodeData = encoder.encode(sb.toString());
            if (encodeData != null)
            {
                qrUrl = "https://transfer.example/jump/index.html?"
                        + new String(encodeData, "UTF-8");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        ImageView imageView = findViewById(R.id.two_dimensional_image);
        if (!TextUtils.isEmpty(qrUrl))
        {
            try
            {
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Logger.e("resource", "width:" + display.getWidth());
                Bitmap codeImage;
                // Integer arithmetic: a 320-pixel width gives a 200-pixel code (320*5/8), and a
                // 1080-pixel width gives 810 (1080*3/4).
                if (display.getWidth() < 350)
                {
                    codeImage = QrCodeEncoder.createQrCode(qrUrl, display.getWidth() * 5 / 8);
                }
                else
                {
                    codeImage = QrCodeEncoder.createQrCode(qrUrl, display.getWidth() * 3 / 4);
                }
                imageView.setImageBitmap(codeImage);
                // Reported only after the bitmap has been set without an exception.
                SoftUseUploadController.reportCount(34447, false);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void dismissWaitingDialog()
    {
        // A null token removes every pending message, even when the activity is finishing and the
        // dialog is left alone.
        timeoutHandler.removeCallbacksAndMessages(null);
        if (!isFinishing() && waitingDialog != null && waitingDialog.isShowing())
        {
            waitingDialog.dismiss();
        }
    }

    /**
     * Drives the retry loop: each tick re-checks the waiting dialog and, if it is still up, tries
     * again and schedules the next tick.
     */
    private static class WeakActivityHandler extends Handler
    {
        private WeakReference<NewQRActivity> activityRef;

        WeakActivityHandler(NewQRActivity activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (msg == null)
            {
                return;
            }
            NewQRActivity activity = activityRef.get();
            if (activity != null)
            {
                // Once the waiting dialog is gone, no new message is sent, and the loop stops.
                if (activity.waitingDialog != null && activity.waitingDialog.isShowing())
                {
                    // Skipped while a prompt is open, so a retry does not stack a new dialog on
                    // the user's pending choice.
                    if ((activity.promptDialog == null || !activity.promptDialog.isShowing())
                            && activity.hasLocationPermission())
                    {
                        activity.startHotspot();
                    }
                    // Clearing before re-sending leaves exactly one pending tick, 20 seconds out.
                    removeCallbacksAndMessages(null);
                    sendEmptyMessageDelayed(0, 20000);
                }
            }
        }
    }
}
