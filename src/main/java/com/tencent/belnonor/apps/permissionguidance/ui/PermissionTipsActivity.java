/*
 * Shows a permission-tips screen for one of several contact, SMS and call-log operations, launched
 * through jump2Me with a title and an operation type. initData reads those extras before it builds
 * the layout and top bar, and onUIInitFinished reports usage counts keyed by the operation type.
 * The tips button hands off to PermissionEntrance.handle33003Error with a level and type derived
 * from the operation. The screen then closes with a result from updateResult, either when that
 * flow's accessibility callback fires or when a request with code 1 returns.
 */
package com.tencent.belnonor.apps.permissionguidance.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.taiji.CheckSolutionCallback;
import com.tencent.belnonor.permission.taiji.PermissionUploadInfo;
import com.tencent.belnonor.permission.utils.PermissionEntrance;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

import app.report2.SoftUseUploadController;

public class PermissionTipsActivity extends PimBaseActivity {
	
	/************************ INTENT EXTRA CONST ***************************/

	public static final String INTENT_EXTRA_TITLE = "INTENT_EXTRA_TITLE";
	public static final String INTENT_EXTRA_OPTYPE = "INTENT_EXTRA_OPTYPE";
	/**
	 * onActivityResult sets the result and finishes only for this request code.
	 */
	public static final int REQUESTCODE_PERMISSION_GUIDANCE = 1;
	
	/****************** INTENT EXTRA TYPE START *********************/
	public static final int TYPE_AUTO_MERGE_CONTACT = 0;
	public static final int TYPE_HAND_MERGE_CONTACT = 1;
	public static final int TYPE_MULTIPHONE_CONTACT = 2;
	public static final int TYPE_SIM_CONTACT = 3;
	public static final int TYPE_CLEAR_CONTACT = 4;
	public static final int TYPE_PACK_CONTACT = 5;
	public static final int TYPE_RECYCLE_CONTACT = 6;
	public static final int TYPE_TIMEMACHINE_CONTACT = 7;
	public static final int TYPE_SMS = 8;
	public static final int TYPE_CALLLOG = 9;
	public static final int TYPE_DATA_PROTECTION = 10;

	/************************ PRIVATE OBJ ***************************/

	private int opType = -1;
	private String title ;

	public static void jump2Me(Activity activity, String title , int opType) {
		Intent intent = new Intent();
		intent.setClass(activity, PermissionTipsActivity.class);
		intent.putExtra(INTENT_EXTRA_TITLE, title);
		intent.putExtra(INTENT_EXTRA_OPTYPE, opType);
		// Callers receive this screen's result in their onActivityResult under request code 43.
		activity.startActivityForResult(intent, 43);
		// This call follows startActivityForResult so the slide animation applies to this
		// transition.
		activity.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	@Override
	protected void initData() {
		Intent itent = getIntent() ;
		if(itent!=null) {
			// When the extra is absent the type is -1, which matches no TYPE constant. Only the
			// general count is then reported and the result is RESULT_CANCELED.
			opType = itent.getIntExtra(INTENT_EXTRA_OPTYPE, -1) ;
			title = itent.getStringExtra(INTENT_EXTRA_TITLE) ;
		}
		// The layout must exist before readJumpFromIntent looks up the top bar.
		setContentView(R.layout.layout_authority_tips);
		readJumpFromIntent() ;
		
		View backToPermButton = findViewById(R.id.button_contact_authority_tips) ;
		backToPermButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				jumpToBackUriIfNeeded() ;
			}
		}) ;
		
	}

	@Override
	protected void onUIInitFinished() {
		SoftUseUploadController.reportCount(32382, false);
		
		// Auto and hand merge report identical counts. Each listed case adds a second count under
		// 32736 carrying a PermissionUploadInfo.getInfo parameter, while TYPE_DATA_PROTECTION and
		// unknown types add nothing.
		switch(opType){
		case TYPE_AUTO_MERGE_CONTACT:
			SoftUseUploadController.reportCount(32384, false);
			SoftUseUploadController.reportCountWithParam(32736, PermissionUploadInfo.getInfo(1, 5), false);
			break;
		case TYPE_HAND_MERGE_CONTACT:
			SoftUseUploadController.reportCount(32384, false);
			SoftUseUploadController.reportCountWithParam(32736, PermissionUploadInfo.getInfo(1, 5), false);
			break;
		case TYPE_MULTIPHONE_CONTACT:
			SoftUseUploadController.reportCount(32385, false);
			SoftUseUploadController.reportCountWithParam(32736, PermissionUploadInfo.getInfo(1, 12), false);
			break;
		case TYPE_SIM_CONTACT:
			SoftUseUploadController.reportCount(32386, false);
			SoftUseUploadController.reportCountWithParam(32736, PermissionUploadInfo.getInfo(1, 9), false);
			break;
		case TYPE_CLEAR_CONTACT:
			SoftUseUploadController.reportCount(32389, false);
			SoftUseUploadController.reportCountWithParam(32736, PermissionUploadInfo.getInfo(1, 11), false);
			break;
		case TYPE_PACK_CONTACT:
			SoftUseUploadController.reportCount(32390, false);
			SoftUseUploadController.reportCountWithParam(32736, PermissionUploadInfo.getInfo(1, 10), false);
			break;
		case TYPE_RECYCLE_CONTACT:
			SoftUseUploadController.reportCount(32388, false);
			SoftUseUploadController.reportCountWithParam(32736, PermissionUploadInfo.getInfo(1, 4), false);
			break;
		case TYPE_TIMEMACHINE_CONTACT:
			SoftUseUploadController.reportCount(32387, false);
			SoftUseUploadController.reportCountWithParam(32736, PermissionUploadInfo.getInfo(1, 3), false);
			break;
		case TYPE_SMS:
			SoftUseUploadController.reportCount(32391, false);
			SoftUseUploadController.reportCountWithParam(32736, PermissionUploadInfo.getInfo(2, 13), false);
			break;
		case TYPE_CALLLOG:
			SoftUseUploadController.reportCount(32392, false);
			SoftUseUploadController.reportCountWithParam(32736, PermissionUploadInfo.getInfo(3, 14), false);
			break;
		case TYPE_DATA_PROTECTION:
			break;
		default:
			break;
		}
	}


    private void readJumpFromIntent() {
        AndroidLTopbar topBar = (AndroidLTopbar) findViewById(R.id.top_bar_authority_tips);
        topBar.setLeftImageView(true, new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
            	// The top-bar arrow always cancels, unlike the hardware back key, which goes
            	// through updateResult.
            	setResult(Activity.RESULT_CANCELED) ;
		        finish();
            }
        }, R.drawable.pimui_back_def_white);
        // With an empty title, the top bar's text is left as the layout set it.
        if(!TextUtils.isEmpty(title)) {
        	topBar.setTitleText(title);
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The hardware back key goes through updateResult, so recycle and time-machine
			// operations return RESULT_OK even when the user backs out.
			updateResult() ;
		}		
		return super.onKeyDown(keyCode, event);
	}

	
	private void jumpToBackUriIfNeeded() {
		// 上报统计点数据:做了授权引导。
		SoftUseUploadController.reportCount(32383, false);
		// Every operation starts from level 1 and type 1. SMS switches them to 4 and 13, and call
		// log to 3 and 3, before they are passed to handle33003Error.
		int level = 1, type = 1;

		//去需要开启三方/系统权限的地方
		if(opType == TYPE_SMS) {
			level = 4;
			type = 13;
		}else if(opType == TYPE_CALLLOG) {
			level = 3;
			type = 3;
		}

		// The guide callback is empty, so in this flow only the accessibility callback sets a
		// result and closes the screen.
		PermissionEntrance.handle33003Error(this, new CheckSolutionCallback() {
			@Override
			public void onGuideCallback() {

			}

			@Override
			public void onAccessibilityCallback() {
				updateResult();
				finish();
			}
		}, level, type);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes go straight to super and leave the screen open.
		if (requestCode == REQUESTCODE_PERMISSION_GUIDANCE) {
				updateResult() ;
				finish() ;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateResult() {
		// Only the recycle and time-machine operations report success. Every other type, including
		// -1, reports RESULT_CANCELED.
		if(opType == TYPE_RECYCLE_CONTACT || opType ==  TYPE_TIMEMACHINE_CONTACT ) {
			setResult(Activity.RESULT_OK);
		} else {
			setResult(Activity.RESULT_CANCELED) ;
		}
	}

}
