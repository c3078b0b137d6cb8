/*
 * Drives an initial contact sync and reports each stage to a listener as Android Message objects.
 * beginInitSync stores the sync type and may first check the settings file, then fetch a guid and
 * the user identity on a background executor. handleInitResult turns that identity result into
 * either a listener message or a call to startInitTask. startInitTask runs a ContactSyncer whose
 * success and failure callbacks both start SyncThread, which builds a SyncManager with this object
 * as observer and picks the sync action from initType. Sync states arriving in onSyncStateChanged
 * become listener codes, and the all-finished state also uploads the result and updates the newest
 * sync log.
 */
package app.sync;

import android.content.Context;
import android.os.Message;

import com.tencent.belnonor.dao.contact.SYSContactGroupDao;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.SyncLogMgrFactory;
import com.tencent.belnonor.sdk.accesslayer.def.BaseHighPriorityThread;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.def.SyncLogEntity;
import com.tencent.belnonor.sdk.accesslayer.interfaces.ISyncLogMgr;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessorObsv;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UseStateTracker;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.TraceLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import account.AccountApiProvider;
import account.AccountInfoApi;
import account.login2.UserIdentityProcessor;
import executor.BackgroundExecutor;
import app.config4.ProtocolConfig;
import app.contactsync2.ContactSyncer;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.startup.task.ContactChangeRefreshTask;
import app.report2.SoftUseUploadController;
import feature.flags.FeatureFlags;
import settings2.SettingFileManager;
import sync.SyncActions;
import sync.SyncManager;

/**
 * Implements the sync processor observer so the SyncManager built in SyncThread can call back
 * onSyncStateChanged and onPostSyncData.
 */
public class SyncInitLogic implements ISyncProcessorObsv {
  private static final String TAG = "c";

  private final Context context;
  private final SyncInitLogicListener listener;
  /**
   * Sync type given to beginInitSync and read later by startInitTask and SyncThread, possibly on
   * other threads. It stays 0 until the first call, and 0 matches no case in either switch.
   */
  private int initType = 0;

	public SyncInitLogic(Context context, SyncInitLogicListener listener) {
		this.context = context;
		this.listener = listener;
	}

  /**
   * 开始初始化同步
   *
   */
  public void beginInitSync(int flag, boolean isGetUserIdentity ) {
    TraceLog.log(TAG + " beginInitSync  isRunGetUserIdentity : " + Boolean.toString(isGetUserIdentity));
    // Stored before any work is scheduled so the later switches see the requested type.
    this.initType = flag;
    // Code 20 goes to the listener first, before either branch runs.
    postMessage(20);
    // With identity lookup, the settings check, tracker activation, guid fetch and identity
    // request all run off the calling thread. The identity result reaches handleInitResult, which
    // starts the sync task only for result 0 when no PIM check is needed.
    if (isGetUserIdentity) {
      BackgroundExecutor.getInstance().execute(new Runnable() {
        public void run() {
          // A broken settings file is handled and reported as result 2, so handleInitResult posts
          // code 19 and the guid and identity steps are skipped.
          if (!SettingFileManager.isSettingFileValid()) {
            // check if settingFile is broken
            SettingFileManager.handleInvalidSettingFile();
            handleInitResult(2,0);
            TraceLog.log(TAG + " beginInitSync  " + "!SettingFileCheck.isSettingFileValid() RESULT_LOGINKEY_EXPIRED");
            return;
          }
          UseStateTracker.getInstance().activate();
          TraceLog.log(TAG + " beginInitSync  " + "getGuidAsync");
          SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
              TraceLog.log(TAG + " getGuidAsync  " + "onCallback : guid" + guid);
              TraceLog.log(TAG + " getGuidAsync  " + "onCallback : getUserIdentity");
              // The identity result is passed on with arg2 0, so case 6 reports 0 as its detail.
              UserIdentityProcessor.getInstance().getUserIdentity3(guid, new UserIdentityProcessor.ResultListener() {
                @Override
                public void onResult(int result) {
                  handleInitResult(result, 0);
                }
              });
            }
          });
        }
      });
    } else {
      // Without identity lookup the contact sync starts at once on the calling thread.
      startInitTask();
    }
	}
  /**
   * Maps initType to a ContactSyncer mode and starts it. syncStateCallback is a field set at
   * construction, so it exists by the time this runs.
   */
  private void startInitTask() {
    if (FeatureFlags.enabled) {
      SoftUseUploadController.reportCount(33346,false);
      FileLog.logInfo(TAG + "EMID","_EMID_BELNONOR_Sync");
    }
    ContactSyncer syncer = new ContactSyncer(syncStateCallback);
    // Types other than 201, 215 and -213 (for example 203, 213 or 202) leave the mode UNKNOW but
    // still start the syncer; SyncThread then acts on those types.
    ContactSyncer.SyncMode syncMode = ContactSyncer.SyncMode.UNKNOW;
    switch (initType){
      case 201:
        syncMode = ContactSyncer.SyncMode.INIT_MERGE;
        break;
      case 215:
        syncMode = ContactSyncer.SyncMode.INIT_LOCAL;
        break;
      case -213:
        syncMode = ContactSyncer.SyncMode.INIT_CLOUD;
        break;
    }
    syncer.start(syncMode);
  }
  /**
   * Each start builds a fresh SyncManager for the current account with this object as its
   * observer, then waits for a guid before acting.
   */
  private class SyncThread extends BaseHighPriorityThread {
    @Override
    public void run() {
      super.run();
      AccountInfoApi account = AccountApiProvider.getAccount();
      // Counted once per thread start and handed to SyncManager with the account's type, name and
      // login key.
      int localContactNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(context);
      // Declared final so the guid callback below can use it.
      final SyncActions actions = new SyncManager(context, SyncInitLogic.this,
              account.getAccountType(), account.getAccount(),
              account.getLoginKey(), 1, 0, localContactNum);
      SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    @Override
                    public void onGuid(String guid) {
                        FileLog.logInfo(TAG,"SyncInitLogic SyncThread guid = " + guid);
                        // 按初始化类型启动对应的同步
                        switch(initType){
                            // For example initType 201 calls merge, -213 calls netCoverLocal and
                            // 215 calls localCoverNet, the same three types startInitTask mapped
                            // to syncer modes. Type 0 or any unlisted type does nothing here, so
                            // no sync action runs.
                            case 201:
                                actions.merge(guid);
                                break;
                            case -213:
                                actions.netCoverLocal(guid);
                                break;
                            case 215:
                                actions.localCoverNet(guid);
                                break;
                            case 203:
                                actions.filteredMergeSync(guid);
                                break;
                            case 213:
                                actions.recoverAll(guid);
                                break;
                            case 202:
                                actions.backupChanged(guid);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }
  }
  /**
   * Both outcomes continue the same way: a ContactSyncer failure does not end the flow, it still
   * starts SyncThread.
   */
  private ContactSyncer.SyncListener syncStateCallback = new ContactSyncer.SyncListener() {
    @Override
    public void onSuccess() {
      startSyncThread();
    }

    @Override
    public void onFailure() {
      startSyncThread();
    }
  };

  /**
   * Reports statistic 30047 and marks the tracker finished before starting a new SyncThread; each
   * call starts another thread.
   */
  private void startSyncThread() {
    SoftUseUploadController.reportQuad(30047, 0, 0, 0);
    UseStateTracker.getInstance().markFinished();

    new SyncThread().start();
  }

  /**
   * @param arg2 需要传递信息的时候， 将信息编码在arg2， 否则为0
   */
  private void handleInitResult(int result,int arg2) {
    // Maps the identity result to tracker state, log entries and listener messages. Codes 0
    // through 7 have cases; other codes only call deactivateWithCode.
    FileLog.logVerbose(TAG, "initResultHandle:result = " + result);
    switch (result) {
      case 0:	// 初始化登录成功
        FileLog.logInfo(TAG, "MSG_INIT_PROTOCOL_SUCC");
        TraceLog.log(TAG + " IGetUserIdentityObserver.RESULT_SUCC");
        // If a PIM check is needed, the listener gets code 17 with arg1 2 and no sync starts here.
        // Otherwise the tracker is deactivated and startInitTask runs on this callback's thread.
        if (UserIdentityProcessor.getInstance().getCheckPim()) {
          FileLog.logInfo("CheckPim", "SyncInitLogic : handleGetUserIdMsg needCheckPim ");
          // 需要进行身份验证
          UseStateTracker.getInstance().startRecording();
          SoftUseUploadController.reportCount(30093,false);
          FileLog.logError("KERRY", "_EMID_BELNONOR_ConversionRate_NeedCheckPimPsw");
          postMessageWithArgs(17,2, 0);
        }else{
          UseStateTracker.getInstance().deactivate();
          startInitTask();
        }
        break;
      case 1:	// 需要进行短信验证
        UseStateTracker.getInstance().startWaiting();
        FileLog.logInfo(TAG, "MSG_INIT_RESULT_DEVICE_LIMIT");
        SoftUseUploadController.reportCount(30095,false);
        FileLog.logError("KERRY", "_EMID_BELNONOR_ConversionRate_NeedSmsCheck");
        // Code 18 carries no arguments and no sync starts.
        postMessageWithArgs(18,0, 0);
        break;
      case 2:	// loginkey异常
        FileLog.logInfo(TAG, "MSG_INIT_RESULT_LOGINKEY_EXPIRED");
        TraceLog.log(TAG + " RESULT_LOGINKEY_EXPIRED");
        UseStateTracker.getInstance().clearActive();
        UseStateTracker.getInstance().pause();
        // The tracker is cleared, then paused, before code 19 is posted; a broken settings file
        // takes this same path.
        postMessage(19);
        break;
      case 3:	// 服务器维护
        FileLog.logInfo(TAG, "MSG_INIT_RESULT_SERVER_MAINTANCE");
        UseStateTracker.getInstance().deactivateWithCode(result);
        // Cases 3 to 7 all post code 17 and differ only in arg1: 4, 6, 1, 8 and 7. For example
        // result 5 posts 17 with arg1 1, then 38 with arg1 5.
        postMessageWithArgs(17, 4,0);
        break;
      case 4:	// 版本号异常
        FileLog.logInfo(TAG, "MSG_INIT_RESULT_VERSION_LIMIT");
        UseStateTracker.getInstance().deactivateWithCode(result);
        postMessageWithArgs(17, 6,0);
        break;
      case 5:	// 网络异常
        FileLog.logInfo(TAG, "MSG_INIT_RESULT_ERR_NET");
        UseStateTracker.getInstance().deactivateWithCode(result);
        postMessageWithArgs(17, 1,0);
        postMessageWithArg(38,result);
        break;
      case 6:	// 未知异常
        FileLog.logInfo(TAG, "MSG_INIT_RESULT_INIT_UNKNOW");
        UseStateTracker.getInstance().deactivateWithCode(result);
        // Only this case forwards arg2; both calls in this file pass 0.
        postMessageWithArgs(17, 8,arg2);
        break;
      case 7:
        FileLog.logInfo(TAG, "MSG_INIT_RESULT_ERR_NET");
        UseStateTracker.getInstance().deactivateWithCode(result);
        postMessageWithArgs(17, 7,0);
        break;
      // Unlisted codes deactivate the tracker but post nothing, so the listener has heard only the
      // earlier code 20.
      default:
        UseStateTracker.getInstance().deactivateWithCode(result);
        break;
    }
  }


  @Override
  public byte[] onPostSyncData(String url, byte[] data,
                               AtomicInteger totalLength) {
    // current,nothing to do just return
    return null;
  }

  @Override
  public void onSyncStateChanged(PMessage msg) {
    FileLog.logInfo(TAG, "onSyncStateChanged():id = " + Integer.toHexString(msg.msgId) + ",arg1=" + msg.arg1);
    // 将同步状态转发为界面消息
    switch (msg.msgId) {
    case 100:
      postMessage(23);
      break;
    case 101:
      postMessage(24);
      break;
    case 8192:
      postMessage(33);
      break;
    // These ids reach a bare break, so the listener hears nothing for them, nor for any unlisted
    // id.
    case 8193:
    case 8194:
    case 8197:
    case 8200:
    case 8201:
      break;
    case 8195:
      // Only the arg cases pass msg values on: arg1 here and for 8209 and 8210, both arg1 and arg2
      // for 8199.
      postMessageWithArg(34, msg.arg1);
      break;
    case 8196:
      postMessage(37);
      break;
    case 8198:
      postMessage(25);
      break;
    case 8199:
      postMessageWithArgs(32,msg.arg1,msg.arg2);
      break;
    case 8209:
      postMessageWithArg(39, msg.arg1);
      break;
    case 8210:
      postMessageWithArg(35, msg.arg1);
      break;
    // On the all-finished state the local contact count and the system contact group count are
    // stored on SyncManager before the upload and log steps.
    case 8216:
        FileLog.logInfo(TAG,"ISyncMsgDef.ESTATE_SYNC_ALL_FINISHED");
        int pendingCode = StatisticsFactory.getStatisticsUtil().getLocalContactNum(this.context);
        int ignoreCode = SYSContactGroupDao.getInstance(this.context).count();
        SyncManager.setPendingCode(pendingCode);
        SyncManager.ignoreCode(ignoreCode);

      // obj1 is read as a list of ProtocolConfig and only its first element is reported; get(0)
      // assumes the list is not empty, and a null first element skips the upload.
      if (null != msg.obj1) {
        SyncInitUpload uploadObj = new SyncInitUpload();
        List<ProtocolConfig> tasks = (List<ProtocolConfig>)msg.obj1;
        ProtocolConfig cfg = tasks.get(0);
        if (null != cfg) {
          int retStatus = cfg.getState();
          int retCode = cfg.getRetries();
          FileLog.logInfo(TAG, "SYNC DATA  : " + cfg.getVersion());

          // The retry count is uploaded as the error code and the state as the success code; a
          // state of 0 also counts statistic 30097.
          uploadObj.setErrorCode(retCode);
          uploadObj.setSuccessCode(retStatus);
          uploadObj.setSyncType(cfg.getProtocolId());
          uploadObj.upload();

          FileLog.logInfo(TAG, "result:retCode = " + retStatus + ":" + retCode);

          if ( 0 == retStatus ) {
            SoftUseUploadController.reportCount(30097,false);
          }
        }
      }
      // 更新最新备份的日志
      updateNewestSyncLog();

      // Contact refresh runs on the background executor, then code 36 passes the same obj1, which
      // may be null, to the listener.
      BackgroundExecutor.getInstance().execute(new ContactChangeRefreshTask());
      postMessageWithObj(36, msg.obj1);
      break;
    default:
      break;
    }
	}

  /**
   * Marks the current account's newest sync log with operation type 3 and saves it; with no log
   * nothing is written.
   */
  private void updateNewestSyncLog() {
    ISyncLogMgr syncLogMgr = SyncLogMgrFactory.getSyncLogMgr();
    SyncLogEntity syncLog = syncLogMgr.getNewestLog(AccountApiProvider.getAccount().getAccount());
    if (syncLog == null) {
      return;
    }
    syncLog.setOperationType(3);
    syncLogMgr.updateSyncLog(syncLog);
  }

  private void postMessage(int lMsgWhat) {
    dispatchMessage(lMsgWhat,0,0,null);
  }

  private void postMessageWithArg(int lMsgWhat,int arg1) {
    dispatchMessage(lMsgWhat, arg1,0,null);
  }

  private void postMessageWithObj(int msgWhat, Object obj) {
    dispatchMessage(msgWhat,0,0,obj);
  }

  private void postMessageWithArgs(int lMsgWhat,int arg1,int arg2) {
    dispatchMessage(lMsgWhat, arg1, arg2, null);
  }

  /**
   * Every post helper ends here, with unused ints 0 and obj null. With no listener no Message is
   * taken from the pool.
   */
  private void dispatchMessage(int msgWhat, int arg1, int arg2, Object obj) {
    if(listener!=null){
      Message lMsg  = Message.obtain();
      lMsg.what = msgWhat;
      lMsg.arg1 = arg1;
      lMsg.arg2 = arg2;
      lMsg.obj  = obj;
      notifyListener(lMsg);
    }
  }
  private void notifyListener(Message lMsg){
    if(listener!=null){
      listener.notitySyncInitLogicMsg(lMsg);
    }
  }
}
