/*
 * Shows the outcome of an SMS cleanup: either a success layout with a finish button, or a failure
 * layout with retry and contact buttons, chosen once from the "cleanupresult" argument in
 * onCreate. All navigation goes through the host's FragmentCallback.onReplaceWith. Passing null
 * with this fragment's own arguments exits, which in SmsCleanupFragmentActivity finishes with
 * those arguments as the result. Retry swaps in a fresh selection page. The back key, the top bar
 * arrow and the finish button all take the same exit path.
 */
package com.tencent.belnonor.apps.smscleanup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ui.callback.FragmentCallback;
import ui.callback.KeyEventListener;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.FeedbackActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

/**
 * Sms 清理结果页
 */
public class SmsCleanupResultFragment extends Fragment implements View.OnClickListener,
        KeyEventListener {
    private Activity activity;

    private AndroidLTopbar topBar;

    private View rootView;

    private FragmentCallback backHandler;

    private View successLayout;
    private View finishButton;

    private View failLayout;
    private View resyncButton;
    private View contactUsButton;

    private View headerLayout;
    private ImageView headerImage;
    private TextView headerText;

    /**
     * With no arguments this stays false, but arguments that lack the key make it true, since
     * getBoolean is given a default of true.
     */
    private boolean cleanupSucceeded = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // A host without FragmentCallback is still accepted; navigation calls are then skipped,
        // but the back key is still consumed.
        if (activity instanceof FragmentCallback) {
            backHandler = (FragmentCallback) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            cleanupSucceeded = data.getBoolean("cleanupresult", true);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_smscleanup_result, container, false);

        topBar = rootView.findViewById(R.id.sms_cleanup_top_bar);
        successLayout = rootView.findViewById(R.id.sms_result_succ_layout);
        finishButton = rootView.findViewById(R.id.result_finish_button);
        finishButton.setOnClickListener(this);

        failLayout = rootView.findViewById(R.id.result_fail_layout);
        resyncButton = rootView.findViewById(R.id.result_fail_resync);
        contactUsButton = rootView.findViewById(R.id.result_fail_contactus);
        resyncButton.setOnClickListener(this);
        contactUsButton.setOnClickListener(this);

        headerLayout = rootView.findViewById(R.id.result_header_layout);
        headerImage = rootView.findViewById(R.id.result_header_image);
        headerText = rootView.findViewById(R.id.result_header_text);

        topBar.setMainUiTitle(getString(R.string.cleanup_sms_result_title));
        topBar.setBackgroundTransparent(true);
        topBar.setTitleVisible(false);
        topBar.setMainUITitleVisible(true);
        topBar.setLeftImageViewVisible(false);

        // Must run after the views above are found; calling it earlier would dereference null
        // fields.
        applyResultView();

        // top bar back button
        AndroidLTopbar topBar = rootView.findViewById(R.id.sms_cleanup_top_bar);
        // This back arrow exits with this fragment's arguments, the same as the finish button.
        topBar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backHandler != null) {
                    backHandler.onReplaceWith(null, getArguments(), false);
                }
            }
        }, R.drawable.pimui_back_def_white);

        return rootView;
    }

    /**
     * Each branch sets both layouts, so exactly one of the success and failure layouts is visible.
     */
    private void applyResultView() {
        if (cleanupSucceeded) {
            successLayout.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.GONE);
            headerLayout.setBackgroundResource(R.color.cleanup_succ);
            headerImage.setImageResource(R.drawable.result_success_green);
            headerText.setText(R.string.cleanup_result_succ_title);
        } else {
            successLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.VISIBLE);
            headerLayout.setBackgroundResource(R.color.cleanup_fail);
            headerImage.setImageResource(R.drawable.result_fail_red);
            headerText.setText(R.string.cleanup_result_fail_title);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // === button clicked
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.result_finish_button:
                if (backHandler != null) {
                    backHandler.onReplaceWith(null, getArguments(), false);
                }
                break;

            case R.id.result_fail_resync:
                // The retry page gets the host callback and this fragment's arguments; without a
                // host it is created but never shown.
                SmsCleanupSelectionFragment selection = SmsCleanupSelectionFragment.newInstance(backHandler);
                if (backHandler != null) {
                    backHandler.onReplaceWith(selection, getArguments(), false);
                }
                break;

            case R.id.result_fail_contactus:
                Intent intent = new Intent();
                // Starts the feedback screen and then also exits the cleanup flow through the
                // host.
                intent.setClass(activity, FeedbackActivity.class);
                activity.startActivity(intent);

                if (backHandler != null) {
                    backHandler.onReplaceWith(null, getArguments(), false);
                }
                break;

            default:
                // No-op
                break;
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Back is consumed even with no host, so while this page is current the activity's default
        // back handling never runs.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (backHandler != null) {
                    backHandler.onReplaceWith(null, getArguments(), false);
                }
                return true;
        }
        return false;
    }
}
