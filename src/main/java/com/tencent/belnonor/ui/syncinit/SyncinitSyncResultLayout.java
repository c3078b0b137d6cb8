/*
 * Renders the outcome of a contact sync inside an inflated result panel. showResult switches the
 * icon, headline, sub-tip and two buttons between a success look (codes 0 and 25001) and a failure
 * look, and stores the code. One click listener, shared by the sub-tip and both buttons, reads
 * that stored code and the syncError flag set by showSyncError. From these it decides whether to
 * open the transfer center, rerun the sync through the permission entrance, or call the host's
 * SyncResultCallback. showResult and showSyncError use the views found during construction, and
 * button clicks reach the host only after setCallback has supplied a callback.
 */
package com.tencent.belnonor.ui.syncinit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import app.autorun.SentinelCodeChecker;
import accountsecurity.BindInfoStore;
import account.AccountInfo2;
import app.report2.SoftUseUploadController;
import network.NetworkChecker;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.TransferCenterJumpUtils;
import com.tencent.belnonor.permission.taiji.CheckSolutionCallback;
import com.tencent.belnonor.permission.utils.PermissionEntrance;
import com.tencent.belnonor.ui.MainUI3;
import com.tencent.belnonor.ui.accesslayer.MainUIState;

public class SyncinitSyncResultLayout extends LinearLayout {
	
	/**
	 * Each of the three constructors inflates the children at once, so the view fields are set
	 * when construction returns.
	 */
	public SyncinitSyncResultLayout(Context context) {
		super(context);
		initViews();
	}
	
	public SyncinitSyncResultLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public SyncinitSyncResultLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	
	/**
	 * Because attachToRoot is true, inflate returns this layout itself, so findViewById searches
	 * the merged children; any exception is printed and the view fields stay null.
	 */
	@SuppressLint("InflateParams")
	private void initViews() {
		try{
			LayoutInflater factory = LayoutInflater.from(getContext());
			View view = factory.inflate(R.layout.syncinit_syncresult_item, SyncinitSyncResultLayout.this, true);
			if(view != null) {
				resultIcon = (ImageView) view.findViewById(R.id.imageview_synccontact_result_icon);
				bigTips = (TextView) view.findViewById(R.id.textview_syncinit_syncresult_tips_big);
				smallTips = (TextView) view.findViewById(R.id.textview_syncinit_syncresult_tips_small);
				smallTips.setOnClickListener(clickListener);
				retryButton = (Button) view.findViewById(R.id.button_syncinit_result_retry);
				retryButton.setOnClickListener(clickListener);
				finishButton = (Button) view.findViewById(R.id.button_syncinit_result_finish);
				// The layout's original background is cached so that the success branch of
				// showResult can put it back after another call has replaced it with
				// setBackgroundResource.
				finishButtonBackground = finishButton.getBackground();
				finishButton.setOnClickListener(clickListener);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * A null callback is allowed; the retry and finish clicks then skip the callback calls.
	 */
	public void setCallback(SyncResultCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * 同步结果回调接口
	 */
	public interface SyncResultCallback {
		
		/**
		 * 执行重试动作
		 */
		void onRetry();
		
		/**
		 * 去“搞定”，执行同步完成后续动作
		 */
		void onFinish();
		
		/**
		 * 同步成功时点击重试按钮的动作
		 */
		void onRestart();
	}
	
	/**
	 * 展示同步结果数据
	 * @param resultCode
	 */
	public void showResult(int resultCode) {
		// Stored for the click handler, which branches on the code rendering as success.
		this.resultCode = resultCode;
		// This clears any earlier showSyncError, so the retry button goes back to using the
		// callback.
		this.syncError = false;
		// Only 0 and 25001 count as success; every other value, negative ones included, takes the
		// failure branch.
		if (resultCode == 0 || resultCode == 25001) {
			resultIcon.setImageResource(R.drawable.syncinit_finished_green);
			bigTips.setText(getContext().getString(R.string.str_sync_init_syncresult_succ));
			bigTips.setTextColor(getContext().getResources().getColor(R.color.syncinit_syncresult_tips_big_text));
			SpannableString resultStution = new SpannableString(getContext().getString(R.string.str_sync_init_jump_to_software));
			// The underline span covers the whole string, from 0 to its length, and the paint flag
			// below also underlines the text.
			resultStution.setSpan(new UnderlineSpan(), 0, resultStution.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			smallTips.setText(resultStution);
			smallTips.setTextColor(getContext().getResources().getColor(R.color.topbar_bg));
			smallTips.setPaintFlags(smallTips.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

			final BindInfoStore bindInfoStore = BindInfoStore.getInstance();

			// The retry button is reused as a prompt to bind a security phone only when the
			// account type is not 2, security is off and no account number is bound; because the
			// code is a success, tapping it calls onRestart.
			if ((AccountInfo2.getInstance().getAccountType() != 2)
					&& !bindInfoStore.isSecurityEnabled() && TextUtils.isEmpty(bindInfoStore.getAccountNumber())){
				// 展示安全手机绑定
				SoftUseUploadController.reportCount(31151, false);
				retryButton.setVisibility(View.VISIBLE);
				retryButton.setText(getContext().getString(R.string.str_open_mobile_protect));
				// The finish button gets a white background and black text here, while the else
				// branch restores the cached background with white text.
				finishButton.setBackgroundResource(R.drawable.pimui_btn_white);
				finishButton.setTextColor(getContext().getResources().getColor(R.color.black));
			}else {
				// This branch restores the finish button background from the layout.
				retryButton.setVisibility(View.GONE);
				finishButton.setBackgroundDrawable(finishButtonBackground);
				finishButton.setTextColor(getContext().getResources().getColor(R.color.white));
			}
			// The label changes when the screen was reached from the doctor detection flow.
			if (MainUIState.isJumpFromDoctorDetect()) {
				finishButton.setText(getContext().getString(R.string.str_syncinit_button_go_doctor));
			} else {
				finishButton.setText(getContext().getString(R.string.str_syncinit_button_finish));
			}
        } else {
		    // A sentinel code replaces the numeric reason with permission guidance text and a
		    // guidance label on the retry button.
		    boolean isSentinel=SentinelCodeChecker.isSentinelCode(resultCode);
			resultIcon.setImageResource(R.drawable.syncinit_fail_red);
			bigTips.setText(getContext().getString(R.string.str_syncinit_result_fail));
			bigTips.setTextColor(getContext().getResources().getColor(R.color.syncinit_syncresult_fail));

            String failReason=getResources().getString(R.string.synccontact_result_fail_reason);
			String failCode=String.valueOf(resultCode);
			// The same TextView is reused across calls, so this clears the underline flag the
			// success branch may have set.
			smallTips.setPaintFlags(smallTips.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
			if (isSentinel) {
                smallTips.setText(R.string.contact_authority_guidance_open_tips);
            }else {
                // Only the code part is underlined and blue: for code -1 the spans run from
                // failReason.length() to the end, covering just the two characters "-1".
                SpannableString span = new SpannableString(failReason + failCode);
                span.setSpan(new UnderlineSpan(), failReason.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.BLUE), failReason.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                smallTips.setText(span);
            }

            if (isSentinel) {
                retryButton.setText(R.string.contact_authority_guidance_dialog_button);
            }else{
                retryButton.setText(R.string.str_syncinit_retry1);
            }

			// The retry button is visible on every failure, whatever its visibility was before.
			retryButton.setVisibility(View.VISIBLE);
			finishButton.setTextColor(getContext().getResources().getColor(R.color.black));
			// The finish button shows a retry label on a disabled-style background, but a click on
			// it still goes through the finish case and calls onFinish.
			finishButton.setText(getContext().getString(R.string.str_syncinit_retry2));
			finishButton.setBackgroundResource(R.drawable.btn_green_disable);
		}
	}
	
	/**
	 * 显示同步错误
	 */
	public void showSyncError() {
		// This flag is cleared by the next showResult; until then the retry button reruns
		// the sync itself instead of calling the callback.
		syncError = true;
		// Only the retry button text changes here; its visibility stays as the last showResult
		// call left it.
		retryButton.setText(getContext().getString(R.string.str_sync_init_error_tips));
	}
	
	/**
	 * Dispatches on the view id, so it depends on the ids given to the three views in initViews.
	 */
	private final OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.textview_syncinit_syncresult_tips_small:
					// Only a success code (0 or 25001) opens the transfer center. Every other stored code
					// reruns the sync.
					if (resultCode == 0 || resultCode == 25001) {
						//直接拉起转移中心
						SoftUseUploadController.reportCount(30945, false);
						// The transfer center is opened with the INIT entry scene.
						TransferCenterJumpUtils.start(getContext(), ObterelEntryScene.INIT);
					} else {
						retrySync();
					}
					break;
				// The syncError flag takes priority over the stored result code.
				case R.id.button_syncinit_result_retry:
					//重试按钮
					if (syncError) {
						//同步错误需要手动重试
						retrySync();
						// The early return skips the callback, so the host is not told about a
						// manual retry.
						return;
					}
					if (callback != null) {
						// A success code here means the button is showing the phone-binding
						// prompt, so onRestart is called; any other code calls onRetry.
						if (resultCode == 0 || resultCode == 25001) {
							callback.onRestart();
						} else {
							callback.onRetry();
						}
					}
					break;
				case R.id.button_syncinit_result_finish:
					// This count is reported even when no callback is set.
					SoftUseUploadController.reportCount(30928, false);
					//搞定按钮
					if (callback != null) {
						callback.onFinish();
					}
					break;
			}
		}
	};

	private void retrySync() {
		// With no network, a short toast is shown and no permission handling starts.
		if(!NetworkChecker.isNetworkAvailable(getContext())) {
			Toast.makeText(getContext(), R.string.synccontact_network_tips, Toast.LENGTH_SHORT).show();
			return;
		}
		// Once accessibility is handled, MainUI3 is started with FLAG_ACTIVITY_CLEAR_TOP, which
		// clears any activities stacked above an existing MainUI3 instance.
		CheckSolutionCallback tmpReference = new CheckSolutionCallback() {
			@Override
			public void onAccessibilityCallback() {
				Intent tmpIntent = new Intent();
				tmpIntent.setClass(SyncinitSyncResultLayout.this.getContext(), MainUI3.class);
				tmpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				SyncinitSyncResultLayout.this.getContext().startActivity(tmpIntent);
			}

			@Override
			public void onGuideCallback() {

			}
		};
		// The permission entrance receives this callback along with the arguments 1 and 2.
		PermissionEntrance.handle33003Error(getContext(), tmpReference, 1, 2);
	}

	private SyncResultCallback callback;
	private boolean syncError;
	private ImageView resultIcon;
	private TextView bigTips, smallTips;
	private Button retryButton, finishButton;
	private Drawable finishButtonBackground;
	/**
	 * This defaults to 0, which the click handler treats as success until showResult stores a real
	 * code.
	 */
	private int resultCode;
}
