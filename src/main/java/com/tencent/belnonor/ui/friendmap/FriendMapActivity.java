/*
 * Hosts the friend map web page. The WebView exposes a "friendmapjsi" bridge back to this
 * activity. After setup, a logged-in user gets showLoadingDialog, which asks the background
 * service for the map and shows a loading dialog. backgroundListener handles the reply, dismissing
 * the dialog and either loading the returned URL or showing the login prompt. A logged-out user
 * sees that prompt; its button starts login, and the outcome comes back through onNewIntent. Share
 * and done calls from the page route through JumpRouter or open JalteRio.
 */
package com.tencent.belnonor.ui.friendmap;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.ui.account.AccountIntents;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.common.webview.WebViewEx;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.ToastUtil;
import app.ui.util.UiTaskManager;
import com.tencent.belnonor.ui.jalterio.JalteRioAuthActivity;
import app.jalterio.JalteRioAccount;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.HashMap;
import java.util.Map;

import app.jce.Notice;

/**
 * 朋友圈地图 
 *
 */
public class FriendMapActivity extends PimBaseActivity implements FriendMapActionListener {

	/**
	 * Created in showLoadingDialog and dismissed when a reply with arg1 == 2 arrives.
	 */
	private Dialog loadingDialog = null;
	private WebViewEx webView = null;

	private View notLoginLayout;
	private Button notLoginButton;

	// 未登录时跳转登录 
	private void startLogin() {
		Intent intent = AccountIntents.loginIntentNoJump(FriendMapActivity.this);
		intent.putExtra("LOGIN_FROM_FRIEND_MAP", true);
		// The UI task is set before the login screen launches.
		UiTaskManager.setTask(20);
		startActivity(intent);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the login result.
		setIntent(intent);

		Logger.i("FriendMapActivity", "onNewIntent");
		boolean isLoginResult = false;

		if (intent != null) {
			isLoginResult = intent.getBooleanExtra("FRIEND_MAP_LOGIN_RESULT", false);
		}

		// A successful login repeats the map request; otherwise the login prompt stays.
		if (isLoginResult) {
			// 在线  
			webView.setVisibility(View.VISIBLE);
			notLoginLayout.setVisibility(View.GONE);
			showLoadingDialog();
		} else {
			// 没有登录
			webView.setVisibility(View.GONE);
			notLoginLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initData() {
		// Replies for this type are handled in backgroundListener, which acts only on arg1 == 2.
		BackgroundServiceClient.getInstance().addListenerForType(backgroundListener, 8198);

	}

	@Override
	protected void initViews() {
		try {
			setContentView(R.layout.layout_friend_map);
		} catch (Throwable oom) {
			setContentView(R.layout.layout_friend_map_oom);
		}
		initTopBar();
		webView = (WebViewEx) findViewById(R.id.friend_map_wap_web_view);
		// removeJavascriptInterface exists only from API 11.
		if (Build.VERSION.SDK_INT >= 11) {
			//避免Sercherbox后门漏洞攻击
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}

		WebSettings webSettings = webView.getSettings();
		if (webSettings == null) {
			// Without settings the activity closes, and notLoginLayout and notLoginButton stay
			// null.
			finish();
		} else {
			try {
				webSettings.setJavaScriptEnabled(true);
				//前端H5调用到客户端的接口
				webView.addJavascriptInterface(new FriendMapJsInterface(this), "friendmapjsi");
			} catch (Exception e) {
				e.printStackTrace();
				com.tencent.feedback.eup.b_2.a(Thread.currentThread(), e, null, null);
			}

			/**用WebView显示 如果希望点击链接继续在当前browser中响应*/
			webView.setWebViewClient(new WebViewClient());
			// Text encoding used for pages that declare no charset.
			webSettings.setDefaultTextEncodingName("GBK");

			notLoginLayout = findViewById(R.id.friend_map_not_login_layout);
			notLoginButton = (Button) findViewById(R.id.friend_map_not_login_btn);
			// One listener serves both the top bar back button and this login button, switching on
			// view id.
			notLoginButton.setOnClickListener(topbarClickListener);
		}
	}

	@Override
	protected void onUIInitFinished() {

		if (AccountInfoFactory.getAccountInfo().isLogined()) {
			showLoadingDialog();
		} else {
			webView.setVisibility(View.GONE);
			notLoginLayout.setVisibility(View.VISIBLE);
		}

		// Once this is true, FriendMapGate.shouldShowFriendMapEntry returns false, so opening this
		// page hides the entry; the tab check ignores the flag.
		PreferenceStore.getInstance().putBoolean("FD_M_I_H_EN", true);
	}

	private void showLoadingDialog() {
		// A request goes out on every call, even when the dialog is already showing; only the
		// dialog creation is skipped.
		BackgroundServiceClient.getInstance().requestFriendMap();

		if (loadingDialog == null || loadingDialog.isShowing() == false) {

			// Dialogs are tagged with this class so DialogManager.dismissAll in onDestroy can
			// close them.
			DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(FriendMapActivity.this, FriendMapActivity.class);
			builder.setCancelable(true);
			loadingDialog = builder.create(3);
			loadingDialog.show();
		}
	}

	/**
	 * 顶栏返回按钮及登录按钮的点击监听器
	 */
	private final View.OnClickListener topbarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.left_edge_image_relative:
					finish();
					break;
				case R.id.friend_map_not_login_btn:
					PerfStatsDelegate.recordCount(30464);
					startLogin();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 初始化TopBar
	 */
	private final void initTopBar() {
		AndroidLTopbar mTopBar = (AndroidLTopbar) findViewById(R.id.friend_map_top_bar);

		mTopBar.setTitleText(R.string.str_friend_map_tools);
		mTopBar.setLeftImageView(true, topbarClickListener, R.drawable.topbar_back_def);

	}

	private void openJalteRio() {
		// A logged-in JalteRio account jumps straight through the router, marked as coming from
		// the map; otherwise the auth screen opens with the friend map action.
		if (JalteRioAccount.isLoggedIn()) {
			Map<String, String> jumpParams = new HashMap<String, String>();
			jumpParams.put("INTENT_EXTRA_BOOLEAN_IS_FROM_MAP", "true");

			JumpRouter.jumpWithParams("jalterio", jumpParams, null, FriendMapActivity.class.getCanonicalName());
		} else {
			Intent intent = new Intent();
			intent.setClass(this, JalteRioAuthActivity.class);
			intent.setAction("com.tencent.belnonor.ACTION_FRIEND_MAP");
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BackgroundServiceClient.getInstance().addListener(backgroundListener);
		DialogManager.dismissAll(FriendMapActivity.class);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back walks the web history first and only leaves the activity once there is none.
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
				consumed = super.onKeyDown(keyCode, event);
			}
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}

	private final MessageListener backgroundListener = new MessageListener() {
		@Override
		public void onMessage(Message msg) {

			switch (msg.arg1) {
				case 2:
					// The dialog is dismissed before the result is checked; arg2 == 0 means the
					// request succeeded.
					loadingDialog.dismiss();
					if (msg.arg2 == 0) {// 成功
						webView.setVisibility(View.VISIBLE);
						notLoginLayout.setVisibility(View.GONE);
						Notice resultbody = (Notice) msg.obj;
						Logger.i("FriendMapActivity", "resp.result " + resultbody.level + " resp.url:" + resultbody.title);
						// Level 0 means the notice title carries the URL to load; levels 2 and 3
						// show the login prompt; any other level, such as 5, only shows a toast.
						if (resultbody.level == 0) {
							webView.loadUrl(resultbody.title);
						} else if (2 == resultbody.level || 3 == resultbody.level) {
							// 尚未登录
							webView.setVisibility(View.GONE);
							notLoginLayout.setVisibility(View.VISIBLE);
						} else {
							ToastUtil.showToast("resp.result " + resultbody.level, Toast.LENGTH_SHORT);
						}
					} else {
						// On failure only a toast with the code appears, and the views keep their
						// current visibility.
						ToastUtil.showToast("reqest error code " + msg.arg2, Toast.LENGTH_SHORT);
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void sendToFriend(String title, String content, String link, String png) {
		PerfStatsDelegate.recordCount(30452);
		// The first argument is false for sharing to a friend and true for the timeline.
		JumpRouter.jumpToShare(false, title, content, link, png, FriendMapActivity.class.getCanonicalName());
	}

	@Override
	public void sendToTimeline(String title, String content, String link, String png) {
		PerfStatsDelegate.recordCount(30451);
		JumpRouter.jumpToShare(true, title, content, link, png, FriendMapActivity.class.getCanonicalName());
	}

	@Override
	public void onDone() {
		PerfStatsDelegate.recordCount(30465);
		openJalteRio();
	}
}
