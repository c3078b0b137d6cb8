/*
 * Shows the progress screen for a device-to-device data transfer and moves to a result screen when
 * the transfer ends. initData reads the item list and the server flag from the launching intent,
 * gets the server or client transfer logic from LogicFactory and registers this activity as its
 * observer. initViews and initLogic both read isServer, and initLogic also reads dataItems and
 * transferLogic, so initData must run before them. initLogic starts the transfer with arguments
 * from buildTransferArgs. The logic reports back through notifyMessage, and StatusHandler turns
 * each status into updates of the percent, icon, title, file name and remaining-time views, then
 * opens the finish activity once everything has ended.
 */
package com.tencent.transfer.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.transfer.sdk.access.ICommonTransferLogic;
import com.tencent.transfer.sdk.access.ILogicObsv;
import com.tencent.transfer.sdk.access.TransferArgs;
import com.tencent.transfer.sdk.access.TransferStatusMsg;
import com.tencent.transfer.sdk.access.UTransferDataType;
import com.tencent.transfer.ui.component.CycleView;
import com.tencent.transfer.ui.component.SelectGroupResult;
import com.tencent.transfer.ui.component.SelectSingleResult;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.wscl.common.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import com.tencent.transfer.logic.LogicFactory;
import com.tencent.transfer.sdk.logic.BackgroundServiceLogic;
import com.tencent.transfer.services.dataprovider.access.TransferDataObject;
import com.tencent.transfer.ui.bussiness.ReadDataNumLogic;
import com.tencent.transfer.ui.bussiness.TransferDataItem;
import com.tencent.belnonor.R;
import com.tencent.transfer.ui.util.DialogUtil;
import com.tencent.transfer.ui.util.TimeAndSizeUtil;
import util.RawPlayer;

/**
 * Observer of the transfer logic; the UI state kept in the fields below is rewritten by
 * StatusHandler for each status message.
 */
public class ShiftingActivity extends BaseActivity implements ILogicObsv {

    /**
     * Icon for the data type now being transferred; it starts as icon_default and StatusHandler
     * swaps it for each type.
     */
    private ImageView iconView = null;

    /**
     * Shows the role head followed by the current file name; it is hidden whenever a status
     * carries no file name.
     */
    private TextView fileNameView = null;

    /**
     * Shows the remaining-time estimate; it is hidden when a status reports a total of zero.
     */
    private TextView sizeView = null;

    /**
     * Receives "<progress>%" for every status message, whatever the status is.
     */
    private TextView percentView = null;

    /**
     * Items chosen on the previous screen; after initData this is never null, only possibly empty.
     */
    private List<TransferDataItem> dataItems = null;

    /**
     * True when this device sends as server; it stays false, which means client, when the intent
     * has no extras or no flag.
     */
    private boolean isServer = false;

    /**
     * Server or client logic from LogicFactory; it produces the status messages that arrive in
     * notifyMessage.
     */
    ICommonTransferLogic transferLogic = null;

    /**
     * Its label and colours depend on the role, and its clicks go to clickListener.
     */
    Button actionButton = null;

    /**
     * Title bar whose text becomes the role head plus the name of the data type being moved.
     */
    private TopBar topBar = null;

    /**
     * Created lazily by showProgressDialog and dismissed when TRANSFER_ALL_END arrives, if it is
     * still showing.
     */
    ProgressDialog progressDialog = null;

    /**
     * Sound player used only on the client; it stays null on the server, which is why onDestroy
     * checks for null.
     */
    private RawPlayer transferHelper;

    /**
     * Reset to false in initData, set only by markCanceled, and passed on to the finish screen
     * under "HASCANCEL".
     */
    boolean hasCancel = false;

    /**
     * 状态消息Handler
     */
    private final Handler handler = new StatusHandler(this);

    /**
     * Attached to actionButton in initViews; it holds this activity so that it can act on it.
     */
    private final View.OnClickListener clickListener = new ShiftingClickListener(this);

    /**
     * Static helper that takes the activity explicitly. A new dialog is created only when none
     * exists or the last one is no longer showing, so a second call while one is visible keeps the
     * first message.
     */
    static void showProgressDialog(ShiftingActivity activity, String message) {
        if (activity.progressDialog == null || !activity.progressDialog.isShowing()) {
            activity.progressDialog = DialogUtil.showLoadingDialog(activity, message, true, false, null);
            // Neither outside touches nor the back key dismiss the dialog, so it stays up until
            // TRANSFER_ALL_END dismisses it.
            activity.progressDialog.setCanceledOnTouchOutside(false);
            activity.progressDialog.setCancelable(false);
        }
    }

    /**
     * Records that the user cancelled so the finish screen can be told; the return value is always
     * true.
     */
    static boolean markCanceled(ShiftingActivity activity) {
        activity.hasCancel = true;
        return true;
    }

    /**
     * The list extra is cast without any check of its element type, which is why unchecked
     * warnings are suppressed.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected final void initData() {
        // Attaches the background service using the application context, which outlives this
        // activity.
        new BackgroundServiceLogic().attachBackground(getApplicationContext(), this);

        // get data Items
        Bundle extra = getIntent().getExtras();
        // With no extras at all, the list falls back to empty and isServer keeps its default of
        // false, so the screen runs as a client.
        if (extra != null) {
            Object obj = extra.getSerializable("INTENT_EXTRA_DATA_LIST");
            if (obj != null) {
                // A missing list extra gives an empty list rather than null, so buildTransferArgs
                // and later code never see null here.
                dataItems = (List<TransferDataItem>) obj;
            } else {
                dataItems = new ArrayList<TransferDataItem>();
            }

            // getBoolean returns false when the key is absent, so a missing flag means client.
            isServer = extra.getBoolean("INTENT_EXTRA_IS_SERVER");
        } else {
            dataItems = new ArrayList<TransferDataItem>();
        }

        // init
        hasCancel = false;

        // init shiftlogic
        transferLogic = isServer ? LogicFactory.getInstance().getServerLogic(getApplicationContext().getApplicationContext())
                : LogicFactory.getInstance().getClientLogic(getApplicationContext().getApplicationContext());
        // set observer
        transferLogic.setObserver(this);
    }

    /**
     * Reads isServer, so it must run after initData has set the role.
     */
    @Override
    protected final void initViews() {
        // The layout has to be inflated before any findViewById call, or every lookup below
        // returns null.
        setContentView(R.layout.activity_shifting);

        // The big core image and the cycle view are themed only once, so they are kept as locals
        // rather than fields.
        ImageView iconCoreBig = findViewById(R.id.icon_core_big);
        iconView = findViewById(R.id.icon_data);
        fileNameView = findViewById(R.id.text_file_name);
        sizeView = findViewById(R.id.text_size);
        percentView = findViewById(R.id.text_percent);
        RelativeLayout layoutBody = findViewById(R.id.layout_body);
        actionButton = findViewById(R.id.btn_action);
        CycleView cycleSpeed = findViewById(R.id.cycle_speed);
        topBar = findViewById(R.id.top_bar);
        // Both top-bar buttons are shown with null listeners.
        topBar.setLeftButton(true, null);
        topBar.setRightButton(true, null);
        topBar.setTitleTextVisibility(true);

        // UI, if is Server
        if (isServer) {
            // Server theme: the server colour resources for the cycle, background, texts and
            // button, plus the server core image.
            cycleSpeed.setCycleColor(getResources().getColor(R.dimen.server_main));
            cycleSpeed.setBackgroundColor(getResources().getColor(R.dimen.server_background));
            iconCoreBig.setImageResource(R.color.core_server);
            iconView.setImageResource(R.color.icon_default);

            topBar.setTitleText(getString(R.string.server_transfer_head), R.dimen.server_main);
            fileNameView.setTextColor(getResources().getColor(R.dimen.server_text));
            percentView.setTextColor(getResources().getColor(R.dimen.server_main));

            layoutBody.setBackgroundColor(getResources().getColor(R.dimen.server_background));

            actionButton.setBackgroundResource(R.color.button_server);
            actionButton.setTextColor(getResources().getColor(R.dimen.server_main));
        } else {
            // Client theme: the same views with the client colour resources, including a highlight
            // colour for the percent text.
            cycleSpeed.setCycleColor(getResources().getColor(R.dimen.client_cycle));
            cycleSpeed.setBackgroundColor(getResources().getColor(R.dimen.client_background));
            iconCoreBig.setImageResource(R.color.core_client);
            iconView.setImageResource(R.color.icon_default);

            topBar.setTitleText(getString(R.string.client_transfer_head), R.dimen.client_text);
            fileNameView.setTextColor(getResources().getColor(R.dimen.client_text));
            percentView.setTextColor(getResources().getColor(R.dimen.client_highlight));

            layoutBody.setBackgroundColor(getResources().getColor(R.dimen.client_background));

            actionButton.setBackgroundResource(R.color.button_client);
            actionButton.setTextColor(getResources().getColor(R.dimen.client_text));
        }

        // The button label also depends on the role.
        if (isServer) {
            actionButton.setText(getString(R.string.server_action));
        } else {
            actionButton.setText(getString(R.string.client_action));
        }

        // set click listener for the button
        actionButton.setOnClickListener(clickListener);

        // keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Runs after initData, so transferLogic and dataItems are ready.
     */
    @Override
    protected final void initLogic() {
        // The guard keeps a missing logic instance from crashing the screen; no transfer starts in
        // that case.
        if (transferLogic != null) {
            LogUtil.i("ShiftingActivity",
                    "onUIInitFinished hashcode = " + this.hashCode() + " shiftLogic hashcode = " + transferLogic.hashCode());
            // Sends the argument list built for the current role; from here on, progress arrives
            // through notifyMessage.
            transferLogic.startTransferData(buildTransferArgs(dataItems, isServer));
        }
        // Only the client plays the transfer sound. The player is created once and reused if
        // initLogic runs again.
        if (!isServer) {
            try {
                if (transferHelper == null) {
                    transferHelper = new RawPlayer(this);
                }
                transferHelper.play(R.raw.transfer_media);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Build the args for transfer
     *
     * @param dataItems  data items
     * @param isServer   whether this device is the server
     * @return The transfer args
     */
    private static List<TransferArgs> buildTransferArgs(List<TransferDataItem> dataItems, boolean isServer) {
        // Returns an empty list for a client with no items, and never returns null.
        List<TransferArgs> ret = new ArrayList<TransferArgs>();
        // as a Server Device
        if (isServer) {
            // The server ignores dataItems and always offers the same four types, each set with
            // setServerArgs(true, false, null). They are added in the order video, music, photo,
            // software.
            com.tencent.transfer.sdk.access.TransferArgs videoArgs = new TransferArgs(UTransferDataType.TRANSFER_PHOTO);
            videoArgs.setServerArgs(true, false, null);
            TransferArgs contactArgs = new TransferArgs(UTransferDataType.TRANSFER_VIDEO);
            contactArgs.setServerArgs(true, false, null);
            TransferArgs smsArgs = new TransferArgs(UTransferDataType.TRANSFER_MUSIC);
            smsArgs.setServerArgs(true, false, null);
            TransferArgs softwareArgs = new TransferArgs(UTransferDataType.TRANSFER_SOFTWARE);
            softwareArgs.setServerArgs(true, false, null);
            ret.add(contactArgs);
            ret.add(smsArgs);
            ret.add(videoArgs);
            ret.add(softwareArgs);

        } else if (dataItems != null && dataItems.size() != 0) {
            // as a client device
            for (TransferDataItem item : dataItems) {
                TransferArgs args = new TransferArgs(item.getDataType());
                // An item with a media list is narrowed to its files. For example, two groups of 3
                // and 2 files give 5 TransferDataObjects, each with the file path and display
                // name.
                if (item.getMediaList() != null && item.getMediaList().size() != 0) {
                    List<TransferDataObject> names = new ArrayList<TransferDataObject>();
                    for (SelectGroupResult subItem : item.getMediaList()) {
                        // fileNames is cast to a list of SelectSingleResult before it is iterated.
                        for (SelectSingleResult childItem : (List<SelectSingleResult>) subItem.fileNames) {
                            TransferDataObject name = new TransferDataObject();
                            name.mPath = childItem.fileName;
                            name.mDisplayName = childItem.displayName;
                            names.add(name);
                        }
                    }
                    args.setClientArgs(true, names);
                } else {
                    // An item without a media list is sent with setClientArgs(false, null).
                    args.setClientArgs(false, null);
                }
                ret.add(args);
            }
        }
        return ret;
    }

    /**
     * Only calls the superclass; the observer stays registered while the screen is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Registers this activity as observer again each time it becomes visible, so status messages
     * keep arriving here. It is skipped while transferLogic is still null.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (transferLogic != null) {
            transferLogic.setObserver(this);
        }
    }

    /**
     * The back key is consumed, so the user cannot leave the screen mid-transfer with back. All
     * other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Stops the client sound before the superclass runs.
     */
    @Override
    protected void onDestroy() {
        try {
            if (transferHelper != null) {
                transferHelper.stop();
            }
        } catch (Exception e) {
            // A failure to stop is only printed, so super.onDestroy is still reached.
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Static nested handler holding only a weak reference, so pending work does not keep a
     * destroyed activity alive.
     */
    private static final class StatusHandler extends Handler {

        private WeakReference<ShiftingActivity> activityRef;

        /**
         * Keeps only a weak reference to the activity.
         */
        StatusHandler(ShiftingActivity origin) {

            activityRef = new WeakReference<ShiftingActivity>(origin);
        }

        /**
         * Does the UI work for each status message.
         */
        @Override
        public final void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            // If the activity has already been collected, the message is dropped.
            ShiftingActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Only what == 9 is handled, and any other value is ignored. In that case obj is read
            // as a TransferStatusMsg.
            switch (msg.what) {
                // transfer status changed
                case 9:
                    TransferStatusMsg statusMsg = (TransferStatusMsg) msg.obj;
                    // The percent text is updated for every status before the switch on status,
                    // including the final one.
                    int percent = statusMsg.getProgress();

                    // update percent
                    activity.percentView.setText(String.valueOf(percent) + "%");

                    // judge different status
                    switch (statusMsg.getStatus()) {

                        // During transfer, the title, icon, file line and remaining-time line are
                        // all rebuilt from this single message.
                        case TRANSFER_DATA_TRANSFERING:
                            // icon and file name
                            String dataName = "";
                            // Types not listed here, or a null type, leave dataName empty, so the
                            // title shows only the role head.
                            if (statusMsg.getDataType() != null) {
                                switch (statusMsg.getDataType()) {
                                    case TRANSFER_CONTACT:
                                        dataName = activity.getString(R.string.data_contact);
                                        break;
                                    case TRANSFER_CONTACT_PHOTO:
                                        dataName = activity.getString(R.string.data_contact_photo);
                                        break;
                                    case TRANSFER_CALENDAR:
                                        dataName = activity.getString(R.string.data_calendar);
                                        break;
                                    case TRANSFER_BOOKMARK:
                                        dataName = activity.getString(R.string.data_bookmark);
                                        break;
                                    case TRANSFER_CALLLOG:
                                        dataName = activity.getString(R.string.data_calllog);
                                        break;
                                    case TRANSFER_SMS:
                                        dataName = activity.getString(R.string.data_sms);
                                        break;
                                    case TRANSFER_MUSIC:
                                        dataName = activity.getString(R.string.data_music);
                                        break;
                                    case TRANSFER_PHOTO:
                                        dataName = activity.getString(R.string.data_photo);
                                        break;
                                    case TRANSFER_SOFTWARE:
                                        dataName = activity.getString(R.string.data_software);
                                        break;
                                    case TRANSFER_VIDEO:
                                        dataName = activity.getString(R.string.data_video);
                                        break;
                                }
                            }
                            // Unlisted or null types keep the default icon. Contact and
                            // contact-photo share the same icon.
                            int iconRes = R.color.icon_default;
                            if (statusMsg.getDataType() != null) {
                                switch (statusMsg.getDataType()) {
                                    case TRANSFER_CONTACT:
                                        iconRes = R.color.icon_contact;
                                        break;
                                    case TRANSFER_CONTACT_PHOTO:
                                        iconRes = R.color.icon_contact;
                                        break;
                                    case TRANSFER_CALENDAR:
                                        iconRes = R.color.icon_calendar;
                                        break;
                                    case TRANSFER_BOOKMARK:
                                        iconRes = R.color.icon_bookmark;
                                        break;
                                    case TRANSFER_CALLLOG:
                                        iconRes = R.color.icon_calllog;
                                        break;
                                    case TRANSFER_SMS:
                                        iconRes = R.color.icon_sms;
                                        break;
                                    case TRANSFER_MUSIC:
                                        iconRes = R.color.icon_music;
                                        break;
                                    case TRANSFER_PHOTO:
                                        iconRes = R.color.icon_photo;
                                        break;
                                    case TRANSFER_SOFTWARE:
                                        iconRes = R.color.icon_software;
                                        break;
                                    case TRANSFER_VIDEO:
                                        iconRes = R.color.icon_video;
                                        break;
                                }
                            }
                            activity.iconView.setImageResource(iconRes);

                            // The title is the role head plus the data name, coloured by role.
                            if (activity.isServer) {
                                activity.topBar.setTitleText(activity.getString(R.string.server_transfer_head) + dataName,
                                        R.dimen.server_main);
                            } else {
                                activity.topBar.setTitleText(activity.getString(R.string.client_transfer_head) + dataName,
                                        R.dimen.client_text);
                            }

                            // Starts empty, so the file line is hidden unless the status carries a
                            // non-empty name.
                            String fileName = "";

                            // if any data name is empty
                            if ("".equals(activity.getString(R.string.data_contact)) || "".equals(activity.getString(R.string.data_sms))
                                    || "".equals(activity.getString(R.string.data_contact_photo))
                                    || "".equals(activity.getString(R.string.data_calendar))
                                    || "".equals(activity.getString(R.string.data_bookmark))
                                    || "".equals(activity.getString(R.string.data_calllog))) {
                                // Whatever this check finds, fileName is still the empty string it
                                // was set to above.
                                fileName = "";
                            }

                            // A non-empty file name from the status replaces the empty default.
                            if (statusMsg.getFileName() != null && statusMsg.getFileName().length() != 0) {
                                fileName = statusMsg.getFileName();
                            }

                            // The same role head as the title, reused as the prefix of the file
                            // line.
                            final String HEAD_STRING = activity.isServer ? activity
                                    .getString(R.string.server_transfer_head)
                                    : activity.getString(R.string.client_transfer_head);
                            // An empty name hides the whole line instead of showing the bare head.
                            if (fileName.equals("")) {
                                activity.fileNameView.setVisibility(View.GONE);
                            } else {
                                activity.fileNameView.setVisibility(View.VISIBLE);
                                // Server: the head and the file name get one colour across the
                                // whole text.
                                if (activity.isServer) {
                                    SpannableString sp = new SpannableString(HEAD_STRING
                                            + fileName);
                                    sp.setSpan(new ForegroundColorSpan(activity.getResources()
                                                    .getColor(R.dimen.server_text)), 0, sp.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    activity.fileNameView.setText(sp);
                                } else {
                                    // Client: the head and the file name get separate colour
                                    // spans, with the file name in the highlight colour.
                                    SpannableString sp = new SpannableString(HEAD_STRING
                                            + fileName);
                                    sp.setSpan(new ForegroundColorSpan(activity.getResources()
                                                    .getColor(R.dimen.client_text)), 0, HEAD_STRING.length() - 1,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    sp.setSpan(new ForegroundColorSpan(activity.getResources()
                                                    .getColor(R.dimen.client_highlight)), HEAD_STRING.length(), sp.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    activity.fileNameView.setText(sp);
                                }
                            }

                            // A total of zero hides the remaining line, which also avoids showing
                            // an estimate with nothing to base it on.
                            if (statusMsg == null || statusMsg.getTotal() == 0) {
                                activity.sizeView.setVisibility(View.GONE);
                            } else {
                                activity.sizeView.setVisibility(View.VISIBLE);
                                // The estimate starts from total minus current and is then scaled
                                // by data type using integer division.
                                int timecostEstimate = statusMsg.getTotal()
                                        - statusMsg.getCurrent();
                                // A null type uses the same division by 1024 as the default
                                // branch.
                                if (statusMsg.getDataType() == null) {
                                    timecostEstimate = 0
                                            + timecostEstimate / 1024;
                                } else {
                                    switch (statusMsg.getDataType()) {
                                        // For these record types, the value is divided by 200 and
                                        // 1 is added. For example, total 1000 and current 400 give
                                        // 600, then 600/200 + 1 = 4, so it never drops below 1.
                                        case TRANSFER_CONTACT:
                                        case TRANSFER_CALENDAR:
                                        case TRANSFER_BOOKMARK:
                                        case TRANSFER_CALLLOG:
                                        case TRANSFER_SMS:
                                            timecostEstimate = 0
                                                    + timecostEstimate / 200 + 1;
                                            break;
                                        // Contact photos use the raw difference: 600 stays 600.
                                        case TRANSFER_CONTACT_PHOTO:
                                            timecostEstimate = 0
                                                    + timecostEstimate;
                                            break;
                                        // All other types divide by 1024 with integer division.
                                        // For example, 600 gives 0 and 5000 gives 4.
                                        default:
                                            timecostEstimate = 0
                                                    + timecostEstimate / 1024;
                                    }
                                }

                                // The scaled number is formatted by TimeAndSizeUtil.timeToString.
                                String downloadSize = TimeAndSizeUtil
                                        .timeToString(activity, timecostEstimate);

                                // Built as head plus value. On the server one colour covers it
                                // all; on the client the head and the value are coloured
                                // separately.
                                final String HEAD_STRING1 = activity.getString(R.string.remaining_head);
                                SpannableString sp1 = new SpannableString(HEAD_STRING1 + downloadSize);
                                if (activity.isServer) {
                                    sp1.setSpan(new ForegroundColorSpan(activity.getResources()
                                                    .getColor(R.dimen.server_text)), 0, sp1.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    activity.sizeView.setText(sp1);
                                } else {
                                    sp1.setSpan(new ForegroundColorSpan(activity.getResources()
                                                    .getColor(R.dimen.client_text)), 0, HEAD_STRING1.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    sp1.setSpan(new ForegroundColorSpan(activity.getResources()
                                                    .getColor(R.dimen.client_highlight)), HEAD_STRING1.length(), sp1.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    activity.sizeView.setText(sp1);
                                }

                            }

                            break;

                        // End of all transfers: the read counts are reset and the progress dialog
                        // is closed, but only if the activity is not finishing and the dialog is
                        // showing.
                        case TRANSFER_ALL_END:
                            ReadDataNumLogic.getSingleInstance(activity)
                                    .resetData();

                            if (!activity.isFinishing() && activity.progressDialog != null
                                    && activity.progressDialog.isShowing()) {
                                activity.progressDialog.dismiss();
                            }

                            // The final status, the role and the cancel flag travel to the finish
                            // screen as extras.
                            Intent resultIntent = new Intent();
                            Bundle data = new Bundle();
                            data.putSerializable("INTENT_EXTRA_RESULT_MESSAGE", statusMsg);
                            data.putBoolean("INTENT_EXTRA_IS_SERVER", activity.isServer);
                            data.putBoolean("HASCANCEL", activity.hasCancel);
                            resultIntent.putExtras(data);
                            // The server goes to ServerFinishActivity and the client to
                            // ClientFinishActivity.
                            if (activity.isServer) {
                                resultIntent.setClass(activity, ServerFinishActivity.class);
                            } else {
                                resultIntent.setClass(activity, ClientFinishActivity.class);
                            }
                            activity.startActivity(resultIntent);
                            // Finishing right after the start removes this screen from the back
                            // stack.
                            activity.finish();

                            break;

                        // Other statuses change only the percent text set above.
                        default:
                            break;
                    }

                    break;
                default:
                    break;
            }

        }
    }

    /**
     * dispatchMessage calls handleMessage directly on the calling thread instead of queuing the
     * message, so the view updates run on whichever thread the transfer logic uses to call this.
     */
    @Override
    public void notifyMessage(Message msg) {
        handler.dispatchMessage(msg);
    }

}
