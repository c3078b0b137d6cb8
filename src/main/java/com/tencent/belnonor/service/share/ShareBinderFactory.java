/*
 * Builds the binder objects behind each service type and checks the caller before each remote
 * call. getBinder maps types 1 to 6 onto six inner stubs, each created once per factory and reused
 * for later binds. Every stub method first calls isCallerTrusted, which passes
 * Binder.getCallingUid to AppSignatureChecker; on failure the method returns without touching the
 * callback. Otherwise the stub creates its own model object on first use and forwards the
 * arguments and ShareCallback to it. Two stubs answer checkVersion here through sendVersionInfo
 * instead.
 */
package com.tencent.belnonor.service.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.belnonor.service.share.notice.LoginModel;
import com.tencent.qqpim.service.share.notice.MergeContactChecker;
import com.tencent.belnonor.service.share.notice.SecureModel;
import com.tencent.qqpim.service.share.notice.ShareChangeNoticeModel;
import com.tencent.belnonor.service.share.notice.ShareSyncModel;
import com.tencent.belnonor.service.share.notice.StatisticsModel;
import com.tencent.qqpimlite.changenotice.IShareChangeNotice;
import com.tencent.qqpimlite.commom.DataEntity;
import com.tencent.qqpimlite.commom.ShareCallback;
import com.tencent.qqpimlite.login.ShareLoginStub;
import com.tencent.qqpimlite.mergecontact.ShareMergeContactStub;
import com.tencent.qqpimlite.secure.ShareSecureStub;
import com.tencent.qqpimlite.statistics.ShareStatisticsStub;
import com.tencent.qqpimlite.sync.ShareSyncStub;
import com.tencent.wscl.wslib.platform.Logger;

import org.json.JSONException;

public class ShareBinderFactory {

    /**
     * Context handed to every model call that needs one and to the signature check;
     * SeldaLinService supplies it when it creates the factory.
     */
    private final Context context;
    /**
     * The stub fields are filled only by getBinder and live as long as this factory, so repeated
     * binds of one type get the same binder object.
     */
    private LoginStub loginStub;
    private SyncStub syncStub;
    private BackupStub backupStub;
    private DataStub dataStub;
    private VersionStub versionStub;
    private ContactStub contactStub;

    public ShareBinderFactory(Context context) {
        this.context = context;
    }

    // Returns the lazily created binder for the requested service type, or null for unknown types
    public IBinder getBinder(int serviceType) {
        IBinder iBinder = null;
        // The type number picks the interface: 1 gives the login stub, 2 the sync stub, 3 the
        // statistics stub BackupStub, 4 the secure stub DataStub, 5 the merge-contact stub
        // VersionStub and 6 the change-notice stub ContactStub.
        switch (serviceType) {
            case 1:
                if (loginStub == null) {
                    loginStub = new LoginStub();
                }
                iBinder = loginStub;
                break;
            case 2:
                if (syncStub == null) {
                    syncStub = new SyncStub();
                }
                iBinder = syncStub;
                break;
            case 3:
                if (backupStub == null) {
                    backupStub = new BackupStub();
                }
                iBinder = backupStub;
                break;
            case 4:
                if (dataStub == null) {
                    dataStub = new DataStub();
                }
                iBinder = dataStub;
                break;
            case 5:
                if (versionStub == null) {
                    versionStub = new VersionStub();
                }
                iBinder = versionStub;
                break;
            case 6:
                if (contactStub == null) {
                    contactStub = new ContactStub();
                }
                iBinder = contactStub;
                break;
        }
        return iBinder;
    }

    private boolean isCallerTrusted() {
        // Outside an incoming transaction this returns the process's own UID, so the check has to
        // run inside the stub method itself, before any hand-off to another thread.
        final int callingUID = Binder.getCallingUid();
        return AppSignatureChecker.isTrustedCaller(context, callingUID);
    }

    /**
     * Replies through the callback with result code 0 and a "check_version" boolean telling
     * whether this app's own versionCode is at least 1155.
     */
    private void sendVersionInfo(ShareCallback shareCallback) throws RemoteException {
        int versionCode = 0;
        try {
            // If the own package cannot be found, versionCode stays 0 and the reply reports false.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        try {
            DataEntity de = new DataEntity();
            // For example, versionCode 1154 gives false and 1155 gives true.
            final boolean isVersionSupported = (versionCode >= 1155);
            de.put("check_version", isVersionSupported);
            shareCallback.onResult(0, de);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Served for type 3; forwards contact and record count queries to one StatisticsModel, created
     * on the first call that passes the check.
     */
    private class BackupStub extends ShareStatisticsStub {
        private StatisticsModel delegate;

        @Override
        public void getLocalContactNum(ShareCallback callback) throws RemoteException {
            // A caller that fails the check gets neither a callback nor an exception, so a client
            // waiting on its callback sees no answer.
            if (isCallerTrusted()) {
                if (delegate == null) {
                    delegate = new StatisticsModel();
                }
                // getLocalContactNum maps to the model's getLocalContactNum3 and receives the
                // context; syncContactChanges below passes only the callback.
                delegate.getLocalContactNum3(context, callback);
            }
        }

        @Override
        public void fetchRecordNum(ShareCallback callback) throws RemoteException {
            if (isCallerTrusted()) {
                if (delegate == null) {
                    delegate = new StatisticsModel();
                }
                delegate.fetchRecordNum(context, callback);
            }
        }

        @Override
        public void syncContactChanges(ShareCallback callback) throws RemoteException {
            if (isCallerTrusted()) {
                if (delegate == null) {
                    delegate = new StatisticsModel();
                }
                delegate.syncContactChanges(callback);
            }
        }
    }


    /**
     * Served for service type 1. The LoginModel is created with the stub, so one instance serves
     * all callers of this stub.
     */
    private class LoginStub extends ShareLoginStub {
        private LoginModel delegate = new LoginModel();

        @Override
        public void login(int loginType, String account, String password, ShareCallback callback) throws RemoteException {
            if (isCallerTrusted()) {
                Logger.i("StubBinderManage", "login()");
                if (delegate == null) {
                    delegate = new LoginModel();
                }
                delegate.login(loginType, account, password, callback);
            }
        }

        @Override
        public void quickLogin(ShareCallback callback) throws RemoteException {
            if (isCallerTrusted()) {
                Logger.i("StubBinderManage", "quickLogin()");
                if (delegate == null) {
                    delegate = new LoginModel();
                }
                // The interface and model names differ here and below: quickLogin calls
                // loginQuick2, verifyPimPwd calls verifyPimPwd2, identityVerify calls
                // queryLoginKey.
                delegate.loginQuick2(callback);
            }
        }

        @Override
        public void verifyPimPwd(String account, String password, ShareCallback callback) throws RemoteException {
            if (isCallerTrusted()) {
                if (delegate == null) {
                    delegate = new LoginModel();
                }
                delegate.verifyPimPwd2(account, password, callback);
            }
        }

        @Override
        public void identityVerify(ShareCallback callback) throws RemoteException {
            if (isCallerTrusted()) {
                Logger.i("StubBinderManage", "identityVerify()");
                if (delegate == null) {
                    delegate = new LoginModel();
                }
                delegate.queryLoginKey(callback);
            }
        }

        @Override
        public void verifyCode(String key, String code, ShareCallback callback) throws RemoteException {
            if (isCallerTrusted()) {
                Logger.i("StubBinderManage", "verifyCode()");
                if (delegate == null) {
                    delegate = new LoginModel();
                }
                delegate.verifyCode(key, code, callback);
            }
        }

        @Override
        public void refreshCaptcha(ShareCallback callback) throws RemoteException {
            if (isCallerTrusted()) {
                Logger.i("StubBinderManage", "verifyCode()");
                if (delegate == null) {
                    delegate = new LoginModel();
                }
                delegate.refreshCaptcha(callback);
            }
        }

        /**
         * Gives the same reply as VersionStub.checkVersion, since both go through sendVersionInfo;
         * changing the version threshold there affects both stubs.
         */
        @Override
        public void checkVersion(ShareCallback callback) throws RemoteException {
            if (isCallerTrusted()) {
                sendVersionInfo(callback);
            }
        }

    }

    /**
     * Served for type 2. The volatile delegate is created under the stub's monitor, only by
     * initSyncSettingsForSDK or readSyncLog, so concurrent binder threads build at most one
     * ShareSyncModel and every thread sees it once set.
     */
    private class SyncStub extends ShareSyncStub {
        volatile ShareSyncModel delegate = null;

        @Override
        public void initSyncSettingsForSDK(int access) throws RemoteException {
            if (isCallerTrusted()) {
                Logger.i("StubBinderManage", "initSyncSettingsForSDK() product = " + access);
                synchronized (this) {
                    if (delegate == null) {
                        delegate = new ShareSyncModel();
                    }
                }
                // Read after the lock is released; the field is never set back to null, so it
                // cannot be null at this point.
                delegate.initSync(context, access);
            }
        }

        @Override
        public void addSyncTask(int dataType, int syncType) throws RemoteException {
            if (isCallerTrusted()) {
                Logger.i("StubBinderManage", "addSyncTask() dataType = " + dataType + " syncType = " + syncType);
                // addSyncTask and syncData do nothing until initSyncSettingsForSDK or readSyncLog
                // has created the model, so a task added before that is dropped with no error or
                // callback.
                if (delegate != null) {
                    delegate.addSyncTask(dataType, syncType);
                }
            }
        }

        @Override
        public void syncData(ShareCallback callback) throws RemoteException {
            if (isCallerTrusted()) {
                Logger.i("StubBinderManage", "syncData()");
                if (delegate != null) {
                    delegate.startSync(callback);
                }
            }
        }

        @Override
        public void readSyncLog(ShareCallback callback) throws RemoteException {
            if (isCallerTrusted()) {
                Logger.i("StubBinderManage", "readSyncLog()");
                synchronized (this) {
                    if (delegate == null) {
                        delegate = new ShareSyncModel();
                    }
                }
                // readSyncLog creates the model itself, so querying the log works even before
                // initSyncSettingsForSDK has been called.
                delegate.querySyncLog(callback);
            }
        }
    }

    /**
     * Served for type 4; forwards account security, phone binding and authorization calls to one
     * SecureModel created on the first call that passes the check.
     */
    private class DataStub extends ShareSecureStub {
        private SecureModel delegate;

        @Override
        public void queryAccountSecurity(int loginChannel, ShareCallback callback) throws RemoteException {
            if (isCallerTrusted()) {
                if (delegate == null) {
                    delegate = new SecureModel();
                }
                delegate.queryAccountSecurity(loginChannel, callback);
            }
        }

        @Override
        public void unbindPhone(int loginChannel, String loginJson, int type, String name, String mobileCode, ShareCallback callback) throws RemoteException {
            if (isCallerTrusted()) {
                if (delegate == null) {
                    delegate = new SecureModel();
                }
                // unbindPhone and bindPhone map to the model's unbindPhone2 and bindPhone2, with
                // the arguments passed in the same order.
                delegate.unbindPhone2(loginChannel, loginJson, type, name, mobileCode, callback);
            }
        }

        @Override
        public void requestVerifyCode(int loginChannel, String loginJson, ShareCallback callback) throws RemoteException {
            if (isCallerTrusted()) {
                if (delegate == null) {
                    delegate = new SecureModel();
                }
                delegate.requestVerifyCode(loginChannel, loginJson, callback);
            }
        }

        @Override
        public void bindPhone(int loginChannel, String loginJson, int type, String name, String mobileCode, ShareCallback callback) throws RemoteException {
            if (isCallerTrusted()) {
                if (delegate == null) {
                    delegate = new SecureModel();
                }
                delegate.bindPhone2(loginChannel, loginJson, type, name, mobileCode, callback);
            }
        }

        @Override
        public void authorize(int loginChannel, String loginJson, ShareCallback callback) throws RemoteException {
            if (isCallerTrusted()) {
                if (delegate == null) {
                    delegate = new SecureModel();
                }
                delegate.authorize(loginChannel, loginJson, callback);
            }
        }
    }

    /**
     * Served for type 5; checkMergeContacts goes to a MergeContactChecker, which receives the
     * callback first and then the context.
     */
    private class VersionStub extends ShareMergeContactStub {
        private MergeContactChecker delegate;

        @Override
        public void mergeContacts(ShareCallback callback) throws RemoteException {
        }

        @Override
        public void checkMergeContacts(ShareCallback callback) throws RemoteException {
            if (isCallerTrusted()) {
                if (delegate == null) {
                    delegate = new MergeContactChecker();
                }
                delegate.checkMergeContacts(callback, context);
            }
        }

        @Override
        public void checkVersion(ShareCallback callback) throws RemoteException {
            if (isCallerTrusted()) {
                sendVersionInfo(callback);
            }
        }
    }

    /**
     * Served for type 6; extends the IShareChangeNotice.Stub class directly and forwards listener
     * registration and count queries to one ShareChangeNoticeModel.
     */
    private class ContactStub extends IShareChangeNotice.Stub {

        private ShareChangeNoticeModel delegate;

        @Override
        public void registerListener(ShareCallback callback) throws RemoteException {
            if (isCallerTrusted()) {
                if (delegate == null) {
                    delegate = new ShareChangeNoticeModel();
                }
                // Every registration, from any caller that passes the check, reaches the same
                // model instance, because the stub and its delegate live as long as the factory.
                delegate.registerListener(callback);
            }
        }

        @Override
        public void queryNotBackupAppNum(ShareCallback callback) throws RemoteException {
            if (isCallerTrusted()) {
                if (delegate == null) {
                    delegate = new ShareChangeNoticeModel();
                }
                delegate.queryNotBackupAppNum(callback);
            }
        }

        @Override
        public void reportUnsyncCount(ShareCallback callback) throws RemoteException {
            if (isCallerTrusted()) {
                if (delegate == null) {
                    delegate = new ShareChangeNoticeModel();
                }
                delegate.reportUnsyncCount(callback);
            }
        }
    }
}
