/*
 * Hands out Binder stubs by numeric id and checks the caller's identity before every remote call.
 * Each stub method first calls isCallerAllowed, which passes Binder.getCallingUid() to
 * SignatureVerifier.isAllowedUid. A rejected call returns silently, so its callback is never
 * invoked. An allowed call creates that stub's model or handler on first use and forwards its
 * arguments and callback unchanged. Stubs are cached in fields, so later getStub calls with the
 * same id reach the same object and the same model state.
 */
package com.tencent.belnonor.service.share;

import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.qqpimlite.autobackup.IShareAutoBackup;
import com.tencent.qqpimlite.changenotice.ShareChangeNotice;
import com.tencent.qqpimlite.commom.DataEntity;
import com.tencent.qqpimlite.commom.ShareCallback;
import com.tencent.qqpimlite.login.ShareLoginStub;
import com.tencent.qqpimlite.mergecontact.ShareContactMergeStub;
import com.tencent.qqpimlite.secure.ShareSecureStub;
import com.tencent.qqpimlite.statistics.ShareStatisticsStub;
import com.tencent.qqpimlite.sync.ShareSyncStub;
import com.tencent.wscl.wslib.platform.FileLog;

import org.json.JSONException;

import account.AccountApiProvider;
import app.AppContext;
import app.share3.AutoBackupShareHandler;
import app.share3.ShareTokenHandler;
import app.share3.ContactMergeHandler;
import app.share3.ShareLoginModel;
import app.share3.ShareSecureModel;
import app.share3.ShareStatisticsModel;
import app.share3.ShareSyncModel;

public final class StubBinderManage {
	private SeldaLinLoginStub loginStub;
	private SeldaLinSyncStub syncStub;
	private SeldaLinStatisticsStub statisticsStub;
	private SeldaLinSecureStub secureStub;
	private SeldaLinContactMergeStub contactMergeStub;
	private SeldaLinChangeNoticeStub changeNoticeStub;
	private SeldaLinAutoBackup autoBackupStub;

	// 返回sharedBinder
	public IBinder getStub(int stubId) {
		// Each id from 1 to 7 maps to one cached stub; for example, getStub(2) called twice
		// returns the same SeldaLinSyncStub both times.
		switch (stubId) {
		case 1:
			if (loginStub == null) {
				loginStub = new SeldaLinLoginStub();
			}
			return loginStub;
		case 2:
			if (syncStub == null) {
				syncStub = new SeldaLinSyncStub();
			}
			return syncStub;
		case 3:
			if (statisticsStub == null) {
				statisticsStub = new SeldaLinStatisticsStub();
			}
			return statisticsStub;
		case 4:
			if (secureStub == null) {
				secureStub = new SeldaLinSecureStub();
			}
			return secureStub;
		case 5:
			if (contactMergeStub == null) {
				contactMergeStub = new SeldaLinContactMergeStub();
			}
			return contactMergeStub;
		case 6:
			if (changeNoticeStub == null) {
				changeNoticeStub = new SeldaLinChangeNoticeStub();
			}
			return changeNoticeStub;
		case 7:
			if (autoBackupStub == null) {
				autoBackupStub = new SeldaLinAutoBackup();
			}
			return autoBackupStub;
		}
		// Ids outside 1 to 7, including 0 and negatives, get null.
		return null;
	}

	/**
	 * 判断是否是合法调用方
	 * 
	 * @return true 合法，false 不合法
	 */
	private boolean isCallerAllowed() {
		// getCallingUid reports the remote process only while an incoming transaction is being
		// handled on this thread, which is why this check runs at the start of each stub method.
		int callerUid = Binder.getCallingUid();
		return SignatureVerifier.isAllowedUid(AppContext.context, callerUid);
	}

	private void replyVersionCheck(ShareCallback callback) throws RemoteException {
		// versionCode stays 0 if this app's own package lookup fails, and the reply then reports
		// check_version as false.
		int versionCode = 0;
		try {
			versionCode = AppContext.context.getPackageManager().getPackageInfo(AppContext.context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			DataEntity dataEntity = new DataEntity();
			// True when this app's versionCode is at least 1155; for example, 1154 gives false and
			// 1155 gives true. The result is sent with code 0.
			dataEntity.put("check_version", versionCode >= 1155);
			callback.onResultGot(0, dataEntity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录服务
	 */
	private class SeldaLinLoginStub extends ShareLoginStub {
		/**
		 * Created with the stub and then reused, so all login, captcha and verification calls on
		 * this stub go to the same model instance.
		 */
		private ShareLoginModel loginModel = new ShareLoginModel();

		/**
		 * Answers only with the version check and does not touch loginModel.
		 */
		@Override
		public void register(ShareCallback callback) throws RemoteException {
			if (!isCallerAllowed())
				return;
			replyVersionCheck(callback);
		}

		@Override
		public void login(int type, String account, String pwd, ShareCallback cb) throws RemoteException {
			if (!isCallerAllowed())
				return;
			FileLog.logInfo("StubBinderManage", "login()");
			// loginModel is already set when the field is initialized, so this branch only matters
			// if the field is ever cleared.
			if (loginModel == null) {
				loginModel = new ShareLoginModel();
			}
			loginModel.login(type, account, pwd, cb);
		}

		@Override
		public void unregister(ShareCallback cb) throws RemoteException {
			if (!isCallerAllowed())
				return;
			FileLog.logInfo("StubBinderManage", "quickLogin()");
			if (loginModel == null) {
				loginModel = new ShareLoginModel();
			}
			// Forwards to loginQuick2; any result reaches the caller through cb.
			loginModel.loginQuick2(cb);
		}

		@Override
		public void bindAccount(String account, String pwd, ShareCallback cb) throws RemoteException {
			if (!isCallerAllowed())
				return;
			if (loginModel == null) {
				loginModel = new ShareLoginModel();
			}
			loginModel.verifyPimPwd2(account, pwd, cb);
		}

		@Override
		public void refresh(ShareCallback cb) throws RemoteException {
			if (!isCallerAllowed())
				return;
			FileLog.logInfo("StubBinderManage", "identityVerify()");
			if (loginModel == null) {
				loginModel = new ShareLoginModel();
			}
			// Forwards to getLoginKey with the same callback.
			loginModel.getLoginKey(cb);
		}

		@Override
		public void loginWithAccount(String code, String captcha, ShareCallback cb) throws RemoteException {
			if (!isCallerAllowed())
				return;
			FileLog.logInfo("StubBinderManage", "verifyCode()");
			if (loginModel == null) {
				loginModel = new ShareLoginModel();
			}
			// Passes code and captcha in that order to requestVerifyCode.
			loginModel.requestVerifyCode(code, captcha, cb);
		}

		@Override
		public void checkLogin(ShareCallback cb) throws RemoteException {
			if (!isCallerAllowed())
				return;
			FileLog.logInfo("StubBinderManage", "verifyCode()");
			if (loginModel == null) {
				loginModel = new ShareLoginModel();
			}
			// Forwards to refreshCaptcha; it takes no arguments besides the callback.
			loginModel.refreshCaptcha(cb);
		}
	}

	/**
	 * Sync服务
	 */
	private class SeldaLinSyncStub extends ShareSyncStub {
		/**
		 * volatile makes a model created inside the synchronized blocks visible to addSyncTask and
		 * syncData, which read it without taking the lock.
		 */
		volatile ShareSyncModel syncModel = null;

		@Override
		public void initSyncSettingsForSDK(int product) throws RemoteException {
			if (!isCallerAllowed())
				return;
			FileLog.logInfo("StubBinderManage", "initSyncSettingsForSDK() product = " + product);
			// Locking on the stub means that if initSyncSettingsForSDK and readSyncLog race on a
			// null model, only one ShareSyncModel is created.
			synchronized (this) {
				if (syncModel == null) {
					syncModel = new ShareSyncModel();
				}
			}
			// init runs outside the lock, and every call runs it again with the given product.
			syncModel.init(AppContext.context, product);
		}

		@Override
		public void addSyncTask(int productId, int idTypeValue) throws RemoteException {
			if (!isCallerAllowed())
				return;
			FileLog.logInfo("StubBinderManage", "addSyncTask() dataType = " + productId + " syncType = " + idTypeValue);
			// addSyncTask and syncData do nothing until initSyncSettingsForSDK or readSyncLog has
			// created the model. syncData then never invokes cb, so callers must run
			// initSyncSettingsForSDK first, then addSyncTask, then syncData.
			if (syncModel != null) {
				syncModel.startSyncTask(productId, idTypeValue);
			}
		}

		@Override
		public void syncData(ShareCallback cb) throws RemoteException {
			if (!isCallerAllowed())
				return;
			FileLog.logInfo("StubBinderManage", "syncData()");
			if (syncModel != null) {
				syncModel.startSync(cb);
			}
		}

		@Override
		public void readSyncLog(ShareCallback cb) throws RemoteException {
			if (!isCallerAllowed())
				return;
			FileLog.logInfo("StubBinderManage", "readSyncLog()");
			synchronized (this) {
				if (syncModel == null) {
					syncModel = new ShareSyncModel();
				}
			}
			// readSyncLog can create the model without calling init, so logs can be queried before
			// any sync settings are set up.
			syncModel.querySyncLogs(cb);
		}
	}

	/**
	 * 统计服务
	 */
	private class SeldaLinStatisticsStub extends ShareStatisticsStub {
		/**
		 * One model serves all three statistics calls and is created by whichever call comes
		 * first, without locking.
		 */
		private ShareStatisticsModel mShareStatisticsModel;

		@Override
		public void getLocalContactNum(ShareCallback cb) throws RemoteException {
			if (!isCallerAllowed())
				return;
			if (mShareStatisticsModel == null) {
				mShareStatisticsModel = new ShareStatisticsModel();
			}
			// Served by getServerContactNum2; the count reaches the caller through cb.
			mShareStatisticsModel.getServerContactNum2(cb);
		}

		@Override
		public void getNetContactNum(ShareCallback cb) throws RemoteException {
			if (!isCallerAllowed())
				return;
			if (mShareStatisticsModel == null) {
				mShareStatisticsModel = new ShareStatisticsModel();
			}
			// Served by syncContacts on the same model instance.
			mShareStatisticsModel.syncContacts(cb);
		}

		@Override
		public void getContactChange(ShareCallback cb) throws RemoteException {
			if (!isCallerAllowed())
				return;
			if (mShareStatisticsModel == null) {
				mShareStatisticsModel = new ShareStatisticsModel();
			}
			// Served by syncLocalDataChange, which receives only the callback.
			mShareStatisticsModel.syncLocalDataChange(cb);
		}
	}

	/**
	 * 安全服务
	 */
	private class SeldaLinSecureStub extends ShareSecureStub {
		/**
		 * All five secure calls share this instance. For example, requestVcode2 from
		 * startShareByName and bindPhone3 from startShareWithDetails run on the same model.
		 */
		private ShareSecureModel mShareSecureModel;

		@Override
		public void startShare(int type, ShareCallback cb) throws RemoteException {
			if (!isCallerAllowed())
				return;
			if (mShareSecureModel == null) {
				mShareSecureModel = new ShareSecureModel();
			}
			mShareSecureModel.accountSecurityQuery2(type, cb);
		}

		@Override
		public void startShareByName(int type, String phoneNumber, ShareCallback cb) throws RemoteException {
			if (!isCallerAllowed())
				return;
			if (mShareSecureModel == null) {
				mShareSecureModel = new ShareSecureModel();
			}
			mShareSecureModel.requestVcode2(type, phoneNumber, cb);
		}

		@Override
		public void startShareWithDetails(int procudId, String account, int countryCode, String phoneNumber, String verifyCode, ShareCallback cb) throws RemoteException {
			if (!isCallerAllowed())
				return;
			if (mShareSecureModel == null) {
				mShareSecureModel = new ShareSecureModel();
			}
			// Forwards procudId, account, countryCode, phoneNumber and verifyCode in the same
			// order they were received.
			mShareSecureModel.bindPhone3(procudId, account, countryCode, phoneNumber, verifyCode, cb);
		}

		@Override
		public void cancelShareWithDetails(int procudId, String account, int countryCode, String phoneNumber, String verifyCode, ShareCallback cb) throws RemoteException {
			if (!isCallerAllowed())
				return;
			if (mShareSecureModel == null) {
				mShareSecureModel = new ShareSecureModel();
			}
			// Takes the same six arguments as startShareWithDetails, but they go to unbindPhone2.
			mShareSecureModel.unbindPhone2(procudId, account, countryCode, phoneNumber, verifyCode, cb);
		}

		@Override
		public void cancelShareByName(int procudId, String sid, ShareCallback cb) throws RemoteException {
			if (!isCallerAllowed())
				return;
			if (mShareSecureModel == null) {
				mShareSecureModel = new ShareSecureModel();
			}
			// Passes sid to deviceAuthorize together with procudId.
			mShareSecureModel.deviceAuthorize(procudId, sid, cb);
		}
	}

	/**
	 * 联系人备份还原服务
	 */
	private class SeldaLinContactMergeStub extends ShareContactMergeStub {
		private ContactMergeHandler mShareContactMergeModel;

		@Override
		public void register(ShareCallback callback) throws RemoteException {
			if (!isCallerAllowed())
				return;
			// Sends the same version-check reply as the login stub's register method.
			replyVersionCheck(callback);
		}

		@Override
		public void unregister(ShareCallback callback) throws RemoteException {
			if (!isCallerAllowed())
				return;
			if (mShareContactMergeModel == null) {
				mShareContactMergeModel = new ContactMergeHandler();
			}
			// unregister is served by queryContactMergeState on a handler created on first use.
			mShareContactMergeModel.queryContactMergeState(callback);
		}

		@Override
		public void merge(ShareCallback callback) throws RemoteException {
			if (!isCallerAllowed())
				return;
			if (mShareContactMergeModel == null) {
				mShareContactMergeModel = new ContactMergeHandler();
			}
			// merge is served by queryContactMergeNum on the same handler.
			mShareContactMergeModel.queryContactMergeNum(callback);
		}
	}

	/**
	 * 通知服务
	 */
	private class SeldaLinChangeNoticeStub extends ShareChangeNotice.Stub {
		private ShareTokenHandler mShareChangeNoticeModel;

		@Override
		public void register(ShareCallback cb) throws RemoteException {
			if (!isCallerAllowed())
				return;
			if (mShareChangeNoticeModel == null) {
				mShareChangeNoticeModel = new ShareTokenHandler();
			}
			// register is served by getToken.
			mShareChangeNoticeModel.getToken(cb);
		}

		@Override
		public void unregister(ShareCallback cb) throws RemoteException {
			if (!isCallerAllowed())
				return;
			if (mShareChangeNoticeModel == null) {
				mShareChangeNoticeModel = new ShareTokenHandler();
			}
			// The account's login state is read on every call. When it reports not logged in,
			// getNotBackupAppNum is skipped and the callback instead receives an error carrying
			// the string "notLogin".
			boolean isLogined = AccountApiProvider.getAccount().isLogined();
			if (isLogined) {
				mShareChangeNoticeModel.getNotBackupAppNum(cb);
			} else {
				mShareChangeNoticeModel.notifyError(cb, "notLogin");
			}

		}

		@Override
		public void refresh(ShareCallback cb) throws RemoteException {
			if (!isCallerAllowed())
				return;
			if (mShareChangeNoticeModel == null) {
				mShareChangeNoticeModel = new ShareTokenHandler();
			}
			// refresh is served by getSyncStatus.
			mShareChangeNoticeModel.getSyncStatus(cb);
		}
	}

	/**
	 * 自动备份服务
	 */
	private class SeldaLinAutoBackup extends IShareAutoBackup.Stub {
		private AutoBackupShareHandler mShareAutoBackupModel;

		@Override
		public void queryAutoBackup(ShareCallback cb) throws RemoteException {
			if (!isCallerAllowed())
				return;
			if (mShareAutoBackupModel == null) {
				mShareAutoBackupModel = new AutoBackupShareHandler();
			}
			// queryAutoBackup is served by queryAutoBackupState.
			mShareAutoBackupModel.queryAutoBackupState(cb);
		}

		@Override
		public void reqOpen(int procudId, String account, String qua, long uin) throws RemoteException {
			if (!isCallerAllowed())
				return;
			if (mShareAutoBackupModel == null) {
				mShareAutoBackupModel = new AutoBackupShareHandler();
			}
			// reqOpen takes no callback, so whatever handleAutoBackupRequest produces does not
			// come back to the caller through this call.
			mShareAutoBackupModel.handleAutoBackupRequest(procudId, account, qua, uin);
		}

		@Override
		public void reqClose(ShareCallback cb) throws RemoteException {
			if (!isCallerAllowed())
				return;
			if (mShareAutoBackupModel == null) {
				mShareAutoBackupModel = new AutoBackupShareHandler();
			}
			// reqClose is served by disableAutoBackup, which reports through cb.
			mShareAutoBackupModel.disableAutoBackup(cb);
		}
	}
}
