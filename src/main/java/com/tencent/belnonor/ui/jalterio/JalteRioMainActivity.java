/*
 * Runs a card-group screen: it signs in from an incoming intent or asks JalteRioManager for data,
 * shows the user's avatar, a card count and a list of groups, and can save all cards to the
 * address book. Results come back through CardListener, which JalteRioManager calls. Most of them
 * are posted as numbered Messages to MainHandler, which updates the views on its thread. Four
 * ready flags, one per kind of result, decide when the loading dialog closes and the first-use
 * shade appears. A save runs CardRestoreTask; MainHandler's codes 16, 17 and 18 drive its progress
 * and result dialogs, and the static sIsModifyContact flag makes the next back action offer the
 * sync dialog.
 */
package com.tencent.belnonor.ui.jalterio;

import app.ui.util.BitmapLoader;
import app.ui.util.MiuiJumpUtil;
import app.ui.util.SettingsLauncher;
import app.ui.util.UiTaskManager;

import app.jalterio.ActivityMessageHandler;
import app.jalterio.CardRestoreTask;
import app.jalterio.JalteRioAccount;
import app.jalterio.JalteRioCallback;
import app.jalterio.JalteRioManager;

import app.gold.model.ScoreInfo;
import app.gold.model.TaskDetail;
import app.gold.model.TaskFilter;
import app.gold.model.TaskItem;

import app.lanvevan.list.LanvevanNameAdapter;

import common.display.ScreenUtil;

import doctor.stats.RunningState;

import app.report2.SoftUseUploadController;

import prefs.SharedPrefsSettings;

import ui.sync.ButtonClickListener;

import executor.BackgroundExecutor;

import network.NetworkChecker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.OneImageView;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.DialogParams;
import com.tencent.belnonor.ui.dialog.ProgressDisplayDialog;
import com.tencent.belnonor.ui.packcontact.MessageHandler;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 微信名片夹
 */
public class JalteRioMainActivity extends PimBaseActivity implements ProgressDisplayDialog.ProgressObserver, ButtonClickListener {
	private static final String TAG = "JalteRioMainActivity";

	/**
	 * 是否修改过名片夹里的通信录
	 */
	public static boolean sIsModifyContact = false;

	/**
	 * The one listener registered with JalteRioManager. fetchData2 also calls it directly to start
	 * loading, so it must exist before fetchData2 runs.
	 */
	private JalteRioCallback cardListener;
	/**
	 * MainHandler instance. Every callback result that touches views is posted here. onNewIntent
	 * re-creates it only if it is null.
	 */
	private Handler handler = null;
	private TextView countText;
	private ListView nameListView;
	private RelativeLayout collectLayout;
	private RelativeLayout selfLayout;
	private OneImageView avatarImage;
	/**
	 * Filled from message 5 by showUserInfo2. openSelfPage does nothing while it is null or empty.
	 */
	private String selfWapUrl = null;
	/**
	 * Filled from message 3 or 7. openCollectPage does nothing while it is empty, and the
	 * collect-layout click passes it as it stands.
	 */
	private String collectionWapUrl = null;
	/**
	 * Avatar address from the same user info as selfWapUrl; it is passed to the self page as an
	 * extra.
	 */
	private String thumbnailUrl = null;
	/**
	 * The group list last shown by showNameList and handed to CardRestoreTask by saveAllCards. It
	 * stays null until message 4 arrives.
	 */
	private List<TaskItem> nameList = null;
	private LanvevanNameAdapter nameListAdapter;
	/**
	 * Avatar size in pixels, set in initData from 40dp and used when loading the avatar bitmap.
	 */
	public int mAvatarHeight = 0;
	public int mAvatarWidth = 0;
	private AndroidLTopbar topbar;
	/**
	 * Kept so that showSyncDialog does not stack a second copy while one is on screen.
	 */
	private Dialog syncDialog = null;
	private Dialog loadingDialog = null;
	private Button saveButton;// 全部保存按钮
	/**
	 * Created by showProgressDialog and set back to null by dismissProgressDialog; setProgress2
	 * drops updates while it is null.
	 */
	private ProgressDisplayDialog progressDialog;// 进度框
	/**
	 * Dark overlay shown on first use. Tapping it hides it and stores a preference that
	 * MainHandler's case 2 reads.
	 */
	private LinearLayout firstUseShade;
	private LinearLayout nameListLayout;
	/**
	 * 新手引导页
	 */
	private boolean userInfoReady , cardInfoReady , nameListReady, concernReady;
	/**
	 * Given to CardRestoreTask in saveAllCards as the target for its save messages.
	 */
	private MessageHandler packContactHelper;
	/**
	 * Set from the intent action in handleIntent4, then replaced by the token bundle's transaction
	 * value in handleWxToken. Within this class it is only logged.
	 */
	private String srcAction = null;
	/**
	 * Extra keys read by handleIntent4 from the login-action intent: the access token (null
	 * becomes empty) and the refresh token (passed on as is).
	 */
	public final static String ACCESSION_TOKEN = "ACCESSION_TOKEN";
	public final static String REFRESH_TOKEN = "REFRESH_TOKEN";
	/**
	 * Extra key for a boolean; when true, the first collection-info result opens the collect page
	 * and closes this screen.
	 */
	public final static String INTENT_EXTRA_BOOLEAN_IS_FROM_MAP = "INTENT_EXTRA_BOOLEAN_IS_FROM_MAP";

	/**
	 * One-shot switch: onCollectionCardInfo posts code 7 instead of 3 while it is true, then
	 * clears it, so only the first result after the intent is redirected.
	 */
	private boolean isFromMap = false;

	/**
	 * Shared by the topbar icons, the collect and self layouts, the save button and the first-use
	 * shade; it picks the action by view id.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			switch (v.getId()) {
				// Back icon. After a save that changed contacts it shows the sync dialog once. If
				// the intent came from the old-user auth request it goes home, otherwise it just
				// finishes.
				case R.id.left_edge_image_relative:
					if (sIsModifyContact) {
						sIsModifyContact = false;
						showSyncDialog();
					} else {
						if (isFromOldUserAuth()) {
							Intent i = new Intent();
							// CLEAR_TOP brings back an existing home activity and closes the
							// activities above it instead of stacking a new copy.
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.setClass(JalteRioMainActivity.this, MiuiJumpUtil.getHomeActivityClass());
							startActivity(i);
							// Every exit path from this screen clears the running state that
							// saveAllCards sets to true.
							RunningState.setRunning(false);
							finish();
						} else {
							RunningState.setRunning(false);
							finish();
						}
					}
					break;

				case R.id.right_edge_image_relative:

					openCollectPage();
					break;

				// Opens the collected-card list with the collection URL and closes this screen.
				case R.id.lanvevan_collect_bc:
					// 统计：进入我收藏的名片页面
					SoftUseUploadController.reportCount(30430, false);
					Intent intent2 = new Intent();
					intent2.putExtra("INTENT_EXTRA_COLLECT_URL", collectionWapUrl);
					intent2.setClass(JalteRioMainActivity.this, JalteRioListActivity.class);
					startActivity(intent2);
					RunningState.setRunning(false);
					finish();
					break;

				case R.id.lanvevan_all_save_btn:
					saveAllCards();
					break;

				// Hides the shade and stores the preference, so MainHandler's case 2 keeps it
				// hidden on later loads.
				case R.id.linearlayout_wxcard_first_use_shade:
					firstUseShade.setVisibility(View.INVISIBLE);
					SharedPrefsSettings.getInstance().putBoolean("W_C_A_I_N_Sho_Sh", true);
					break;
				case R.id.lanvevan_self_layout:
					openSelfPage();
					break;
				default :
					break;
			}

		}
	};

	@Override
	protected void initData() {

		// Views are bound before the listener is registered and loading starts, because
		// MainHandler writes to them as soon as results arrive.
		setContentView(R.layout.layout_lanvevan_main);
		// dpToPx turns 40dp into pixels for the current screen density; the value is logged and
		// used as the avatar size.
		mAvatarHeight = ScreenUtil.dpToPx(40.0F);
		mAvatarWidth = ScreenUtil.dpToPx(40.0F);
		FileLog.logInfo(JalteRioMainActivity.TAG, "mAvatarWidth = " + mAvatarWidth);
		FileLog.logInfo(JalteRioMainActivity.TAG, "mAvatarHeight = " + mAvatarHeight);
		countText = (TextView) findViewById(R.id.lanvevan_count);
		nameListView = (ListView) findViewById(R.id.lanvevan_name_list);
		// No dividers, a drawing cache, and a transparent cache-color hint, so rows draw over the
		// layout background.
		nameListView.setDivider(null);
		nameListView.setAlwaysDrawnWithCacheEnabled(true);
		nameListView.setCacheColorHint(0);
		collectLayout = (RelativeLayout) findViewById(R.id.lanvevan_collect_bc);
		collectLayout.setOnClickListener(clickListener);
		selfLayout = (RelativeLayout) findViewById(R.id.lanvevan_self_layout);
		selfLayout.setOnClickListener(clickListener);
		avatarImage = (OneImageView) findViewById(R.id.lanvevan_imageview);
		saveButton = (Button) findViewById(R.id.lanvevan_all_save_btn);
		saveButton.setOnClickListener(clickListener);
		nameListLayout = (LinearLayout) findViewById(R.id.linearlayout_lanvevan_name_list);
		firstUseShade = (LinearLayout) findViewById(R.id.linearlayout_wxcard_first_use_shade);
		firstUseShade.setOnClickListener(clickListener);
		// Alpha 204 of 255 gives black at 80% opacity behind the guide content.
		firstUseShade.setBackgroundColor(Color.argb(204, 0, 0, 0));
		initTopbar();
		// 创建新的handler对象，负责和pack/unpack联系packContact()
		sIsModifyContact = false;
		// The helper, handler and listener are created before the callback is registered and
		// before handleIntent4 or fetchData2 can use them. sIsModifyContact is reset on each new
		// creation.
		packContactHelper = new ActivityMessageHandler(this);
		handler = new MainHandler(this);
		cardListener = new CardListener(this);
		JalteRioManager.getInstance().setCallback(cardListener);
		FileLog.logInfo(TAG, "start !!!");
		// 处理从其他activity跳转过来带来的操作
		if (!handleIntent4()) {
			// 从activity内部跳转过来,加载数据（使用协议通信）
			fetchData2();
		}
	}

	/**
	 * 用于处理从其他activity跳过来的intent
	 *
	 * @return 如果是特殊跳转并已处理返回true，否则返回false，由调用方执行fetchData()
	 */
	private boolean handleIntent4() {
		FileLog.logInfo(TAG, "handleIntent()");
		Intent i = getIntent();
		// With no intent or no action this returns false, and the caller falls back to fetchData2.
		if (i == null) {
			FileLog.logInfo(TAG, "initData intent null");
			return false;
		}

		// Read before the action checks, so the flag is set even for intents without an action.
		isFromMap = i.getBooleanExtra(INTENT_EXTRA_BOOLEAN_IS_FROM_MAP, false);

		// 获取action判断是否是其他的activity跳转
		srcAction = i.getAction();
		if (srcAction == null) {
			FileLog.logInfo(TAG, "initData action null");
			return false;
		}

		// Auth action. If the extras are missing it returns false and loads normally. Otherwise
		// handleWxToken starts the code exchange and true skips fetchData2.
		if (srcAction.equals("com.tencent.belnonor.ACTION_WX_AUTH")) {
			FileLog.logInfo(TAG, "come from JalteRioAuthActivity");
			Bundle bundle = i.getExtras();
			if (bundle == null) {
				return false;
			}
			handleWxToken(bundle);
			FileLog.logInfo(TAG, "last mSrcAction = " + srcAction);
			return true;
		} else if (srcAction.equals("com.tencent.belnonor.ACTION_WECHAT_LOGIN")) {

			// Login action. The loading dialog is shown here, and the token exchange runs off the
			// UI thread. Returning true stops the caller from also running fetchData2.
			showLoadingDialog(getString(R.string.lanvevan_loading));

			final Bundle extras = i.getExtras();
			BackgroundExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					JalteRioManager.getInstance().authorizeWithTokens(StringUtil.nullToEmpty(extras.getString(ACCESSION_TOKEN)), extras.getString(REFRESH_TOKEN));
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * 协议通信（先重置数据，再加载登陆）
	 */
	private void fetchData2() {
		FileLog.logInfo(TAG, "fetchData()");
		// Called from initData or onNewIntent on the UI thread, runOnUiThread runs the dialog
		// display at once rather than queueing it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showLoadingDialog(getString(R.string.lanvevan_loading));
			}
		});
		// Reuses the auth callback to start loading. Data is requested only if JalteRioAccount
		// reports a login; otherwise the auth page is opened instead.
		cardListener.onAuthResult(true);
	}

	/**
	 * 对外提供Handler的get方法
	 *
	 * @return 当前Activity的Handler
	 */
	public Handler getHandler() {
		// Exposes MainHandler so objects holding this activity can post the message codes it
		// handles.
		return handler;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		// On return to the screen, the listener is registered again and protocol data is reloaded
		// on a background thread, so the count and groups refresh.
		super.onRestart();
		FileLog.logInfo(TAG, "onRestart");

		JalteRioManager.getInstance().setCallback(cardListener);

		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				FileLog.logInfo(TAG, "onRestart getBCCount and getBCNameList");
				JalteRioManager.getInstance().loadProtocolData();
			}
		});

	}

	@Override
	protected void onDestroy() {
		FileLog.logInfo(TAG, "onDestroy");
		// Closes every dialog built through DialogManager under this class, plus the loading and
		// progress dialogs it holds itself, so none outlives the activity.
		DialogManager.dismissAll(JalteRioMainActivity.class);
		dismissLoadingDialog();
		dismissProgressDialog();

		RunningState.setRunning(false);
		super.onDestroy();
	}

	@Override
	public void onClickButton(int buttonId, View view, Object data) {
	}

	@Override
	public void onUserStop(int requestId) {
	}

	@Override
	public void onUserCancel(int requestId, boolean cancelled) {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes handleIntent4 and isFromOldUserAuth read this new intent rather than the
		// one the activity started with.
		super.onNewIntent(intent);
		FileLog.logInfo(TAG, "onNewIntent");
		setIntent(intent);

		// Existing handler and listener are kept; new ones are made only if they are missing, and
		// only a new listener is registered.
		if (handler == null) {
			handler = new MainHandler(this);
		}
		if (cardListener == null) {
			cardListener = new CardListener(this);
			// 注册监听器，用协议中的监听器获取信息
			JalteRioManager.getInstance().setCallback(cardListener);
		}
		if (!handleIntent4()) {
			FileLog.logInfo(TAG, " ! handle + fetchData()");
			fetchData2();
		}
	}

	/**
	 * 微信SDK反馈时可以尝试各种不正常情况，根据代码不同采取不同的反馈方法
	 *
	 * @param bundle 包含授权token、错误码和transaction的数据
	 */
	private void handleWxToken(Bundle bundle) {
		FileLog.logInfo(TAG, "wxGetTokenSuccess()");
		final String token = bundle.getString("token");
		// Bundle.getInt returns 0 for a missing key, so a bundle without errCode takes the 0
		// branch. Codes -4 and -2 share one report, -3 has its own, and any other code reports
		// nothing.
		int errCode = bundle.getInt("errCode");
		switch (errCode) {
			case 0 :
				SoftUseUploadController.reportCount(30379, false);
				break;
			case -4 :
			case -2 :
				SoftUseUploadController.reportCount(30428, false);
				break;
			case -3 :
				SoftUseUploadController.reportCount(30427, false);
				break;
			default :
				break;
		}

		// Empty or missing token: a long toast and nothing else. No loading dialog is shown and no
		// data is fetched, because handleIntent4 still returns true and the caller skips
		// fetchData2.
		if (TextUtils.isEmpty(token)) {// 异常状况
			ToastUtil.showToast(getString(R.string.lanvevan_auth_err), Toast.LENGTH_LONG);
			return;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showLoadingDialog(getString(R.string.lanvevan_loading));
			}
		});
		// 正常情况
		srcAction = bundle.getString("transaction");
		FileLog.logInfo(TAG, "mSrcAction = " + srcAction);
		FileLog.logInfo(TAG, "wxGetTokenSuccess() token received");

		// The code exchange runs on the background executor, off the UI thread; the token is final
		// so the Runnable can capture it.
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				JalteRioManager.getInstance().authorizeWithCode(token);
			}
		});

	}

	/** 初始化titlebar */
	private void initTopbar() {
		// Both topbar icons share clickListener, which tells back from add by view id.
		topbar = (AndroidLTopbar) findViewById(R.id.lanvevan_main_topbar);
		topbar.setTitleText(R.string.card_topbar_tittle);
		topbar.setLeftImageView(true, clickListener, R.drawable.pimui_back_def_white);
		topbar.setRightEdgeImageView(true, clickListener, R.drawable.title_icon_add);
	}

	/** 打开名片收集页面 */
	private void openCollectPage() {
		// Does nothing until message 3 or 7 has stored collectionWapUrl.
		if (!TextUtils.isEmpty(collectionWapUrl)) {
			// 统计：点击加号
			SoftUseUploadController.reportCount(30420, false);
			Intent intent = new Intent();
			intent.putExtra("WCCARDURL", collectionWapUrl);
			intent.putExtra("WCCARDTITLE", getString(R.string.lanvevan_name_title_collect));
			intent.setClass(JalteRioMainActivity.this, JalteRioWapActivity.class);
			startActivity(intent);
		}
	}

	/** 打开名片个人信息编辑页面 */
	private void openSelfPage() {
		// selfWapUrl is set only when the user info had a non-null icon, so without one the tap is
		// ignored.
		if (selfWapUrl != null && selfWapUrl.length() > 0) {
			// 统计：点击名片
			SoftUseUploadController.reportCount(30419, false);
			Intent intent = new Intent();
			intent.putExtra("WCCARDURL", selfWapUrl);
			intent.putExtra("WCCARDTHUMNALURL", thumbnailUrl);
			intent.putExtra("WCCARDTITLE", getString(R.string.lanvevan_name_title_my));
			intent.setClass(JalteRioMainActivity.this, JalteRioWapActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * ************************ pack联系人 **************************
	 */
	// 全部保存
	private void saveAllCards() {
		// Made unclickable first to block repeat taps. It is made clickable again on a network
		// error, by the result or failure dialog's button or cancel, or by MainHandler when such a
		// dialog cannot be shown.
		saveButton.setClickable(false);
		// 统计：点击全部保存
		SoftUseUploadController.reportCount(30375, false);
		if (!NetworkChecker.isNetworkAvailable(this)) {
			// 提示网络错误
			saveButton.setClickable(true);
			showNetErrorDialog();
			return;
		}
		showProgressDialog();
		// 设置前台
		RunningState.setRunning(true);
		// The task saves the groups from the last shown list; its progress and result reach this
		// screen as MainHandler codes 16, 17 and 18.
		CardRestoreTask.CardRestoreTaskFactory.createFromCardList(packContactHelper, nameList).start();
	}

	@Override
	protected void onUIInitFinished() {
		FileLog.logInfo(TAG, "onUIInitFinished");
	}

	/**
	 * Row tap from LanvevanNameAdapter: data must be a TaskItem. Its title, taskId and desc are
	 * passed as extras to the list screen, and this screen finishes.
	 */
	@Override
	public void onClick(int buttonId, View view, Object data) {
		// 统计：点击名片组
		SoftUseUploadController.reportCount(30431, false);
		Intent intent = new Intent();
		intent.putExtra("INTENT_EXTRA_GROUP_ID", ((TaskItem) data).title);
		intent.putExtra("INTENT_EXTRA_GROUP_NAME", ((TaskItem) data).taskId);
		intent.putExtra("INTENT_EXTRA_NAME_URL", ((TaskItem) data).desc);
		intent.setClass(JalteRioMainActivity.this, JalteRioListActivity.class);
		startActivity(intent);
		RunningState.setRunning(false);
		finish();
	}

	/**
	 * 处理界面消息的Handler，通过弱引用持有{@code JalteRioMainActivity}
	 */
	private static class MainHandler extends Handler {
		/**
		 * Weak reference so queued messages do not keep a destroyed activity alive. Messages that
		 * arrive after it is collected are dropped.
		 */
		private final WeakReference<JalteRioMainActivity> activityRef;

		public MainHandler(JalteRioMainActivity activity) {
			activityRef = new WeakReference<JalteRioMainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			JalteRioMainActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				// 首次进入引导
				case 2 :
					if (SharedPrefsSettings.getInstance().getBoolean("W_C_A_I_N_Sho_Sh", false)) {
						activity.firstUseShade.setVisibility(View.INVISIBLE);
					} else {
						activity.firstUseShade.setVisibility(View.VISIBLE);
					}
					activity.dismissLoadingDialog();
					break;
				case 3 :
					// arg1 is the collected-card count and obj is the collection URL. A negative
					// count leaves the label unchanged, and 0 updates it without enabling save; 5,
					// for example, sets the label and enables the button.
					int count = msg.arg1;
					activity.collectionWapUrl = (String) msg.obj;
					FileLog.logInfo(TAG, "count = " + count);
					FileLog.logInfo(TAG, "mCollectionWap = " + activity.collectionWapUrl);
					if (count >= 0) {
						activity.countText.setText(activity.getString(R.string.lanvevan_count, count));
					}
					if (count > 0) {
						activity.saveButton.setEnabled(true);
					}
					break;
				case 4 :
					FileLog.logInfo(TAG, "mHandler Get Name List !");
					// obj is the group list from onCardGroups, which never posts a null list.
					List<TaskItem> mlist = (List<TaskItem>) msg.obj;
					FileLog.logInfo(TAG, "name list size = " + mlist.size());
					activity.showNameList(mlist);
					break;
				case 5 :
					activity.showUserInfo2((TaskDetail) msg.obj);
					break;
				case 16 :
					// arg1 is the save progress; setProgress2 drops values outside 0 to 100.
					activity.setProgress2(msg.arg1);
					break;
				case 17 :
					// obj is a PMessage whose arg1, arg2 and arg3 are the added, updated and
					// ignored counts. If the activity is finishing or no dialog was built, the
					// save button is made clickable here, since no dialog button will do it.
					activity.dismissProgressDialog();
					Dialog d = activity.createResultDialog(((PMessage) msg.obj).arg1, ((PMessage) msg.obj).arg2, ((PMessage) msg.obj).arg3);
					if (!activity.isFinishing() && d != null) {
						try {
							d.show();
						} catch (Exception e) {

							e.printStackTrace();
						}
					} else {
						activity.saveButton.setClickable(true);
					}
					break;
				case 18 :
					// Save failed: the failure dialog is shown with the same fallback that
					// re-enables the save button.
					activity.dismissProgressDialog();
					Dialog ds = activity.readJumpFromIntent();
					if (ds != null && !activity.isFinishing()) {
						try {
							ds.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {

						activity.saveButton.setClickable(true);
					}
					break;
				case 6 :
					ToastUtil.showToastByResId(R.string.card_collect_net_err, Toast.LENGTH_LONG);
					break;
				case 7 :
					// Map entry path: the collection URL is stored, the collect page is opened,
					// and this screen closes instead of showing the count.
					activity.collectionWapUrl = (String) msg.obj;
					FileLog.logInfo(TAG, "count = " + msg.what);
					FileLog.logInfo(TAG, "mCollectionWap = " + activity.collectionWapUrl);
					activity.openCollectPage();
					RunningState.setRunning(false);
					activity.finish();
					break;
			}
		}
	}

	/**
	 * 实现{@code JalteRioCallback}接口，将协议回调转发给Activity
	 */
	private static class CardListener implements JalteRioCallback {
		public CardListener(JalteRioMainActivity activity) {
			// Weak reference so the manager's stored callback does not keep the activity alive.
			activityRef = new WeakReference<JalteRioMainActivity>(activity);
		}

		private WeakReference<JalteRioMainActivity> activityRef = null;
		/**
		 * Strong copy refreshed each time checkActivityAlive runs; callbacks use it after that
		 * check.
		 */
		private JalteRioMainActivity activity = null;

		/**
		 * 判断Activity能否使用
		 *
		 * @return 当Activity不能使用时，返回false
		 */
		private boolean checkActivityAlive() {
			activity = activityRef.get();
			if (activity == null) {
				return false;
			}
			return true;
		}

		@Override
		public void onUserInfo(TaskDetail info) {
			FileLog.logInfo(TAG, "onUserInfoGet()");
			if (!checkActivityAlive()) {
				return;
			}
			// Marks this part as ready. Code 2 is posted only when the other three flags are also
			// set.
			activity.userInfoReady = true;
			if (activity.userInfoReady && activity.cardInfoReady && activity.nameListReady && activity.concernReady) {
				activity.handler.sendEmptyMessage(2);
			}
			// With no info, the loading dialog is closed at once and a network-error toast is
			// shown, even if other parts are still pending.
			if (info == null) {
				FileLog.logInfo(TAG, "onUserInfoGet() info null");
				activity.handler.sendEmptyMessage(2);
				activity.handler.sendEmptyMessage(6);
			} else {
				Message msg = new Message();
				msg.what = 5;
				msg.obj = info;
				activity.handler.sendMessage(msg);
			}
		}

		@Override
		public void onCardGroups(List<TaskItem> list) {
			// 获取到名片组
			FileLog.logInfo(TAG, "onNameListGet call");
			if (!checkActivityAlive()) {
				return;
			}

			// The ready flag is set even when the list is null, so a null list still counts toward
			// closing the loading dialog but posts nothing.
			activity.nameListReady = true;

			if (activity.userInfoReady && activity.cardInfoReady && activity.nameListReady && activity.concernReady) {
				activity.handler.sendEmptyMessage(2);
			}
			if (list == null) {
				FileLog.logInfo(TAG, "onNameListGet() null");
				return;
			}
			Message msg = new Message();
			msg.what = 4;
			msg.obj = list;
			activity.handler.sendMessage(msg);
		}

		@Override
		public void onCollectCards(List<TaskFilter> list) {
		}

		@Override
		public void onNeedAuth() {
			FileLog.logInfo(TAG, "onNeedAuth");
			if (!checkActivityAlive()) {
				return;
			}
			// Closes the loading dialog, opens the auth screen with the jump_from_belnonor extra,
			// then clears the running state and finishes this screen.
			activity.dismissLoadingDialog();

			// 跳转至授权页面
			Intent intent = new Intent();
			intent.setClass(activity, JalteRioAuthActivity.class);
			intent.putExtra("jump_from_belnonor", true);
			activity.startActivity(intent);
			RunningState.setRunning(false);
			activity.finish();
		}

		@Override
		public void onDropOutResult(boolean hasStub) {
		}

		@Override
		public void onDissolveResult(boolean hasStub) {
		}

		@Override
		public void onAuthResult(boolean hasStub) {
			FileLog.logInfo(TAG, "onAuthSuccess():" + hasStub);
			if (!checkActivityAlive()) {
				return;
			}
			// fetchData2 passes true, so on that path only JalteRioAccount.isLoggedIn decides.
			// When logged in, three ready flags are cleared and data is reloaded off the UI
			// thread. Otherwise the auth screen opens, but this screen stays open.
			if (hasStub && JalteRioAccount.isLoggedIn()) {
				activity.userInfoReady = false;
				activity.cardInfoReady = false;
				activity.nameListReady = false;
				BackgroundExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						FileLog.logInfo(TAG, "onAuthSuccess()-getProtocolData()");
						JalteRioManager.getInstance().loadProtocolData();
					}
				});
			} else {
				FileLog.logInfo(TAG, "onAuthSuccess() 为空");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.dismissLoadingDialog();

						Intent intent = new Intent();
						intent.setClass(activity, JalteRioAuthActivity.class);
						activity.startActivity(intent);
					}
				});

			}
		}

		@Override
		public void onCollectionCardInfo(ScoreInfo info) {
			FileLog.logInfo(TAG, "onCollectCardInfoGet()");
			if (!checkActivityAlive()) {
				return;
			}
			activity.cardInfoReady = true;
			if (activity.userInfoReady && activity.cardInfoReady && activity.nameListReady && activity.concernReady) {
				activity.handler.sendEmptyMessage(2);
			}
			if (info == null) {
				FileLog.logInfo(TAG, "onCollectCardInfoGet() null");
				return;
			}
			Message msg = new Message();
			// The score goes to arg1 as the count, and the message text goes to obj as the
			// collection URL. isFromMap picks code 7 over 3 and is then cleared.
			msg.what = activity.isFromMap ? 7 : 3;
			FileLog.logInfo(TAG, "msg what is " + msg.what);
			msg.arg1 = info.score;
			msg.obj = info.message;
			activity.isFromMap = false;
			activity.handler.sendMessage(msg);
		}

		@Override
		public void onHasSubChanged(boolean hasStub) {
			FileLog.logInfo(TAG, "onConcernPublicNumber() hasStub = " + hasStub);
			// The fourth ready flag, set from this callback. The has-sub value is then stored on
			// the manager through setLoggedIn.
			activity.concernReady = true;
			if (activity.userInfoReady && activity.cardInfoReady && activity.nameListReady && activity.concernReady) {
				activity.handler.sendEmptyMessage(2);
			}
			JalteRioManager.getInstance().setLoggedIn(hasStub);
		}

		@Override
		public void onError(PMessage param) {
		}
	}

	/**
	 * 创建操作结果Dialog
	 *
	 * @param addCount    添加通信录个数
	 * @param updateCount 更新通信录个数
	 * @param ignoreCount 忽略通信录个数
	 * @return 返回Dialog
	 */
	private Dialog createResultDialog(int addCount, int updateCount, int ignoreCount) {
		// Example: add 3, update 2, ignore 1 gives nChangeCount 5. That sets sIsModifyContact and
		// reports 5, and the title uses 3 added and 3 updated or ignored. With add 0 the no-add
		// title is used, even if there were updates.
		int nChangeCount = addCount + updateCount;
		if (nChangeCount > 0) {
			// 修改过通信录，返回时提示同步
			sIsModifyContact = true;
			SoftUseUploadController.reportIntPair(30377, nChangeCount);
		}

		String title;
		String btn_text;
		if (addCount > 0) {
			if ((updateCount + ignoreCount) > 0) {
				title = getString(R.string.lanvevan_dialog_title_add_update, addCount, updateCount + ignoreCount);
			} else {
				title = getString(R.string.lanvevan_dialog_title_add, addCount);
			}
			btn_text = getString(R.string.str_new_feature_btn_confirme);
		} else {
			title = getString(R.string.lanvevan_dialog_title_no_add);
			btn_text = getString(R.string.str_new_feature_btn_confirme);
		}

		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, JalteRioMainActivity.class);

		// OK or cancel both make the save button clickable again, so another save can start.
		builder.setMessageRes(R.string.lanvevan_dialog_title).setSecondaryMessage(title).setPositiveButton(btn_text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				try {
					dialog.dismiss();
					saveButton.setClickable(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				saveButton.setClickable(true);
			}
		});
		return builder.create(1);
	}

	/**
	 * 显示名片组列表
	 *
	 * @param list 传递的名片组列表
	 */
	private void showNameList(final List<TaskItem> list) {
		// A null list is ignored. An empty list hides the group layout but still gets an adapter.
		if (list != null) {
			nameList = list;
			if (list.size() > 0) {
				// 展示
				nameListLayout.setVisibility(View.VISIBLE);
			} else {
				nameListLayout.setVisibility(View.GONE);
			}

			nameListAdapter = new LanvevanNameAdapter(JalteRioMainActivity.this, JalteRioMainActivity.this, list);
			nameListView.setAdapter(nameListAdapter);

			// Save is enabled when any item has status above 0. This method never disables it.
			for (TaskItem e : list) {
				if (e != null && e.status > 0) {
					saveButton.setEnabled(true);// 如果有一个status > 0就都可以
					break;
				}
			}
		}
	}

	/**
	 * 显示用户头像以及网址信息
	 *
	 * @param info 传递的相关用户网址信息
	 */
	private void showUserInfo2(TaskDetail info) {
		// Nothing changes unless the info has an icon. The summary becomes the self-page URL.
		if (info != null && info.icon != null) {
			thumbnailUrl = info.icon;
			selfWapUrl = info.summary;
			FileLog.logInfo(TAG, "showUserInfo() mSelfWap = " + selfWapUrl);
			// 使用图片加载类加载第一个头像
			BitmapLoader.getInstance(this).display(avatarImage, 0, 0, info.icon, mAvatarWidth, mAvatarHeight, 5);
		}
	}

	/**
	 * 根据pack联系人进度更新进度条
	 *
	 * @param progress 传递的进度（0~100）
	 */
	private void setProgress2(int progress) {
		// Example: 120 or -1 is ignored, and 40 moves the bar. Calls after dismissProgressDialog
		// or while the activity is finishing do nothing.
		if (progressDialog == null || isFinishing()) {
			return;
		}
		if (progress <= 100 && progress >= 0) {
			progressDialog.setProgress(progress);
		}
	}

	/**
	 * 创建保存失败提示Dialog
	 *
	 * @return Dialog
	 */
	protected Dialog readJumpFromIntent() {

		// Builds the save-failure dialog shown for code 18. OK and cancel both make the save
		// button clickable again.
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, JalteRioMainActivity.class);

		builder.setMessageRes(R.string.lanvevan_dialog_fail_title).setSecondaryMessageRes(R.string.lanvevan_dialog_fail_msg)
				.setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						try {
							dialog.dismiss();
							saveButton.setClickable(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				saveButton.setClickable(true);
			}
		});

		return builder.create(1);

	}

	/** 显示网络不可用提示对话框 */
	private void showNetErrorDialog() {
		// Shown when saveAllCards finds no network; the positive button opens the system settings.
		// The save button was already made clickable before this is called.
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, JalteRioMainActivity.class);
		builder.setSecondaryMessageRes(R.string.dialog_net_access_err).setMessageRes(R.string.str_warmtip_title)
				.setIconRes(android.R.drawable.ic_dialog_alert).setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SettingsLauncher.openSettings(JalteRioMainActivity.this);
			}
		});
		builder.create(1).show();
	}

	/** 提示备份dialog */
	private void showSyncDialog() {
		// Returns early while a sync dialog is visible, so repeated back presses show only one
		// copy.
		if ((syncDialog != null) && syncDialog.isShowing()) {
			return;
		}
		syncDialog = null;
		String msg = getString(R.string.lanvevan_save_card_sync_tips);
		String btn_text = getString(R.string.str_merge_finish_gotobackup);

		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, JalteRioMainActivity.class);

		builder.setMessageRes(R.string.lanvevan_dialog_title).setSecondaryMessage(msg).setPositiveButton(btn_text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				FileLog.logInfo(TAG, "backToMain");
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The positive button sets UI task 15, goes to the home activity with CLEAR_TOP
				// and a jump extra, and closes this screen. The negative button only closes this
				// screen.
				UiTaskManager.setTask(15);
				// 跳转主页
				Intent i = new Intent();
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("jump_from_pack_contacts", "jalterio_main_activity");
				i.setClass(JalteRioMainActivity.this, MiuiJumpUtil.getHomeActivityClass());

				startActivity(i);
				RunningState.setRunning(false);
				finish();

			}
		}).setNegativeButtonRes(R.string.str_merge_finish_notbackup, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				RunningState.setRunning(false);
				finish();
			}
		});

		syncDialog = builder.create(2);

		if (syncDialog != null && !isFinishing()) {
			try {
				syncDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back with a pending contact change is consumed and shows the sync dialog. When the
		// activity came from the old-user auth request it goes home and still passes the key to
		// super. Otherwise super handles back as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (sIsModifyContact) {
				sIsModifyContact = false;
				showSyncDialog();
				return true;
			} else {
				if (isFromOldUserAuth()) {
					Intent i = new Intent();
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.setClass(this, MiuiJumpUtil.getHomeActivityClass());
					startActivity(i);
					RunningState.setRunning(false);
					finish();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @return boolean true表示当前activity是从老用户引导页过来的；false表示不是从老用户引导过来的
	 */
	private boolean isFromOldUserAuth() {
		// Reads the transaction extra of the current intent, which onNewIntent replaces. True only
		// for the old-user auth request value.
		Intent I = getIntent();
		if (I == null) {
			FileLog.logInfo(TAG, "backToMainui():intent null");
			return false;
		}
		Bundle bundle = I.getExtras();
		if (bundle == null) {
			FileLog.logInfo(TAG, "backToMainui(): bundle null");
			return false;
		}
		String strAction = bundle.getString("transaction");
		if (strAction == null) {
			FileLog.logInfo(TAG, "backToMainui(): transaction null");
			return false;
		}
		if (strAction.equals("com.tencent.belnonor.ACTION_OLD_USER_AUTH_REQ")) {
			FileLog.logInfo(TAG, "backToMainui():ACTION_OLD_USER_AUTH_REQ");
			return true;
		}
		return false;
	}

	/** 显示加载Dialog */
	private void showLoadingDialog(String msg) {
		// A loading dialog already on screen is reused. A dismissed one is replaced by a new
		// cancelable dialog.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			return;
		}
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(JalteRioMainActivity.this, JalteRioMainActivity.class);

		builder.setSecondaryMessage(msg).setCancelable(true);

		loadingDialog = builder.create(3);
		loadingDialog.show();
	}

	/** 关闭加载Dialog */
	private void dismissLoadingDialog() {
		// Keeps the reference after dismissing. isShowing then returns false, so the next
		// showLoadingDialog builds a fresh dialog.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 显示进度dialog */
	private void showProgressDialog() {
		if ((progressDialog != null) && progressDialog.isShowing()) {
			FileLog.logInfo(TAG, "progressTccSyncDialogCreate is showing");
			return;
		}

		// Keeps the screen on while saving. The dialog cannot be cancelled and has no buttons, so
		// only dismissProgressDialog, on result 17 or 18 or in onDestroy, closes it.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		new DialogManager.DialogBuilder(this, JalteRioMainActivity.class);

		progressDialog = new ProgressDisplayDialog(this, new DialogParams());
		progressDialog.setObserverAndType(this, 1);
		progressDialog.hideBtns();
		progressDialog.setTitleRes(R.string.lanvevan_dialog_saving_title, R.string.lanvevan_dialog_saving_msg);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(false);
		progressDialog.show();
	}

	/** 关闭进度dialog */
	private void dismissProgressDialog() {
		if ((progressDialog != null) && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
				// Clearing the reference makes setProgress2 drop late progress messages and lets
				// the next save build a new dialog.
				progressDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
