/*
 * Shows a news page in a web view with a bottom bar for approving, commenting and sharing, all
 * configured from intent extras. jumpToBackUriIfNeeded copies those extras into fields inside
 * initData, which then wires the bar and builds the web view and its JS bridge; onUIInitFinished
 * loads the URL. Bridge callbacks for title, visibility and progress are turned into Messages that
 * ActivityHandler applies back onto the activity's fields. Native sharing fetches the icon on a
 * background executor, shrinks it and posts back to build an encrypted share link. On exit a
 * reading-time broadcast is sent, the web view is released after a delay, and the process is
 * killed once the shared web-view counter is zero.
 */
package com.tencent.belnonor.common.webview;

import app.AppContext;
import app.ui.util.StatusBarUtil;
import app.util.CodecUtils;
import app.util.Md5Utils;
import common.display.StatusBarUtil2;
import executor.BackgroundExecutor;
import feature.flags.FeatureFlags;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import com.tencent.belnonor.apps.newsv2.NewsBroadcastSender;
import com.tencent.belnonor.common.galrodor.business.generalnotification.GeneralNotification;
import com.tencent.belnonor.common.http.HttpDownloader;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PictureDownloadUtil;
import com.tencent.wscl.wslib.platform.StringUtil;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.comment.CommentActivity;
import com.tencent.belnonor.ui.CalendarHistoryActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class NewsNormalWebViewActivity extends PimBaseActivity {

	private static final String TAG = NewsNormalWebViewActivity.class.getSimpleName();

	/**
	 * Page title; only values accepted by StringUtil.isPlainName are kept, anything else becomes
	 * empty. It is also the string argument of several feature broadcasts.
	 */
	private String title = "";
	/**
	 * When true, titles reported by the page are ignored and the title from the extras is kept.
	 */
	private boolean fixedTitle = false;

	/**
	 * Color resource id read from the extras, or -1 to fall back to the base activity's status bar
	 * color.
	 */
	private int statusBarColor;
	private boolean statusBarDarkMode;

	/**
	 * Both items come from the extras; a null item hides its layout in the bottom bar.
	 */
	private ApproveItem approveItem;
	private CommentItem commentItem;

	private String url;
	private BelnoNorJsApiBridge jsApiBridge;
	private boolean showMore;
	/**
	 * Only read from the extras when show_more is set; adds the calendar history entry to the
	 * share popup.
	 */
	private boolean clickMore;
	private String iconUrl;
	private String shareUrl;
	private String shareTitle;
	private String shareDescriptor;
	private int newsPositionId;
	private SharePopupWindow shareDialog;
	/**
	 * Gates native sharing; set by the bridge's onStart or when progress reaches the bar's
	 * maximum.
	 */
	private boolean pageLoaded = false;

	private ProgressBar progressBar;
	private WebViewEx webView;
	private Dialog loadingDialog;
	/**
	 * Message codes for ActivityHandler: title, show-more visibility and load progress.
	 */
	private final int messageTitle = 1;
	private final int messageFlag = 2;
	private final int messageProgress = 3;
	private final Handler messageHandler = new ActivityHandler(this);

	/**
	 * Zero means the page has not started; the bridge's onStart stores a wall-clock start, and
	 * exitActivity turns it into elapsed milliseconds.
	 */
	private long pageStartTime = 0;
	/**
	 * Largest ratio seen of viewport bottom to content height, reported when the activity exits.
	 */
	private float scrollProgress = 0;

	/**
	 * Pending file-chooser callbacks; each is cleared after it receives a value so the page gets
	 * exactly one answer.
	 */
	private ValueCallback<Uri> uploadMessage;
	private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Keeps the page's callback, then opens an image picker under request code 101, which
     * onActivityResult routes back.
     */
    private WebViewEx.FileChooserListener fileChooserCallback = new WebViewEx.FileChooserListener() {
        @Override
        public void onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 101);
        }
    };

	/**
	 * requestFeature must run before any content is set, so it comes before super.onCreate.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		FileLog.logInfo(TAG, "test_nova onCreate");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// jsApiBridge is created in initWebView, which has to have run before this point.
		jsApiBridge.onResume();
	}

	@Override
	public void onBackPressed() {
		// When opened with KEY_NEED_BACK_TO_MAIN, back leaves the web history aside and opens the
		// news home, through the home activity when the flag is on or through JumpRouter
		// otherwise.
		if (needBackToMain) {
			Intent intent = null;
			if (FeatureFlags.enabled) {
				intent = new Intent(this, BelnoNorHomeActivity.class);
				intent.putExtra("jump_tab", "news");
				startActivity(intent);
			} else {
				JumpRouter.jumpToModel("newscontent", "", null, null);
			}
			finish();
		} else {
			// goBackOrExit either steps back in the web history or starts finishing; super runs
			// only in the second case so a history step does not close the page.
			goBackOrExit();
			if (isFinishing()) {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		FileLog.logInfo(TAG,"onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 100 delivers a single Uri, 101 answers the file chooser, and 102 returns
		// from the comment page.
		if (requestCode == 100) {
			if (uploadMessage == null) {
				return;
			}
			// A null Uri is handed over when the pick was cancelled or returned no data, which
			// ends the page's pending chooser.
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			uploadMessage.onReceiveValue(result);
			uploadMessage = null;
		} else if (requestCode == 101) {
			if (uploadMessage == null && uploadMessageAboveL == null) {
				return;
			}
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			// The array callback takes precedence when both callbacks are pending.
			if (uploadMessageAboveL != null) {
				handleActivityResultAboveL(requestCode, resultCode, data);
			} else if (uploadMessage != null) {
				uploadMessage.onReceiveValue(result);
				uploadMessage = null;
			}
		} else if (requestCode == 102) {
			if (resultCode == RESULT_OK) {
				if (data == null) {
					return;
				}
				if (commentItem != null) {
					// The shown count is the item's base count plus the number returned; a base of
					// 12 and 3 new comments display 15.
					int cmtNum = data.getIntExtra("commentNum", 0);
					((TextView) findViewById(R.id.commentNum)).setText(Integer.toString(commentItem.likeCount + cmtNum));
					NewsBroadcastSender.sendUpdateComment(url, cmtNum);
				}
			} else {
				FeatureBroadcast.broadcastStringFeature(33704, false, title);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void handleActivityResultAboveL(int requestCode, int resultCode, Intent data) {
		FileLog.logInfo(TAG,"onActivityResultAboveL");
		if (requestCode != 101 || uploadMessageAboveL == null)
			return;

		Uri[] results = null;
		if (resultCode == RESULT_OK) {
			if (data != null) {
				String dataString = data.getDataString();
				ClipData clipData = data.getClipData();
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}
				if (dataString != null)
					results = new Uri[]{Uri.parse(dataString)};
			}
		}
		uploadMessageAboveL.onReceiveValue(results);
		uploadMessageAboveL = null;
	}

	/**
	 * NEW_TASK lets a non-activity context start the page; CLEAR_TOP reuses an existing instance,
	 * which then receives the extras through onNewIntent. Any failure to start is logged and
	 * swallowed.
	 */
	public static void jumpToMe(@NonNull Context context, Bundle extras) {
		FileLog.logInfo(TAG, "test_nova jumpToMe: extra = " + extras);

		try {
			Intent intent = new Intent(context, NewsNormalWebViewActivity.class);
			intent.putExtras(extras);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Deprecated
	public static void jumpToMeForTestJsApi(@NonNull Context context, String _url) {
		// Only available when the debug switch is on; an empty URL falls back to the bundled demo
		// asset page.
		if (!ConfigFacade.isDebugSwitch()) {
			FileLog.logInfo(TAG, "jumpToMeForTestJsApi not developer version");
			return;
		}

		FileLog.logInfo(TAG, "jumpToMeForTestJsApi is developer version");

		Bundle extra = new Bundle();
		extra.putBoolean("jsenabled", true);
		extra.putString("title", "测试JsApi");
		extra.putBoolean("show_more", false);

		if (TextUtils.isEmpty(_url)) {
			extra.putString("url", "file:///android_asset/demo.html");
		} else {
			extra.putString("url", _url);
		}

		jumpToMe(context, extra);
	}

	@Override
	protected void applyStatusBarColor() {
		FileLog.logInfo(TAG, "setStatusBarColor");

		// statusBarColor is a resource id, so it is resolved through getColor; dark icons are
		// requested only on Lollipop and above.
		if (statusBarColor != -1) {
			StatusBarUtil2.setStatusBarColor(this, getResources().getColor(statusBarColor));
		} else {
			super.applyStatusBarColor();
		}

		if (statusBarDarkMode && Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
			StatusBarUtil.setStatusBarMode(this, true);
		}
	}

	@Override
	protected void initData() {
		FileLog.logInfo(TAG, "test_nova initData()");

		// Extras must be read first because the approve and comment sections below depend on the
		// items they provide.
		jumpToBackUriIfNeeded();

		setContentView(R.layout.layout_news_normal);

		// Paired with the decrement in onDestroy; exitActivity kills the process when the count
		// returns to zero.
		WebViewCounter.getInstance().increment();

        progressBar = (ProgressBar) findViewById(R.id.result_progress);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
		if (approveItem == null) {
			findViewById(R.id.approveLayout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.approveLayout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (approveItem == null) {
						return;
					}
					// Toggling adjusts the count by one each way: 7 unapproved becomes 8 approved,
					// and a second tap restores 7.
					approveItem.approved = !approveItem.approved;
					if (approveItem.approved) {
						approveItem.count++;
					} else {
						approveItem.count--;
					}
					if (approveItem.approved) {
						((CheckBox) findViewById(R.id.approveImg)).setChecked(true);

						FeatureBroadcast.broadcastFeature(33659);
						FeatureBroadcast.broadcastStringFeature(33696, false, title);
						FeatureBroadcast.broadcastStringFeature(33701, false, title);
					} else {
						((CheckBox) findViewById(R.id.approveImg)).setChecked(false);

						FeatureBroadcast.broadcastFeature(33660);
						FeatureBroadcast.broadcastStringFeature(33697, false, title);
						FeatureBroadcast.broadcastStringFeature(33701, false, title);
					}
					((TextView) findViewById(R.id.approveNum)).setText(Integer.toString(approveItem.count));
					// Tells other screens about the new approve state so their lists can match.
					NewsBroadcastSender.sendUpdateApprove(approveItem.content, approveItem.approved);
				}
			});
			((TextView) findViewById(R.id.approveNum)).setText(Integer.toString(approveItem.count));
			if (approveItem.approved) {
				((CheckBox) findViewById(R.id.approveImg)).setChecked(true);
			} else {
				((CheckBox) findViewById(R.id.approveImg)).setChecked(false);
			}

		}

		if (commentItem == null) {
			findViewById(R.id.commentLayout).setVisibility(View.GONE);
		} else {

			FeatureBroadcast.broadcastStringFeature(33702, false, title);

			findViewById(R.id.commentLayout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NewsNormalWebViewActivity.this, CommentActivity.class);
					intent.putExtra("NEWS_ID", commentItem.text);
					intent.putExtra("TITLE", title);
					// The result comes back under code 102 and updates the comment count in
					// onActivityResult.
					startActivityForResult(intent, 102);

					FeatureBroadcast.broadcastFeature(33658);
					FeatureBroadcast.broadcastStringFeature(33695, false, title);
					FeatureBroadcast.broadcastStringFeature(33701, false, title);
				}
			});
			((TextView) findViewById(R.id.commentNum)).setText(Integer.toString(commentItem.likeCount));
		}

		// Runs last because it needs the layout and the url read above.
		initWebView();
	}

	/**
	 * Read from the extras; makes back open the news home instead of the previous screen.
	 */
	private boolean needBackToMain = false;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private void jumpToBackUriIfNeeded() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}

		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}

		needBackToMain = bundle.getBoolean("KEY_NEED_BACK_TO_MAIN");

		title = bundle.getString("title");
		title = StringUtil.isPlainName(title) ? title : "";

		url = bundle.getString("url");
		statusBarColor = bundle.getInt("KEY_STATUSBAR_COLOR", -1);
		statusBarDarkMode = bundle.getBoolean("KEY_STATUSBAR_USE_DARK_MODE", false);
		fixedTitle = bundle.getBoolean("fixed_title", false);
		showMore = bundle.getBoolean("show_more", false);
		approveItem = bundle.getParcelable("KEY_APPROVE_ITEM");
		commentItem = bundle.getParcelable("KEY_COMMENT_ITEM");
		if (showMore) {
			shareTitle = bundle.getString("share_title");
			shareDescriptor = bundle.getString("share_descriptor");
			shareUrl = bundle.getString("share_url");
			iconUrl = bundle.getString("icon_url");
			clickMore = bundle.getBoolean("click_more", false);
		}

		newsPositionId = bundle.getInt("news_position_id", 0);

		// Resets timing so a page opened by a new intent is not measured from the previous one.
		pageStartTime = 0;
	}

	/**
	 * Progress only moves forward: 40 followed by 30 keeps 40. Reaching the maximum hides the bar
	 * and marks the page loaded; any lower value shows the bar.
	 */
	private void updateProgress(int value) {
		if (isFinishing()) {
			return;
		}
		if (value > progressBar.getProgress()) {
			progressBar.setProgress(value);
		}
		if (value >= progressBar.getMax()) {
			progressBar.setVisibility(View.GONE);
			pageLoaded = true;
		} else {
			if (progressBar.getVisibility() != View.VISIBLE) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	private void showShareDialog() {
		// The popup is built once and reused, so the more entry depends on clickMore at the first
		// opening only.
		if (shareDialog == null) {
			shareDialog = new SharePopupWindow(this, menuCallback);

			if (clickMore) {
				String txt = getResources().getString(R.string.calendar_history);
				Drawable drawable = getResources().getDrawable(R.drawable.more_friend_circle_icon);
				if (drawable != null) {
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				}
				shareDialog.showMoreItem(txt, drawable);
			}
		}
		if (shareDialog != null && !shareDialog.isShowing()) {
			shareDialog.showAbove(findViewById(R.id.bootomlayout));
		}
	}

	private void dismissShareDialog() {
		if (shareDialog != null && shareDialog.isShowing()) {
			shareDialog.dismiss();
		}
	}

	private final SharePopupWindow.ShareMenuListener menuCallback = new SharePopupWindow.ShareMenuListener() {
		@Override
		public void onShareTimeline() {
			// The bridge may handle the share itself; the native path runs only after loading and
			// only when there is no bridge or the bridge declines. The popup closes in every case.
			if (pageLoaded && (jsApiBridge == null || !jsApiBridge.shareMenu(true))) {
				loadBitmap(iconUrl, true);
			}
			dismissShareDialog();
		}

		@Override
		public void onShareFriend() {
			if (pageLoaded && (jsApiBridge == null || !jsApiBridge.shareMenu(false))) {
				loadBitmap(iconUrl, false);
			}
			dismissShareDialog();
		}

		@Override
		public void onShareMore() {
			openCalendarHistory();
			dismissShareDialog();
		}
	};

	/**
	 * Records a feature broadcast, then opens the calendar history screen.
	 */
	private void openCalendarHistory() {
		if (isFinishing()) {
			return;
		}
		Intent intent = new Intent("com.tencent.belnonor.action.ACTION_ADD_FEATURE");
		intent.putExtra("IS_STRING_FEATURE", false);
		intent.putExtra("OneDayOnce", false);
		intent.putExtra("FEATURE",31234);
		sendBroadcast(intent);

		intent = new Intent(this, CalendarHistoryActivity.class);
		startActivity(intent);
	}

	private void shareToWeixin(boolean timeLine) {
		FileLog.logInfo(TAG, "shareToWeixin:" + timeLine);
		// The icon bytes come from the cached bitmap and may be null when no icon was loaded.
		String icon = CodecUtils.decryptBytesToString(bitmapToBytes());
		int type = timeLine ? 1 : 0;
		String data = "ad@@" + shareTitle + "@@" + shareDescriptor + "@@" + icon + "@@" + type + "@@" + shareUrl;

		byte[] bytes = null;
		try {
			bytes = EncryptTool.encryptBytesWithDefaultKey(data.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		final String qrUrl = "belnonor://share?p=" + Md5Utils.toHex(bytes);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qrUrl));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scales the cached icon to 96 by 96 when either side exceeds 96; each axis is scaled
	 * separately, so 192 by 96 uses 0.5 and 1.0. The scaled copy replaces and recycles the
	 * original, and the PNG bytes are returned, or null when there is no bitmap or the work fails.
	 */
	private byte[] bitmapToBytes() {
		if (bitmap == null) {
			return null;
		}
		byte[] data = null;
		ByteArrayOutputStream baos = null;
		try {
			int oldWidth = bitmap.getWidth();
			int oldHeight = bitmap.getHeight();
			if (oldWidth > 96 || oldHeight > 96) {
				float scaleWidth = ((float) 96) / oldWidth;
				float scaleHeight = ((float) 96) / oldHeight;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, true);
				if (newBitmap != null) {
					bitmap.recycle();
					bitmap = newBitmap;
				}
			}
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			data = baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			System.gc();
		}
		return data;
	}

	/**
	 * Cached share icon, reused across shares and recycled in exitActivity.
	 */
	private Bitmap bitmap;

	private void loadBitmap(final String url, final boolean timeLine) {
		FileLog.logInfo(TAG, "loadBitmap:" + url + ", isTimeLine:" + timeLine);

		// A download happens only for a non-empty URL when no usable bitmap is cached; otherwise
		// the cached one, possibly null, is shared directly.
		if (!TextUtils.isEmpty(url) && (bitmap == null || bitmap.isRecycled())) {
			showLoadingDialog();
			BackgroundExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					HttpDownloader httpDownloader = new HttpDownloader(NewsNormalWebViewActivity.this);
					// The file name keeps the slash: a/b/icon.png gives /icon.png, and a URL
					// without a slash keeps its whole text.
					int index = url.lastIndexOf("/");
					if (index < 0) {
						index = 0;
					}
					httpDownloader.setFileName(url.substring(index));
					int result = httpDownloader.download(url);
					Bitmap theBitmap = null;
					// A result of 0 is the success case; any other value leaves the bitmap null.
					if (result == 0) {
						theBitmap = BitmapFactory.decodeFile(httpDownloader.getSavePath());
					}
					onBitmapLoaded(theBitmap, timeLine);
				}
			});
		} else {
			onBitmapLoaded(bitmap, timeLine);
		}
	}

    /**
     * Can run on the background thread, so the dialog and the share are posted to the handler. A
     * failed download keeps the previous bitmap, and the share still goes ahead.
     */
    private void onBitmapLoaded(final Bitmap result, final boolean timeLine) {
		if (result != null) {
			bitmap = result;
		}

		messageHandler.post(new Runnable() {
			@Override
			public void run() {
				dismissLoadingDialog();
				shareToWeixin(timeLine);
			}
		});
	}

	/**
	 * Replaces any loading dialog already shown. It cannot be cancelled, so only
	 * dismissLoadingDialog closes it.
	 */
	private void showLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(NewsNormalWebViewActivity.this, getClass());
		builder.setCancelable(true).setOnCancelListener((DialogInterface.OnCancelListener) null);

		loadingDialog = builder.create(3);
		loadingDialog.setCancelable(false);

		loadingDialog.show();
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	protected void onUIInitFinished() {
		FileLog.logInfo(TAG, "onUIInitFinished");

		// Loads the page once the base activity reports its UI is ready, then sends a feature
		// broadcast.
		if (webView != null) {
			webView.loadUrl(url);
		}

		Intent intent = new Intent("com.tencent.belnonor.action.ACTION_ADD_FEATURE");
		intent.putExtra("IS_STRING_FEATURE", false);
		intent.putExtra("OneDayOnce", false);
		intent.putExtra("FEATURE",33340);
		sendBroadcast(intent);

		AlphaAnimation aa = new AlphaAnimation(1, 0);
		aa.setFillAfter(true);
		aa.setDuration(300);

	}

	/**
	 * Detaches the web view and clears its clients before destroying it, so no callbacks reach a
	 * torn-down page. Failures in the settings change and in destroy are logged, and the bridge is
	 * destroyed afterwards.
	 */
	private void releaseWebView() {
		if (webView != null) {
			ViewGroup parent = (ViewGroup) webView.getParent();
			if (parent != null) {
				parent.removeView(webView);
			}
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			try {
				webView.getSettings().setJavaScriptEnabled(false);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			webView.clearCache(false);
			webView.removeAllViews();
			try {
				webView.destroy();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			webView = null;
		}

		if (jsApiBridge != null) {
			jsApiBridge.destroy();
			jsApiBridge = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		FileLog.logInfo(TAG, "test_nova onNewIntent");

		// Extras are reread from the new intent and the same web view loads the new URL; the
		// bottom bar is not rebuilt.
		setIntent(intent);
		jumpToBackUriIfNeeded();

		webView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The decrement comes before exitActivity so that its later zero check can include this
		// page.
		WebViewCounter.getInstance().decrement();
		exitActivity();
	}

	/**
	 * Reached from goBackOrExit and again from onDestroy. Because pageStartTime is reset and
	 * webView becomes null, the second call sends no broadcast and its delayed release finds
	 * nothing left to release.
	 */
	private void exitActivity() {
		FileLog.logInfo(TAG, "exit");

		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}

		boolean hasInfo = false;
		if (pageStartTime > 0) {
			pageStartTime = System.currentTimeMillis() - pageStartTime;
			hasInfo = true;
		}

		if (hasInfo) {
			// For example, a 0.85 scroll ratio and 12000 ms on the page are sent as the strings
			// "0.85" and "12000", followed by share URL, title, position and build number.
			String[] strings = new String[]{String.valueOf(scrollProgress), String.valueOf(pageStartTime), shareUrl, shareTitle, String.valueOf(newsPositionId), String.valueOf(DeviceInfoFacade.getBuildNo())};
			Intent intent = new Intent("com.tencent.belnonor.action.ACTION_ADD_FEATURE");
			intent.putExtra("STRING_EXTEND", strings);
			intent.putExtra("IS_STRING_FEATURE", true);
			intent.putExtra("OneDayOnce", false);
			intent.putExtra("FEATURE",33219);
			sendBroadcast(intent);

			pageStartTime = 0;
		}

		// The release waits 700 ms on the main looper. The counter check runs on the background
		// executor and ends the whole process when no news web view remains.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				releaseWebView();

				BackgroundExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						if (WebViewCounter.getInstance().getCount() == 0) { // 所有资讯详情WebView都已销毁
							FileLog.logInfo(TAG, "KILL PROCESS");
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				});
			}
		}, 700);

		// Finishes here when exit is triggered by the back logic rather than by destruction.
		if (!isFinishing()) {
			finish();
		}
	}

	/**
	 * Pages with history step back, unless the current url starts with the sync prefix minus its
	 * last character; in that case the page exits instead.
	 */
	private void goBackOrExit() {
		if (webView != null && webView.canGoBack()) {
			FileLog.logInfo(TAG, "mWebView.canGoBack()");
			String ep = ConfigFacade.getSyncUrlPrefix(0);
			String syncErrCode = ep.substring(0, ep.length() - 1);
			FileLog.logInfo(TAG, "syncErrCode = " + syncErrCode);
			if (TextUtils.isEmpty(url) || !url.startsWith(syncErrCode)) {
				webView.goBack();
			} else {
				exitActivity();
			}
		} else {
			// With no history, the url is handed to GeneralNotification before exiting.
			GeneralNotification.backToBusiness(url);
			exitActivity();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initWebView() {
		FileLog.logInfo(TAG, "test_nova initWebView");

		final long startTime = System.currentTimeMillis();
        webView = (WebViewEx) findViewById(R.id.result_wap);
		// Example: a content height of 2000 at scale 1.0, a view height of 800 and a scrollY of
		// 900 give 1700/2000 = 0.85. Only the maximum is kept, so scrolling back up does not lower
		// it.
		webView.setOnCustomScroolChangeListener(new WebViewEx.OnCustomScrollChangeListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				float webViewContentHeight = webView.getContentHeight() * webView.getScale();// webview的高度
				float webviewBottomPos = webView.getHeight() + webView.getScrollY();// 当前webview的视图刻度的底部位置
				float tmp = webviewBottomPos / webViewContentHeight;
				scrollProgress = tmp > scrollProgress ? tmp : scrollProgress;
			}
		});
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Only image hits open the save dialog. Every long press is consumed, which
				// suppresses the default context handling.
				final WebView.HitTestResult result = webView.getHitTestResult();
				if (result == null) {
					return true;
				}
				if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
					DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(NewsNormalWebViewActivity.this, NewsNormalWebViewActivity.this.getClass());
					builder.setSecondaryMessageRes(R.string.bizhisavetoloacalmessage).setMessageRes(R.string.str_warmtip_title).setCancelable(true).setIconRes(android.R.drawable.ic_dialog_alert).setPositiveButtonRes(R.string.bizhisavetoloacalyes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// For image hits, getExtra holds the image URL, which is downloaded
							// and reported through saveImageCallback.
							PictureDownloadUtil.downloadPicture(result.getExtra(), saveImageCallback);
						}
					}).setNegativeButtonRes(R.string.bizhisavetoloacalcancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					Dialog dlg = builder.create(2);
					try {
						dlg.show();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});

		// Bridge callbacks are turned into Messages so their effects are applied through the
		// handler, away from the bridge's calling thread.
		jsApiBridge = new BelnoNorJsApiBridge(webView, new BelnoNorJsApiBridge.JsBridgeListener() {

            @Override
            public void onTitleChanged(String title) {
                FileLog.logInfo(TAG, "BelnoNorWebView title = " + title);

                Message msg = Message.obtain();
                msg.what = messageTitle;
                // A fixed title keeps the extras title; otherwise the page's title is used when it
                // passes isPlainName, else the current title.
                if (fixedTitle) {
                    msg.obj = StringUtil.isPlainName(NewsNormalWebViewActivity.this.title) ? NewsNormalWebViewActivity.this.title : "";
                } else {
                    msg.obj = StringUtil.isPlainName(title) ? title : NewsNormalWebViewActivity.this.title;
                }
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onVisibilityChanged(boolean visible) {
                Message msg = Message.obtain();
                msg.what = messageFlag;
                msg.obj = visible;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onProgressChanged2(int newProgress) {
                Message msg = Message.obtain();
                msg.what = messageProgress;
                msg.obj = newProgress;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onStart() {
                // Marks the page as loaded and starts the reading timer that exitActivity reports.
                pageLoaded = true;
                pageStartTime = System.currentTimeMillis();
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onBack() {
            }

            @Override
            public void onBackPressed() {
                finish();
            }

            @Override
            public void onCancel() {
                FileLog.logError(TAG, "NewsNormalWebViewActivity onPageErrored !!!");
            }

            @Override
            public void onErrorCode(final int i) {
            }

		}, url, new HashMap<String, String>());
		jsApiBridge.setFileChooser(fileChooserCallback);

		webView.setLayerType(View.LAYER_TYPE_NONE, null);
		final long endTime = System.currentTimeMillis();
		FileLog.logInfo(TAG, "initWebView" + "耗时" + (endTime - startTime));
	}

	/**
	 * Shows a toast with the saved path and asks the media scanner to index the file. On N and
	 * above it uses a FileProvider content Uri instead of a file Uri; nothing is shown once the
	 * page is finishing.
	 */
	private PictureDownloadUtil.DownloadCallback saveImageCallback = new PictureDownloadUtil.DownloadCallback() {

		@Override
		public void onSuccess(String imagePath, final String path) {
			if (!isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(NewsNormalWebViewActivity.this, getString(R.string.bizhisavesuccess, path), Toast.LENGTH_SHORT).show();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							File file = new File(path);
							Uri contentUri = FileProvider.getUriForFile(AppContext.context, "com.tencent.belnonor.fileprovider", file);
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
						} else {
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
						}
					}
				});
			}
		}

		@Override
		public void onFailure(String imagePath) {
			if (!isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(NewsNormalWebViewActivity.this, getString(R.string.bizhisavefail), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};

	/**
	 * Holds the activity weakly so queued messages do not keep a destroyed page alive; messages
	 * arriving after collection are dropped.
	 */
	private static final class ActivityHandler extends Handler {

		private WeakReference<NewsNormalWebViewActivity> activityRef;

		ActivityHandler(NewsNormalWebViewActivity page) {
			activityRef = new WeakReference<NewsNormalWebViewActivity>(page);
		}

		@Override
		public void handleMessage(Message msg) {
			NewsNormalWebViewActivity page = activityRef.get();
			if (page == null) {
				return;
			}

			// The title is checked again with isPlainName here; the flag message overwrites
			// showMore, and the progress message feeds updateProgress.
			if (msg.what == page.messageTitle) {
				if (msg.obj != null) {
					String title = (String) msg.obj;
					page.title = StringUtil.isPlainName(title) ? title : "";
				}
			} else if (msg.what == page.messageFlag) {
				page.showMore = (Boolean) msg.obj;
			} else if (msg.what == page.messageProgress) {
				page.updateProgress((Integer) msg.obj);
			}
		}
	}
}
