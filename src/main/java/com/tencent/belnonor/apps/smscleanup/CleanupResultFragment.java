/*
 * Shows the result of an SMS cleanup run as either a success panel or a failure panel, chosen by a
 * "cleanupresult" flag read from the bundle returned by b(). The flag is read in d before
 * a(LayoutInflater, ...) builds the views and calls refreshResultView, so the chosen panel matches
 * the stored flag. Every button and the back key hand control back to the FragmentHost set by
 * newInstance, through switchFragment. The contact-us button also opens FeedbackActivity first.
 */
package com.tencent.belnonor.apps.smscleanup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.smscleanup.callback.FragmentHost;
import com.tencent.belnonor.apps.smscleanup.callback.KeyHandler;
import com.tencent.belnonor.ui.FeedbackActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

/**
 * Show clean up result
 * 
 */
public class CleanupResultFragment extends Fragment implements View.OnClickListener, KeyHandler {
	
	/**
	 * Kept from a(Activity) so that onClick can build and start the FeedbackActivity intent.
	 */
	private Activity hostActivity;
	private AndroidLTopbar topBar;
	private View rootView;
	private FragmentHost navigator;
	/**
	 * Stays false, which shows the failure panel, when b() returns null and the flag is never
	 * read.
	 */
	private boolean cleanupSucceeded = false;
	
	
	private View successLayout;
	private View finishButton;
	
	private View failLayout;
	private View resyncButton;
	private View contactUsButton;
	
	private View headerLayout;
	private ImageView headerImage;
	private TextView headerText;
	
	
	/**
	 * Rejects a null host because the finish, resync, contact-us and back paths all leave this
	 * screen through it.
	 */
	public static CleanupResultFragment newInstance(FragmentHost navigator) {
		if (navigator == null) {
			throw new IllegalArgumentException("argument handler MUST NOT be null.");
		}
		
		CleanupResultFragment ret = new CleanupResultFragment();
		ret.setNavigator(navigator);
		
		return ret;
	}
	
	private void setNavigator(FragmentHost navigator) {
		this.navigator = navigator;
	}
	
	@Override
	public void a(Activity activity) {
		super.a(activity);
		hostActivity = activity;
	}
	
	@Override
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);
		
		Bundle data = b();
		if (data != null) {
			// The default of true means a bundle without the key shows success, while a missing
			// bundle leaves the field false and shows failure.
			cleanupSucceeded = data.getBoolean("cleanupresult", true);
		}
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false inflates the layout without attaching it to the container; the returned
		// root view is what gets shown.
		rootView = inflater.inflate(R.layout.layout_smscleanup_result, container, false);
		
		topBar = (AndroidLTopbar) rootView.findViewById(R.id.sms_cleanup_top_bar);
		
		successLayout = rootView.findViewById(R.id.result_succ_layout);
		finishButton = rootView.findViewById(R.id.result_finish_button);
		finishButton.setOnClickListener(this);
		failLayout = rootView.findViewById(R.id.result_fail_layout);
		resyncButton = rootView.findViewById(R.id.result_fail_resync);
		contactUsButton = rootView.findViewById(R.id.result_fail_contactus);
		resyncButton.setOnClickListener(this);
		contactUsButton.setOnClickListener(this);
		
		headerLayout = rootView.findViewById(R.id.result_header_layout);
		headerImage = (ImageView) rootView.findViewById(R.id.result_header_image);
		headerText = (TextView) rootView.findViewById(R.id.result_header_text);
		
		// Configures the top bar to show only the main title over a transparent background, with
		// the left image hidden.
		topBar.setMainUiTitle(a(R.string.cleanup_sms_result_title));
		topBar.setBackgroundTransparent(true);
		topBar.setTitleVisible(false);
		topBar.setMainUITitleVisible(true);
		topBar.setLeftImageViewVisible(false);
		// Must run after every lookup above, because refreshResultView dereferences the panel and
		// header views without null checks.
		refreshResultView();
		
		return rootView;
	}
	
	/**
	 * Shows exactly one of the two panels and sets the header colour, image and text to match,
	 * based only on cleanupSucceeded.
	 */
	private void refreshResultView() {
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
	public void e(Bundle outState) {
		super.e(outState);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.result_finish_button :
			if (navigator != null) {
				// Passes null rather than a fragment to the host, as the contact-us and back paths
				// also do.
				navigator.switchFragment(null, b(), false);
			}
			break;
		case R.id.result_fail_resync :
			// Builds a fresh selection fragment that shares this screen's navigator, so the
			// cleanup flow starts again from selection.
			Fragment selectionFragment = SmsCleanupSelectionFragment
					.newInstance(navigator);
			if (navigator != null) {
				navigator.switchFragment(selectionFragment, b(), false);
			}
			break;
		case R.id.result_fail_contactus :
			// Opens the feedback screen, then leaves this result screen through the same null
			// switch used by the finish button.
			Intent intent = new Intent();
			intent.setClass(hostActivity, FeedbackActivity.class);
			hostActivity.startActivity(intent);
			
			if (navigator != null) {
				navigator.switchFragment(null, b(), false);
			}
			break;
		}
	}
	
	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		// Only the back key is consumed; other keys return false so the caller can handle them.
		boolean fragementHandling = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (navigator != null) {
				navigator.switchFragment(null, b(), false);
			}
			fragementHandling = true;
		}
		return fragementHandling;
	}

}
