/*
 * Runs the receiver-side search-and-connect screen. It opens Wi-Fi through an IServerLogic, shows
 * up to three discovered device names around an animated CycleView, and connects to a chosen
 * device, or to a lone device on its own after four seconds. When message 1007 arrives it hands
 * over to ShiftingActivity. Events from the logic (through notifyMessage), from startConnect and
 * from the screen's own delayed timers all pass through one PrepareHandler keyed on message.what.
 * connectState gates that handler: device-list updates count only in SEARCH, and the 30-second
 * search timer stops searching only if still in SEARCH with no devices. initData and initViews
 * must both have run before initLogic or any message, since the handler uses serverLogic and the
 * views they set.
 */
package com.tencent.transfer.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.transfer.sdk.access.ILogicObsv;
import com.tencent.transfer.sdk.access.IServerLogic;
import com.tencent.transfer.sdk.access.SoftUseInfoUploadLogic;
import com.tencent.transfer.tool.PathConfig;
import app.util.TextCodec;
import com.tencent.transfer.ui.component.CycleView;
import com.tencent.transfer.ui.component.TopBar;

import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.transfer.logic.LogicFactory;
import com.tencent.transfer.sdk.logic.BackgroundServiceLogic;
import com.tencent.belnonor.R;
import uiutil.DeviceViewAnimator;
import com.tencent.transfer.ui.util.DialogUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import android.widget.Toast;

public class PrepareActivity extends BaseActivity implements ILogicObsv {
    /**
     * Starts in SEARCH; resetSearchTimer puts it back to SEARCH after each failed or timed-out
     * connect, so a fresh device list is accepted again.
     */
    ConnectState connectState = ConnectState.SEARCH;
    private TopBar topBar = null;
    private RelativeLayout searchLayout = null;
    CycleView searchCycleView = null;
    private RelativeLayout connectLayout = null;
    private CycleView connectCycleView = null;
    /**
     * Set in initData and used for every Wi-Fi, connection and accept call; also registered with
     * this activity as its observer.
     */
    IServerLogic serverLogic = null;
    RelativeLayout rootLayout = null;
    private TextView connectHintText = null;
    TextView deviceCountText = null;
    private TextView deviceNameView1 = null;
    private TextView deviceNameView2 = null;
    private TextView deviceNameView3 = null;
    private TextView deviceNameView4 = null;
    private TextView deviceNameView5 = null;
    private TextView deviceNameView6 = null;
    /**
     * Shown only when the 30-second search timer (message 23) expires with no devices listed.
     */
    Button retryButton = null;
    ProgressDialog progressDialog = null;
    /**
     * Twelve views in fixed order, the six name views then the six extra views; the whole list
     * goes to each DeviceViewAnimator.
     */
    private List<TextView> deviceViews = null;
    /**
     * The device names currently on screen, at most three, deduplicated. Null means nothing is
     * shown, so the next non-null update always counts as a change.
     */
    private List<String> deviceNames = null;
    /**
     * Created with a weak reference, so pending delayed messages do not keep a destroyed activity
     * alive.
     */
    final Handler handler = new PrepareHandler(this);
    boolean connectFailureShown = false;
    /**
     * Guards the one-time upload of code 90062, which happens on the first accepted list update
     * that does not hold exactly one device.
     */
    boolean searchFailureUploaded = false;
    /**
     * These two flags make codes 90066 and 90070 upload at most once per target device;
     * startConnect clears them whenever the device name differs from lastDeviceName.
     */
    boolean connectTimeoutUploaded = false;
    boolean connectSuccessUploaded = false;
    String lastDeviceName = null;
    /**
     * True while a delayed message 102 (auto-connect) is queued, so repeated single-device updates
     * do not reschedule or postpone it.
     */
    private boolean autoConnectPending = false;
    /**
     * Set when the list holds exactly one device and read by message 102. It is not cleared when
     * more devices appear, but message 102 is removed then.
     */
    private String onlyDeviceName = null;
    private final View.OnClickListener clickListener = new PrepareClickListener(this);
    /**
     * Makes code 90157 upload only the first time a non-empty device list is drawn.
     */
    private boolean deviceListUploaded = false;

    /**
     * STOP is entered only from message 23. CONNECTTING is set by startConnect and message 101,
     * and CONNECTTED by message 1010.
     */
    private enum ConnectState {
        SEARCH,
        CONNECTTING,
        CONNECTTED,
        STOP
    }

    /**
     * Receives every event for the screen. Messages from the logic and message 101 are handled
     * right away through dispatchMessage, while messages 22, 23 and 102 arrive later from the
     * queue.
     */
    private static final class PrepareHandler extends Handler {
        private WeakReference<PrepareActivity> activityRef;

        PrepareHandler(PrepareActivity prepareActivity) {
            this.activityRef = new WeakReference<>(prepareActivity);
        }

        @Override
        public final void handleMessage(Message message) {
            if (message != null) {
                PrepareActivity prepareActivity = this.activityRef.get();
                // If the activity has already been collected, the message is dropped without
                // effect.
                if (prepareActivity != null) {
                    new StringBuilder("prepareHandler handleMessage ").append(message.what);
                    switch (message.what) {
                        case 1:
                            // Device lists are ignored unless the screen is in SEARCH, so updates
                            // that arrive while connecting or after a stop change nothing.
                            if (prepareActivity.connectState == ConnectState.SEARCH) {
                                List<String> arrayList = new ArrayList();
                                for (String str : (List<String>) message.obj) {
                                    // Removes repeated names while keeping first-seen order.
                                    if (!arrayList.contains(str)) {
                                        arrayList.add(str);
                                    }
                                }
                                new StringBuilder("DEVICE_LIST_UPDATE size = ").append(arrayList.size()).append(arrayList.toString());
                                // Only the first three devices are compared against the shown list
                                boolean z = true;
                                // A change is judged by set equality of the first three names.
                                // Example: shown [A,B] and incoming [B,A,A] dedupes to [B,A], the
                                // sets are equal, so nothing is redrawn. Shown [A,B] and incoming
                                // [A,B,C,D] is capped to [A,B,C], which is a different set, so the
                                // list is replaced.
                                if (prepareActivity.deviceNames != null) {
                                    List subList;
                                    if (arrayList.size() > 3) {
                                        subList = arrayList.subList(0, 3);
                                    } else {
                                        subList = arrayList;
                                    }
                                    // The second containsAll below makes the test two-way, so one
                                    // list being a subset of the other does not count as equal.
                                    z = prepareActivity.deviceNames.containsAll(subList);
                                    if (z) {
                                        z = subList.containsAll(prepareActivity.deviceNames);
                                    }
                                    z = !z;
                                }
                                if (z) {
                                    if (arrayList.size() > 3) {
                                        // The subList is a view backed by the local deduplicated
                                        // list. Nothing else holds that list, so the view stays
                                        // stable.
                                        prepareActivity.deviceNames = arrayList.subList(0, 3);
                                    } else {
                                        prepareActivity.deviceNames = arrayList;
                                    }
                                    // With exactly one device, the screen connects to it by itself
                                    // after 4000 ms unless the list changes first.
                                    if (prepareActivity.deviceNames.size() == 1) {
                                        prepareActivity.onlyDeviceName = prepareActivity.deviceNames.get(0);
                                        prepareActivity.updateDeviceList(prepareActivity.deviceNames, R.string.search_title);
                                        // If an auto-connect is already queued, it is left as is
                                        // and the 4-second delay is not restarted.
                                        if (!prepareActivity.autoConnectPending) {
                                            prepareActivity.autoConnectPending = true;
                                            prepareActivity.handler.sendEmptyMessageDelayed(102, 4000);
                                            return;
                                        }
                                        return;
                                    }
                                    // Any other count, including an empty list, cancels a queued
                                    // auto-connect. An empty list redraws the searching state
                                    // through updateDeviceList.
                                    prepareActivity.autoConnectPending = false;
                                    prepareActivity.handler.removeMessages(102);
                                    prepareActivity.updateDeviceList(prepareActivity.deviceNames, R.string.search_title);
                                    if (!prepareActivity.searchFailureUploaded) {
                                        prepareActivity.searchFailureUploaded = true;
                                        SoftUseInfoUploadLogic.add(90062);
                                        return;
                                    }
                                    return;
                                }
                                return;
                            }
                            return;
                        case 7:
                        case 22:
                            return;
                        case 18:
                            // The dialog is dismissed only if it exists, is showing and the
                            // activity is not finishing; the same guard recurs in later cases.
                            if (!(prepareActivity.progressDialog == null || !prepareActivity.progressDialog.isShowing() || prepareActivity.isFinishing())) {
                                prepareActivity.progressDialog.dismiss();
                            }
                            ToastUtil.showToast(prepareActivity.getString(R.string.connect_timeout), Toast.LENGTH_SHORT);
                            // A connect timeout returns to SEARCH, restarts the 30-second timer
                            // and reopens Wi-Fi so discovery resumes.
                            prepareActivity.resetSearchTimer();
                            prepareActivity.serverLogic.openWifi();
                            if (!prepareActivity.connectTimeoutUploaded) {
                                prepareActivity.connectTimeoutUploaded = true;
                                SoftUseInfoUploadLogic.add(90066);
                                return;
                            }
                            return;
                        case 23:
                            new StringBuilder("handleMessage SERVER_RESEARCH connectStatus= ").append(prepareActivity.connectState);
                            // Searching stops only if nothing has been found in the 30 seconds
                            // since the last resetSearchTimer. The pending message 22 is cancelled
                            // so the idle timer does not keep running.
                            if (ConnectState.SEARCH == prepareActivity.connectState && (prepareActivity.deviceNames == null || prepareActivity.deviceNames.size() == 0)) {
                                prepareActivity.retryButton.setVisibility(View.VISIBLE);
                                prepareActivity.deviceCountText.setVisibility(View.INVISIBLE);
                                prepareActivity.searchCycleView.setAnimationOn(false);
                                prepareActivity.connectState = ConnectState.STOP;
                                prepareActivity.handler.removeMessages(22);
                                return;
                            }
                            return;
                        case 26:
                            if (!prepareActivity.isFinishing()) {
                                ExitDialogConfirmListener confirmListener = new ExitDialogConfirmListener(prepareActivity);
                                ExitDialogCancelListener cancelListener = new ExitDialogCancelListener(prepareActivity);
                                // The exit prompt closes through ExitDialogConfirmListener and
                                // ExitDialogCancelListener. The dialog can be cancelled with Back
                                // but not by touching outside it.
                                Dialog dialog = DialogUtil.showCustomDialog(prepareActivity, "", "", prepareActivity.getString(R.string.exit_dialog_message), R.color.exit_dialog_icon, prepareActivity.getString(R.string.exit_dialog_button), "", confirmListener, cancelListener, true, 0);
                                dialog.setCancelable(true);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                                return;
                            }
                            return;
                        case 101:
                            // Sent at once by startConnect before the AP connection starts.
                            // Clearing deviceNames makes the next accepted list update always
                            // redraw.
                            prepareActivity.connectState = ConnectState.CONNECTTING;
                            prepareActivity.deviceNames = null;
                            prepareActivity.updateDeviceList(null, R.string.search_title);
                            return;
                        case 102:
                            prepareActivity.autoConnectPending = false;
                            // Fires 4 s after a single-device list. It connects to that device,
                            // then uploads code 90063.
                            if (prepareActivity.onlyDeviceName != null) {
                                new StringBuilder("onlyOneDeviceName = ").append(prepareActivity.onlyDeviceName);
                                prepareActivity.startConnect(prepareActivity.onlyDeviceName);
                                SoftUseInfoUploadLogic.add(90063);
                                return;
                            }
                            return;
                        case 1004:
                            // Accepts the incoming request without asking the user.
                            prepareActivity.serverLogic.receiverIsAccept(true);
                            return;
                        case 1007:
                            Intent intent = new Intent();
                            intent.setClass(prepareActivity, ShiftingActivity.class);
                            Bundle bundle = new Bundle();
                            // Marks the next screen as started from this side, and finish removes
                            // this screen from the back stack.
                            bundle.putBoolean("INTENT_EXTRA_IS_SERVER", true);
                            intent.putExtras(bundle);
                            prepareActivity.startActivity(intent);
                            prepareActivity.finish();
                            return;
                        case 1008:
                            // Returns from the connect view to the search view and restarts the
                            // search timer.
                            prepareActivity.resetSearchTimer();
                            prepareActivity.connectLayout.setVisibility(View.INVISIBLE);
                            prepareActivity.connectCycleView.reset();
                            prepareActivity.searchLayout.setVisibility(View.VISIBLE);
                            prepareActivity.searchCycleView.setAnimationOn(true);
                            return;
                        case 1010:
                            new StringBuilder("MSG_HTTP_AS_RECEIVER_RESPONE = ").append(message.obj);
                            // Moves to CONNECTTED, which blocks later list updates and stops
                            // message 23 from ending the search. The search view and its idle
                            // message 22 are shut down before the connect view is shown.
                            prepareActivity.connectState = ConnectState.CONNECTTED;
                            if (!(prepareActivity.progressDialog == null || !prepareActivity.progressDialog.isShowing() || prepareActivity.isFinishing())) {
                                prepareActivity.progressDialog.dismiss();
                            }
                            prepareActivity.deviceNames = null;
                            prepareActivity.updateDeviceList(null, R.string.search_title);
                            prepareActivity.searchLayout.setVisibility(View.INVISIBLE);
                            prepareActivity.searchCycleView.setAnimationOn(false);
                            prepareActivity.handler.removeMessages(22);
                            try {
                                // message.obj must be a String. TextCodec decodes it to bytes,
                                // which are read as UTF-8 to get the device name shown in the
                                // connect view and hint.
                                String str2 = new String(TextCodec.decode((String) message.obj), "UTF-8");
                                prepareActivity.connectLayout.setVisibility(View.VISIBLE);
                                prepareActivity.connectCycleView.showDevice(R.drawable.connected_device_icon, str2);
                                prepareActivity.connectHintText.setText(prepareActivity.getString(R.string.connecting_hint, new Object[]{str2}));
                                return;
                            } catch (UnsupportedEncodingException e) {
                                prepareActivity.connectLayout.setVisibility(View.VISIBLE);
                                prepareActivity.connectCycleView.showDevice(R.drawable.connected_device_icon, "");
                                prepareActivity.connectHintText.setText(prepareActivity.getString(R.string.connecting_hint, new Object[]{""}));
                                return;
                            }
                        case 1011:
                            if (!(prepareActivity.progressDialog == null || !prepareActivity.progressDialog.isShowing() || prepareActivity.isFinishing())) {
                                prepareActivity.progressDialog.dismiss();
                            }
                            // This toast appears only in debug mode; outside it the failure is
                            // silent apart from the timer reset and the one-time upload of code
                            // 90070.
                            if (PathConfig.debugMode) {
                                ToastUtil.showToast("接收机连接发送机http失败", Toast.LENGTH_SHORT);
                            }
                            prepareActivity.resetSearchTimer();
                            if (!prepareActivity.connectSuccessUploaded) {
                                prepareActivity.connectSuccessUploaded = true;
                                SoftUseInfoUploadLogic.add(90070);
                                return;
                            }
                            return;
                        case 1012:
                            if (!(prepareActivity.progressDialog == null || !prepareActivity.progressDialog.isShowing() || prepareActivity.isFinishing())) {
                                prepareActivity.progressDialog.dismiss();
                            }
                            prepareActivity.resetSearchTimer();
                            // message.obj must be an Integer. Only the value 1 shows the
                            // connect-failed toast; other values just return to searching.
                            if (((Integer) message.obj).intValue() == 1) {
                                ToastUtil.showToast(prepareActivity.getString(R.string.connect_failed), Toast.LENGTH_SHORT);
                                return;
                            }
                            return;
                        case 1013:
                            new StringBuilder("start http fail, error code").append(message.obj);
                            // Only debug mode shows the error code; otherwise this message has no
                            // visible effect.
                            if (PathConfig.debugMode) {
                                ToastUtil.showToast("启动http server失败, error code" + message.obj, Toast.LENGTH_SHORT);
                                return;
                            }
                            return;
                        case 1018:
                            new StringBuilder("arg1 is ").append(message.obj);
                            // The error toast is shown before the dialog is dismissed, and
                            // connectState is left unchanged here.
                            ToastUtil.showToast(prepareActivity.getString(R.string.connect_error), Toast.LENGTH_SHORT);
                            if (!(prepareActivity.progressDialog == null || !prepareActivity.progressDialog.isShowing() || prepareActivity.isFinishing())) {
                                prepareActivity.progressDialog.dismiss();
                            }
                            return;
                        default:
                            new StringBuilder("prepareHandler default msg what = ").append(message.what);
                            return;
                    }
                }
            }
        }
    }

    @Override
    protected final void initData() {
        // Attaches this activity to the background service before the server logic is fetched.
        new BackgroundServiceLogic().attachBackground(getApplicationContext(), this);
        this.serverLogic = LogicFactory.getInstance().getServerLogic(getApplicationContext().getApplicationContext());
        // From here on the logic reports events through notifyMessage.
        this.serverLogic.setObserver(this);
    }

    @Override
    protected final void initViews() {
        setContentView(R.layout.activity_prepare);
        this.rootLayout = (RelativeLayout) findViewById(R.id.prepare_root);
        ImageView imageView = (ImageView) findViewById(R.id.prepare_left_icon);
        TextView textView = (TextView) findViewById(R.id.prepare_left_text);
        this.topBar = (TopBar) findViewById(R.id.prepare_top_bar);
        // Both cycle views use R.dimen.primary_color for their color arguments, and each label is
        // built from the my_device_label string plus the platform device name.
        this.topBar.setTitleTextId(R.string.search_title, R.dimen.primary_color);
        this.topBar.setLeftButton(true, this.clickListener, R.color.top_bar_left_icon);
        this.topBar.setRightButton(false, null);
        TextView extraView1 = (TextView) findViewById(R.id.device_extra_1);
        TextView extraView2 = (TextView) findViewById(R.id.device_extra_2);
        TextView extraView3 = (TextView) findViewById(R.id.device_extra_3);
        TextView extraView4 = (TextView) findViewById(R.id.device_extra_4);
        TextView extraView5 = (TextView) findViewById(R.id.device_extra_5);
        TextView extraView6 = (TextView) findViewById(R.id.device_extra_6);
        this.connectLayout = (RelativeLayout) findViewById(R.id.connect_layout);
        // The connect view starts hidden; only messages 1010 and 1008 toggle it against the search
        // view.
        this.connectLayout.setVisibility(View.INVISIBLE);
        this.connectCycleView = (CycleView) findViewById(R.id.connect_cycle_view);
        this.connectCycleView.init(getResources().getColor(R.dimen.primary_color), false, R.drawable.cycle_device_icon, getString(R.string.my_device_label) + PlatformInfo.getDeviceName(), getResources().getColor(R.dimen.primary_color));
        this.connectCycleView.setCenterImage(getResources().getColor(R.dimen.primary_color), R.drawable.connect_center_icon);
        this.retryButton = (Button) findViewById(R.id.retry_button);
        this.retryButton.setOnClickListener(this.clickListener);
        this.searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        this.searchLayout.setVisibility(View.VISIBLE);
        this.searchCycleView = (CycleView) findViewById(R.id.search_cycle_view);
        // Same setup as the connect cycle view, except the second init argument is true here.
        this.searchCycleView.init(getResources().getColor(R.dimen.primary_color), true, R.drawable.cycle_device_icon, getString(R.string.my_device_label) + PlatformInfo.getDeviceName(), getResources().getColor(R.dimen.primary_color));
        imageView.setOnClickListener(this.clickListener);
        textView.setOnClickListener(this.clickListener);
        this.connectHintText = (TextView) findViewById(R.id.connect_hint_text);
        this.deviceCountText = (TextView) findViewById(R.id.device_count_text);
        this.deviceNameView1 = (TextView) findViewById(R.id.device_name_1);
        this.deviceNameView2 = (TextView) findViewById(R.id.device_name_2);
        this.deviceNameView3 = (TextView) findViewById(R.id.device_name_3);
        this.deviceNameView4 = (TextView) findViewById(R.id.device_name_4);
        this.deviceNameView5 = (TextView) findViewById(R.id.device_name_5);
        this.deviceNameView6 = (TextView) findViewById(R.id.device_name_6);
        this.deviceNameView1.setOnClickListener(this.clickListener);
        this.deviceNameView2.setOnClickListener(this.clickListener);
        this.deviceNameView3.setOnClickListener(this.clickListener);
        this.deviceNameView4.setOnClickListener(this.clickListener);
        this.deviceNameView5.setOnClickListener(this.clickListener);
        this.deviceNameView6.setOnClickListener(this.clickListener);
        // All twelve views are listed, but updateDeviceList writes names only into views 1 to 6.
        this.deviceViews = new ArrayList();
        this.deviceViews.add(this.deviceNameView1);
        this.deviceViews.add(this.deviceNameView2);
        this.deviceViews.add(this.deviceNameView3);
        this.deviceViews.add(this.deviceNameView4);
        this.deviceViews.add(this.deviceNameView5);
        this.deviceViews.add(this.deviceNameView6);
        this.deviceViews.add(extraView1);
        this.deviceViews.add(extraView2);
        this.deviceViews.add(extraView3);
        this.deviceViews.add(extraView4);
        this.deviceViews.add(extraView5);
        this.deviceViews.add(extraView6);
    }

    @Override
    protected final void initLogic() {
        // Queues the first idle message 22 after 5 s; updateDeviceList cancels it whenever devices
        // are shown.
        this.handler.sendEmptyMessageDelayed(22, 5000);
        // Enters SEARCH and starts the 30-second no-device timer before Wi-Fi is opened.
        resetSearchTimer();
        this.serverLogic.openWifi();
    }

    @Override
    protected void onDestroy() {
        // Clears every pending message, including delayed 22, 23 and 102, so no timer fires into a
        // destroyed screen.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // The logic is told the receiver is leaving, and the default
        // handling still runs afterwards.
        if (i == KeyEvent.KEYCODE_BACK) {
            exitReceiver();
        }
        return super.onKeyDown(i, keyEvent);
    }

    /**
     * serverLogic is null until initData runs, hence the check.
     */
    final void exitReceiver() {
        if (this.serverLogic != null) {
            this.serverLogic.receiverExit();
        }
    }

    /**
     * Removing before sending keeps at most one message 23 pending, so each call restarts the full
     * 30-second window.
     */
    final void resetSearchTimer() {
        this.connectState = ConnectState.SEARCH;
        this.handler.removeMessages(23);
        this.handler.sendEmptyMessageDelayed(23, 30000);
    }

    // Starts the AP connection to the given device and clears the shown device list
    void startConnect(String deviceName) {
        // dispatchMessage runs the handler at once rather than queuing, so the device list is
        // cleared before startAPConnection is called.
        this.connectState = ConnectState.CONNECTTING;
        Message message = Message.obtain();
        message.what = 101;
        message.obj = deviceName;
        this.handler.dispatchMessage(message);
        this.serverLogic.startAPConnection(deviceName, 0);
        // Example: connecting to A and then A again keeps both upload flags, while A followed by B
        // clears them so B can upload each code once.
        if (this.lastDeviceName == null || !this.lastDeviceName.equals(deviceName)) {
            this.connectTimeoutUploaded = false;
            this.connectSuccessUploaded = false;
            this.lastDeviceName = deviceName;
        }
    }

    /**
     * A new dialog is created only if none is showing, so repeated calls do not stack dialogs. It
     * can be cancelled with Back but not by an outside touch.
     */
    void showProgressDialog(String message) {
        if (this.progressDialog == null || !this.progressDialog.isShowing()) {
            this.progressDialog = DialogUtil.showLoadingDialog(this, message, true, false, null);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(true);
        }
    }

    /**
     * A null or empty list shows the searching state using title resource i and queues message 22
     * after 5 s. A non-empty list cancels 22, shows the found title and count, and places the
     * names in fixed slots. i is read only in the empty branch.
     */
    private void updateDeviceList(List<String> list, int i) {
        if (list == null || list.size() <= 0) {
            this.topBar.setTitleTextId(i, R.dimen.primary_color);
            this.deviceCountText.setText(R.string.searching_hint);
            this.searchCycleView.setAnimationOn(true);
            new DeviceViewAnimator(this.deviceViews).start();
            this.handler.sendEmptyMessageDelayed(22, 5000);
            return;
        }
        new StringBuilder("updatePhoneInfo size = ").append(list.size());
        this.handler.removeMessages(22);
        this.topBar.setTitleText(getString(R.string.found_title), R.dimen.primary_color);
        this.deviceCountText.setText(getString(R.string.device_count, new Object[]{Integer.valueOf(list.size())}));
        this.searchCycleView.setAnimationOn(false);
        DeviceViewAnimator animator;
        // Only the first three names are used. Three devices go to views 1, 6 and 5, two to views
        // 2 and 4, and one to view 3, each with its own animation listener.
        if (list.size() >= 3) {
            this.deviceNameView1.setText((CharSequence) list.get(0));
            this.deviceNameView6.setText((CharSequence) list.get(1));
            this.deviceNameView5.setText((CharSequence) list.get(2));
            animator = new DeviceViewAnimator(this.deviceViews);
            animator.setListener(new ThreeDevicesAnimListener(this, animator));
            animator.start();
        } else if (list.size() == 2) {
            this.deviceNameView2.setText((CharSequence) list.get(0));
            this.deviceNameView4.setText((CharSequence) list.get(1));
            animator = new DeviceViewAnimator(this.deviceViews);
            animator.setListener(new TwoDevicesAnimListener(this, animator));
            animator.start();
        } else if (list.size() == 1) {
            this.deviceNameView3.setText((CharSequence) list.get(0));
            animator = new DeviceViewAnimator(this.deviceViews);
            animator.setListener(new OneDeviceAnimListener(this, animator));
            animator.start();
        }
        // Runs for any non-empty list, so code 90157 is uploaded on the first list drawn.
        if (!this.deviceListUploaded) {
            SoftUseInfoUploadLogic.add(90157);
            this.deviceListUploaded = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Callback from the server logic. dispatchMessage runs handleMessage right away on the calling
     * thread rather than posting to the handler's queue.
     */
    @Override
    public void notifyMessage(Message message) {
        this.handler.dispatchMessage(message);
    }
}
