/*
 * Transfer progress screen for either side of a transfer. onCreate reads the selected items and
 * the side flag from the intent, and picks HotspotManager for the new phone or TransferConnection
 * for the old one. It forwards the controller's status messages to the UI thread and starts the
 * transfer from a post on the window. handleTransferStatus drives the circular progress animation,
 * the icon and the remaining-time and size text for each data type. When everything ends, it
 * releases the controller and passes the final status and the cancel flag to
 * TransferFinishActivity. Back is swallowed, so leaving mid-transfer goes through the cancel
 * confirmation.
 */
package com.tencent.t4p;

import com.tencent.qqpim.ui.utils.DialogFactory;
import com.tencent.transfer.logic.LogicFactory;
import com.tencent.transfer.ui.util.TimeAndSizeUtil;
import com.tencent.transfer.ui.util.ToastUtil;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.t4p.newphone.HotspotManager;
import com.tencent.t4p.oldphone.TransferConnection;
import com.tencent.transfer.sdk.access.TransferArgs;
import com.tencent.transfer.sdk.access.TransferStatusMsg;
import com.tencent.transfer.sdk.access.UTransferDataType;
import com.tencent.transfer.services.dataprovider.access.TransferDataObject;
import com.tencent.transfer.ui.TransferFinishActivity;
import com.tencent.transfer.ui.component.CircleProgress;
import com.tencent.transfer.ui.component.SelectGroupResult;
import com.tencent.transfer.ui.component.SelectSingleResult;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import com.tencent.transfer.sdk.logic.BackgroundServiceLogic;

import app.report2.SoftUseUploadController;

import com.tencent.transfer.ui.bussiness.ReadDataNumLogic;
import com.tencent.transfer.ui.bussiness.TransferDataItem;
import com.tencent.transfer.ui.util.DialogUtil;

public class ShiftingActivity extends Activity {
    /**
     * Holds either HotspotManager or TransferConnection; finishTransfer casts it back to the
     * concrete type chosen by isNew, so the two have to stay in step.
     */
    private TransferController transferController = null;

    private ImageView shiftingImage = null;
    private TextView shiftingText = null;
    private TextView shiftingTime = null;
    private TextView shiftingFlow = null;
    private TextView transferTitle = null;
    private TextView topText = null;
    private CircleProgress progressBar = null;
    private Button cancelButton = null;
    private ProgressDialog waitingDialog = null;
    private LinearLayout waitLayout;

    private List<TransferDataItem> dataItems = null;
    /**
     * Created in the constructor with the default locale; formatSize sets its fraction digits on
     * each MB call.
     */
    NumberFormat numberFormat;
    /**
     * Set only when the user confirms cancel; it is passed to the finish screen as HASCANCEL.
     */
    private boolean isCancelled = false;

    /**
     * A duration in milliseconds for the bar's animation to 100, not a rate. 0 means no estimate
     * yet, which lets the next nonzero update compute one. It is reset to 0 at each
     * TRANSFER_DATA_BEGIN.
     */
    private long estimatedSpeed = 0;
    /**
     * The progress value at the last 10% re-estimate in updateProgress.
     */
    private int lastProgress = 0;
    private boolean isNew = false;
    private final int defaultSpeed = 3;
    /**
     * True from the first TRANSFER_DATA_TRANSFERING until TRANSFER_ALL_END; onStop reports a count
     * only while it is true.
     */
    boolean isTransferring;

    public static final String INTENT_EXTRA_IS_NEW = "INTENT_EXTRA_IS_NEW";
    
    public ShiftingActivity() {
        numberFormat = NumberFormat.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BackgroundServiceLogic sdkLogic = new BackgroundServiceLogic();
        sdkLogic.attachBackground(getApplicationContext(), null);

        // A missing bundle or list gives an empty item list; without the extra, isNew stays false
        // and the old-phone path is taken.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Serializable serializable = bundle.getSerializable("INTENT_EXTRA_DATA_LIST");
            if (serializable != null) {
                // The extra is expected to be a List of TransferDataItem; this cast does not check
                // the element type.
                dataItems = (List<TransferDataItem>) serializable;
            } else {
                dataItems = new ArrayList<TransferDataItem>();
            }
            isNew = bundle.getBoolean(INTENT_EXTRA_IS_NEW);
        } else {
            dataItems = new ArrayList<TransferDataItem>();
            Logger.i("ShiftingActivity", "bundle == null");
        }

        isCancelled = false;

        if (isNew) {
            transferController = HotspotManager.getInstance();
        } else {
            transferController = TransferConnection.getInstance();
        }
        ((BaseTransferController) transferController).setStatusListener(new BaseTransferController.StatusListener() {
            @Override
            public void onStatusChanged(final TransferStatusMsg msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleTransferStatus(msg);
                    }
                });
            }
        });

        // Registered here and unregistered in onDestroy; the receiver only shows a warning toast.
        registerReceiver(networkReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        setContentView(R.layout.activity_shifting);

        shiftingImage = (ImageView) findViewById(R.id.shifting_image);
        shiftingText = (TextView) findViewById(R.id.shifting_text);
        shiftingTime = (TextView) findViewById(R.id.shifting_time);
        shiftingFlow = (TextView) findViewById(R.id.shifting_flow);
        progressBar = (CircleProgress) findViewById(R.id.shifting_progress_bar);
        cancelButton = (Button) findViewById(R.id.btn_shift_cancel);
        waitLayout = (LinearLayout)findViewById(R.id.ll_transfer_wait);
        transferTitle = (TextView)findViewById(R.id.tv_data_transfer_title);
        topText = (TextView)findViewById(R.id.tv_top);
        
        if (isNew) {
            cancelButton.setText(getString(
                    R.string.shifting_server_cancel_confirm));
        } else {
            cancelButton.setText(getString(
                    R.string.shifting_client_cancel_confirm));
        }

        cancelButton.setOnClickListener(cancelClickListener);

        shiftingTime.setText(R.string.shifting_waiting);

        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The start is posted on the decor view, so it runs after onCreate has returned and all
        // the views above are bound.
        getWindow().getDecorView().post(new Runnable() {                
            @Override
            public void run() {
                if (transferController != null) {
                    transferController.startTransfer(buildTransferArgs(dataItems, isNew));
                }
                
                // Only the old (client) side takes a Wi-Fi lock; any exception is printed and the
                // transfer goes on.
                if (!isNew) {
                    try {
                        LogicFactory.getInstance().getWifiNetworkLogic(getApplicationContext()).acquireWifiLock();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, and Home if it is delivered, are consumed, so the user leaves only through the
        // cancel button or when the transfer finishes.
        switch (keyCode) {
        case KeyEvent.KEYCODE_HOME:
        case KeyEvent.KEYCODE_BACK:
            return true;

        default:
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

    private List<TransferArgs> buildTransferArgs(List<TransferDataItem> dataList, boolean isNew) {
        List<TransferArgs> transferArgsList = new ArrayList<TransferArgs>();

        // The new (server) side ignores dataList and always registers photo, video and music, in
        // the order video, music, photo.
        if (isNew) {
            // 服务器
            TransferArgs transferArgs = new TransferArgs(UTransferDataType.TRANSFER_PHOTO);
            transferArgs.setServerArgs(true, false, null);

            TransferArgs transferArgs2 = new TransferArgs(UTransferDataType.TRANSFER_VIDEO);
            transferArgs2.setServerArgs(true, false, null);

            TransferArgs transferArgs3 = new TransferArgs(UTransferDataType.TRANSFER_MUSIC);
            transferArgs3.setServerArgs(true, false, null);

            
            transferArgsList.add(transferArgs2);
            transferArgsList.add(transferArgs3);
            transferArgsList.add(transferArgs);
        } else {
            // 客户端
            if (dataList == null || dataList.size() == 0)
                return transferArgsList;
            // On the client side, a null or empty list has already returned an empty result; each
            // item yields one TransferArgs of its own data type.
            for (TransferDataItem selectData : dataList) {
                TransferArgs args = new TransferArgs(selectData.getDataType());
                // An item without a media list is sent with flag false and no file list. Otherwise
                // every file of every selected folder goes into one flat list, e.g. folders with 2
                // and 3 files give 5 TransferDataObjects carrying path and display name.
                if (selectData.getMediaList() == null || selectData.getMediaList().size() == 0) {
                    args.setClientArgs(false, null);
                } else {
                    List<TransferDataObject> specificFileList = new ArrayList<TransferDataObject>();
                    for (SelectGroupResult mediaFolder : selectData.getMediaList()) {
                        List<SelectSingleResult> selectedFileList = mediaFolder.fileNames;
                        for (SelectSingleResult selectedFile : selectedFileList) {
                            TransferDataObject file = new TransferDataObject();
                            file.mPath = selectedFile.fileName;
                            file.mDisplayName = selectedFile.displayName;
                            specificFileList.add(file);
                        }
                    }
                    args.setClientArgs(true, specificFileList);
                }
                transferArgsList.add(args);
            }
        }

        return transferArgsList;
    }
    
    @TargetApi(11)
    private void handleTransferStatus(TransferStatusMsg statusMsg) {
        
        switch (statusMsg.getStatus()) {
        // The percentage shown is the bar's own animated ratio, truncated, e.g. 0.456 shows 45%,
        // not the progress carried in the message.
        case TRANSFER_DATA_TRANSFERING:
        	isTransferring = true;
        	shiftingText.setText(String.valueOf((int)(progressBar.getRatio()*100))+"%");                    	
            // Periodic re-estimation runs only when the total is at most 10000; updateEstimate
            // runs for every message, but it only ever sets the first estimate.
            if (statusMsg.getTotal() <= 10000) {
                updateProgress(statusMsg);
            }
        	updateEstimate(statusMsg);
            break;
        // Each data type starts here: the bar is reset, the speed estimate is cleared so the next
        // transfer message computes a fresh one, and the type's icon slides in.
        case TRANSFER_DATA_BEGIN:   
        	transferTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);    
        	transferTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_transfer_safe), null, null, null);
        	transferTitle.setText(getString(R.string.transfer_tips_safe));
        	waitLayout.setVisibility(View.GONE);        	
        	topText.setVisibility(View.GONE);
            if (progressBar.getVisibility() == View.INVISIBLE)
            {            	
                progressBar.setVisibility(View.VISIBLE);
            }    
            progressBar.reset();  
            estimatedSpeed = 0;
            showShiftingImage(getDataTypeIcon(statusMsg.getDataType()));
            shiftingText.setText("");
        	break;
        case TRANSFER_DATA_END:
        	// Drives the bar to its full state for the finished data type.
        	progressBar.complete();
        	break;
        case TRANSFER_ALL_END:
        	// Cleared before finishTransfer, so the onStop that follows finish does not report an
        	// interrupted transfer.
        	isTransferring = false;
            ReadDataNumLogic.getSingleInstance(getApplicationContext()).resetData();
            // Closes the waiting dialog if a cancel was confirmed.
            dismissWaitingDialog();
        	finishTransfer(statusMsg);
        default:
            break;
        }
    }
    
    private AnimatorSet animatorSet = null; 
    private void showShiftingImage(int resId)
    { 
    	// The animation needs API 11; on older releases only the image changes.
    	shiftingImage.setImageResource(resId);

    	if (Build.VERSION.SDK_INT >= 11) {
    		if (animatorSet != null)
    		{
    			// Ending the previous set jumps it to its final values, so translationX is back at
    			// its target before it is read for the next slide.
    			animatorSet.end();
    		}
    		
    		animatorSet = new AnimatorSet();
    		// Slides in from 100 pixels left of the current translation while fading from 0 to 1
    		// over 200 ms.
    		animatorSet.playTogether(ObjectAnimator.ofFloat(shiftingImage, "translationX", -100, shiftingImage.getTranslationX()),
                   ObjectAnimator.ofFloat(shiftingImage, "alpha", 0, 1)); 
    		animatorSet.setDuration(200).start(); 
    	}
    }

    private int getDataTypeIcon(UTransferDataType dataType) {
        // A null type, or any type other than photo, music or video, gets the phone icon.
        if (dataType == null) {
            return R.drawable.loading_phone_on;
        }
        switch (dataType) {
        case TRANSFER_PHOTO:
            return R.drawable.icon_transfer_image_big;
        case TRANSFER_MUSIC:
            return R.drawable.icon_transfer_music_big;
        case TRANSFER_VIDEO:
            return R.drawable.icon_transfer_video_big;
        default:
            return R.drawable.loading_phone_on;
        }
    }

    @TargetApi(11)
    private void updateEstimate(TransferStatusMsg transferStatusMsg) {
    	// A total of 0 hides both texts; otherwise they are refreshed on every call.
    	if (transferStatusMsg != null && transferStatusMsg.getTotal() != 0) {    	                 
            int current = transferStatusMsg.getCurrent();                    
            if (current != 0) {
            	// Only the first nonzero update, with no estimate yet and an empty bar, starts the
            	// animation to 100 over estimatedSpeed milliseconds. If the estimate is 0, nothing
            	// starts and the next message tries again.
            	if (estimatedSpeed == 0 && progressBar.getValue() <= 0 ) {
                    estimatedSpeed = estimateSpeed(transferStatusMsg, false);
                    if (estimatedSpeed > 0) {
                        progressBar.setAnimTime(estimatedSpeed);
                        progressBar.setValue(100);
                    }
                    Logger.i("ShiftingActivity speed", "estimatedspeed = " + estimatedSpeed);
                }
            }                                     
            updateTimeAndFlow(transferStatusMsg);
    	} else {
    		shiftingTime.setVisibility(View.INVISIBLE);
    		shiftingFlow.setVisibility(View.INVISIBLE);
    	}
    }

    @TargetApi(11)
    private void updateProgress(TransferStatusMsg transferStatusMsg) {
    	// Same first-estimate logic as updateEstimate, plus re-timing the animation at each new
    	// multiple of 10.
    	if (transferStatusMsg != null && transferStatusMsg.getTotal() != 0) {    	                 
            int progress = transferStatusMsg.getProgress();
            int current = transferStatusMsg.getCurrent();                    
            if (current != 0) {
            	if (estimatedSpeed == 0 && progressBar.getValue() <= 0 ) {
                    estimatedSpeed = estimateSpeed(transferStatusMsg, false);
                    if (estimatedSpeed > 0) {
                        progressBar.setAnimTime(estimatedSpeed);
                        progressBar.setValue(100);
                    }
                    Logger.i("ShiftingActivity speed", "estimatedspeed = " + estimatedSpeed);
                }
                else if (progress != lastProgress) {
                    // After the first estimate, progress 30 with lastProgress 20 stops the
                    // animation and restarts it to 100 with a duration from the re-estimate
                    // formula. Progress 35 changes nothing, because lastProgress only moves on
                    // multiples of 10.
                    int per = progress % 10;

                    // 每前进 10% 重新估算一次动画时长
                    if (per == 0) {
                    	Logger.i("ShiftingActivity speed", "" + transferStatusMsg.getTotal());
                    	estimatedSpeed = estimateSpeed(transferStatusMsg, true);
                        progressBar.stopAnim();
                        progressBar.setAnimTime(estimatedSpeed);
                        progressBar.setValue(100);
                        lastProgress = transferStatusMsg.getProgress();
                    }
            	}
            }                                     
            updateTimeAndFlow(transferStatusMsg);
    	} else {
    		shiftingTime.setVisibility(View.INVISIBLE);
    		shiftingFlow.setVisibility(View.INVISIBLE);
    	}
    }
    
    private void updateTimeAndFlow(TransferStatusMsg statusMsg) {
        shiftingTime.setVisibility(View.VISIBLE);
        shiftingFlow.setVisibility(View.VISIBLE);
        int lastedTime = calcRemainingTime(statusMsg);
        // The time text is a label plus a value; index marks the boundary so the two parts get
        // different colours.
        StringBuilder timeTextBuilder = new StringBuilder(getString(R.string.shifting_time_word2));
        int index = timeTextBuilder.length();
        timeTextBuilder.append(TimeAndSizeUtil.timeToString(this, lastedTime));
        SpannableString spanText = new SpannableString(timeTextBuilder.toString());
        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_text)), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);           	
        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.transfer_time)), index, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        shiftingTime.setText(spanText);

        // The builder is cleared and reused for the size text.
        timeTextBuilder.delete(0, timeTextBuilder.length());

        if (isNew) {
            timeTextBuilder.append(getString(R.string.shifting_flow_word));
        } else {
            timeTextBuilder.append(getString(R.string.c_shifting_flow_word));
        }
        index = timeTextBuilder.length();

        // Shown as current/total followed by an ellipsis, e.g. 512KB/1.5MB...
        timeTextBuilder.append(formatSize(statusMsg.getCurrent())).append("/")
                .append(formatSize(statusMsg.getTotal())).append("...");
        spanText = new SpannableString(timeTextBuilder.toString());
        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.guide_gray)), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);           	
        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), index, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        shiftingFlow.setText(spanText);
    }

    @TargetApi(11)
    private long estimateSpeed(TransferStatusMsg transferStatusMsg, boolean lastTimeEstimate) {
        int speed = 0;
        // Returns an animation duration in milliseconds. The remaining amount, total minus
        // current, is divided by 1024 and then by 3 to give seconds, e.g. total 10000 and current
        // 3856 leave 6144, which gives 2 s.
        int diff = transferStatusMsg.getTotal() - transferStatusMsg.getCurrent();
        int ordinal = transferStatusMsg.getDataType().ordinal();

        double kiloBytes = ((speed + diff) / 1024d);
        double second = kiloBytes / 3f;
        
        if (lastTimeEstimate) {
            int progress = transferStatusMsg.getProgress();            
            double estimateSpeed = 0;
            double step = 0;
            float currentPro = progressBar.getValue(), progressSum = progress;
            // The re-estimate scales by how far the reported progress is from the bar's value:
            // progress 40 ahead of a bar at 30 gives step (10+100)/70 ≈ 1.571, and 2 s / 1.571 ≈
            // 1272 ms.
            if (progressSum > currentPro)
            {            	
            	step = progressSum - currentPro;
            	step = (step + 100) / 70f;
            	estimateSpeed = second / step;
            }
            else if (progressSum != currentPro)
            {
            	// Progress behind the bar, e.g. a bar at 50 and progress 40, gives step 100/90 and
            	// about 1800 ms; equal values leave the result at 0.
            	step = 100 - currentPro + progressSum;
            	step = 100 / step;
            	estimateSpeed = second / step;
            }        	
        	
            int xx = (int)currentPro;
            estimateSpeed = estimateSpeed * 1000;
            Logger.i("ShiftingActivity speed", xx + "/" + progress + " speed=" + (int)estimateSpeed);            
            return (long)estimateSpeed;
        } else {            
            // First estimate: more than 500 remaining gives the seconds times 1000, which is 2000
            // ms in the example; 500 or less gives 0, which callers treat as no estimate.
            if (diff > 500) {
                return (long) (second * 1000f);
            } else {
                return 0;
            }
            
        }
    }

    private int calcRemainingTime(TransferStatusMsg transferStatusMsg) {
        int remainsize = 0;
        int diff = transferStatusMsg.getTotal() - transferStatusMsg.getCurrent();
        int ordinal = transferStatusMsg.getDataType().ordinal();
        // The remaining amount is converted by TimeAndSizeUtil and divided by 3; the result feeds
        // TimeAndSizeUtil.timeToString.
        return (int) (remainsize + TimeAndSizeUtil.convertMediaKSizeToTime(diff) / 3L);
    }

    private void finishTransfer(TransferStatusMsg statusMsg) {
        // The cast follows isNew, matching the controller picked in onCreate; the hotspot side is
        // stopped before it is released.
        if (isNew) {
            ((HotspotManager) transferController).stop();
            ((HotspotManager) transferController).release();
        }
        else {
            ((TransferConnection) transferController).release();
        }
    	
    	// Passes the final status, the side and the cancel flag to TransferFinishActivity; finish
    	// removes this screen so going back from the result does not return here.
    	Intent intent = new Intent();
    	Bundle bundle = new Bundle();
    	bundle.putSerializable("INTENT_EXTRA_RESULT_MESSAGE", statusMsg);
    	bundle.putBoolean(INTENT_EXTRA_IS_NEW, isNew);
    	bundle.putBoolean("HASCANCEL", isCancelled);
    	intent.putExtras(bundle);
    	intent.setClass(this, TransferFinishActivity.class);
    	startActivity(intent);
    	finish();
    }

    @Override
    protected void onStop() {
        Logger.i("ShiftingActivity", "onStop");
        // Reports a count, different for each side, when the activity stops while data is still
        // moving.
        if (isTransferring) {
        	if (isNew) {
        	    SoftUseUploadController.reportCount(34443, false);
        	} else {
        	    SoftUseUploadController.reportCount(34423, false);
        	}
        }
        super.onStop();
    }

    private final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /** 弹出对话框确认是否取消传输 */
            Dialog d = DialogFactory.createMessageDialog(
                    ShiftingActivity.this,
                    "",
                    "",
                    ShiftingActivity.this
                            .getString(R.string.shifting_cancel_wording),
                    0,
                    ShiftingActivity.this
                            .getString(R.string.shifting__cancel_confirm),
                    ShiftingActivity.this
                            .getString(R.string.shifting_cancel_revert),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button acts: it records the cancel for the finish
                            // screen, shows a non-cancelable waiting dialog and asks the
                            // controller to cancel. The dialog is dismissed in the
                            // TRANSFER_ALL_END branch.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                isCancelled = true;
                                showWaitingDialog(getString(R.string.canceling));
                                transferController.cancelTransfer();
                            }
                        }
                    }, null, false, false, Gravity.CENTER);
            // Shown only while the activity is not finishing.
            if (d != null && !isFinishing()) {
                d.show();
            }
        }
    };

    private String formatSize(int size) {
        // Sizes are treated as KB: 1024 or more prints MB with exactly one decimal, e.g. 1536
        // gives 1.5MB; anything below 1024, including 0 and negative values, prints the raw KB.
        if ((size / 1024) > 0) {
            numberFormat.setMaximumFractionDigits(1);
            numberFormat.setMinimumFractionDigits(1);
            return numberFormat.format(size / 1024d) + "MB";
        } else {
            return size + "KB";
        }
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Fires on the close-system-dialogs broadcast and only shows a toast warning the user
            // not to switch networks.
            if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                ToastUtil.showToast("请勿切换网络，否则传输会被中断", 1);
            }
        }
    };

    private void showWaitingDialog(String msg) {
        Logger.i("ShiftingActivity", "createWaitingDialog()");

        // A second request while a dialog is showing is ignored, so waiting dialogs do not stack.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            Logger.e("ShiftingActivity", "createWaitingDialog() dialog is showing return");
            return;
        }

        waitingDialog = DialogUtil.showLoadingDialog(this,
                msg, true, false, null);
        // Neither a touch outside nor back closes it; only dismissWaitingDialog does.
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setCancelable(false);
    }

    private void dismissWaitingDialog() {
        Logger.i("ShiftingActivity", "dismissWaitingDialog");
        // Skipped when the activity is finishing or when no dialog is showing.
        if (!isFinishing() && waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        Logger.i("ShiftingActivity", "onDestroy");
        // Pairs with the registration in onCreate.
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }
}
