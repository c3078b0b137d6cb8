/*
 * Shows a search screen for nearby receiver devices, puts up to three of them on fixed name views,
 * and asks the chosen one to accept a transfer. initData gets the client logic, registers this
 * activity as its observer and reads the transfer list from the intent. initViews binds the views
 * and draws the empty searching state. initLogic marks the screen active and loads receivers that
 * are already known. Client-logic events reach notifyMessage and are handled by ShiftHandler,
 * which changes the shared receivers list, state and progressDialog and calls refreshView. A
 * positive answer opens ShiftingActivity with the same transfer list.
 */
package com.tencent.transfer.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.transfer.sdk.access.IClientLogic;
import com.tencent.transfer.sdk.access.ILogicObsv;
import com.tencent.transfer.sdk.access.ReceiverInfo;
import com.tencent.transfer.sdk.access.SendRequestArgs;
import com.tencent.transfer.sdk.access.SendRequestData;
import com.tencent.transfer.sdk.access.SoftUseInfoUploadLogic;
import com.tencent.transfer.sdk.access.UTransferDataType;
import com.tencent.transfer.tool.PathConfig;
import com.tencent.transfer.ui.component.CycleView;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.transfer.logic.LogicFactory;
import com.tencent.transfer.sdk.logic.BackgroundServiceLogic;
import com.tencent.transfer.sdk.logic.match.DeviceNameUtil;
import com.tencent.transfer.ui.bussiness.TransferDataItem;
import app.util.TextCodec;
import com.tencent.belnonor.R;
import com.tencent.transfer.ui.util.DialogUtil;
import uiutil.DeviceViewAnimator;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import android.widget.Toast;

/**
 * Acts as the sending side's device picker and as the ILogicObsv that receives client-logic
 * events, all handled in ShiftHandler.
 */
public class ShiftActivity extends BaseActivity implements ILogicObsv {
    /**
     * Starts as INACTIVE and becomes 1 (ACTIVE) in initLogic or on message 24; a 1001 receiver
     * update is redrawn only while the value is 1.
     */
    private int state = ShiftState.INACTIVE;
    IClientLogic clientLogic = null;
    /**
     * Stays null until the first 1001 message; the tag set on each device name view is an index
     * into this list.
     */
    List<ReceiverInfo> receivers = null;
    /**
     * Holds the twelve views handed to every DeviceViewAnimator: the six name views A to F
     * followed by the six buttons G to L.
     */
    private List<TextView> buttons = null;
    ProgressDialog progressDialog = null;
    /**
     * When true, message 21 returns at once, just as it does when receivers is non-empty.
     */
    boolean receiverSeen = false;
    private TextView deviceNameA = null;
    private TextView deviceNameB = null;
    private TextView deviceNameC = null;
    private TextView deviceNameD = null;
    private TextView deviceNameE = null;
    private TextView deviceNameF = null;
    RelativeLayout contentLayout = null;
    private TextView statusText = null;
    private CycleView loadingView = null;
    private TopBar topBar = null;

    /**
     * Empty by default and replaced by the INTENT_EXTRA_DATA_LIST extra in initData; message 1007
     * passes it unchanged to ShiftingActivity.
     */
    private List<TransferDataItem> transferList = new ArrayList<TransferDataItem>();

    /**
     * Created while the activity is constructed, so it is bound to the looper of the constructing
     * thread; 21 is the only delayed message posted to it.
     */
    final Handler handler = new ShiftHandler(this);

    private final View.OnClickListener commonClickListener = new ShiftCommonClickListener(this);

    /**
     * Keeps only a weak reference, so a delayed message such as the timeout does not keep a
     * destroyed activity alive; once the activity is collected, messages are ignored.
     */
    static final class ShiftHandler extends Handler {
        private WeakReference<ShiftActivity> activityRef;

        ShiftHandler(final ShiftActivity activity) {
            activityRef = new WeakReference<ShiftActivity>(activity);
        }

        @Override
        public final void handleMessage(final Message msg) {
            if (null != msg) {
                final ShiftActivity activity = activityRef.get();
                if (activity != null) {
                    new StringBuilder("shiftHandler Message data count = ").append(msg.what);
                    switch (msg.what) {
                        case 7:
                            // Dismisses only when the activity is not finishing and a dialog
                            // exists and is showing; any other case leaves things as they are.
                            if (!(activity.isFinishing() || activity.progressDialog == null || !activity.progressDialog.isShowing())) {
                                activity.progressDialog.dismiss();
                            }
                            break;
                        case 8:
                            if (!(activity.isFinishing() || activity.progressDialog == null || !activity.progressDialog.isShowing())) {
                                activity.progressDialog.dismiss();
                            }
                            break;
                        case 10:
                            // Gets the client logic lazily if initData could not, then registers
                            // the observer again so later events still arrive here.
                            if (activity.clientLogic == null) {
                                activity.clientLogic = LogicFactory.getInstance().getClientLogic(activity.getApplicationContext().getApplicationContext());
                            }
                            if (activity.clientLogic != null) {
                                activity.clientLogic.setObserver(activity);
                            }
                            break;
                        case 20:
                            // Reports a failure to create the access point in a two-button dialog;
                            // the dialog is shown only if it was built and the activity is not
                            // finishing.
                            Dialog dialog = DialogUtil.showCustomDialog(activity, "", "", activity.getString(R.string.create_ap_fail_message), 0, activity.getString(R.string.dialog_button_left), activity.getString(R.string.dialog_button_right), new ShiftApFailDialogListener(this, activity), null, false, 0);
                            if (dialog != null && !activity.isFinishing()) {
                                dialog.show();
                            }
                            break;
                        case 21:
                            // Scan timeout: nothing to do while receivers are known or one was seen
                            if (activity.receivers != null && activity.receivers.size() != 0 || activity.receiverSeen) {
                                break;
                            }
                            activity.handler.removeMessages(21);
                            break;
                        case 24:
                            // Forces the active state and redraws, whatever the current receiver
                            // list holds.
                            activity.state = ShiftState.ACTIVE;
                            activity.refreshView();
                            break;
                        case 1001:
                            // Replaces the whole list with msg.obj; clear plus addAll keeps the
                            // same list object, so the tags already set on the views still index
                            // into it.
                            if (activity.receivers == null) {
                                activity.receivers = new ArrayList<ReceiverInfo>();
                            }
                            activity.receivers.clear();
                            activity.receivers.addAll((List) msg.obj);
                            // 1 is ShiftState.ACTIVE, so an update that arrives before initLogic
                            // is stored but not drawn until the next refresh.
                            if (activity.state == 1) {
                                activity.refreshView();
                            }
                            break;
                        case 1002:
                            // Removes only the first receiver whose devName equals the given name,
                            // then redraws even when nothing matched or the state is inactive.
                            String name = (String) msg.obj;
                            if (activity.receivers != null) {
                                for (int i = 0; i < activity.receivers.size(); i++) {
                                    if (activity.receivers.get(i).devName != null && activity.receivers.get(i).devName.equals(name)) {
                                        activity.receivers.remove(i);
                                        break;
                                    }
                                }
                            }
                            activity.refreshView();
                            break;
                        case 1006:
                            // The request to the receiver failed; in debug mode a toast reports
                            // it, and the connecting dialog is closed.
                            if (PathConfig.debugMode) {
                                ToastUtil.showToast("\u53d1\u9001\u8bf7\u6c42http\u5931\u8d25", Toast.LENGTH_SHORT);
                            }
                            if (!(activity.isFinishing() || activity.progressDialog == null || !activity.progressDialog.isShowing())) {
                                activity.progressDialog.dismiss();
                            }
                            break;
                        case 1007:
                            // The receiver accepted: the connecting dialog is closed and
                            // ShiftingActivity starts in client mode, because
                            // INTENT_EXTRA_IS_SERVER is false, with the transfer list attached.
                            if (!(activity.isFinishing() || activity.progressDialog == null || !activity.progressDialog.isShowing())) {
                                activity.progressDialog.dismiss();
                            }
                            Intent intent = new Intent();
                            intent.setClass(activity, ShiftingActivity.class);
                            Bundle bundl = new Bundle();
                            bundl.putBoolean("INTENT_EXTRA_IS_SERVER", false);
                            bundl.putSerializable("INTENT_EXTRA_DATA_LIST", (Serializable) activity.transferList);
                            intent.putExtras(bundl);
                            activity.startActivity(intent);
                            break;
                        case 1013:
                            // A failure to start the HTTP server is shown only in debug mode, with
                            // the error code from msg.obj added to the toast.
                            new StringBuilder("start http fail, error code").append(msg.obj);
                            if (PathConfig.debugMode) {
                                ToastUtil.showToast("\u542f\u52a8http server\u5931\u8d25, error code" + msg.obj, Toast.LENGTH_SHORT);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Ensures usage event 90156 is reported at most once per activity instance.
     */
    private boolean usageReported = false;
    private final View.OnClickListener deviceClickListener = new ShiftDeviceClickListener(this);

    /**
     * Holds the two state codes; handleMessage and initLogic also compare and set the raw value 1,
     * which equals ACTIVE.
     */
    private static final class ShiftState {
        public static final int ACTIVE = 1;
        public static final int INACTIVE = 2;
        private static final int[] VALUES = {ACTIVE, INACTIVE};

        protected ShiftState() {
        }
    }

    @Override
    protected final void initData() {
        new BackgroundServiceLogic().attachBackground(getApplicationContext(), this);
        this.clientLogic = LogicFactory.getInstance().getClientLogic(getApplicationContext().getApplicationContext());
        if (this.clientLogic != null) {
            this.clientLogic.setObserver(this);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Serializable list = bundle.getSerializable("INTENT_EXTRA_DATA_LIST");
            if (list != null) {
                this.transferList = (List) list;
                new StringBuilder("initData() checkDataList size = ").append(this.transferList.size());
            }
        }
    }

    @Override
    protected final void initViews() {
        setContentView(R.layout.activity_shift);
        this.deviceNameA = (TextView) findViewById(R.id.device_name_a);
        this.deviceNameB = (TextView) findViewById(R.id.device_name_b);
        this.deviceNameC = (TextView) findViewById(R.id.device_name_c);
        this.deviceNameD = (TextView) findViewById(R.id.device_name_d);
        this.deviceNameE = (TextView) findViewById(R.id.device_name_e);
        this.deviceNameF = (TextView) findViewById(R.id.device_name_f);
        TextView buttonG = (TextView) findViewById(R.id.device_button_g);
        TextView buttonH = (TextView) findViewById(R.id.device_button_h);
        TextView buttonI = (TextView) findViewById(R.id.device_button_i);
        TextView buttonJ = (TextView) findViewById(R.id.device_button_j);
        TextView buttonK = (TextView) findViewById(R.id.device_button_k);
        TextView buttonL = (TextView) findViewById(R.id.device_button_l);
        this.contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        ImageView backButton = (ImageView) findViewById(R.id.back_button);
        TextView retryButton = (TextView) findViewById(R.id.retry_button);
        this.deviceNameA.setOnClickListener(this.deviceClickListener);
        this.deviceNameB.setOnClickListener(this.deviceClickListener);
        this.deviceNameC.setOnClickListener(this.deviceClickListener);
        this.deviceNameD.setOnClickListener(this.deviceClickListener);
        this.deviceNameE.setOnClickListener(this.deviceClickListener);
        this.deviceNameF.setOnClickListener(this.deviceClickListener);
        // The six name views and six extra buttons G to L are all handed to DeviceViewAnimator together.
        // Only A to F receive click listeners.
        this.buttons = new ArrayList();
        this.buttons.add(this.deviceNameA);
        this.buttons.add(this.deviceNameB);
        this.buttons.add(this.deviceNameC);
        this.buttons.add(this.deviceNameD);
        this.buttons.add(this.deviceNameE);
        this.buttons.add(this.deviceNameF);
        this.buttons.add(buttonG);
        this.buttons.add(buttonH);
        this.buttons.add(buttonI);
        this.buttons.add(buttonJ);
        this.buttons.add(buttonK);
        this.buttons.add(buttonL);
        this.topBar = (TopBar) findViewById(R.id.top_bar);
        this.topBar.setTitleTextId(R.string.shift_searching, R.color.shift_title_color);
        this.topBar.setLeftButton(true, this.commonClickListener, R.drawable.top_bar_back);
        this.topBar.setRightButton(false, null);
        this.statusText = (TextView) findViewById(R.id.status_text);
        backButton.setOnClickListener(this.commonClickListener);
        retryButton.setOnClickListener(this.commonClickListener);
        this.loadingView = (CycleView) findViewById(R.id.loading_view);
        // The loading view's caption is the shift_cycle_text string followed by this device's
        // saved name.
        this.loadingView.init(getResources().getColor(R.color.shift_cycle_color), true, R.drawable.shift_cycle_icon, getString(R.string.shift_cycle_text) + DeviceNameUtil.getSavedName(), getResources().getColor(R.color.shift_title_color));
        this.loadingView.setBackgroundColor(getResources().getColor(R.color.shift_background_color));
        // Clearing receivers makes the following refreshView take the empty, searching branch.
        this.receivers = null;
        refreshView();
    }

    @Override
    protected final void initLogic() {
        if (getIntent().getBooleanExtra("is_create_ap_fail", false)) {
            this.handler.sendEmptyMessage(20);
        }
        this.state = 1;
        // The first timeout fires after 8000 ms; every empty redraw replaces it with a 5000 ms
        // one.
        this.handler.sendEmptyMessageDelayed(21, 8000);
        // Receivers the client logic already knows are posted as a 1001 message, so they are drawn
        // by the same path as live updates; sendMessage queues it instead of running it at once.
        List<ReceiverInfo> receiver = this.clientLogic.getReceivers();
        if (receiver.size() > 0) {
            this.handler.sendMessage(this.handler.obtainMessage(1001, receiver));
        }
    }

    /**
     * Draws either the found-devices layout or the searching layout from the current receivers
     * list and keeps the search timeout in step with it.
     */
    private void refreshView() {
        if (this.receivers != null && this.receivers.size() > 0) {
            // Devices are now on screen, so the pending search timeout is cancelled.
            this.handler.removeMessages(21);
            this.loadingView.setAnimationOn(false);
            this.topBar.setTitleTextId(R.string.shift_title, R.color.shift_title_color);
            this.statusText.setText(R.string.shift_select_device);
            DeviceViewAnimator animatorUtil;
            // The layout depends on the count: three or more fill A, F and E with indexes 0, 1 and
            // 2; two fill B and D; one fills C. With five receivers, the fourth and fifth get no
            // view.
            if (this.receivers.size() >= 3) {
                try {
                    // Each name is decoded by TextCodec into bytes and read as UTF-8; the catch is
                    // only there because the String constructor declares the checked exception,
                    // and UTF-8 is a standard charset on every Java platform.
                    this.deviceNameA.setText(new String(TextCodec.decode(this.receivers.get(0).devName), "UTF-8"));
                    this.deviceNameF.setText(new String(TextCodec.decode(this.receivers.get(1).devName), "UTF-8"));
                    this.deviceNameE.setText(new String(TextCodec.decode(this.receivers.get(2).devName), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    this.deviceNameA.setText("");
                    this.deviceNameF.setText("");
                    this.deviceNameE.setText("");
                }
                // The tag stores the receiver's index, so a click on the view can find its
                // ReceiverInfo in receivers.
                this.deviceNameA.setTag(Integer.valueOf(0));
                this.deviceNameF.setTag(Integer.valueOf(1));
                this.deviceNameE.setTag(Integer.valueOf(2));
                // A new animator is built over all twelve views on every refresh; only its
                // listener depends on the device count.
                animatorUtil = new DeviceViewAnimator(this.buttons);
                animatorUtil.setListener(new ShiftThreeDevicesListener(this, animatorUtil));
                animatorUtil.start();
            } else if (this.receivers.size() == 2) {
                try {
                    this.deviceNameB.setText(new String(TextCodec.decode(this.receivers.get(0).devName), "UTF-8"));
                    this.deviceNameD.setText(new String(TextCodec.decode(this.receivers.get(1).devName), "UTF-8"));
                } catch (UnsupportedEncodingException e2) {
                    this.deviceNameB.setText("");
                    this.deviceNameD.setText("");
                }
                this.deviceNameB.setTag(Integer.valueOf(0));
                this.deviceNameD.setTag(Integer.valueOf(1));
                animatorUtil = new DeviceViewAnimator(this.buttons);
                animatorUtil.setListener(new ShiftTwoDevicesListener(this, animatorUtil));
                animatorUtil.start();
            } else if (this.receivers.size() == 1) {
                try {
                    this.deviceNameC.setText(new String(TextCodec.decode(this.receivers.get(0).devName), "UTF-8"));
                } catch (UnsupportedEncodingException e22) {
                    this.deviceNameC.setText("");
                }
                this.deviceNameC.setTag(Integer.valueOf(0));
                animatorUtil = new DeviceViewAnimator(this.buttons);
                animatorUtil.setListener(new ShiftOneDeviceListener(this, animatorUtil));

                animatorUtil.start();
            }
            if (!this.usageReported) {
                SoftUseInfoUploadLogic.add(90156);
                this.usageReported = true;
            }
            return;
        }
        // Empty list: the status is cleared, the loading spinner runs, an animator without a
        // listener starts, and the status shows the searching text.
        this.statusText.setText("");
        this.loadingView.setAnimationOn(true);
        new DeviceViewAnimator(this.buttons).start();
        this.topBar.setTitleTextId(R.string.shift_title, R.color.shift_title_color);
        this.statusText.setText(R.string.shift_searching);
        // Re-arms the timeout at 5000 ms, so removing the last receiver through 1002 returns to
        // searching with a fresh timer.
        this.handler.removeMessages(21);
        this.handler.sendEmptyMessageDelayed(21, 5000);
    }

    // Checks the receiver's storage and asks it to accept a transfer
    void sendRequest(ReceiverInfo info) {
        if (!info.isHasSdcard) {
            ToastUtil.showToast(getString(R.string.shift_no_sdcard), Toast.LENGTH_SHORT);
        } else if (info.availableSpaceInM < 20) {
            ToastUtil.showToast(getString(R.string.shift_space_insufficient), Toast.LENGTH_SHORT);
        } else {
            String message = getString(R.string.shift_connecting);
            // Reuses a dialog that is already showing, so repeated taps do not stack more dialogs.
            if (this.progressDialog == null || !this.progressDialog.isShowing()) {
                this.progressDialog = DialogUtil.showLoadingDialog(this, message, true, false, null);
                this.progressDialog.setCanceledOnTouchOutside(false);
            }
            List<SendRequestData> list = new ArrayList<SendRequestData>();
            // The request always holds one entry, with the photo type passed as its enum ordinal.
            list.add(new SendRequestData(UTransferDataType.TRANSFER_PHOTO.ordinal(), 1, 100, "1.jpg"));
            SendRequestArgs args = new SendRequestArgs(info.devName, list, 0);
            this.clientLogic.senderAskToSend(args);
            // Usage event 90054 is recorded only after a request has actually been sent.
            SoftUseInfoUploadLogic.add(90054);
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping every pending message, including the delayed timeout, stops the handler from
        // touching views after destruction.
        this.handler.removeCallbacksAndMessages(null);
        this.receivers = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers the observer again each time the screen becomes visible.
        if (this.clientLogic != null) {
            this.clientLogic.setObserver(this);
        }
    }

    @Override
    public void notifyMessage(Message message) {
        // dispatchMessage calls handleMessage directly on the caller's thread, skipping the queue,
        // so each event is handled on whichever thread the client logic uses to notify.
        this.handler.dispatchMessage(message);
    }
}
