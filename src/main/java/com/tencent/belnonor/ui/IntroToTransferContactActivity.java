package com.tencent.belnonor.ui;

import app.ui.util.SyncInitUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.ui.accesslayer.MainUIState;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 同步说明页
 */
public class IntroToTransferContactActivity extends Activity {
	
	private static final String logTag = IntroToTransferContactActivity.class
	    .getSimpleName();
	
	/**
	 * Shared by the confirm button and the top-bar back icon, and it dispatches on the view id.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			int id = v.getId();
			if (id == R.id.intro_i_know_btn) {
				FileLog.logInfo(logTag, "R.id.intro_i_know_btn");
											
				// Only the confirm button clears this flag; leaving through back leaves it as it
				// was.
				SyncInitUtil.setNeedRunInitSync(false);
				
				if (MainUIState.isJumpFromDoctorDetect()) {
					MainUIState.setJumpFromDoctorDetect(false);
					DoctorDetectNewActivity.jumpToMe(IntroToTransferContactActivity.this, true);
				} else {
					SyncInitUtil.startActivityWithFlags(
						IntroToTransferContactActivity.this,
						true,
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				
				// Both branches end here, so the intro screen never stays behind the screen it
				// opens.
				finish();
			} else if (id == R.id.left_edge_image_relative) {
				if (MainUIState.isJumpFromDoctorDetect()) {
					MainUIState.setJumpFromDoctorDetect(false);
					DoctorDetectNewActivity.jumpToMe(IntroToTransferContactActivity.this, true);
				}
				// The back icon finishes whether or not the doctor screen was reopened.
				finish();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.intro_how_to_use_belnonor);
		
		setupTopbar();
		bindKnowButton();
	}
	
	private void setupTopbar() {
		AndroidLTopbar topbarView = (AndroidLTopbar) findViewById(R.id.intro_use_top_bar);	
		topbarView.setLeftImageView(true, clickListener, R.drawable.pimui_back_def_white);
		topbarView.setTitleText(R.string.str_intro_how_to_use_title);
	}
	
	private void bindKnowButton() {
		Button knownButton = (Button) findViewById(R.id.intro_i_know_btn);
		knownButton.setOnClickListener(clickListener);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// When the flag is set, the key is consumed and the activity is not finished here, unlike
		// the top-bar back icon; otherwise the superclass handles back as usual.
		case KeyEvent.KEYCODE_BACK: {
			if (MainUIState.isJumpFromDoctorDetect()) {
				MainUIState.setJumpFromDoctorDetect(false);
				DoctorDetectNewActivity.jumpToMe(IntroToTransferContactActivity.this, false);
				return true;
			}
		}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
