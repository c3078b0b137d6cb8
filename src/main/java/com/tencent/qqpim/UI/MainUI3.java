/*
 * Main screen activity that runs the one-tap contact sync and shows its progress and results. The
 * base-activity hooks build the pieces in order: initData2 makes the controller, initUI2 inflates
 * the layout and builds the status view and dialog creator, and onUIInitFinished2 starts
 * background init. onResume, onStart and onKeyDown read syncStatus, so initUI2 must have run
 * before them. Sync callbacks from the controller are posted to uiHandler as Messages and come
 * back through handlePimMessage. That method updates the status view while syncing and, on the
 * finish message, picks a result dialog per entry. The stopped flag decides whether that dialog is
 * shown now or kept until onResume.
 */
package com.tencent.qqpim.UI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.qqpim.R;
import com.tencent.qqpim.UI.components.MainUIFramework;
import com.tencent.qqpim.UI.controller.DialogListener;
import com.tencent.qqpim.UI.controller.MainUiController;
import com.tencent.qqpim.UI.controller.MainUiListener;
import com.tencent.qqpim.UI.controller.NavigationListener;
import com.tencent.qqpim.UI.controller.PermissionListener;
import com.tencent.qqpim.UI.controller.SyncListener;
import com.tencent.qqpim.UI.controller.SyncStatusView;
import com.tencent.qqpim.UI.controller.SyncStatusViewImpl;
import com.tencent.qqpim.UI.helper.AccountHelper;
import com.tencent.qqpim.UI.helper.BackupDialogHelper;
import com.tencent.qqpim.UI.helper.ClockMusicPlayer;
import com.tencent.qqpim.ui.utils.DialogFactory;
import com.tencent.qqpim.UI.helper.UiInitTask;
import com.tencent.qqpim.base.account.AccountState;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetRecordNumObserver;
import com.tencent.qqpim.sdk.adaptive.device.DeviceAdapter;
import com.tencent.qqpim.sdk.cache.RecordNumCache;
import com.tencent.qqpim.sdk.common.StatManager;
import com.tencent.qqpim.sdk.common.SyncPrefs;
import com.tencent.qqpim.sdk.core.config.PreferenceManager;
import com.tencent.qqpim.sdk.defines.ErrorInfo;
import com.tencent.qqpim.sdk.interfaces.PrefKey;
import com.tencent.qqpim.sdk.login.LoginManager;
import com.tencent.qqpim.sdk.utils.AppEnvironment;
import com.tencent.qqpim.sdk.utils.PermissionUtil;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.qqpim.service.BelnoNorBackgroundService;

import java.util.List;

/**
 * 主界面
 * 提供一键同步功能
 */
public class MainUI3 extends PimBaseActivity implements
		MainUiListener, SyncListener,DialogListener, NavigationListener, PermissionListener , IGetRecordNumObserver{

	/**
	 * Created in initData2 and recreated in onUIInitFinished2 if missing; onDestroy sets it to
	 * null, which is why onActivityResult checks it before use.
	 */
	MainUiController syncController = null;
	/**
	 * Registered in onResume when no sync is running and again in onRestart; onDestroy clears this
	 * reference and unregisters through the static call instead.
	 */
	private MainReceiverHelper receiverHelper = new MainReceiverHelper(this);
	/**
	 * Built in initUI2 and rebuilt on demand in onKeyDown. onSyncAllFinished passes it each result
	 * through setSyncResult before asking it for a dialog.
	 */
	MainDialogCreator dialogFactory = null;
	private ClockMusicPlayer soundPlayer = null;
	private MainUIFramework mainFramework = null;
	
	/**
	 * Holds the numeric sync state set through setState, plus the total and synced record counts;
	 * isEngineSyncing on it gates most lifecycle and key handling here.
	 */
	SyncStatusView syncStatus = null;
	
	/**
	 * 是否点入通过Intent
	 */
	private boolean syncFromIntent = false;
	/**
	 * Set in onStop and cleared in onResume; onSyncAllFinished reads it to choose between showing
	 * a result dialog at once or deferring it.
	 */
	private boolean stopped = false;
	private boolean lastSyncResult = true;
	/**
	 * Deferred-dialog pair: the flag and the dialog are set together in onSyncAllFinished and
	 * consumed together in onResume, which shows the dialog at most once.
	 */
	private boolean pendingDialog = false;
	private Dialog pendingSyncDialog = null;

	/**
	 * Receives delayed internal codes (3 after first-run check, 4 after resume, 2 after a record
	 * count arrives), while uiHandler carries the sync callbacks re-posted from the listener
	 * methods.
	 */
	final Handler mainHandler = new IdleTaskHandler(this);
	private final Handler uiHandler = new SyncMessageHandler(this);

	/**
	 * Static entry that forwards a PMessage into the private handlePimMessage, so code outside
	 * this class can feed sync messages into it.
	 */
	static void access$300(MainUI3 ui, PMessage message) {
		ui.handlePimMessage(message);
	}

	@Override
	protected void initData2() {
		Logger.i("MainUI3", "initData()");
		// The controller gets this activity both through its constructor and as its listener, so
		// its callbacks land in the SyncListener/MainUiListener methods below.
		syncController = new MainUiController(this, this);
		syncController.setListener(this);
	}

	@Override
	protected void initUI2() {
		setContentView(R.layout.mainui);

		mainFramework = (MainUIFramework)findViewById(R.id.mainui);
		mainFramework.setListener(this);
		syncStatus = new SyncStatusViewImpl(mainFramework,this);
		// The status view starts in state 1 before any sync or record count is known; onResume and
		// onStart overwrite it later.
		syncStatus.setState(1);
	
		dialogFactory = new MainDialogCreator(this,this);
	}

	@Override
	protected void onUIInitFinished2() {
		Logger.i("MainUI3", "onUIInitFinished()");
		new UiInitTask().execute();
		if(syncController == null){
			syncController = new MainUiController(MainUI3.this, MainUI3.this);
		}
		syncController.initOnUIReady();
		// Whether the stored flag was true, absent (default true) or already false, it is false
		// after this block.
		if(PreferenceManager.getInstance().getBoolean(PrefKey.LAST_SHUT_DOWN_SUC, true)){
			PreferenceManager.getInstance().setBoolean(PrefKey.LAST_SHUT_DOWN_SUC, false);
		}
		syncController.checkAfterInit();
		// The key defaults to 0, so a missing value skips the delayed message; any non-zero value
		// posts code 3 to mainHandler one second later.
		if (0 != PreferenceManager.getInstance().getInt(PrefKey.SOFT_IS_FIRST_RUN, 0))
        {
			if (mainHandler != null){
				mainHandler.sendEmptyMessageDelayed(3, 1000L);
			}
        }
		DeviceAdapter.init(this);
		registerWeChat();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		Logger.i("MainUI3", "onResume():mIsEngineSyncing = " + syncStatus.isEngineSyncing());
		// A sync result that arrived while stopped was deferred; it is shown once on return. The
		// replayed dialog is the one built for that result.
		if (stopped) {
			stopped = false;
			if (pendingDialog) {
				pendingDialog = false;
				Dialog dialog = pendingSyncDialog;
				pendingSyncDialog = null;
				if (null != dialog && !this.isFinishing()) {
					dialog.show();
				}
			}
		}
		// While a sync runs, only the status state is updated; refresh, receiver registration and
		// the intent jump below all wait for a resume with no sync in progress.
		if (syncStatus.isEngineSyncing()) { // 正在同步
			syncStatus.setState(4);
		} else {
			syncController.refresh();
			receiverHelper.register();
			syncStatus.setState(5);
			mainHandler.sendEmptyMessageDelayed(4, 300L);
			Intent intent = getIntent();
			if (null != intent){
				String str_jump = intent.getStringExtra("jump_from_pack_contacts");
				if (null != str_jump) {
					if (str_jump.equals("sync")){
						// Clearing the intent before onSyncClick keeps a later resume from
						// starting the sync again; onStart then sees a null intent, which
						// handleIntent2 accepts.
						setIntent(null);
						onSyncClick();
					}
				}
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Logger.i("MainUI3", "onStart()");
		
		// All of onStart is skipped during a sync so settings, login state and the cached count
		// are not reloaded under a running engine.
		if (!syncStatus.isEngineSyncing()) {
		if (syncController != null ){
			syncController.reloadSettings();
			syncController.refreshLoginState();
		}
			handleIntent2(getIntent());
			// The cache returns -1 when no count has been stored, so only a real earlier total
			// replaces the status view's count.
			if (RecordNumCache.get() != -1){
				syncStatus.setTotalRecordNum(RecordNumCache.get());
			}
		SyncPrefs syncPrefs = new SyncPrefs();
		syncPrefs.apply();
		    StatManager.getInstance().report();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.i("MainUI3", "onRestart()");
		
		if (receiverHelper != null) {
			receiverHelper.register();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.i("MainUI3", "onPause()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.i("MainUI3", "onStop()");
		stopped = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.i("MainUI3", "onDestroy()");
		
		// The controller is stopped before it is destroyed and then dropped; the background
		// service is stopped and the running flag cleared. PreferenceManager is released last,
		// after AccountHelper.reset and the other teardown steps.
		syncController.stop();
		syncController.destroy();
		syncController = null;
	    receiverHelper = null;
	    dialogFactory.release();
	    AccountHelper.reset();
	    MainReceiverHelper.unregister(MainUI3.this);
	    stopService(new Intent(AppEnvironment.context,
				BelnoNorBackgroundService.class));
	    
	    AppEnvironment.mainUIRunning = false;
	    PreferenceManager.release();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Logger.i("MainUI3", "onActivityResult");
		
		switch (requestCode) {
		case 1:

			// Request code 1 comes from startPimPwdDialog, which set the syncing flag; it is
			// cleared here for every result code, not only OK or cancel.
			SyncPrefs.setSyncing(false);

			if (resultCode == Activity.RESULT_OK) {
				// 设置通讯录密码成功
				LoginManager.getInstance().setNeedPimPwd(false);
				syncController.refreshLoginState();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// 取消设置通讯录密码
				Logger.i("MainUI3","onActivityResult():REQUEST_CODE_FOR_PIM_PWD,RESULT_CANCELED");
				
				syncStatus.setState(6);
				AccountHelper.reset();
			}
			break;
		case 0:
			// Request code 0 only refreshes login on success, and only while the controller still
			// exists.
			if (resultCode == Activity.RESULT_OK) {
				if (null != syncController) {
				syncController.refreshLoginState();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.i("MainUI3", "onKeyDown():mIsEngineSyncing = " + syncStatus.isEngineSyncing());
		// Back is swallowed during a sync, then used to close an open menu. Otherwise a first
		// press (repeat count 0) shows the exit dialog and returns true. When the activity was
		// opened with product byte 1, that first press clears the flag, shows no dialog and falls
		// through to the default back handling.
		if (syncStatus.isEngineSyncing() && keyCode == KeyEvent.KEYCODE_BACK) {
			// 当前正在同步
			return true;
			
		}else if(mainFramework.isMenuShown() && keyCode == KeyEvent.KEYCODE_BACK){
			mainFramework.hideMenu();
			return true;
		} else {
			boolean dlg = false;

			boolean done = keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0;
			if (done) {
				if (!this.isFinishing()) {
					dlg = true;
				}
			}

			// 从外部调用进入时不显示退出提示，并清除该标记
			if (getSyncFromIntent()) {
				setSyncFromIntent(false);
				dlg = false;
			}

			if (dlg) {
				if (dialogFactory == null) {
					dialogFactory = new MainDialogCreator(this, this);
				}

				Dialog dialog = dialogFactory.createExitDialog();
				if (!this.isFinishing()) {
					if(dialog != null){
						dialog.show();
					}
				}
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * 解析Intent参数
	 */
	private void handleIntent2(Intent intent) {
		if (null == intent) {
			Logger.i("MainUI3", "handleIntent():intent == null");
		} else {
			Bundle bundle = intent.getExtras();
			if (null != bundle) {
				// getByte yields 0 for a missing key, so only an explicit value of 1 marks the
				// launch as coming from outside.
				if (1 == bundle.getByte("product")) {
					setSyncFromIntent(true);
				}
			}
		}
	}
	
	private void setSyncFromIntent(boolean value) {
		syncFromIntent = value;
	}
	
	private boolean getSyncFromIntent() {
		return syncFromIntent;
	}
	
	private void handlePimMessage(PMessage msg) {
		// Each known message id maps to a status view update; ids not listed fall to the empty
		// default and are ignored. The keep-screen-on flag added at sync start is cleared in
		// onSyncAllFinished.
		switch (msg.msgId) {
		case 8192: {
			syncStatus.setSyncing(true);
			Logger.i("MainUI3","ISyncMsgDef.ESTATE_SYNC_ALL_BEGIN");
			
			 //点亮屏幕，不让休眠
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
			break;
		case 8195: {
			syncStatus.setProgress(13, msg.arg1);
		}
			break;
		case 8209: {
			syncStatus.setState(15);
		}
			break;
		case 8210: {
			syncStatus.setProgress(14, msg.arg1);
		}
			break;
		case 8211: {
			syncStatus.setState(16);
		}
			break;
		case 8216: {
			Logger.i("MainUI3", "ESTATE_SYNC_ALL_FINISHED");
			
			onSyncAllFinished(msg);
		}
			break;
		default: {
		}
			break;
		}
	}
	
	private void onSyncAllFinished(PMessage msg) {
		Logger.i("MainUI3", "syncAllFinished()");
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		AccountHelper.onSyncFinished();
		// A null list skips the loop and shows the generic fail dialog immediately, without
		// checking the stopped flag.
		List<ErrorInfo> syncResultList = msg.obj1 != null ? (List<ErrorInfo>) msg.obj1
				: null;
		if (syncResultList != null) {
			int i;
			int size = syncResultList.size();
			// Entries are handled in order; a null entry returns at once, so entries after it are
			// ignored, while the ones before it have already updated state and possibly shown
			// dialogs.
			for (i = 0; i < size; i++) {
				ErrorInfo result = syncResultList.get(i);
				if (result == null) {
					Logger.e("MainUI3","syncAllFinished():result == null");
					
					return;
				}
				
				boolean touchedTopLimit = false;
				// Example: 50 synced out of 50 total sets the flag, which the success dialog
				// receives; 49 of 50 leaves it false.
				if (result.getSyncedNum() == result.getTotalNum()) {
					touchedTopLimit = true;
				}
				dialogFactory.setSyncResult(result);
			
				Logger.d("MainUI3","syncAllFinished():" + result.getResultCode());
				// Only a result code of 0 updates the displayed totals and the shared
				// RecordNumCache; failures leave the previous counts in place.
				if (result.getResultCode() == 0) {
					syncStatus.setTotalRecordNum(result.getTotalNum());
					RecordNumCache.set(result.getTotalNum());
					syncStatus.setSyncedNum(result.getSyncedNum());
				}
				
				syncStatus.setState(17);
				
				Dialog dialog;
				// Codes -1 through 7 each get a dedicated dialog; any other code goes to
				// createSyncErrorDialog with the code itself.
				switch (result.getResultCode()) {
				
				case -1:
					dialog = dialogFactory.createNetErrorDialog();
					break;
					
				case 0:
					dialog = dialogFactory.createSyncSuccessDialog(touchedTopLimit);
					break;
				
				case 1:
					dialog = dialogFactory.createLoginFailDialog();
					break;
					
				case 2:
					dialog = dialogFactory.createLoadContactFailDialog();
					break;
					
				case 3:
					dialog = dialogFactory.createNewVersionDialog();
					break;
				
				case 4:
					dialog = DialogFactory.createMessageDialog(this, getString(R.string.str_sync_cancel));
					break;
					
				case 5:
					dialog = dialogFactory.createSyncFailDialog();
					break;
					
				case 6:
					dialog = dialogFactory.createSaveDataFailDialog();
					break;
					
				case 7:
					dialog = dialogFactory.createStorageFullDialog();
					break;

				default:
					dialog = dialogFactory.createSyncErrorDialog(result.getResultCode());
					break;
				}
				
				// The sound plays for each entry, even when its dialog is null or is deferred
				// because the activity is stopped.
				playSyncSound();
				if (!this.isFinishing() && dialog != null) {

					// While stopped the dialog is not shown, only flagged for onResume. With
					// several entries the last one's dialog wins.
					if (stopped) {
						// Each deferred entry overwrites the previous one, so onResume shows only
						// the last stored dialog.
						pendingDialog = true;
						pendingSyncDialog = dialog;
						lastSyncResult = touchedTopLimit;
					} else {
						dialog.show();
					}
				}
			}
		} else {
			Dialog dialog = dialogFactory.createSyncFailDialog();
			if (dialog != null && !this.isFinishing()) {
				dialog.show();
			}
		}
	}
	
	final void resetSyncState() {
		syncStatus.setState(18);
	}
	
	/**
	 * The player is created on first use and reused for later sync results.
	 */
	private final void playSyncSound() {
		if (soundPlayer == null) {
			soundPlayer = new ClockMusicPlayer(MainUI3.this);
		}
		soundPlayer.play(R.raw.sync);
	}
	
	/**
	 * 启动通讯录密码对话框
	 */
	private void startPimPwdDialog() {
		Logger.i("MainUI3", "onCreatePimPwd()");
		if (!this.isFinishing()) {
			// Sets the syncing flag before launching with request code 1; onActivityResult clears
			// it whatever the result.
			SyncPrefs.setSyncing(true);
			Intent intent = new Intent();
			intent.setClass(this, PimPwdDialogActivity.class);
			startActivityForResult(intent, 1);
		}
	}
	
	@Override
	public void showCustomDialog(int id) {
		Logger.i("MainUI3", "showCustomDialog id = " + id);
		// The state is set to 19 for every id, including ids that match no case and show nothing.
		syncStatus.setState(19);
		
		switch (id) {
		case 1:
			
			DialogFactory.createMessageDialog(this, getString(R.string.dialog_net_access_err)).show();

			break;
		case 2:
			
			startPimPwdDialog();

			break;

		case 3:
			
			// Id 3 rebuilds the dialog from the result most recently passed to
			// dialogFactory.setSyncResult.
			showLastDialog();
			
			break;
		case 4:
			BackupDialogHelper.showRestoreNeedPwdDialog(this);
			break;
		case 6:
			BackupDialogHelper.showWlanServerFullDialog(this);
			break;
		case 7:
			BackupDialogHelper.showQqServerFullDialog(this);
			break;
		case 8:
			BackupDialogHelper.showGprsWarningDialog(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onOperate(int action) {

		switch (action) {
	
		 // Action 1 goes through trySync, while action 2 calls startSync directly, the same call
		 // startSyncIfNeeded makes past its first-run check.
		 case 1:
			syncController.trySync();
			break;
		case 2:
			syncController.startSync();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 上次同步的对话框
	 */
	private void showLastDialog() {
		
		if (dialogFactory != null) {
			Dialog dia = dialogFactory.createLastSyncDialog();
			if (dia != null) {
				dia.show();
			}
		}
	}
	
	private void showContactPermissionDialog(){
		Dialog dialog = dialogFactory.createPermissionDialog(getString(R.string.contact_permission_tips), getString(R.string.contact_permission_ok), getString(R.string.contact_permission_cancel), new ContactPermissionDialogListener(this));
		if ( !isFinishing()) {
			dialog.show();
		}
	}

	@Override
	public final void onSyncClick() {
		// The contact-permission check is done only in state 0; in any other state the click goes
		// straight to startSyncIfNeeded.
		if(syncStatus.getSyncState() == 0){
			boolean hasPermission = AppEnvironment.hasContactPermission() || !PermissionUtil.needContactPermissionTips();
			if(hasPermission){
				startSyncIfNeeded();
			}else{
				showContactPermissionDialog();
			}
		}else{
			startSyncIfNeeded();
		}
	}
	
	final void startSyncIfNeeded() {

		// The key defaults to true when unset.
		boolean needInitDHW = PreferenceManager.getInstance().getBoolean(
				PrefKey.IS_NEED_SYNC_INIT_DHW, true);
		// Example: state 0 with total 0 and an account present, but the key unset, reads
		// needInitDHW as true, so the sync starts directly. The same case with no account shows
		// the first-run dialog instead.
		if (syncStatus.getSyncState() == 0
				&& syncStatus.getTotalRecordNum() == 0
				&& (AccountState.isNoAccount() || !needInitDHW)) {
			showFirstRunDialog();
		} else { // 不是第一次同步
			syncController.startSync();
		}
		
	}
	
	/**
	 *第一次同步的时候需要的对话框
	 */
	private void showFirstRunDialog(){
		Dialog dialog = dialogFactory.createFirstSyncDialog();
		if(dialog != null && !this.isFinishing()){
			dialog.show();
		}
	}
	
	@Override
	public final void openSetting() {
		Intent intent = new Intent();
		intent.setClass(this,SettingActivity.class);
		startActivity(intent);
	}
	
	@Override
	public final void openTimeMachine() {
		Intent intent = new Intent();
		intent.setClass(this, TimeMachineAndRecycleActivity.class);
		startActivity(intent);
	}
	@Override
	public void openQA() {
		Intent intent = new Intent();
		intent.setClass(this,QAActivity.class);
		intent.putExtra("QA_ONE_KEY_SYNC",true);
		startActivity(intent);
	}
	
	@Override
	public final void openOtherDataSync(int datatype) {
		Intent intent = new Intent();
		intent.putExtra("DATA_TYPE", datatype);
		intent.putExtra("FROM", "MAINUI");
		intent.setClass(this,OtherDataSyncActivity.class);
		startActivity(intent);
	}
	
	@Override 
	public void loadRecordNum() {
		// Two worker threads are started; the record count result comes back through
		// getRecordNumFinished.
		new Thread(new GetRecordNumTask(this), "thread_get_record_num").start();
		new LocalStatThread(this, "thread_static_data_local").start();
	}

	/**	SyncListener	*/

	@Override
	public void onContactBackupFinished(int requestId, int progressRate) {

		// The request id and progress arguments are dropped; only message code 12 is posted.
		uiHandler.sendEmptyMessage(12);
	}

	@Override
	public void onSyncMessage(int requestId, PMessage pMessage) {
		if (uiHandler != null) {
			// The request id becomes Message.what and the PMessage rides as obj, so the handler
			// dispatches on the request id.
			Message msg = uiHandler.obtainMessage(requestId,
					pMessage);
			uiHandler.sendMessage(msg);
		}
	}

	@Override
	public void onSyncProgress(int requestId, int reqId, int recordNum) {

		if (uiHandler != null) {
			// The two ints are packed into arg1 and arg2 of a Message whose what is the request
			// id.
			Message msg = uiHandler.obtainMessage(requestId,
					reqId, recordNum);
			uiHandler.sendMessage(msg);
		}
	}

	@Override
	public void onBackupRestoreFinished(int errCode) {
		// Backup/restore completion is posted as what 65537 with the error code in arg1.
		uiHandler.sendMessage(uiHandler.obtainMessage(65537, errCode, 0));
	}
	
	@Override
	public void getRecordNumFinished(Message msg) {
		// Only what 1 with arg1 0 is acted on: arg2 carries the total count, and mainHandler then
		// gets code 2. Every other combination is ignored.
		if (msg.what == 1) {
			if (msg.arg1 == 0) {
				syncStatus.setTotalRecordNum(msg.arg2);
				
				mainHandler.sendEmptyMessage(2);
			} else if (msg.arg1 == 2) {
			}
		}
	}
	
	/**
	 * 注册微信第三方应用
	 */
	private void registerWeChat()
	{
		// 通过WXAPIFactory工厂，获取IWXAPI的实例  
	    IWXAPI api = WXAPIFactory.createWXAPI(MainUI3.this, "YOUR_WECHAT_APP_ID", true);  
	    // 将应用的appId注册到微信  
	    api.registerApp("YOUR_WECHAT_APP_ID");  
	}
}
