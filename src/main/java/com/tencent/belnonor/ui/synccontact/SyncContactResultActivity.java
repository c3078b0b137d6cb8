/*
 * Shows the outcome of a contact sync, together with a software result, and hosts follow-up
 * recommendation cards. Callers go through jumpToMe, which packs the results into intent extras
 * and starts this activity for a result. In the doctor-detect flow it first runs an account-bind
 * check on a background thread. initData reads the extras back, builds the summary entry and
 * views, and picks one of four display methods from the contact result code and the soft result
 * code. onUIInitFinished then adds configured cards, and the recommender singleton's listener
 * appends app cards on the UI thread. The lists entries and recommendations and the key set
 * shownKeys are shared by these steps, so a card is listed once.
 */
package com.tencent.belnonor.ui.synccontact;

import app.ui.util.MiuiJumpUtil;
import app.ui.util.UiTaskManager;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.softlock.logic.SoftwareLockLogic;
import com.tencent.belnonor.common.galrodor.business.softrcmd.SoftRcmdCtrl;
import com.tencent.belnonor.permission.taiji.CheckSolutionCallback;
import com.tencent.belnonor.permission.utils.PermissionEntrance;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.ui.accesslayer.MainUIState;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.PatchedTextView;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import common.display.StatusBarUtil2;

import accountsecurity.AccountBindChecker;
import executor.BackgroundExecutor;
import network.NetworkChecker;
import app.autobackup.AutoBackupValidity;
import app.autobackup.PermissionFlags;
import app.autorun.SentinelCodeChecker;
import app.config.strategy.ConfigStrategyFactory;
import app.config.strategy.SyncRecommendConfigStrategy2;
import app.news.NewsScanManager;
import app.syvatra.SyvaTraManager;
import app.syvatra.SyvaTraScene;
import prefs.SharedPrefsSettings;
import app.sync2.AppData;
import app.sync2.ResultCard;
import app.sync2.ResultCardList;
import alrinix.DataProtectionAccessor;
import app.report2.SoftUseUploadController;
import feature.flags.FeatureFlags;
import healthcheck.DoctorUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Handles clicks on the finish button, the top result area and the resync button through the
 * single onClick switch below.
 */
public class SyncContactResultActivity extends PimBaseActivity implements View.OnClickListener {

	
	/**
	 * Extra keys are written by startResultIntent and read back in initData with their own
	 * defaults, so renaming a key on one side silently makes initData fall back to the default.
	 */
	public static final String CLOUD_SOFT_NUM = "CLOUD_SOFT_NUM";
	public static final String KEY_SYNC_CONTACT_RESULT_CODE = "sync_contact_result_code";
	public static final String KEY_SYNC_CONTACT_ERROR_CODE = "sync_contact_error_code";
	public static final String KEY_SYNC_SOFT_RESULT_CODE = "sync_soft_result_code";
	public static final String KEY_SYNC_SOFT_ERROR_CODE = "sync_soft_error_code";
	public static final String KEY_SERVER_CONTACT_NUM = "server_contact_num";
	public static final String KEY_SYNC_CALLLOG_NUM = "sync_calllog_num";
	public static final String KEY_SYNC_SOFT_NUM = "sync_soft_num";
	public static final String KYE_IS_MIUI_SYNC = "is_miui_sync";
	public static final String KEY_SYNC_CONTACT_STAGE = "sync_contact_stage";
	public static final String KEY_IS_RESYNC = "is_resync";
	public static final String KEY_IS_MIUI_BACKUP_OR_RESTORE = "isMiuiBackupOrRestore";
	
	// 需要等待本Activity通知同步结果的Activity的请求码
	public static final int REQUEST_CODE_FOR_CONTACT_SYNC_RESULT = 0x0200;

	/**
	 * Copied from the intent extras in initData and only read afterwards; they decide which
	 * display method runs and which report counts are sent.
	 */
	private int resultCode;
	private int errorCode;
	private int softResultCode;
	private int softErrorCode;
	private int serverContactNum;
	private int calllogNum;
	private int softNum;
	private int cloudSoftNum;
	private boolean isMiuiSync;
	private int syncStage;
	private int isResync;
	private int miuiBackupOrRestore;
	private AndroidLTopbar topbar;
	private TextView headerText;
	private View headerLayout;
	private ImageView headerImage;
	private PatchedTextView subheaderText;
	private View succLayout;
	private ListView resultListView;
	private View failLayout;
	
	/**
	 * Shared by reference with the adapter: the count summary sits at index 0 and recommendation
	 * cards are appended after it, so changes only show after notifyDataSetChanged.
	 */
	private final List<SyncResultItem> entries = new ArrayList<SyncResultItem>();
	/**
	 * Every candidate card, from config and from the recommender; addRecommendEntries copies the
	 * ones not yet shown into entries.
	 */
	private final List<ResultCard> recommendations = new ArrayList<ResultCard>();
	/**
	 * Cards from the last cached load, kept so a later normal load can take exactly those out of
	 * recommendations.
	 */
	private List<ResultCard> previousRecommendations = new ArrayList<ResultCard>();
	/**
	 * Dedup keys of cards already copied into entries, either the styledText string or the
	 * imageUrl.
	 */
	private Set<String> shownKeys = new HashSet<String>();

	private SyncContactResultEntryAdapter adapter;
	
	/**
	 * 从其他界面启动跳转
	 * param
	 * resultCode 同步联系人结果码
	 * errorCode ，同步联系人错误码
	 * softResultCode 同步软件结果码
	 * softErrorCode 同步软件错误码
	 * serverContactNum 联系人数目
	 * calllogNum 通话记录数目
	 * softNum 软件数目
	 * isMiuiSync 当非miui版本 或者备份联系人 ，true：正常展示跳转 	false:屏蔽跳转
	 * syncStage 同步失败的阶段，目前只有服务端错误码的时候会使用。其他情况为-1
	 * isResync 是否重新同步，大于0为重新同步
	 * @param activty
	 */
	public static void jumpToMe(Activity activty, int resultCode, int errorCode, int softResultCode, int softErrorCode,
			int serverContactNum, int calllogNum, int softNum, int cloudSoftNum,boolean isMiuiSync, int syncStage, int isResync){
		// Passes 0 for miuiBackupOrRestore, which makes showContactAndSoftSuccess use the ordinary
		// success title.
		jumpToMe(activty, resultCode, errorCode, softResultCode, softErrorCode,
				serverContactNum, calllogNum, softNum, cloudSoftNum, isMiuiSync,syncStage,isResync,0);
	}

	/**
	 *
	 * 从其他界面启动跳转
	 * param
	 * resultCode 同步联系人结果码
	 * errorCode ，同步联系人错误码
	 * softResultCode 同步软件结果码
	 * softErrorCode 同步软件错误码
	 * serverContactNum 联系人数目
	 * calllogNum 通话记录数目
	 * softNum 软件数目
	 * isMiuiSync 当非miui版本 或者备份联系人 ，true：正常展示跳转 	false:屏蔽跳转
	 * syncStage 同步失败的阶段，目前只有服务端错误码的时候会使用。其他情况为-1
	 * isResync 是否重新同步，大于0为重新同步
	 * miuiBackupOrRestore 是否miui的备份恢复 0默认 1备份 2恢复
	 * @param activty
	 */
	public static void jumpToMe(Activity activty, int resultCode, int errorCode, int softResultCode, int softErrorCode,
								int serverContactNum, int calllogNum, int softNum, int cloudSoftNum,boolean isMiuiSync, int syncStage, int isResync
			, int miuiBackupOrRestore) {
		FileLog.logInfo("SyncContactResultActivity", "jumpToMe = " + resultCode + ":" + errorCode + ":" + softResultCode + ":" + softErrorCode + ":"
				+ serverContactNum + ":" + calllogNum + ":" + softNum+":"+isMiuiSync+":"+syncStage+":"+isResync);
		// The doctor-detect flow records 514 only when the contact code is neither 0 nor 9 and the
		// soft code is neither 99993 nor 99992. Otherwise it records 513. Example: contact 3 with
		// soft 99991 gives 514, and contact 3 with soft 99993 gives 513. reportJumpResult makes
		// the same choice again once the page opens.
		if (UiTaskManager.getNormalTask() == 22 || MainUIState.isJumpFromDoctorDetect()) {
			FileLog.logInfo("SyncContactResultActivity", "SyncContactResultActivity.jumpToMe UITaskManager.REQUESTCODE_DOCTOR_DETECT_LOGIN_AND_SYNC");
			// 体检流程中同步过来的结果
			if(resultCode != 0 && resultCode != 9 &&
					softResultCode != 99993 && softResultCode != 99992){
				// 同步有问题，显示同步结果结果页
				UiTaskManager.setExtraTask(514);
			} else {
				// 同步数据没有问题，继续体检
				UiTaskManager.setExtraTask(513);
			}
			checkAccountBindThenJump(activty, resultCode, errorCode, softResultCode, softErrorCode,
					serverContactNum, calllogNum, softNum, cloudSoftNum, isMiuiSync,syncStage,isResync,miuiBackupOrRestore);
		} else {
			FileLog.logInfo("SyncContactResultActivity", "SyncContactResultActivity.jumpToMe");
			startResultIntent(activty, resultCode, errorCode, softResultCode, softErrorCode,
					serverContactNum, calllogNum, softNum, cloudSoftNum, isMiuiSync,syncStage,isResync,miuiBackupOrRestore);
		}
	}
	private static void checkAccountBindThenJump(final Activity activityt, final int resultCode, final int errorCode, final int softResultCode, final int softErrorCode,
			final int serverContactNum,final  int calllogNum,final  int softNum,final  int cloudSoftNum,
			final boolean isMiuiSync, final int syncStage, final int isResync, final int miuiBackupOrRestore) {
		// The bind check runs off the UI thread. The launch happens only inside its callback,
		// after DoctorUtil has stored the bind result.
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				AccountBindChecker accountBindChecker = new AccountBindChecker();
				accountBindChecker.checkAccountBound(new AccountBindChecker.BindCheckListener() {

					@Override
					public void onBindChecked(boolean bindReuslt) {
						// 绑定结果
						DoctorUtil.setDataProtectResult(bindReuslt);
						FileLog.logInfo("SyncContactResultActivity", "detectAccountBind bindResule = " + bindReuslt);
						// The callback's thread is not known here, so startActivityForResult is
						// posted back to the caller's UI thread.
						activityt.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								startResultIntent(activityt, resultCode, errorCode, softResultCode, softErrorCode,
										serverContactNum, calllogNum, softNum, cloudSoftNum, isMiuiSync,syncStage,
										isResync,miuiBackupOrRestore);
							}
						});
					}
				});

			}
		});
	}

	private static void startResultIntent(Activity activty, int resultCode, int errorCode, int softResultCode, int softErrorCode,
			int serverContactNum, int calllogNum, int softNum,int cloudSoftNum, boolean isMiuiSync, int syncStage, int isResync, int miuiBackupOrRestore) {
		Intent intent = new Intent(activty, SyncContactResultActivity.class);
		intent.putExtra(KEY_SYNC_CONTACT_RESULT_CODE, resultCode);
		intent.putExtra(KEY_SYNC_CONTACT_ERROR_CODE, errorCode);
		intent.putExtra(KEY_SYNC_SOFT_RESULT_CODE, softResultCode);
		intent.putExtra(KEY_SYNC_SOFT_ERROR_CODE, softErrorCode);
		intent.putExtra(KEY_SERVER_CONTACT_NUM, serverContactNum);
		intent.putExtra(KEY_SYNC_CALLLOG_NUM, calllogNum);
		intent.putExtra(KEY_SYNC_SOFT_NUM, softNum);
		intent.putExtra(CLOUD_SOFT_NUM, cloudSoftNum);
		intent.putExtra(KYE_IS_MIUI_SYNC, isMiuiSync);
		intent.putExtra(KEY_SYNC_CONTACT_STAGE, syncStage);
		intent.putExtra(KEY_IS_RESYNC, isResync);
		intent.putExtra(KEY_IS_MIUI_BACKUP_OR_RESTORE, miuiBackupOrRestore);
		// Started for a result, so the caller can react in onActivityResult. This activity only
		// sets RESULT_OK on the doctor-detect paths.
		activty.startActivityForResult(intent, REQUEST_CODE_FOR_CONTACT_SYNC_RESULT);

	}

	@Override
	protected void initData() {		
		Intent intent = getIntent();
		// With no intent the method returns before setContentView, so no views or adapter are
		// created.
		if(intent == null){
			return;//不显示界面
		}
		// Cleared so cards keyed in an earlier run do not block cards in this one.
		shownKeys.clear();
		resultCode = intent.getIntExtra(KEY_SYNC_CONTACT_RESULT_CODE, 0);
		errorCode = intent.getIntExtra(KEY_SYNC_CONTACT_ERROR_CODE, 0);
		if (SentinelCodeChecker.isSentinelCode(errorCode)) {
			SoftUseUploadController.reportCount(31242, false);
		}
		
		// A missing soft code reads as 99992, which is neither 99993 nor 99991, so
		// handleSyncResultForUI takes its fallback branches for it.
		softResultCode = intent.getIntExtra(KEY_SYNC_SOFT_RESULT_CODE, 99992);
		softErrorCode = intent.getIntExtra(KEY_SYNC_SOFT_ERROR_CODE, 99992);
		serverContactNum = intent.getIntExtra(KEY_SERVER_CONTACT_NUM, 0);
		calllogNum = intent.getIntExtra(KEY_SYNC_CALLLOG_NUM, 0);
		softNum = intent.getIntExtra(KEY_SYNC_SOFT_NUM, 0);
		cloudSoftNum = intent.getIntExtra(CLOUD_SOFT_NUM, 0);
		isMiuiSync = intent.getBooleanExtra(KYE_IS_MIUI_SYNC, false);
		syncStage = intent.getIntExtra(KEY_SYNC_CONTACT_STAGE, -1);
		isResync = intent.getIntExtra(KEY_IS_RESYNC, 0);
		miuiBackupOrRestore = intent.getIntExtra(KEY_IS_MIUI_BACKUP_OR_RESTORE, 0);
		
		// Builds the count summary and puts it at index 0 of entries before the adapter wraps the
		// list and before any card is appended.
		readJumpFromIntent();
		
		adapter = new SyncContactResultEntryAdapter(this, entries);

		// Registered before the views exist; it is cleared in onDestroy, and cached results are
		// handed over in onUIInitFinished via deliverCached.
		SyncContactRecommender.getInstance().setListener(rcmListener);
		
		setContentView(R.layout.layout_synccontact_result);
		topbar = (AndroidLTopbar) findViewById(R.id.sync_result_topbar);
		topbar.setBackgroundTransparent(true);
		topbar.setLeftViewBackground(R.color.transparent);
		topbar.setRightEdgeViewBackground(R.color.transparent);
		topbar.setLeftImageView(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The top-bar back button returns RESULT_OK and reopens the doctor-detect page,
				// but unlike onBackPressed it leaves the doctor-detect flag set.
				if(MainUIState.isJumpFromDoctorDetect()){
					SyncContactResultActivity.this.setResult(Activity.RESULT_OK);
					jumpToDoctorDetect();
				}
				finish();
				SoftUseUploadController.reportCount(31288, false);
			}
		}, R.drawable.pimui_back_def_white);
		
		((RelativeLayout) findViewById(R.id.sync_result_top_rlayout)).setOnClickListener(this);		
		headerLayout = findViewById(R.id.sync_result_header_layout);
		headerImage = (ImageView) findViewById(R.id.sync_result_header_image);
		headerText = (TextView) findViewById(R.id.sync_result_header_text);
		subheaderText = (PatchedTextView) findViewById(R.id.sync_result_subheader_text);
		succLayout = findViewById(R.id.result_succ_layout);
		resultListView = (ListView) findViewById(R.id.listview_result_entry);
		findViewById(R.id.result_sync_finish_btn).setOnClickListener(this);
		resultListView.setAdapter(adapter);
		
		failLayout = findViewById(R.id.sync_result_fail_layout);
		findViewById(R.id.result_fail_resync).setOnClickListener(this);
		
		// Must run after all the findViewById calls, because each display method writes to these
		// views.
		handleSyncResultForUI();
		// Repeats the 513/514 choice made in jumpToMe, this time from inside the opened page.
		reportJumpResult();
	}


	private void readJumpFromIntent(){
		SyncResultCounts counts = new SyncResultCounts();
		// A non-positive server count falls back to the local count. Example: serverContactNum 0
		// shows the local contact number, and serverContactNum 120 shows 120. Call logs follow the
		// same rule.
		int contactCount = serverContactNum > 0 ? serverContactNum : StatisticsFactory.getStatisticsUtil().getLocalContactNum(getApplicationContext());
		counts.contactCount = contactCount;
		int callLogCount = calllogNum > 0 ? calllogNum : StatisticsFactory.getStatisticsUtil().getLocalCalllogNum(getApplicationContext());
		counts.calllogCount = callLogCount;

		// The summary shows cloudSoftNum, while softNum is only used to format recommendation card
		// text in onUIInitFinished.
		counts.softCount = cloudSoftNum;
		
		SyncResultItem syncResultItem = new SyncResultItem(counts);
		entries.add(0, syncResultItem);
		
	}
	
	private void handleSyncResultForUI() {
		FileLog.logInfo("SyncContactResultActivity", "handleSyncResultForUI()");
		// Contact code 0 shows full success unless the soft code is 99991. Any other contact code
		// shows both failed for 99991 and contact-failed-soft-succeeded otherwise. Example:
		// contact 0 with soft 99992 is shown as full success, and contact 5 with soft 99992 as
		// contact failed, soft succeeded.
		if (resultCode == 0) {
			if (softResultCode == 99993) {
				// 联系人成功 软件成功
				showContactAndSoftSuccess();
			} else if (softResultCode == 99991) {
				// 联系人成功 软件失败
				showContactSuccSoftFail();
			} else {
				// 联系人成功 软件提交成功但是未知结果
				showContactAndSoftSuccess();
			}
		} else {
			if (softResultCode == 99993) {
				// 联系人失败 软件成功
				showContactFailSoftSucc();
			} else if (softResultCode == 99991) {
				// 联系人失败 软件失败
				showContactFailSoftFail();
			} else {
				// 联系人失败 软件异常退出
				showContactFailSoftSucc();
			}
		}
	}
	
	private void showContactAndSoftSuccess() {
		 FileLog.logInfo("SyncContactResultActivity",
		 "contactSuccAndSoftSucc");
		StatusBarUtil2.setStatusBarColor(SyncContactResultActivity.this, getResources().getColor(R.color.sync_result_succ));
		topbar.setTitleText(getResources().getString(R.string.synccontact_result_succ));
		adapter.setShowEntries(false);
		checkSoftwareLockAndAutoBackup();
		succLayout.setVisibility(View.VISIBLE);
		failLayout.setVisibility(View.GONE);
		headerLayout.setBackgroundResource(R.color.sync_result_succ);
		headerImage.setImageResource(R.drawable.syncinit_finished);
		// When isMiuiVersion() is true and isMiuiSync is false, the subheader is hidden and no
		// scene is set. The header text is still overwritten by the block below in every case.
		if (MiuiJumpUtil.isMiuiVersion() && !isMiuiSync) {
			subheaderText.setVisibility(View.INVISIBLE);
		} else {
			SyvaTraManager.getInstance().setScene(SyvaTraScene.SYNC_CONTACT_SUCCESS);
			headerText.setText(R.string.synccontact_result_contact_and_soft);
			subheaderText.setText(R.string.sync_contact_soft_success_content);
		}
		
		// Runs last, so these titles replace both the header text and the topbar title set above:
		// 1 gives the backed-up title, 2 gives the restored title, and any other value gives the
		// ordinary success title.
		if(miuiBackupOrRestore == 1){
			headerText.setText(R.string.soft_backupring_backuped_title);
			topbar.setTitleText(getResources().getString(R.string.soft_backupring_backuped_title));
		}else if(miuiBackupOrRestore == 2){
			headerText.setText(R.string.soft_restoring_restored_title);
			topbar.setTitleText(getResources().getString(R.string.soft_restoring_restored_title));
		}else{
			headerText.setText(R.string.synccontact_result_contact_and_soft);
			topbar.setTitleText(getResources().getString(R.string.synccontact_result_succ));
		}
	}

	private void checkSoftwareLockAndAutoBackup() {
		BackgroundExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// 软件锁入口
				int restrictionFlags = PermissionFlags.getRestrictionFlags();
				// The lock item is offered only when the restriction flags are neither 0 nor 1 and
				// software lock is supported. The adapter change is posted to the UI thread, while
				// the count report is sent from the background thread.
				if (restrictionFlags != 0 && restrictionFlags != 1
						&& SoftwareLockLogic.getInstance().isLockSupported()) {
					SyncContactResultActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							adapter.showSoftLockItem();
						}
					});
					SoftUseUploadController.reportCount(32868, false);
				}
				// 自动备份权限入口
				AutoBackupValidity.checkValidityAsync(new AutoBackupValidity.ValidityCallback() {

					@Override
					public void onResult(int validity) {
						// Same pattern for auto backup: a validity other than 0 or 1, while inside
						// the backup period, posts the auto-sync item to the UI thread and reports
						// a count.
						if (validity != 0
								&& validity != 1 && AutoBackupManager.isInBackupPeriod()) {
							SyncContactResultActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									adapter.showAutoSyncItem();
								}
							});
							SoftUseUploadController.reportCount(32863, false);
						}
					}
				}, true);

			}
		});
	}

	private void showContactSuccSoftFail() {
		FileLog.logInfo("SyncContactResultActivity", "contactSuccAndSoftFail");
		SoftUseUploadController.reportCount(31155, false);
		showUnsuccessHeader();
		if (MiuiJumpUtil.isMiuiVersion() && !isMiuiSync) {
			FileLog.logError("SyncContactResultActivity","miui版本非备份联系人");
			subheaderText.setVisibility(View.INVISIBLE);
		} else {
			// The subheader formats the soft error code into the failure string, for example
			// softErrorCode 42 gives the text with "42".
			String text = getResources().getString(R.string.syncsoftbox_result_fail, String.valueOf(softErrorCode));
			subheaderText.setText(text);
		}
	}

	private void showContactFailSoftSucc() {
		FileLog.logInfo("SyncContactResultActivity", "contactFailAndSoftSucc");
		showUnsuccessHeader();
		// For contact code 9 only error 25001 gets stage-specific text. Any other error under code
		// 9 leaves the subheader as the layout set it, with no timestamp or count reported.
		if (resultCode == 9) {
			if (errorCode == 25001) {
				// 按同步失败阶段展示不同文案
				FileLog.logInfo("SyncContactResultActivity", "ISyncDef.SYNC_ERR_TYPE_SERVER_ENDSYNC");
				showServerEndSyncFailure();
			}
		} else {
			String text = getResources().getString(R.string.sync_result_failure, String.valueOf(errorCode));
			subheaderText.setText(text);
			// Records the time of the failure under a fixed preferences key and reports a failure
			// count; a resync (isResync > 0) reports one more count.
			if (resultCode != 9) {
				// 记录一个失败的时间戳
				SharedPrefsSettings.getInstance().putLong("LAST_TIME_SYNC_CT_AIL_F_A_FE_BD",
						System.currentTimeMillis());
				SoftUseUploadController.reportCount(31229, false);
				if (isResync > 0) {
					SoftUseUploadController.reportCount(31290, false);
				}
			}
		}

		if (MiuiJumpUtil.isMiuiVersion() && !isMiuiSync) {
			FileLog.logError("SyncContactResultActivity","miui版本非备份联系人");
			subheaderText.setVisibility(View.INVISIBLE);
		}
	}
	
	private void showContactFailSoftFail() {
		adapter.setShowEntries(false);
		// For 9 with 25001 the stage-specific text is written here, while the header background
		// and titles are left as the layout set them.
		if (resultCode == 9) {
			if (errorCode == 25001) {
				// 按同步失败阶段展示不同文案
				showServerEndSyncFailure();
			}
		} else {
			showUnsuccessHeader();
			SoftUseUploadController.reportCount(31155, false);
		}
		// When the subheader stays visible, the early return for 9 with 25001 keeps the stage text
		// from showServerEndSyncFailure. Every other case gets the generic failure text with
		// errorCode.
		if (MiuiJumpUtil.isMiuiVersion() && !isMiuiSync) {
			FileLog.logError("SyncContactResultActivity","miui版本非备份联系人");
			subheaderText.setVisibility(View.INVISIBLE);
		} else {
			// 服务端失败的文案已按同步阶段设置
			if(resultCode == 9 && errorCode == 25001){
				FileLog.logInfo("SyncContactResultActivity", "ISyncDef.SYNC_ERR_TYPE_SERVER_ENDSYNC");
				return;
			}
			String text = getResources().getString(R.string.sync_result_failure, String.valueOf(errorCode));
			subheaderText.setText(text);
		}
	}
	/**
	 * 服务端同步失败的展示
	 */
	private void showServerEndSyncFailure(){
		FileLog.logInfo("SyncContactResultActivity", "mSyncStage = "+syncStage);
		SoftUseUploadController.reportCount(31155, false);
		String desString = "";
		// Stages 8 to 10 pick the photo failure text and 5 to 7 the group failure text. Every
		// other value, including the -1 default, picks the generic text. Example: syncStage 6
		// gives the group text. Each text is formatted with 25001, not with errorCode.
		switch (syncStage) {
			case 8:
			case 9:
			case 10:
				desString = getFailureString(R.string.sync_result_photo_failure);
				break;
			case 5:
			case 6:
			case 7:
				desString = getFailureString(R.string.sync_result_group_failure);
				break;
			case -1:
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			default:
				desString = getFailureString(R.string.sync_result_failure);
				break;
		}
		subheaderText.setText(desString);
	}
	
	private String getFailureString(int resId){
		Resources resources = getResources();
		if(resources != null){
			// The format argument is always 25001. A null Resources yields an empty string rather
			// than an exception.
			return resources.getString(resId, String.valueOf(25001));
		}
		return "";
	}
	private void showUnsuccessHeader() {
		String title = getResources().getString(R.string.synccontact_result_unsucc);
		topbar.setTitleText(title);
		headerText.setText(title);
		headerLayout.setBackgroundResource(R.color.sync_result_exception);
		headerImage.setImageResource(R.drawable.syncinit_fail);
		adapter.setShowEntries(false);
		succLayout.setVisibility(View.VISIBLE);
		// Replaces the layout params with height 0 and weight 3, so succLayout takes its height
		// from its weight in the parent LinearLayout instead of from the XML.
		succLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,3));
		failLayout.setVisibility(View.GONE);
		StatusBarUtil2.setStatusBarColor(SyncContactResultActivity.this, getResources().getColor(R.color.sync_result_exception));
	}

	
	@Override
	protected void onUIInitFinished() {
		try {
			// A null strategy, null config or empty item list skips all card handling, but the
			// list-visibility check and deliverCached still run.
			SyncRecommendConfigStrategy2 strategy = ConfigStrategyFactory.getStrategy100016();
			ResultCardList resultList = null;
			if(strategy!=null){
				resultList = strategy.getSyncRecommendConfig();
			}
			if (resultList != null && resultList.items != null && resultList.items.size() > 0) {
				recommendations.addAll(resultList.items);
				List<ResultCard> needRemoveInfos = new ArrayList<ResultCard>();
				for (ResultCard aRecItem : resultList.items) {
					if (!StringUtil.isBlank(aRecItem.imageUrl)) {
						if ("soft_recover".equalsIgnoreCase(aRecItem.imageUrl)
								|| SyncRecommendConfigStrategy2.softwareBoxActivityName.equalsIgnoreCase(aRecItem.imageUrl)) {
							// The card text is used as a format string with softNum as its one
							// integer argument. Example: text "Restore %d apps" with softNum 7
							// gives "Restore 7 apps". A format error is caught by the outer catch,
							// which skips the remaining card handling.
							if (softNum > 0) {
								String tmpText = aRecItem.styledText.toString();
								aRecItem.styledText = new SpannableString(String.format(Locale.getDefault(), tmpText, softNum));
							} else {
								// 数量为0 不显示数量
								aRecItem.styledText = new SpannableString(getResources().getString(R.string.sync_recommend_jump_to_obterel_new_more));
							}
						} else if ("data_protection".equalsIgnoreCase(aRecItem.imageUrl)) {
							// 数据保险箱：满足条件则不显示卡片，否则展示并上报
							if (DataProtectionAccessor.hasLoginKey()) {
								// Cards are only collected during the loop and removed from
								// recommendations after it. resultList.items itself keeps them.
								needRemoveInfos.add(aRecItem);
							} else {
								SoftUseUploadController.reportCount(31730, false);
							}
						} else if ("game_new".equalsIgnoreCase(aRecItem.imageUrl)
								|| "game_reservation".equalsIgnoreCase(aRecItem.imageUrl)) {
							// Game cards stay unless the stored flag has been set to false; a
							// missing flag counts as true.
							boolean canShow = SharedPrefsSettings.getInstance().getBoolean(
									"C_A_N_S_H_O_W_G_A_M_E_R_E_S_E_R_V_I_O_N", true);
							if (!canShow) {
								needRemoveInfos.add(aRecItem);
							}
						} else if ("newscontent".equalsIgnoreCase(aRecItem.imageUrl)) {
							if (!NewsScanManager.loadScanInfo().enabled) {
								needRemoveInfos.add(aRecItem);
							}
						} else if ("file_conversion".equalsIgnoreCase(aRecItem.imageUrl)) {
							if (!FeatureFlags.enabled) {
								needRemoveInfos.add(aRecItem);
							}
						} else if ("file_backup".equalsIgnoreCase(aRecItem.imageUrl)) {
							if (!FeatureFlags.enabled) {
								needRemoveInfos.add(aRecItem);
							}
						} else if ("file_manage".equalsIgnoreCase(aRecItem.imageUrl)) {
							if (!FeatureFlags.enabled) {
								needRemoveInfos.add(aRecItem);
							}
						} else if ("call_identify".equalsIgnoreCase(aRecItem.imageUrl)) {
							if (!FeatureFlags.enabled) {
								needRemoveInfos.add(aRecItem);
							}
						}
					} else {
						// 如果没有配置资源 根据类型判断
						if (!FeatureFlags.enabled && aRecItem.jumpType == 5) {
							// A card with a blank imageUrl is judged by jumpType alone: jump type
							// 5 is dropped while FeatureFlags.enabled is false.
							needRemoveInfos.add(aRecItem);
						}
					}
				}

				// Removal happens before addRecommendEntries, so removed cards never get a key in
				// shownKeys and can still be shown if the recommender supplies the same text
				// later.
				if (needRemoveInfos.size() > 0) {
					recommendations.removeAll(needRemoveInfos);
				}
				addRecommendEntries();
				adapter.notifyDataSetChanged();
			}
			// The list is hidden when the adapter has nothing to show or when the page belongs to
			// the doctor-detect flow. A later recommender callback makes it visible again.
			if (adapter.getCount() <= 0 || MainUIState.isJumpFromDoctorDetect()) {
				resultListView.setVisibility(View.GONE);
			}
		} catch (Throwable e) {
			// Any failure in the card setup is only printed, so the page still opens with whatever
			// entries were added before it.
			e.printStackTrace();
		}
		
		// Called outside the try, so cached recommender results are handed to rcmListener even
		// when the config step failed.
		SyncContactRecommender.getInstance().deliverCached();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Detaches this activity's listener from the recommender singleton.
		SyncContactRecommender.getInstance().setListener(null);
	}
	
	/**
	 * onCachedAppsLoaded keeps its cards in previousRecommendations, and onNormalAppsLoaded removes
	 * exactly that set before adding the new cards. Cards already copied into entries stay, since
	 * addRecommendEntries only appends. Both callbacks return early whenever
	 * SoftRcmdCtrl.isSoftRcmdAllowed() is false.
	 */
	private AppInfoListListener rcmListener = new AppInfoListListener() {
		
		@Override
		public void onNormalAppsLoaded(List<RcmAppInfo> result) {
			if (!SoftRcmdCtrl.isSoftRcmdAllowed()) {
				return;
			}
			// An empty conversion posts nothing, so the cached cards stay in place.
			final List<ResultCard> converted = convertToRecommendations(result);
			if (!converted.isEmpty()) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Runs on the UI thread, after previousRecommendations was last set by a
						// cached load.
						recommendations.removeAll(previousRecommendations);
						recommendations.addAll(converted);
						addRecommendEntries();
						adapter.notifyDataSetChanged();
						resultListView.setVisibility(View.VISIBLE);
					}
				});
			}
		}
		
		@Override
		public void onCachedAppsLoaded(List<RcmAppInfo> result) {
			if (!SoftRcmdCtrl.isSoftRcmdAllowed()) {
				return;
			}
			List<ResultCard> converted = convertToRecommendations(result);
			if (!converted.isEmpty()) {
				// previousRecommendations is replaced before posting, and the posted runnable
				// reads the field when it runs, so a later cached load that arrives first changes
				// what gets added.
				previousRecommendations.clear();
				previousRecommendations.addAll(converted);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (!previousRecommendations.isEmpty()) {
							recommendations.addAll(previousRecommendations);
							addRecommendEntries();
							adapter.notifyDataSetChanged();
							resultListView.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}
		
		// Game recommendations are ignored on this page.
		@Override
		public void onGameAppsLoaded(List<RcmAppInfo> result) {
			
		}
	};
	
	/**
	 * Builds one selected card per app info, with an AppData as its action. A null or empty input
	 * gives an empty list.
	 */
	private List<ResultCard> convertToRecommendations(List<RcmAppInfo> infos) {
		List<ResultCard> recommendations = new ArrayList<ResultCard>();
		if(infos != null && infos.size() > 0) {
			for (RcmAppInfo aInfo : infos) {
				ResultCard aRecItem = new ResultCard();
				
				AppData appData = new AppData();
				appData.desc = aInfo.description;
				appData.displayName = aInfo.tagText;
				appData.appId = aInfo.appId;
				appData.appName = aInfo.appName;
				appData.detailUrl = aInfo.detailUrl;
				appData.title = aInfo.tagText;
				appData.certSignature = aInfo.certSignature;
				appData.versionName = aInfo.versionName;
				try {
					// A non-numeric md5 string falls back to 0. Example: "123" becomes 123, while
					// "a1b2" becomes 0.
					appData.md5 = Integer.parseInt(aInfo.md5);
				} catch (Throwable e) {
					appData.md5 = 0;
				}
				appData.permissions = aInfo.permissions;
				appData.channel = aInfo.appId;
				// title is assigned three times: from tagText, then from appId, and in the
				// six-field case finally from field 5. channel and url are first set from appId
				// and extraInfo and are replaced by fields 3 and 2 when there are enough fields.
				appData.title = aInfo.appId;
				appData.url = aInfo.extraInfo;
				appData.packageName = aInfo.packageName;
				appData.jumpTo = aInfo.apkUrl;

				aRecItem.cardAction = appData;
				aRecItem.selected = true;
				
				// extraInfo 为 "|" 分隔的卡片展示字段
				String[] varray = StringUtil.nullToEmpty(aInfo.extraInfo).split("\\|");
				// extraInfo is split on a literal '|'. String.split drops trailing empty fields,
				// so "a|b|c|d|e|" yields 5 parts and takes the fallback branch. "T|S|U|C|X|Y||M"
				// yields 8 parts, with moreText "M" and field 6 unused.
				if(varray.length >= 6) {
					aRecItem.packageName = aInfo.appId;
					appData.title = varray[0];
					aRecItem.styledText = new SpannableString(varray[0]);
					aRecItem.subText = varray[1];
					appData.url = varray[2];
					aRecItem.cardAction.channel = varray[3];
					aRecItem.text = varray[4];
					aRecItem.cardAction.title = varray[5];
					if (varray.length >= 8) {
						aRecItem.moreText = varray[7];
					}
					
				} else {
					// In the fallback branch styledText is the appId, which then becomes this
					// card's dedup key in addRecommendEntries.
					aRecItem.packageName = aInfo.appId;
					aRecItem.text = aInfo.tagText;
					aRecItem.subText = aInfo.extraInfo;
					aRecItem.styledText = new SpannableString(aInfo.appId);
				}
				
				recommendations.add(aRecItem);
			}
		}
		return recommendations;
	}
	
	/**
	 * Walks all recommendations on every call and relies on shownKeys to skip cards already added.
	 * The key is styledText, or imageUrl when styledText is empty. A card with neither is never
	 * recorded, so it is appended again on each call. Entries are only appended here, never
	 * removed.
	 */
	private void addRecommendEntries() {
		for (ResultCard aRecItem : recommendations) {
			// 为空或者已经添加 则不处理
			if (aRecItem == null) {
				continue;
			}
			boolean needUpdate = true;
			// Example: two cards whose styledText is "Backup" produce one entry, because the
			// second finds its key already in shownKeys.
			if (!TextUtils.isEmpty(aRecItem.styledText)) {
				if (shownKeys.contains(aRecItem.styledText.toString())) {
					// 如果是已经添加过，则检测下次卡片
					needUpdate = false;
				} else {
					// 添加KEY
					shownKeys.add(aRecItem.styledText.toString());
				}
			} else if (!TextUtils.isEmpty(aRecItem.imageUrl)) {
				if (shownKeys.contains(aRecItem.imageUrl)) {
					// 如果是已经添加过，则检测下次卡片
					needUpdate = false;
				} else {
					// 添加KEY
					shownKeys.add(aRecItem.imageUrl);
				}
			}
			// 更新
			if (needUpdate) {
				SyncResultItem prgmItem = new SyncResultItem(aRecItem);
				entries.add(prgmItem);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		SoftUseUploadController.reportCount(33863, false);
		
		if(adapter != null) {
			// adapter is only assigned once initData has passed its null-intent check, so it can
			// still be null here.
			adapter.removeCompletedEntry();
		}
	}
	
	private void handleProblemClick() {
		if (MiuiJumpUtil.isMiuiVersion() && !isMiuiSync) {
			FileLog.logInfo("SyncContactResultActivity", "handleProblemClick() miui版本 且 不是备份联系人");
			return;
		}
		// Clicking the top area on a successful page (contact 0 with soft 99993 or 99992) does
		// nothing. Every other case only shows a toast that depends on the network and starts no
		// resync.
		if (resultCode == 0) {
			if (softResultCode == 99993 || softResultCode == 99992) {
				FileLog.logWarning("SyncContactResultActivity", "联系人/软件都同步成功了，你还点个毛");
				return;
			}
			if (!NetworkChecker.isNetworkAvailable(getApplicationContext())) {
				Toast.makeText(getApplicationContext(), R.string.synccontact_network_tips, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), R.string.synccontact_resync, Toast.LENGTH_SHORT).show();
			}
		} else {
			FileLog.logInfo("SyncContactResultActivity", "mSyncContactErrorCode/mSyncSoftErrorCode = " + errorCode + "/" + softErrorCode);
			SoftUseUploadController.reportCount(31156, false);
			// The failure branch reports a count before the toast and another after it. The
			// success-with-soft-failure branch above reports neither.
			if (!NetworkChecker.isNetworkAvailable(getApplicationContext())) {
				Toast.makeText(getApplicationContext(), R.string.synccontact_network_tips, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), R.string.synccontact_resync, Toast.LENGTH_SHORT).show();
			}
			SoftUseUploadController.reportCount(31230, false);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the resync case uses this intent.
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.result_sync_finish_btn:
				FileLog.logInfo("SyncContactResultActivity", "R.id.result_sync_finish_btn");
				// The finish button starts the doctor-detect page and returns RESULT_OK in that
				// flow, then finishes in every case.
				if (MainUIState.isJumpFromDoctorDetect()) {
					jumpToDoctorDetect();
					setResult(Activity.RESULT_OK);
				}
				finish();
				SoftUseUploadController.reportCount(31288, false);
				break;
			case R.id.sync_result_top_rlayout:
				handleProblemClick();
				break;
			case R.id.result_fail_contactus:
				// The soft failure count is reported only when the soft code is 99991; the
				// contact-us count at the end is reported every time.
				if (softResultCode == 99991) {
					SoftUseUploadController.reportCount(31156, false);
				}
				if (!NetworkChecker.isNetworkAvailable(getApplicationContext())) {
					Toast.makeText(getApplicationContext(), R.string.synccontact_network_tips, Toast.LENGTH_SHORT).show();
				} else {
					// With the network up the error handler is started, and this page finishes
					// only when the handler reports its accessibility callback.
					PermissionEntrance.handle33003Error(getApplicationContext(), new CheckSolutionCallback() {
						
						@Override
						public void onGuideCallback() {
							
						}
						
						@Override
						public void onAccessibilityCallback() {
							finish();
						}
					}, 1, 1);
				}
				SoftUseUploadController.reportCount(31230, false);
				break;
			case R.id.result_fail_resync:
				FileLog.logInfo("SyncContactResultActivity", "R.id.result_fail_resync 重新同步 = isJumpFromDoctorDetect = " + MainUIState.isJumpFromDoctorDetect());
				// Sets task 21 and clears the stack back to the home activity with CLEAR_TOP
				// before finishing this page.
				UiTaskManager.setTask(21);
				intent.setClass(SyncContactResultActivity.this, MiuiJumpUtil.getHomeActivityClass());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				SoftUseUploadController.reportCount(31231, false);
				break;
			default:
				break;
		}
	}

	/**
	 * CLEAR_TOP reuses an existing doctor-detect instance, and the extra marks that it was opened
	 * from this result page.
	 */
	private void jumpToDoctorDetect() {
		Intent intent = new Intent(this, DoctorDetectNewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("jump_from_sync_result_page", true);
		startActivity(intent);
	}
	
	private void reportJumpResult() {
		// Only the doctor-detect flow (flag set or normal task 22) records a result. Contact code
		// 0 or 9, or soft code 99993 or 99992, gives 513, and anything else gives 514.
		if(!MainUIState.isJumpFromDoctorDetect() &&  UiTaskManager.getNormalTask() != 22){
			FileLog.logInfo("SyncContactResultActivity", "! isJumpFromDoctorDetect");
			return;
		}
		FileLog.logInfo("SyncContactResultActivity", "isJumpFromDoctorDetect");
		
		if (resultCode == 0 || resultCode == 9 ||
				softResultCode == 99993 || softResultCode == 99992) {
			FileLog.logInfo("SyncContactResultActivity", "mResultCode == ISyncDef.SYNC_ERR_TYPE_SUCCEED");
			UiTaskManager.setExtraTask(513);
		} else{// 同步有问题，显示同步结果结果页
			FileLog.logInfo("SyncContactResultActivity", "mResultCode != ISyncDef.SYNC_ERR_TYPE_SUCCEED");
			UiTaskManager.setExtraTask(514);
		}
	}
	@Override
	public void onBackPressed() {
		if(MainUIState.isJumpFromDoctorDetect()){
			jumpToDoctorDetect();
			setResult(Activity.RESULT_OK);
		}
		// The doctor-detect flag is cleared here before leaving, unlike on the top-bar back button
		// and the finish button, which leave it set.
		MainUIState.setJumpFromDoctorDetect(false);
		super.onBackPressed();
		finish();
		SoftUseUploadController.reportCount(31288, false);
		
	}
	
	/**
	 * Does nothing but log; the status bar colour is instead set in showContactAndSoftSuccess and
	 * showUnsuccessHeader to match the header.
	 */
	@Override
	protected void applyStatusBarColor() {
		FileLog.logDebug("SyncContactResultActivity",
				"null set status color");
	}
}
