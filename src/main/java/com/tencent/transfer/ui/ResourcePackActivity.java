/*
 * Shows a QR code that encodes this device's hotspot and connection details, opens the access
 * point, and reacts to messages from the client logic. initData reads the intent extras and builds
 * the share URL, and initViews draws the code plus a size and time summary from those same fields.
 * initLogic then registers this activity as observer and opens the access point. Logic messages
 * arrive through notifyMessage and are handled on the activity's thread, where they can send
 * requests to receivers and move on to ShiftingActivity. When no share URL can be built or drawn,
 * the user is sent to ShiftActivity with the same data list instead.
 */
package com.tencent.transfer.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.transfer.sdk.access.IClientLogic;
import com.tencent.transfer.sdk.access.ILogicObsv;
import com.tencent.transfer.sdk.access.ReceiverInfo;
import com.tencent.transfer.sdk.access.SendRequestArgs;
import com.tencent.transfer.sdk.access.SendRequestData;
import com.tencent.transfer.sdk.access.SoftUseInfoUploadLogic;
import com.tencent.transfer.sdk.access.UTransferDataType;
import com.tencent.transfer.tool.PathConfig;
import com.tencent.transfer.tool.PayloadEncoder;
import com.tencent.transfer.ui.component.TopBar;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import com.tencent.transfer.logic.LogicFactory;
import com.tencent.transfer.ui.bussiness.TransferDataItem;
import qrcode.QrCodeEncoder;
import com.tencent.belnonor.R;
import com.tencent.transfer.ui.util.DialogUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;
import android.widget.Toast;

public class ResourcePackActivity extends BaseActivity implements ILogicObsv {

    /**
     * Obtained and observed in initLogic. The handler calls senderAskToSend on it for each
     * receiver that passes the storage checks.
     */
    private IClientLogic clientLogic = null;

    /**
     * Stays null if building the payload throws, and initViews then sends the user to
     * ShiftActivity instead of drawing a code.
     */
    private String shareUrl = null;

    private String hotspotSsid = null;

    private String encryption = null;

    private String password = null;

    private String platform = null;

    private String model = null;

    private String version = null;

    private String productType = null;

    private String networkType = null;

    private String wifiSsid = null;

    private String httpPort = null;

    private String totalTime = null;

    private String totalSize = null;

    /**
     * One waiting dialog shared by all receivers of a 1001 message. It is created only when none
     * is showing and dismissed on codes 7, 8 and 1007.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Starts empty and is replaced by the list from the intent. It is passed on unchanged to
     * ShiftActivity and to ShiftingActivity.
     */
    private List<TransferDataItem> dataList = new ArrayList<TransferDataItem>();

    /***
     * click listener
     */
    protected final View.OnClickListener clickListener = new ResourcePackClickListener(this);
    
    /**
     * message handler
     */
    private final Handler handler = new ActivityHandler(this);

    @Override
    protected final void initData() {
        // get send data item list
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Serializable mLink = bundle.getSerializable("INTENT_EXTRA_DATA_LIST");
            if (mLink != null) {
                dataList = (List<TransferDataItem>) mLink;
                new StringBuilder("initData() checkDataList size = ").append(dataList.size());
            }
            hotspotSsid = bundle.getString("INTENT_EXTRA_SSID");
            encryption = bundle.getString("INTENT_EXTRA_ENCRYPTION");
            password = bundle.getString("INTENT_EXTRA_PASSWORD");
            platform = bundle.getString("INTENT_EXTRA_PLATFORM");
            model = bundle.getString("INTENT_EXTRA_MODEL");
            version = bundle.getString("INTENT_EXTRA_VERSION");
            productType = bundle.getString("INTENT_EXTRA_PRODUCT_TYPE");
            networkType = bundle.getString("INTENT_EXTRA_NETWORK_TYPE");
            wifiSsid = bundle.getString("INTENT_EXTRA_WIFI_SSID");
            httpPort = bundle.getString("INTENT_EXTRA_HTTPSERVER_PORT");
            totalTime = bundle.getString("INTENT_EXTRA_TOTAL_TIME");
            totalSize = bundle.getString("INTENT_EXTRA_TOTAL_SIZE");
        }

        // The ten fields are joined with "|" in the fixed order shown, SSID first and Wi-Fi SSID
        // last. A missing extra turns into the text "null" through string concatenation, giving
        // for example "A|null|…".
        try {
            // connection parameters are encoded into the query of the share url
            String result = hotspotSsid + "|" + encryption + "|" + password + "|" + httpPort
                    + "|" + platform + "|" + model + "|" + version + "|" + productType
                    + "|" + networkType + "|" + wifiSsid;
            new PayloadEncoder();
            byte[] resultByte = PayloadEncoder.encode(result);
            result = new String(resultByte, "UTF-8");
            shareUrl = "https://transfer.example/jump/index.html?" + result;
        } catch (Exception e) {
            e.printStackTrace();
            openShiftActivity();
        }
    }

    @Override
    protected final void initViews() {
        setContentView(R.layout.activityResourcePack);

        ImageView img = (ImageView) findViewById(R.id.resourcePackQrCode);

        DisplayMetrics metric = getResources().getDisplayMetrics();
        int deviceHight = metric.heightPixels;
        new StringBuilder().append(deviceHight);
        // Screens up to 430 px tall push the background down by height / 25, taller ones by height
        // / 50. For example, 800 px gives a top padding of 16.
        if (deviceHight <= 430) {
            deviceHight = metric.heightPixels / 25;
        } else {
            deviceHight = metric.heightPixels / 50;
        }

        // A 400 px tall screen falls in the first bucket and gets a top padding of 400 / 25 = 16
        // px, the same as 800 px does in the second.
        ImageView ziying = (ImageView) findViewById(R.id.resourcePackBackground);
        ziying.setPadding(0, deviceHight, 0, 0);

        String title = getString(R.string.resourcePackSizeLabel);
        String title1 = getString(R.string.resourcePackTimeLabel);
        // The four spans alternate normal and highlight colours over the size label, the size, the
        // time label and the time. With a 5-character size label and a size of "12MB", the
        // highlight covers characters 5 to 9. This relies on totalSize and totalTime having been
        // filled by initData.
        SpannableString text = new SpannableString(title + totalSize + title1 + totalTime);
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.dimen.normalText)), 0,
                title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.dimen.highlightText)),
                title.length(), title.length() + totalSize.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.dimen.normalText)), title
                .length() + totalSize.length(), title.length() + totalSize.length()
                + title1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.dimen.highlightText)), title
                .length() + totalSize.length() + title1.length(), text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.resourcePackInfo)).setText(text);

        TopBar title_bar = (TopBar) findViewById(R.id.resourcePackTopBar);
        title_bar.setTitleTextId(R.string.resourcePackTitle, R.dimen.normalText);
        // The back button and the start button share the same ResourcePackClickListener instance.
        title_bar.setLeftButton(true, clickListener, R.color.topBarBack);
        findViewById(R.id.resourcePackStart).setOnClickListener(clickListener);

        try {
            // The QR side is 5/8 of the screen width below 350 px and 3/4 from there up. A 320 px
            // width gives 200 and a 720 px width gives 540. Multiplication comes before the
            // integer division, so the fraction is not truncated to zero first.
            if (!TextUtils.isEmpty(shareUrl)) {
                Display display = ((WindowManager) ResourcePackActivity.this
                        .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                new StringBuilder("width:").append(display.getWidth());
                Bitmap qrCode;
                if (display.getWidth() < 350) {
                    qrCode = QrCodeEncoder.createQrCode(shareUrl,
                            display.getWidth() * 5 / 8);
                } else {
                    qrCode = QrCodeEncoder.createQrCode(shareUrl,
                            display.getWidth() * 3 / 4);
                }
                img.setImageBitmap(qrCode);
            } else {
                // An empty URL means there is nothing to encode, so the user goes to ShiftActivity
                // instead of seeing a blank code.
                openShiftActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
            openShiftActivity();
        }
    }

    @Override
    protected final void initLogic() {
        clientLogic = LogicFactory.getInstance().getClientLogic(getApplicationContext().getApplicationContext());
        // The observer is set before openAP, so messages raised from openAP onward can reach
        // notifyMessage.
        clientLogic.setObserver(this);
        clientLogic.openAP();
    }

    /**
     * Moves the user on to ShiftActivity with the current data list. finish is not called here, so
     * this activity remains on the back stack.
     */
    private void openShiftActivity() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putSerializable("INTENT_EXTRA_DATA_LIST", (Serializable) dataList);
        intent.putExtras(b);

        intent.setClass(ResourcePackActivity.this, ShiftActivity.class);
        startActivity(intent);
    }

    @Override
    public void notifyMessage(Message message) {
        // Hands the message to the handler, so handleMessage runs on the handler's looper thread
        // and not on whatever thread the logic calls from.
        handler.sendMessage(message);
    }

    /**
     * Handles logic messages; holds the activity through a weak reference.
     */
    private static final class ActivityHandler extends Handler {
        /** reference to activity */
        private WeakReference<ResourcePackActivity> activityRef = null;
        
        /** use weak reference for handler */
        ActivityHandler(ResourcePackActivity activity) {
            activityRef = new WeakReference<ResourcePackActivity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            // If the activity has already been garbage-collected, the message is dropped. Being a
            // static nested class, the handler keeps no other link to the activity.
            final ResourcePackActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            new StringBuilder("shiftHandler Message data count").append(msg.what);
            switch (msg.what) {
                // Codes 7 and 8 only close the waiting dialog, and only while the activity is not
                // finishing and the dialog is actually showing.
                case 7:
                case 8:
                    if (!activity.isFinishing() && activity.progressDialog != null
                            && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    break;
                // Codes 1006 and 1013 only show a toast, and only when PathConfig.debugMode is
                // set; otherwise they are ignored.
                case 1006:
                    if (PathConfig.debugMode) {
                        ToastUtil.showToast("发送请求http失败", Toast.LENGTH_SHORT);
                    }
                    break;
                case 1013:
                    new StringBuilder("start http fail, error code").append(msg.obj);
                    if (PathConfig.debugMode) {
                        ToastUtil.showToast("启动http server失败, error code" + msg.obj, Toast.LENGTH_SHORT);
                    }
                    break;
                case 1001:
                    // Only receivers of type 1 are handled. One without an SD card, or with
                    // availableSpaceInM under 20, gets a toast and is skipped, so 19 is rejected
                    // while 20 passes. Every other receiver gets its own send request, while the
                    // waiting dialog is shown once for all of them.
                    if (!activity.isFinishing()) {
                        List<ReceiverInfo> receiverlist = (List<ReceiverInfo>) msg.obj;
                        if (null != receiverlist && receiverlist.size() > 0) {
                            for (ReceiverInfo info : receiverlist) {
                                if (info == null) {
                                    continue;
                                }
                                if (info.type == 1) {
                                    if (!info.isHasSdcard) {
                                        ToastUtil.showToast(activity.getString(R.string.receiverNoSdcard), Toast.LENGTH_SHORT);
                                        continue;
                                    } else if (info.availableSpaceInM < 20) {
                                        ToastUtil.showToast(activity.getString(R.string.receiverLowSpace), Toast.LENGTH_SHORT);
                                        continue;
                                    }
                                    String notityString = activity
                                            .getString(R.string.sendRequestWaiting);
                                    if (null == activity.progressDialog
                                            || !activity.progressDialog.isShowing()) {
                                        activity.progressDialog = DialogUtil.showLoadingDialog(activity,
                                                notityString, true, false, null);
                                        activity.progressDialog.setCanceledOnTouchOutside(false);
                                    }
                                    // The request carries a single fixed entry of the
                                    // TRANSFER_PHOTO type named "1.jpg", not the items of
                                    // dataList.
                                    List<SendRequestData> files = new ArrayList<SendRequestData>();
                                    files.add(new SendRequestData(UTransferDataType.TRANSFER_PHOTO
                                            .ordinal(), 1, 100, "1.jpg"));
                                    SendRequestArgs args = new SendRequestArgs(info.devName, files,
                                            0);
                                    activity.clientLogic.senderAskToSend(args);
                                    SoftUseInfoUploadLogic.add(90054);
                                }
                            }
                        }
                    }
                    break;
                // Closes the waiting dialog, then opens ShiftingActivity as the non-server side,
                // handing over the same data list.
                case 1007: {
                    if (!activity.isFinishing() && activity.progressDialog != null
                            && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    Intent intent = new Intent();
                    intent.setClass(activity, ShiftingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("INTENT_EXTRA_IS_SERVER", false);

                    bundle.putSerializable("INTENT_EXTRA_DATA_LIST",
                            (Serializable) activity.dataList);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
