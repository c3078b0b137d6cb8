/*
 * Lets the user choose between restore and backup while showing local and cloud contact counts. If
 * the cloud count is negative when the view is created, a main-looper handler polls the server
 * count every 500 ms until it becomes non-negative, then refreshes the display. Choosing an option
 * records a type code and sets isFirstLaunch, and the next button copies the code into
 * SyncinitState and advances through the listener.
 */
package com.tencent.belnonor.ui.syncinit;

import account.login2.ContactRecordCounter;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.syncinit.anims.SyncInitBallLayout;
import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.ref.WeakReference;

public class SyncinitMiuiTypeSelectFragment extends SyncinitBaseFragment {
    public static final String TAG = "SyncinitMiuiTypeSelectFragment";
    private ImageView backupCheck;
    private ImageView restoreCheck;
    /**
     * Stays 201 until the user taps an option: restore sets 213 and backup sets 202.
     * confirmSelection copies the current value into SyncinitState.currentIndex.
     */
    private int selectedType = 201;
    private TextView localNumView;
    private TextView cloudNumView;
    private Button nextButton;
    /**
     * Starts at 0, so onCreateView polls only if setContactNums was called with a negative cloud
     * count before the view was created.
     */
    private int netNum = 0;
    private int localNum = 0;
    private NetNumHandler handler;
    private SyncInitBallLayout ballLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.layout_syncinit_select_miui, container, false);
        contentView.findViewById(R.id.miui_restore_layout).setOnClickListener(clickListener);
        contentView.findViewById(R.id.miui_backup_layout).setOnClickListener(clickListener);
        TextView textView = contentView.findViewById(R.id.title);
        textView.setText(Html.fromHtml(getString(R.string.syncinit_first_step)));
        restoreCheck = (ImageView) contentView.findViewById(R.id.miui_imageView_syncinit_typeselect_restore);
        backupCheck = (ImageView) contentView.findViewById(R.id.miui_imageView_syncinit_typeselect_backup);
        ballLayout = contentView.findViewById(R.id.sync_init_select_layout);
        cloudNumView = contentView.findViewById(R.id.sync_init_select_cloud_num);
        localNumView = contentView.findViewById(R.id.sync_init_select_local_num);
        if (netNum < 0) {
            handler = new NetNumHandler(this);
            handler.sendEmptyMessageDelayed(1, 500L);
        } else {
            refreshCounts();
        }

        nextButton = (Button) contentView.findViewById(R.id.button_syncinit_typeselect_next);
        nextButton.setOnClickListener(clickListener);

        return contentView;
    }

    /**
     * 轮询云端联系人数，取到后刷新显示
     */
    private static class NetNumHandler extends Handler {
        /**
         * Holds the fragment weakly, so a pending delayed message does not keep it alive; messages
         * that arrive after it has been collected are ignored.
         */
        private WeakReference<SyncinitMiuiTypeSelectFragment> fragmentRef;

        public NetNumHandler(SyncinitMiuiTypeSelectFragment fragment) {
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SyncinitMiuiTypeSelectFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (msg.what == 1) {
                fragment.netNum = ContactRecordCounter.getServerContactNum();
                FileLog.logInfo(TAG, "mNetNum=" + fragment.netNum);
                // Re-posts itself every 500 ms until getServerContactNum returns a non-negative
                // value, with no cap on the number of attempts.
                if (fragment.netNum < 0) {
                    sendEmptyMessageDelayed(1, 500);
                } else {
                    fragment.refreshCounts();
                }
            }
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.button_syncinit_typeselect_next) {
                confirmSelection();
            } else if (id == R.id.miui_restore_layout) {
                ballLayout.selectFirst();
                restoreCheck.setImageResource(R.drawable.syncinit_check);
                backupCheck.setImageResource(R.drawable.syncinit_uncheck);
                selectedType = 213;
                nextButton.setEnabled(true);
                // Restore marks the session as a first launch and backup clears the flag, which
                // overrides the default chosen in refreshCounts.
                isFirstLaunch = true;
            } else if (id == R.id.miui_backup_layout) {
                ballLayout.selectFirst();
                backupCheck.setImageResource(R.drawable.syncinit_check);
                restoreCheck.setImageResource(R.drawable.syncinit_uncheck);
                selectedType = 202;
                nextButton.setEnabled(true);
                isFirstLaunch = false;
            }
        }
    };

    private void refreshCounts() {
        // Counts of four or more digits, for example 1000, are drawn at size 26 in sp units;
        // smaller counts keep the layout's size.
        if (localNum > 999) {
            localNumView.setTextSize(26);
        }

        localNumView.setText(String.valueOf(localNum));
        if (netNum > 999) {
            cloudNumView.setTextSize(26);
        }
        cloudNumView.setText(String.valueOf(netNum));
        // Default for isFirstLaunch: no local contacts sets it to true, otherwise no cloud
        // contacts sets it to false, and when both are non-zero the current value is kept.
        if (localNum == 0) {
            isFirstLaunch = true;
        } else if (netNum == 0) {
            isFirstLaunch = false;
        }
    }


    public void setContactNums(int localCount, int cloudCount) {
        localNum = localCount;
        netNum = cloudCount;
    }

    private void confirmSelection() {
        SyncinitState.getInstance().currentIndex = selectedType;
        // listener is used without a null check, so it must be set before the next button is
        // pressed.
        listener.toNextStep();
    }
}
