/*
 * Shows a friend map web page that is only reached after login. On start, a logged-in account asks
 * the background service for the page address and shows a loading dialog; otherwise a login prompt
 * replaces the web view. The reply arrives through a listener registered in initData, and on
 * success the address is loaded. A JavaScript bridge lets the page change the top bar title and
 * its right button through a Handler, and menu choices are passed back through the same bridge.
 * Login results arrive via onNewIntent, and onDestroy unregisters the listener and tears down the
 * web view and bridge.
 */
package com.tencent.qqpim.ui.friendmap;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.login.LoginManager;
import com.tencent.qqpim.apps.login.core.request.model.LoginRequest;
import com.tencent.qqpim.feature.WeChatCardSupport;
import com.tencent.qqpim.jumpcontroller.JumpController;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.softuseinfoupload.stats.SoftUseStatistics;
import com.tencent.qqpim.service.background.BackgroundServiceManager;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.components.WebViewEx;
import com.tencent.qqpim.ui.utils.ActionStatUtils;
import com.tencent.qqpim.ui.utils.ToastUtils;
import com.tencent.qqpim.ui.utils.dialog.DialogUtils;
import com.tencent.qqpim.ui.webview.BelnoNorJsApiBridge;
import com.tencent.qqpim.ui.webview.WebViewMenu;
import com.tencent.belnonor.ui.jalterio.JalteRioAuthActivity;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.BackgroundMessageListener;
import com.tencent.wscl.wslib.platform.StringUtils;
import com.tencent.wscl.wslib.platform.WsLogger;

import java.util.HashMap;
import java.util.Map;

public class FriendMapActivity extends PimBaseActivity implements FriendMapActions {
	private static final String TAG = FriendMapActivity.class.getSimpleName();

	private Dialog loadingDialog = null;
	private WebViewEx webView = null;
	private AndroidLTopbar topbar;

	/**
	 * Handler message codes: 1 carries a title String and 2 carries a Boolean for the top bar's
	 * right button.
	 */
	private final int msgWhatText = 1;
	private final int msgWhatFlag = 2;

	/**
	 * The bridge callbacks below post here instead of touching the top bar directly, so top bar
	 * changes run on the thread that created the activity.
	 */
	private final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == msgWhatText) {
				String text = (String) msg.obj;
				setTopbarTitle(text);
			} else if (msg.what == msgWhatFlag) {
				// Unboxing is safe because the only sender of this code puts an autoboxed boolean.
				boolean msgFlag = (Boolean) msg.obj;
				updateTopbarRightButton(msgFlag);
			}
		}
	};

	private BelnoNorJsApiBridge jsApiBridge;
	
	private View notLoginLayout;

	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final int id = v.getId();
			switch (id) {
			case R.id.left_edge_image_relative:
				FriendMapActivity.this.finish();
				break;
			case R.id.friend_map_not_login_btn:
				SoftUseStatistics.report(30464);
				launchLogin();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 启动登录
	 */
	private void launchLogin(){
		//Request stats
		ActionStatUtils.record(20);
		
		LoginManager.getInstance().login(FriendMapActivity.this, new LoginRequest());
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		WsLogger.info(TAG, "onNewIntent");
		boolean loginResult = false;
		if(intent != null){	
			// setIntent makes later getIntent calls return this intent. A null intent or a missing
			// extra counts as false and leaves the login prompt showing.
			loginResult = intent.getBooleanExtra("FRIEND_MAP_LOGIN_RESULT", false);
		}
		
		if (loginResult) {
			webView.setVisibility(View.VISIBLE);
			notLoginLayout.setVisibility(View.GONE);
			// A successful login both shows the web view and sends a new URL request.
			showLoadingDialog();
		} else {
			webView.setVisibility(View.GONE);
			notLoginLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 监听后台服务消息
	 * 
	 */
	private final BackgroundMessageListener backgroundListener = new BackgroundMessageListener() {
		@Override
		public void onMessage(Message msg) {
			// Only arg1 value 2 is handled; any other message is ignored.
			switch (msg.arg1) {
			case 2: {
				// The isFinishing check avoids dismissing a dialog while the activity is going
				// away.
				if(!isFinishing() && loadingDialog != null){
					loadingDialog.dismiss();
				}
				// An arg2 of 0 means the request itself succeeded; any other value is only shown
				// as a toast with that code.
				if (msg.arg2 == 0) {
					webView.setVisibility(View.VISIBLE);
					notLoginLayout.setVisibility(View.GONE);
					// If the reply carries no friendmapurl parcel, the web view stays visible but
					// empty, because the dialog is already dismissed.
					if (msg.getData() != null && msg.getData().getParcelable("friendmapurl") != null) {
						FriendMapResp resp = (FriendMapResp) msg.getData().getParcelable("friendmapurl");
						WsLogger.info(TAG, "resp.result " + resp.result + " resp.url:" + resp.url);

						// A result of 0 loads resp.url. A result of 2 or 3 swaps back to the login
						// prompt; for example, result 3 hides the web view. Any other result is
						// only toasted.
						if (resp.result == 0) {
							webView.loadUrl(resp.url);
						} else if (2 == resp.result 
								|| 3 == resp.result) {
							webView.setVisibility(View.GONE);
							notLoginLayout.setVisibility(View.VISIBLE);
						} else {
							ToastUtils.show("resp.result " + resp.result, Toast.LENGTH_SHORT);
						}
					}
				} else {
					ToastUtils.show("reqest error code " + msg.arg2, Toast.LENGTH_SHORT);
				}
			}
			}
		}
	};

	@Override
	protected void initData() {
		// This registration is undone in onDestroy; the 8198 is passed as given.
		BackgroundServiceManager.getInstance().registerListener(backgroundListener, 8198);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initViews() {
		// Catching Throwable also covers Errors thrown while inflating; the fallback layout must
		// carry the same view ids, since the lookups below do not change.
		try {
		    setContentView(R.layout.layout_friend_map);
		} catch (Throwable e2) {
            setContentView(R.layout.layout_friend_map_oom);
        }
		initTopbar();
		webView = (WebViewEx) findViewById(R.id.friend_map_wap_web_view);

		jsApiBridge = new BelnoNorJsApiBridge(webView, new BelnoNorJsApiBridge.JsApiCallback() {

			@Override
			public void onBridgeReady() {
			}

			@Override
			public void onTitleChanged(String hideTip) {
				// Empty titles are dropped, so the top bar keeps its previous text.
				if (!StringUtils.isEmpty(hideTip)) {
					Message msg = Message.obtain();
					msg.what = msgWhatText;
					msg.obj = hideTip;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onPageFinished() {
			}

			@Override
			public void onMenuButtonVisibilityChanged(boolean hide) {
				Message msg = Message.obtain();
				msg.what = msgWhatFlag;
				msg.obj = hide;
				handler.sendMessage(msg);
			}

			@Override
			public void onCloseRequested() {
			}

			@Override
			public void onError(int msgErrCode) {
			}
		});
		// The page reaches FriendMapJsInterface, built with this activity, under the name
		// "friendmapjsi".
		jsApiBridge.addJsInterface(new FriendMapJsInterface(this), "friendmapjsi");
		jsApiBridge.setCharset("GBK");

		notLoginLayout = findViewById(R.id.friend_map_not_login_layout);
		final Button loginBtn = (Button) findViewById(R.id.friend_map_not_login_btn);
		loginBtn.setOnClickListener(clickListener);
	}

	@Override
	protected void onUIInitFinished() {
	    // Logged in means request the URL at once; otherwise only the prompt is shown. The
	    // preference flag is written in both cases.
	    if (AccountInfoFactory.getAccountInfo().isLogined()){
	        showLoadingDialog();
	    }else{
	        webView.setVisibility(View.GONE);
	        notLoginLayout.setVisibility(View.VISIBLE);
	    }
	    PreferenceStore.getInstance().putBoolean("FD_M_I_H_EN", true);
	}

	private void showLoadingDialog() {
		// The request is sent on every call even when the dialog is already up. Two calls
		// therefore send two requests but keep one dialog, which the listener dismisses on the
		// first reply.
		BackgroundServiceManager.getInstance().requestFriendMapUrl();

		if (loadingDialog == null || !loadingDialog.isShowing()) {
			// The builder is keyed on this class so that releaseDialogs in onDestroy frees the
			// dialog; setCancelable lets the user back out without waiting.
			DialogUtils.DialogBuilder dc = new DialogUtils.DialogBuilder(FriendMapActivity.this, FriendMapActivity.class);
			dc.setCancelable(true);
			loadingDialog = dc.create(3);
			loadingDialog.show();
		}
	}

	private void initTopbar() {
		topbar = (AndroidLTopbar) findViewById(R.id.friend_map_top_bar);
		topbar.setTitleText(R.string.str_friend_map_tools);
		topbar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def);
	}

	private void updateTopbarRightButton(boolean hide) {
		if (topbar != null) {
			// The flag goes straight to the visibility call. Only when it is true is a click
			// handler installed, which opens the WebViewMenu anchored on the right edge view.
			topbar.setRightImageViewVisible(hide);
			if (hide) {
				topbar.setRightEdgeImageView(true, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showWebViewMenu();
					}
				}, R.drawable.title_icon_more);
			}
		}
	}

	private WebViewMenu webViewMenu;
	/**
	 * Each option passes the choice to the bridge, true for primary and false for secondary, then
	 * closes the menu.
	 */
	private final WebViewMenu.WebViewMenuListener menuListener = new WebViewMenu.WebViewMenuListener() {

		@Override
		public void onPrimaryOptionSelected() {
			if (jsApiBridge != null) {
				jsApiBridge.handleMenuOption(true);
			}
			dismissWebViewMenu();
		}

		@Override
		public void onSecondaryOptionSelected() {
			if (jsApiBridge != null) {
				jsApiBridge.handleMenuOption(false);
			}
			dismissWebViewMenu();
		}

		@Override
		public void onDismissRequested() {
			dismissWebViewMenu();
		}
	};

	private void showWebViewMenu() {
		// The menu is built once on first use and reused afterwards.
		if (webViewMenu == null) {
			webViewMenu = new WebViewMenu(FriendMapActivity.this, menuListener);
		}

		if (webViewMenu != null && !webViewMenu.isShowing()) {
			webViewMenu.show(findViewById(R.id.right_edge_image_relative));
		}
	}

	private void dismissWebViewMenu() {
		if (webViewMenu != null && webViewMenu.isShowing()) {
			webViewMenu.dismiss();
		}
	}

	private void setTopbarTitle(String title) {
		if (topbar != null) {
			topbar.setTitleText(title);
		}
	}

	private void openJalteRio() {
	    
		// When card support is available, the user jumps out to "jalterio" with a from-map flag
		// and this activity named as origin. Otherwise JalteRioAuthActivity is started with the
		// ACTION_FRIEND_MAP action.
		if (WeChatCardSupport.isSupported()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("INTENT_EXTRA_BOOLEAN_IS_FROM_MAP", "true");
			JumpController.jumpOut("jalterio", params, null,
					FriendMapActivity.class.getCanonicalName());
		} else {
			Intent intent = new Intent();
			intent.setClass(FriendMapActivity.this, JalteRioAuthActivity.class);
			intent.setAction("com.tencent.qqpim.ACTION_FRIEND_MAP");
			FriendMapActivity.this.startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops the listener from reaching the web view after it is destroyed
		// and nulled below.
		BackgroundServiceManager.getInstance().unregisterListener(backgroundListener);

		DialogUtils.releaseDialogs(FriendMapActivity.class);

		if (webView != null) {
			// The view is detached and cleared of clients and JavaScript before destroy. Setting
			// the field to null lets onKeyDown's null check see it gone.
			ViewGroup vg = (ViewGroup) webView.getParent();
			if (vg != null) {
				vg.removeView(webView);
			}
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.getSettings().setJavaScriptEnabled(false);
			webView.clearCache(false);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}

		if (jsApiBridge != null) {
			jsApiBridge.release();
			jsApiBridge = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back walks the web history first; the default handling only runs once no history is
			// left.
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				return true;
			}

			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void openLocation(String lng, String lat, String title, String content) {
		SoftUseStatistics.report(30452);
		// Both location handlers differ only in the statistic id and the first argument to
		// JumpController.openLocation: false here, true in openLocationWithFlag.
		JumpController.openLocation(false, lng, lat, title, content, FriendMapActivity.class.getCanonicalName());
	}

	@Override
	public void openLocationWithFlag(String lng, String lat, String title, String content) {
		SoftUseStatistics.report(30451);
		JumpController.openLocation(true, lng, lat, title, content, FriendMapActivity.class.getCanonicalName());
	}

	@Override
	public void onJalteRioClicked() {
		// The statistic is reported before openJalteRio picks between the two launch routes.
		SoftUseStatistics.report(30465);
		openJalteRio();
	}
}
