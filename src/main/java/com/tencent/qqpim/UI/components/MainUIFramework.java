/*
 * Main screen view that inflates one layout and sends the clicks of its guides, shield, more-info
 * buttons, sync button, top bar and drawer toggle to one shared listener. As a MainUiCallback,
 * sync code pushes account, contact counts, progress and sync start or reset into these views.
 * updateDrawer and onDrawerStateChanged keep the toggle and the scroll guide's expansion in step,
 * pausing the cloud scroll and arrow while open. Two preference flags hide the one-time guides
 * once seen. The callbacks use initViews fields unguarded, so none may run in edit mode, which
 * skips initViews.
 */
package com.tencent.qqpim.UI.components;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tencent.qqpim.R;
import com.tencent.qqpim.UI.listener.PermissionListener;
import com.tencent.qqpim.UI.components.callback.MainUiCallback;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.qqpim.sdk.core.config.PreferenceManager;
import com.tencent.qqpim.sdk.interfaces.PrefKey;
import com.tencent.transfer.ui.component.TopBar;

public class MainUIFramework extends LinearLayout implements MainUiCallback,
		OnScrollToBottomListener {
	private Context context = null;
	PermissionListener callback = null;
	private TopBar topBar = null;
	private SyncTextView syncText = null;
	private TextView localContactView = null;
	private TextView serverContactView = null;
	private TextView accountView = null;
	private ImageView drawerArrow = null;
	ToggleButton drawerToggle = null;

	private ScrollVerticalFirstGuide scrollGuide = null;
	private View shieldView = null;
	private View bgOnlyShield = null;
	private SyncProgressBar progressBar = null;
	private SyncButton syncButton = null;
	private AnimationDrawable arrowAnimation = null;
	private CloudAnimationView cloudAnimation = null;
	private boolean guideShown = false;

	/**
	 * One listener instance for every clickable child, so it has to tell them apart by view; it is
	 * built with this view.
	 */
	private OnClickListener clickListener = new MainUIClickListener(this);

	public MainUIFramework(Context c) {
		super(c);
		context = c;
		initViews();
	}

	public MainUIFramework(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;
		// The layout editor skips inflation, which reads the preference singleton and uses custom
		// views.
		if (!this.isInEditMode()) {
			initViews();
		}
	}

	public void setCallback(PermissionListener callback) {
		this.callback = callback;
	}

	/**
	 * 初始化界面元素
	 */
	private final void initViews() {
		View content = LayoutInflater.from(context).inflate(
				R.layout.mainui_framework, null);
		addView(content, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		if (content != null) {
			// The sync-button guide stays visible while this flag is unset. Nothing in this class
			// sets it, and its clicks go to the shared listener.
			if (!PreferenceManager.getInstance().getBoolean(PrefKey.KNOW_4_0_SYNC_BTN_GUIDE, false)) {
				View guide = findViewById(R.id.main_guide);
				guide.setVisibility(View.VISIBLE);
				guide.setOnClickListener(clickListener);
				findViewById(R.id.mainui_guide_btn).setOnClickListener(
						clickListener);
			}
			// guideShown records that the pull guide was already dismissed, so updateDrawer writes
			// the flag at most once per view.
			if (!PreferenceManager.getInstance().getBoolean(PrefKey.KNOW_4_0_PULL_GUIDE, false)) {
				findViewById(R.id.mainui_guide).setVisibility(View.VISIBLE);
			} else {
				guideShown = true;
			}

			scrollGuide = (ScrollVerticalFirstGuide) findViewById(R.id.main_bg);
			scrollGuide.setOnScrollToBottomListener(this);
			localContactView = (TextView) findViewById(R.id.mainui_info_local);
			serverContactView = (TextView) findViewById(R.id.mainui_info_server);
			accountView = (TextView) findViewById(R.id.mainui_info_account);
			shieldView = (View) findViewById(R.id.mainui_shield);
			shieldView.setOnClickListener(clickListener);
			bgOnlyShield = (View) findViewById(R.id.mainui_bg_only_shield);

			drawerArrow = (ImageView) findViewById(R.id.mainui_drawer_arrow);
			syncText = (SyncTextView) findViewById(R.id.mainui_sync_text);
			// If the background is not an AnimationDrawable, the cast throws and arrowAnimation
			// stays null. The start and stop helpers then do nothing.
			try {
				arrowAnimation = (AnimationDrawable) drawerArrow
						.getBackground();
			} catch (Exception e) {
				Logger.e("MainUIFramework", "" + "onWindowFocusChanged()"
						+ e.toString());
			}
			cloudAnimation = (CloudAnimationView) findViewById(R.id.main_bg_anim);
			findViewById(R.id.mainui_more_info_btn_sms).setOnClickListener(
					clickListener);
			findViewById(R.id.mainui_more_info_btn_calllog).setOnClickListener(
					clickListener);
			findViewById(R.id.mainui_more_info_btn_soft).setOnClickListener(
					clickListener);
			syncButton = (SyncButton) findViewById(R.id.mainui_sync_btn);
			syncButton.setOnClickListener(clickListener);
			topBar = (TopBar) findViewById(R.id.mainui_top_bar);
			topBar.setRightButton(true, clickListener, R.drawable.bg_btn_setting);
			topBar.setRightButtonText(R.string.cloud_title);
			topBar.setLeftButtonText(R.string.btn_top_restore);
			topBar.setTitleText(R.string.app_name);
			drawerToggle = (ToggleButton) findViewById(R.id.mainui_btn_drawer);
			drawerToggle.setOnClickListener(clickListener);
			progressBar = (SyncProgressBar) findViewById(R.id.mainui_progress);
		}
	}

	public boolean isDrawerChecked() {
		// Reports the toggle's state, not the scroll guide's.
		return drawerToggle.isChecked();
	}

	public void closeDrawer() {
		// Unchecking alone does not collapse the guide; updateDrawer applies the change.
		drawerToggle.setChecked(false);
		updateDrawer();
	}

	final void updateDrawer() {
		// The first expansion also records the pull guide as known and hides it.
		if (drawerToggle.isChecked()) {
			scrollGuide.setExpanded(true);
			if (!guideShown) {
				guideShown = true;
				PreferenceManager.getInstance().setBoolean(PrefKey.KNOW_4_0_PULL_GUIDE,
						true);
				findViewById(R.id.mainui_guide).setVisibility(View.GONE);
			}
		} else {
			scrollGuide.setExpanded(false);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Runs on both gaining and losing focus, and starts the frame animation read straight from
		// the background rather than through the arrowAnimation field.
		try {
			((AnimationDrawable) drawerArrow.getBackground()).start();
		} catch (Exception e) {
			Logger.e("MainUIFramework", "" + "onWindowFocusChanged()"
					+ e.toString());
		}
	}

	/**
	 * 响应抽屉状态切换
	 */
	@Override
	public void onDrawerStateChanged(boolean isOpened) {
		// Opening freezes the cloud scroll and the arrow, shows the shield over the content and
		// hides the arrow.
		if (isOpened) {
			drawerToggle.setChecked(true);
			cloudAnimation.stopScroll();
			stopArrowAnimation();
			shieldView.setVisibility(View.VISIBLE);
			drawerArrow.setVisibility(View.INVISIBLE);
			// The first time the drawer opens with the pull guide unseen, it marks the guide seen
			// and hides it. It also re-enables the toggle, top bar and sync button and sets their
			// button text to white.
			if (!PreferenceManager.getInstance().getBoolean(PrefKey.KNOW_4_0_PULL_GUIDE, false)) {
				PreferenceManager.getInstance().setBoolean(PrefKey.KNOW_4_0_PULL_GUIDE,
						true);
				findViewById(R.id.mainui_guide).setVisibility(View.GONE);
				drawerToggle.setEnabled(true);
				topBar.setEnabled(true);
				syncButton.setEnabled(true);
				topBar.setRightButtonTextColor(getResources().getColor(
						android.R.color.white));
				topBar.setLeftButtonTextColor(getResources().getColor(
						android.R.color.white));
			}
		} else {
			// Closing reverses the open branch and restarts both animations.
			drawerToggle.setChecked(false);
			shieldView.setVisibility(View.INVISIBLE);
			drawerArrow.setVisibility(View.VISIBLE);
			startArrowAnimation();
			cloudAnimation.startScroll();
		}
	}

	/**
	 * 启动下拉箭头动画
	 */
	private final void startArrowAnimation() {
		// Null when the background cast failed in initViews.
		if (arrowAnimation != null) {
			if (!arrowAnimation.isRunning()) {
				arrowAnimation.start();
			}
		}
	}

	private final void stopArrowAnimation() {
		if (arrowAnimation != null) {
			if (arrowAnimation.isRunning()) {
				arrowAnimation.stop();
			}
		}
	}

	/**
	 * 响应外部调用请求，修改顶栏按钮状态
	 */
	@Override
	public void setTopbarLeftButton(boolean visible, int resid, int textResid) {
		// The left button uses the same shared listener as every other control.
		topBar.setLeftButton(visible, clickListener, resid);
		topBar.setLeftButtonText(textResid);
	}

	@Override
	public void setTopbarRightButton(boolean visible, int resid) {
		if (visible) {
			topBar.setRightButtonDrawableLeft(resid);
		} else {
			// Resource id 0 clears the drawable.
			topBar.setRightButtonDrawableLeft(0);
		}
	}

	/**
	 * 响应外部调用请求，修改帐号显示状态
	 */
	@Override
	public void setAccount(boolean isQQ, String account) {
		// A null account hides the view but keeps its space, since the view is set INVISIBLE.
		if (account != null) {
			accountView.setVisibility(View.VISIBLE);
			if (isQQ) {
				accountView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_qq, 0, 0, 0);
				accountView.setText(account);
			} else {
				accountView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_phone, 0, 0, 0);
				// Phone numbers lose a leading +86, so "+8612345" shows as "12345".
				if (account.startsWith("+86")) {
					accountView.setText(account.subSequence(3, account.length()));
				} else {
					accountView.setText(account);
				}
			}
		} else {
			accountView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setServerContactNum(int num) {
		serverContactView.setText(String.valueOf(num));
	}

	@Override
	public void setServerContactNumNull() {
		// Null text shows an empty field rather than a number.
		serverContactView.setText(null);
	}

	@Override
	public void setLocalContactNum(int num) {
		localContactView.setText(String.valueOf(num));
	}

	@Override
	public void setNewExperience() {
		syncText.showNewUser();
		syncButton.setStarState();
	}

	@Override
	public void setLastSync(long time) {
		syncText.showLastSync(time);
		syncButton.setExchangeState();
	}

	@Override
	public void setSyncing(int state) {
		// state is also used as the progress bar value, so callers pass the sync progress here.
		scrollGuide.setRunningAnimation(true);
		syncText.showSyncing(state);
		progressBar.setProgress(state);

		syncButton.setSyncing();
	}

	@Override
	public void setSyncingThumbnail(int progress) {
		syncText.showThumbnailSyncing(progress);
		progressBar.setProgress(progress);
		syncButton.setSyncing();
	}

	@Override
	public void setLocalEmpty() {
		syncText.showLocalEmpty();
		syncButton.setExchangeState();
	}

	@Override
	public void setNetEmpty() {
		syncText.showServerEmpty();
		syncButton.setExchangeState();
	}

	@Override
	public void setLocalAndNetAreEmpty() {
		syncText.showBothEmpty();
		syncButton.setExchangeState();
	}

	@Override
	public void onSyncStateReset() {
		// Shows the star state only when the init flag (default true) is still set and no sync has
		// completed; otherwise shows the exchange state.
		if (PreferenceManager.getInstance().getBoolean(PrefKey.IS_NEED_SYNC_INIT_DHW, true)
				&& !com.tencent.qqpim.logic.sync.SyncStatus.isSynced()) {
			syncButton.setStarState();
		} else {
			syncButton.setExchangeState();
		}
		// Undoes onSyncStarted: top-bar text goes back to white, progress to zero, and the
		// background overlay is hidden with its fade cleared. The cloud scroll and arrow run
		// again.
		scrollGuide.setRunningAnimation(false);
		topBar.setRightButtonTextColor(getResources().getColor(
				android.R.color.white));
		topBar.setLeftButtonTextColor(getResources().getColor(
				android.R.color.white));
		progressBar.setProgress(0);
		bgOnlyShield.setVisibility(View.INVISIBLE);
		// Clearing the animation lets the next onSyncStarted fade the overlay in again.
		bgOnlyShield.clearAnimation();
		cloudAnimation.startScroll();
		arrowAnimation.start();
	}

	@Override
	public void onSyncStarted() {
		syncButton.setSyncing();
		cloudAnimation.stopScroll();
		arrowAnimation.stop();
		scrollGuide.setRunningAnimation(true);
		// Top-bar text is dimmed while syncing and set back to white on reset.
		topBar.setRightButtonTextColor(getResources().getColor(
				R.color.main_text_static_font));
		topBar.setLeftButtonTextColor(getResources().getColor(
				R.color.main_text_static_font));
		bgOnlyShield.setVisibility(View.VISIBLE);
		// Fades in only when no animation is attached, so repeated start calls do not restart the
		// 1.5 s fade from transparent.
		if (bgOnlyShield.getAnimation() == null) {
			AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(1500);
			bgOnlyShield.startAnimation(anim);
		}
		stopArrowAnimation();
	}

}
