/*
 * Keeps per-account contact snapshots and restores contacts from them, either from a local
 * encrypted file or through a server rollback followed by a sync. getTimeMachines merges the
 * server's list, fetched asynchronously, with the local file's header and orders it by timestamp.
 * rollBackVersion restores from the local file when the id is -1000 or -999, and for any other id
 * it sends a request, polls for the outcome and then syncs. generateLocalTimeMachine writes an
 * encrypted header line followed by length-prefixed encrypted vCards. Parsing a header sets the
 * static headerLength, fileVersion and contactCount, so readVersionFile must run before the binary
 * readers.
 */
package app.sdk.timemachine;

import android.content.Context;
import android.os.Environment;

import account.AccountApiProvider;
import account.AccountInfo2;
import account.AccountInfoApi;
import account.login2.ContactRecordCounter;
import app.AppContext;
import app.config4.ConfigHolder;
import app.config4.ProtocolConfig;
import app.config4.ToggleConfig;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.model.AccountInfo;
import app.model.GetRollBackResultRequest;
import app.model.GetRollBackResultResponse;
import app.model.GetTimeMachinesRequest;
import app.model.GetTimeMachinesResponse;
import app.model.IdentityInfo;
import app.model.ReportPushRequest;
import app.model.RollBackRequest;
import app.model.TimeMachineInfo;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.report2.SoftUseUploadController;
import app.report3.NetworkLevel;
import app.transfer.BackupItem;
import app.transfer.ContactDao;
import app.transfer.RecordStore;
import app.util.CodecUtils;
import app.util.Md5Utils;
import app.util.TextCodec;
import contact.vcard.ContactHelper;
import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.contactaccountfilter.ContactAccountFilterAndGetTimeReminder;
import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.belnonor.dao.contact.SYSContactGroupDao;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.belnonor.sdk.accesslayer.SyncProcessorFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.def.TimeMachineVersionInfo;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessorObsv;
import com.tencent.belnonor.sdk.accesslayer.interfaces.timemachine.ITimeMachine;
import com.tencent.belnonor.sdk.accesslayer.interfaces.timemachine.ITimeMachineObserver;
import com.tencent.qqpim.jalterio.model.ContactSummary;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UseStateTracker;
import com.tencent.belnonor.sdk.utils.SyncLogUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;
import dao.DaoFactory;
import crypto.DynamicKey;
import sync2.SyncReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts both as the snapshot API and as the sync observer, so the sync processors it creates report
 * progress and completion back into onSyncStateChanged on this same instance.
 */
public class TimeMachineManager implements ISyncProcessorObsv, ITimeMachine {

    /**
     * Log tag passed to every FileLog call in this class.
     */
    private static final String TAG = "a";
    /**
     * Snapshot directory on external storage, fixed once when the class loads; it is used for id
     * -999 and is read first by getLocalTimeMachine.
     */
    private static final String sdCardDir = Environment.getExternalStorageDirectory().getPath() + "/belnonor/timemachine";
    /**
     * Snapshot directory in the app's internal files area; it is used for id -1000 and is also the
     * place writeLocalTimeMachine writes to.
     */
    private static final String internalDir = FileUtils.getInternalFilesDir() + "/belnonor/timemachine";
    /**
     * Receives begin, progress and finish callbacks; every call site checks it for null first.
     */
    private ITimeMachineObserver observer = null;
    /**
     * Context handed to the sync processor factory and the group DAO.
     */
    private Context context = null;
    /**
     * Plain account name cached by getLocalTimeMachine, generateLocalTimeMachine and
     * rollBackVersion. Its MD5 hex names the snapshot file, so the local restore methods need it
     * set beforehand.
     */
    private String account = null;
    /**
     * True only after a local restore has started its follow-up sync. While it is true,
     * onSyncStateChanged maps sync progress into the 50 to 100 range.
     */
    private boolean rollingBack = false;
    /**
     * Byte length of the header line plus one terminator byte, set by readVersionFile. The binary
     * readers skip exactly this many bytes before the first record. It is static, so it is shared
     * by all instances.
     */
    private static int headerLength = 0;
    /**
     * Format version from the last parsed header; a value of 2 picks the binary restore. It starts
     * at 1 and keeps its old value when a header has no VERSION line.
     */
    private static int fileVersion = 1;
    /**
     * Contact count from the last parsed header. The binary readers stop when it is 0 and use it
     * as the progress divisor.
     */
    private static int contactCount = 0;

    /**
     * Time in milliseconds when polling began; pollRollBackResult measures its 15-second limit
     * from this value.
     */
    private long rollBackStartTime = 0;

    /**
     * Stores the observer and context only; no I/O or network work happens until a method is
     * called.
     */
    public TimeMachineManager(ITimeMachineObserver observer, Context context) {
        this.observer = observer;
        this.context = context;
    }

    /**
     * The listener is called from the network callback, after the local snapshot (if any) has been
     * added. The list is sorted so that the newest timestamp comes first.
     */
    @Override
    public void getTimeMachines(final IGetTimeMachinesListener getTimeMachinesListener) {
        fetchRemoteTimeMachines(new IGetTimeMachinesListener() {
            @Override
            public void result(PMessage pMessage) {
                // The local header is read on the callback thread, and this refreshes the static
                // header fields as a side effect.
                TimeMachineVersionInfo localTM = getLocalTimeMachine();
                List<TimeMachineVersionInfo> timeMachineVersionInfos = (List<TimeMachineVersionInfo>) pMessage.obj1;
                // A local snapshot is added even when the remote call failed. In that case a new
                // list goes into obj1, while msgId still holds the failure code.
                if (null != localTM) {
                    if (null!=timeMachineVersionInfos) {
                        timeMachineVersionInfos.add(localTM);
                    }else{
                        timeMachineVersionInfos = new ArrayList<TimeMachineVersionInfo>();
                        timeMachineVersionInfos.add(localTM);
                        pMessage.obj1 = timeMachineVersionInfos;
                    }
                }
                // newest first
                if (null != timeMachineVersionInfos && timeMachineVersionInfos.size() > 1) {
                    // Selection sort in descending order. For timestamps [10,30,20], the pass at
                    // i=0 finds 30 at index 1 and swaps, giving [30,10,20], and the pass at i=1
                    // finds 20 at index 2, giving [30,20,10]. Because the test is a strict >,
                    // equal timestamps keep their relative order in each pass.
                    int k;
                    int m = timeMachineVersionInfos.size();
                    int iMax;
                    for (int i = 0; i <= m - 2; i = k) {
                        iMax = i;
                        int nMax = timeMachineVersionInfos.get(i).getTimestamp();
                        k = i + 1;
                        for (int j = k; j <= m - 1; j++) {
                            if (timeMachineVersionInfos.get(j).getTimestamp() > nMax) {
                                nMax = timeMachineVersionInfos.get(j).getTimestamp();
                                iMax = j;
                            }
                        }
                        if (i != iMax) {
                            TimeMachineVersionInfo timeMachineVersionInfo = timeMachineVersionInfos.get(i);
                            timeMachineVersionInfos.set(i, timeMachineVersionInfos.get(iMax));
                            timeMachineVersionInfos.set(iMax, timeMachineVersionInfo);
                        }
                    }
                }
                // The merged, sorted message is forwarded with the server's msgId and arg1
                // unchanged.
                if (null != getTimeMachinesListener) {
                    getTimeMachinesListener.result(pMessage);
                }
            }
        });
    }

    /**
     * Refreshes the cached account, then reads the header from the external copy when storage is
     * mounted and falls back to the internal copy. It returns null if the account hash is null or
     * neither file yields a header.
     */
    @Override
    public TimeMachineVersionInfo getLocalTimeMachine() {
        account = AccountApiProvider.getAccount().getAccount();
        FileLog.logInfo(TAG, "getLocalTimeMachine(), account=" + account);
        String accountMd5 = Md5Utils.md5HexUtf8(account);
        if (null == accountMd5) {
            return null;
        }
        String fileName = accountMd5 + ".timemachine";
        // If the external file is missing or unparsable, the internal file is tried next.
        if (FileUtils.isExternalStorageMounted()) {
            FileLog.logInfo(TAG, "getLocalTimeMachine(),has sdcard");
            TimeMachineVersionInfo timeMachineVersionInfo = readVersionFile(sdCardDir + "/" + fileName);
            if (null != timeMachineVersionInfo) {
                return timeMachineVersionInfo;
            }
        }
        return readVersionFile(internalDir + "/" + fileName);
    }

    /**
     * Reads only the first line of the file, which holds the whole header. The line is
     * text-decoded and then decrypted into the multi-line header text. It returns null if the path
     * is missing, is a directory, cannot be opened or hits an I/O error.
     */
    private TimeMachineVersionInfo readVersionFile(String versionFilePath) {
        String content = null;
        File fileFolder = new File(versionFilePath);
        if (fileFolder.exists() && !fileFolder.isDirectory()) {
            BufferedReader in = FileUtils.openReader(fileFolder);
            if (null == in) {
                return null;
            }
            try {
                content = in.readLine();
                if (null != content) {
                    // Measured on the raw line before decoding, because that is what sits on disk
                    // ahead of the binary records. For example, a 300-character ASCII line gives a
                    // headerLength of 301.
                    headerLength = content.getBytes("UTF-8").length + 1;
                    // If text decoding fails, content stays as the raw line and is parsed as it
                    // is. If decryption returns null, content becomes null and parseVersionInfo
                    // returns null.
                    byte[] decodeBytes = TextCodec.decode(content);
                    if (null != decodeBytes) {
                        content = decodeToString(decodeBytes);
                    }
                }
            } catch (IOException e) {
                FileLog.logError(TAG, "parseVersionFromFile()" + e.getMessage());
                return null;
            } finally {
                try {
                    if (null != in) {
                        in.close();
                    }
                } catch (IOException e) {
                    FileLog.logError(TAG, "parseVersionFromFile():" + e.toString());
                }
            }
            return parseVersionInfo(content);
        }
        return null;
    }

    /**
     * Fills a version info from "KEY:value" lines and ignores unknown keys. A non-numeric value
     * for ID, TIMESTAMP, CONTACT_COUNT, GROUP_COUNT or VERSION throws NumberFormatException to the
     * caller. As side effects it sets the static contactCount and fileVersion.
     */
    private TimeMachineVersionInfo parseVersionInfo(String content) {
        if (StringUtil.isBlankOrNull(content)) {
            return null;
        }
        // Header lines are written with \r\n endings. Splitting on \n leaves a trailing \r on each
        // line, and the trim below removes it.
        String[] array = content.split("\n");
        if (array.length <= 0) {
            return null;
        }
        int arrayLen = array.length;
        TimeMachineVersionInfo timeMachineVersionInfo = new TimeMachineVersionInfo();

        for (int i = 0; i < arrayLen; i++) {
            String tmp = array[i].trim();
            if (tmp.startsWith("ID:")) {
                timeMachineVersionInfo.setId(Integer.parseInt(tmp.substring("ID:".length())));
            } else if (tmp.startsWith("TIMESTAMP:")) {
                timeMachineVersionInfo.setTimestamp(Integer.parseInt(tmp.substring("TIMESTAMP:".length())));
            } else if (tmp.startsWith("CONTACT_COUNT:")) {
                // This is stored in the static field too, because the binary restore and the
                // preview use it after the header has been parsed.
                contactCount = Integer.parseInt(tmp.substring("CONTACT_COUNT:".length()));
                timeMachineVersionInfo.setContactCount(contactCount);
            } else if (tmp.startsWith("GROUP_COUNT:")) {
                timeMachineVersionInfo.setGroupCount(Integer.parseInt(tmp.substring("GROUP_COUNT:".length())));
            } else if (tmp.startsWith("MANUFACTOR:")) {
                timeMachineVersionInfo.setManufactor(tmp.substring("MANUFACTOR:".length()));
            } else if (tmp.startsWith("MODEL:")) {
                timeMachineVersionInfo.setModel(tmp.substring("MODEL:".length()));
            } else if (tmp.startsWith("IMEI:")) {
                timeMachineVersionInfo.setImei(tmp.substring("IMEI:".length()));
            } else if (tmp.startsWith("VERSION:")) {
                // fileVersion is stored before the range check, so a rejected header still leaves
                // its version number in the static field.
                fileVersion = Integer.parseInt(tmp.substring("VERSION:".length()));
                timeMachineVersionInfo.setVersion(fileVersion);
                // Versions above 2 make the whole header invalid, even if the earlier fields
                // parsed.
                if (fileVersion > 2) {
                    FileLog.logInfo(TAG, "file version is " + fileVersion + ",the latest version is" + "2");
                    return null;
                }
            }
        }
        return timeMachineVersionInfo;
    }

    /**
     * Builds the account block from the current login and sends command 7041. The result is
     * delivered later through GetTimeMachinesCallback.
     */
    private void fetchRemoteTimeMachines(IGetTimeMachinesListener getTimeMachinesListener) {
        PMessage pMessage = new PMessage();
        AccountInfoApi account = AccountApiProvider.getAccount();

        AccountInfo accountInfo = new AccountInfo();
        accountInfo.accountType = account.getAccountType();
        accountInfo.account = account.getAccount();
        accountInfo.loginKey = account.getLoginKey();
        accountInfo.lcString = ConfigFacade.getSyncedText();
        accountInfo.platformId = 2052;
        GetTimeMachinesRequest request = new GetTimeMachinesRequest(accountInfo);

        // An empty response object is passed so the network layer can fill it in. The reply
        // arrives as resp in the callback.
        GetTimeMachinesResponse response = new GetTimeMachinesResponse();
        // 发送请求
        SharkNetworkManager.getInstance().sendRequestWithCallback(7041, 0, request,
                response, new GetTimeMachinesCallback(getTimeMachinesListener));
    }

    /**
     * Copies each server entry field by field into the SDK's version type. It returns null, not an
     * empty list, when the input is null or empty.
     */
    private List<TimeMachineVersionInfo> convertToVersionInfos(ArrayList<TimeMachineInfo> list) {
        if (null != list && list.size() > 0) {
            int size = list.size();
            List<TimeMachineVersionInfo> timeMachineVersionInfos = new ArrayList<TimeMachineVersionInfo>();
            for (int i = 0; i < size; i++) {
                TimeMachineVersionInfo timeMachineVersionInfo = new TimeMachineVersionInfo();
                timeMachineVersionInfo.setContactCount(list.get(i).contactCount);
                timeMachineVersionInfo.setGroupCount(list.get(i).groupCount);
                timeMachineVersionInfo.setId(list.get(i).id);
                timeMachineVersionInfo.setImei(list.get(i).imei);
                timeMachineVersionInfo.setManufactor(list.get(i).manufactor);
                timeMachineVersionInfo.setModel(list.get(i).model);
                timeMachineVersionInfo.setTimestamp(list.get(i).timestamp);
                timeMachineVersionInfo.setType(list.get(i).type);
                timeMachineVersionInfos.add(timeMachineVersionInfo);
            }
            return timeMachineVersionInfos;
        }
        return null;
    }

    /**
     * Entry point for both restore kinds. It notifies begin, makes sure the account is cached for
     * file naming, and branches on the id. The local branch runs synchronously on the caller's
     * thread up to the start of the sync.
     */
    @Override
    public void rollBackVersion(int timeMachineVersionID, final int SyncMode, final int SyncCategories, final int
            SyncStrategyFlag, final String DeviceType) {
        FileLog.logInfo(TAG, "rollBackVersion,timeMachineVersionID=" + timeMachineVersionID);
        // Cleared on every attempt, so a remote rollback does not inherit the progress scaling
        // from an earlier local one.
        rollingBack = false;
        if (observer != null) {
            observer.onRollBackVersionBegin();
        }
        if (account == null) {
            account = AccountApiProvider.getAccount().getAccount();
        }
        // -1000: local file in internal storage, -999: local file on the sd card
        if (timeMachineVersionID == -1000 || timeMachineVersionID == -999) {
            SoftUseUploadController.reportCount(30142, false);
            SoftUseUploadController.reportQuad(30049, 0, 0, 0);
            // This wipes and rewrites the device contacts before any sync happens.
            ITimeMachine.TimeMachineReturnValue timeMachineReturnValue = rollBack2LocalTimeMachineVersion
                    (timeMachineVersionID);
            if (null != observer) {
                // The local restore accounts for the first half of the progress; the sync fills 50
                // to 100.
                observer.onRollBackProgressChanged(50);

            }
            // Only success goes on to the sync, which uploads the restored contacts.
            if (timeMachineReturnValue == ITimeMachine.TimeMachineReturnValue.ROLLBACK_SUCCESS) {
                SoftUseUploadController.reportFourValues(30049, 1, 0, 4);

                startRollBackSync(SyncMode, SyncCategories, SyncStrategyFlag, DeviceType);
            } else {
                // The failure code is offset by 43000. For example, an enum whose toInt() is 3 is
                // reported as 43003.
                SoftUseUploadController.reportFourValues(30049, 0, 43000 + timeMachineReturnValue.toInt(), 4);
                if (null != observer) {
                    observer.onRollBackVersionFinish(timeMachineReturnValue, null, 0);
                }
            }
        } else {
            SoftUseUploadController.reportQuad(30048, 0, 0, 0);
            UseStateTracker.getInstance().markFinished();

            // Asynchronous: request, poll, then handleRollBackResult on the network callback
            // thread.
            rollBackRemote(timeMachineVersionID, SyncMode, SyncCategories, SyncStrategyFlag, DeviceType);
        }
    }

    /**
     * Sync started after a local restore. It differs from startRestoreSync only in setting
     * rollingBack and in the size value given to the task. Completion arrives in
     * onSyncStateChanged.
     */
    private void startRollBackSync(int SyncMode, int SyncCategories, int SyncStrategyFlag, String DeviceType) {
        ISyncProcessor syncProcessor = SyncProcessorFactory.getSyncProcessor(context, this, 2);
        AccountInfoApi account = AccountApiProvider.getAccount();
        // With an observer attached, a logged-out account ends the rollback here with
        // ROLLBACK_TM_FAIL and no sync starts.
        if (!account.isLogined() && null != observer) {
            observer.onRollBackVersionFinish(ITimeMachine.TimeMachineReturnValue.ROLLBACK_TM_FAIL, null, 0);
            return;
        }
        // Set before the sync starts, so the first progress event is already scaled.
        rollingBack = true;
        int contactNum = ContactRecordCounter.getServerContactNum();
        syncProcessor.initSyncSettings(account.getAccountType(), account.getAccount(), account.getLoginKey(),
                DynamicKey.getKeyR2(), SyncMode, SyncCategories, SyncStrategyFlag, contactNum, false);

        ConfigHolder ch = new ConfigHolder();
        ToggleConfig tc = new ToggleConfig();
        tc.setVerbose(true);
        tc.setActive(ConfigFacade.isDefaultOptionEnabled());
        ch.setConfig(tc);
        ch.setCount(1);
        // The task size is the one value that separates this sync from the one in
        // startRestoreSync.
        ch.setSize(0xD7);
        syncProcessor.addSyncTask(ch);

        // The reporter step is set before syncData, so the statistics for this run are recorded
        // under step 2.
        SyncReporter.getInstance().setStep(2);
        syncProcessor.syncData(DeviceType);
    }

    /**
     * Adapts the rollback request and polling chain to the sync start by capturing the sync
     * parameters in the callback.
     */
    private void rollBackRemote(final int rollBackVersionId, final int SyncMode, final int SyncCategories, final int
            SyncStrategyFlag, final String DeviceType) {
        requestRollBack(rollBackVersionId, DeviceType, new RollBackResultCallback() {
            @Override
            public void onResult(int serverResult) {
                handleRollBackResult(serverResult, SyncMode, SyncCategories, SyncStrategyFlag, DeviceType);
            }
        });
    }

    /**
     * A server result of 0 leads to a sync that pulls the rolled-back contacts. Any other code is
     * reported with a 42000 offset (701 becomes 42701) and ends with ROLLBACK_NET_FAIL, which
     * carries the raw code.
     */
    private void handleRollBackResult(int serverResult, int SyncMode, int SyncCategories, int SyncStrategyFlag,
                                      String DeviceType) {
        if (serverResult == 0) {
            FileLog.logInfo(TAG, "init RESULT_SUCC ^_^");
            startRestoreSync(SyncMode, SyncCategories, SyncStrategyFlag, DeviceType);
        } else {
            SoftUseUploadController.reportFourValues(30048, 0, 42000 + serverResult, 4);
            UseStateTracker.getInstance().handleResult(0, serverResult);

            if (null != observer) {
                observer.onRollBackVersionFinish(ITimeMachine.TimeMachineReturnValue.ROLLBACK_NET_FAIL, null,
                        serverResult);
            }
        }
    }

    /**
     * Sync after a server-side rollback. rollingBack stays false here, so onSyncStateChanged
     * passes its progress through unscaled.
     */
    private void startRestoreSync(int SyncMode, int SyncCategories, int SyncStrategyFlag, String DeviceType) {
        ISyncProcessor syncProcessor = SyncProcessorFactory.getSyncProcessor(context, this, 2);
        AccountInfoApi account = AccountApiProvider.getAccount();
        if (!account.isLogined() && null != observer) {
            observer.onRollBackVersionFinish(ITimeMachine.TimeMachineReturnValue.ROLLBACK_TM_FAIL, null, 0);
            return;
        }
        int contactNum = ContactRecordCounter.getServerContactNum();
        syncProcessor.initSyncSettings(account.getAccountType(), account.getAccount(), account.getLoginKey(),
                DynamicKey.getKeyR2(), SyncMode, SyncCategories, SyncStrategyFlag, contactNum, false);

        ConfigHolder ch = new ConfigHolder();
        ToggleConfig tc = new ToggleConfig();
        tc.setVerbose(true);
        tc.setActive(ConfigFacade.isDefaultOptionEnabled());
        ch.setConfig(tc);
        ch.setCount(1);
        // 0xFFFFFF2B is a negative int literal, whereas the local path passes a positive size.
        ch.setSize(0xFFFFFF2B);
        syncProcessor.addSyncTask(ch);

        SyncReporter.getInstance().setStep(2);
        syncProcessor.syncData(DeviceType);
    }

    /**
     * Collects the device identity for the rollback request. The string fields pass through
     * nullToEmpty, so absent platform values are sent as empty strings rather than null.
     */
    private IdentityInfo buildRollBackRequest(String DeviceType) {
        IdentityInfo identityInfo = new IdentityInfo();
        identityInfo.imei = StringUtil.nullToEmpty(PlatformInfo.getImei());
        identityInfo.deviceId = StringUtil.nullToEmpty(PlatformInfo.getDeviceId());
        identityInfo.manufacturer = StringUtil.nullToEmpty(PlatformInfo.getManufacturer());
        identityInfo.model = StringUtil.nullToEmpty(PlatformInfo.getModel());
        identityInfo.osVersion = PlatformInfo.getOsVersion();
        identityInfo.platformType = (short) 1;

        // Current network level, sampled at the time the request is built.
        identityInfo.networkLevel = NetworkLevel.getNetworkLevel();

        // 协议版本
        identityInfo.protocolVersion = 1;
        // 客户端类型
        identityInfo.clientType = 2;

        // The caller's device type goes into the free-form extra field.
        identityInfo.extraInfo = StringUtil.nullToEmpty(DeviceType);

        // Uses the app-wide context rather than the field, so it works even if this instance got a
        // null context.
        identityInfo.statusCode = DeviceInfoFacade.getVersionCode(AppContext.context);
        return identityInfo;
    }

    /**
     * Checks that the chosen file exists, re-reads its header to refresh the static fields, and
     * then picks the binary or text restore by fileVersion. The return value of readVersionFile is
     * ignored; only its side effects are used.
     */
    @Override
    public ITimeMachine.TimeMachineReturnValue rollBack2LocalTimeMachineVersion(int timeMachineVersionID) {
        // Fails before anything is deleted if the file is absent. For -999 this includes the case
        // where external storage is not mounted.
        if (false == hasLocalTimeMachineFile(timeMachineVersionID)) {
            return ITimeMachine.TimeMachineReturnValue.ROLLBACK_TM_FAIL;
        }
        readVersionFile((timeMachineVersionID == -999 ? sdCardDir : internalDir) + "/"
                + Md5Utils.md5HexUtf8(account) + ".timemachine");
        // Only version 2 uses the length-prefixed layout; every other value uses the line-based
        // reader.
        if (fileVersion == 2) {
            return restoreFromBinaryTimeMachine(timeMachineVersionID);
        } else {
            return restoreFromTextTimeMachine(timeMachineVersionID);
        }
    }

    /**
     * Restores from the line-based format, in which every line is separately text-encoded and
     * encrypted. The line holding the header must come before the vCards, because it supplies the
     * total used for progress. Contacts are inserted in batches.
     */
    private ITimeMachine.TimeMachineReturnValue restoreFromTextTimeMachine(int timeMachineVersionID) {
        // Hashed from the cached account set by rollBackVersion or getLocalTimeMachine. A null
        // hash aborts before any contact is deleted.
        String account = Md5Utils.md5HexUtf8(this.account);
        if (account == null) {
            return ITimeMachine.TimeMachineReturnValue.ROLLBACK_TM_FAIL;
        }
        String fileName = account + ".timemachine";
        FileLog.logInfo(TAG, "restoreContactsFromLocalTimeMachine fileName = " + fileName);
        String path = "";
        if (timeMachineVersionID == -999) {
            path = sdCardDir;
        } else {
            path = internalDir;
        }
        String filePath = path + "/" + fileName;
        // All existing contacts are deleted before the file is opened. A failure to open it after
        // this point leaves the address book empty.
        int value = clearContactsAndGroups();
        if (value == 2) {
            return ITimeMachine.TimeMachineReturnValue.DATABASE_ERROR;
        }
        BufferedReader in = FileUtils.openReader(new File(filePath));
        if (null == in) {
            FileLog.logError(TAG, "restoreContactsFromLocalTimeMachine() in == null");
            return ITimeMachine.TimeMachineReturnValue.ROLLBACK_TM_FAIL;
        }
        String line = null;
        String content = null;
        int count = 0;
        VCardCodec vCardCodec = VCardCodec.getVCard(1);
        BackupItem contact;
        List<BackupItem> contactList = new ArrayList<BackupItem>();
        int length = 0;
        int versionTotalRecords = 0;
        try {
            while ((line = in.readLine()) != null) {
                // Lines that fail to decode or decrypt are skipped, not treated as errors.
                byte[] decodeBytes = TextCodec.decode(line);
                if (null == decodeBytes) {
                    continue;
                }
                content = decodeToString(decodeBytes);
                if (null == content) {
                    continue;
                }
                content = content.trim();
                // The decrypted header holds all its fields in one string, so parseVersionInfo can
                // run on it directly.
                if (content.startsWith("ID:")) {
                    TimeMachineVersionInfo timeMachineVersionInfo = parseVersionInfo(content);
                    if (timeMachineVersionInfo == null) {
                        return ITimeMachine.TimeMachineReturnValue.ROLLBACK_TM_FAIL;
                    }
                    versionTotalRecords = timeMachineVersionInfo.getContactCount();
                    // A header that declares zero contacts ends reading, and the final flush then
                    // has nothing to add.
                    if (versionTotalRecords <= 0) {
                        break;
                    }
                } else if (content.startsWith("BEGIN:VCARD") && content.endsWith("END:VCARD")) {
                    // Counted before parsing, so lines that fail to parse still move the progress
                    // forward.
                    count++;
                    if (observer != null) {
                        // Maps to 0 to 50. For example, the 37th of 148 contacts gives 37*50/148 =
                        // 12.
                        observer.onRollBackProgressChanged(count * 50 / versionTotalRecords);
                    }
                    // A vCard that fails to parse is logged and skipped; the restore continues.
                    try {
                        contact = vCardCodec.parseVcard(content.getBytes("UTF-8"));
                    } catch (Exception e) {
                        FileLog.logError(TAG, "restoreContactsFromLocalTimeMachine(),parse vcard" + e.getMessage());
                        continue;
                    }
                    // 一次数据库操作超过1MB或者超过100条联系人，数据库操作一次
                    if (length + content.length() > 1000000 || contactList.size() > 100) {
                        // The flush check runs before the current contact is added, so a batch can
                        // reach 101 entries. A failed insert returns DATABASE_ERROR, and contacts
                        // already inserted stay.
                        if (!addContacts(contactList)) {
                            return ITimeMachine.TimeMachineReturnValue.DATABASE_ERROR;
                        }
                        contactList.clear();
                        length = 0;
                    }
                    // Filtered contacts are left out of the batch but still count toward the
                    // character total, so they can trigger an earlier flush.
                    if (null != contact) {
                        if (!ContactAccountFilterAndGetTimeReminder.isEntityNeedFilter(contact)) {
                            contactList.add(contact);
                        }
                        length += content.length();
                    }
                }
            }
            // Flushes the last partial batch. An empty list counts as success in addContacts.
            if (!addContacts(contactList)) {
                return ITimeMachine.TimeMachineReturnValue.DATABASE_ERROR;
            }
            contactList.clear();
        } catch (IOException e) {
            FileLog.logError(TAG, "restoreContactsFromLocalTimeMachine()" + e.getMessage());
            return ITimeMachine.TimeMachineReturnValue.ROLLBACK_TM_FAIL;
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    FileLog.logError(TAG, "restoreContactsFromLocalTimeMachine():" + e.toString());
                }
            }
        }
        return ITimeMachine.TimeMachineReturnValue.ROLLBACK_SUCCESS;
    }

    /**
     * Restores from the version-2 layout: the header line, then records made of a 4-byte length
     * followed by that many encrypted vCard bytes. It relies on headerLength and contactCount from
     * the readVersionFile call made just before it.
     */
    private ITimeMachine.TimeMachineReturnValue restoreFromBinaryTimeMachine(int timeMachineVersionID) {
        String account = Md5Utils.md5HexUtf8(this.account);
        if (account == null) {
            return ITimeMachine.TimeMachineReturnValue.ROLLBACK_TM_FAIL;
        }
        String fileName = account + ".timemachine";
        String filePath = "";
        if (timeMachineVersionID == -999) {
            filePath = sdCardDir + "/" + fileName;
        } else {
            filePath = internalDir + "/" + fileName;
        }
        // As in the text restore, contacts are wiped before the file is even opened.
        int value = clearContactsAndGroups();
        if (value == 2) {
            return ITimeMachine.TimeMachineReturnValue.DATABASE_ERROR;
        }

        FileInputStream in = null;
        int count = 0;
        int length = 0;
        byte[] temp = new byte[4];
        VCardCodec vCardCodec = VCardCodec.getVCard(1);
        BackupItem contact;
        List<BackupItem> contactList = new ArrayList<BackupItem>();

        try {
            in = new FileInputStream(filePath);

            // skip the header line
            byte[] idBuffer = new byte[headerLength];
            // Skips the header by its measured byte count rather than searching for the line end.
            if (in.read(idBuffer) == -1) {
                return ITimeMachine.TimeMachineReturnValue.ROLLBACK_TM_FAIL;
            }
            if (in.read(temp) == -1) {
                return ITimeMachine.TimeMachineReturnValue.ROLLBACK_TM_FAIL;
            }
            // Reads the first record's length. newRecordBuffer rejects negative lengths and
            // lengths beyond the remaining bytes, which stops the restore with ROLLBACK_TM_FAIL.
            int dataLength = StringUtil.bytesToInt(temp);
            byte[] data = newRecordBuffer(in, dataLength);
            if (null == data) {
                return ITimeMachine.TimeMachineReturnValue.ROLLBACK_TM_FAIL;
            }

            // Each pass fills the current record buffer, processes it, and then reads the next
            // length prefix. The loop ends at end of file or when a length is rejected.
            while (in.read(data) != -1) {
                String content = decodeToString(data);
                // A record that fails to decrypt is skipped by reading the next length prefix,
                // which keeps the stream aligned on record boundaries.
                if (null == content) {
                    if (in.read(temp) != -1) {
                        dataLength = StringUtil.bytesToInt(temp);
                        data = newRecordBuffer(in, dataLength);
                        if (null == data) {
                            break;
                        }
                        continue;
                    } else {
                        break;
                    }
                }

                // contactCount comes from the header. Zero stops the loop and also prevents
                // division by zero in the progress formula below.
                if (contactCount == 0) {
                    break;
                }

                // Binary records keep the trailing \r\n from vCard composition; they are not
                // trimmed as text lines are.
                if (content.startsWith("BEGIN:VCARD") && content.endsWith("END:VCARD\r\n")) {
                    count++;
                    if (observer != null) {
                        observer.onRollBackProgressChanged(count * 50 / contactCount);
                    }
                    try {
                        contact = vCardCodec.parseVcard(content.getBytes("UTF-8"));
                    } catch (Exception e) {
                        FileLog.logError(TAG, "restoreContactsFromLocalTimeMachine(),parse vcard" + e.getMessage());
                        if (in.read(temp) != -1) {
                            dataLength = StringUtil.bytesToInt(temp);
                            data = newRecordBuffer(in, dataLength);
                            if (null == data) {
                                break;
                            }
                            continue;
                        } else {
                            break;
                        }
                    }
                    // The same flush rule as the text reader: more than 1,000,000 characters or
                    // more than 100 queued contacts.
                    if (content.length() + length > 1000000 || contactList.size() > 100) {
                        if (!addContacts(contactList)) {
                            return ITimeMachine.TimeMachineReturnValue.DATABASE_ERROR;
                        }
                        contactList.clear();
                        length = 0;
                    }
                    // Filtered contacts still add to length, as in the text reader.
                    if (null != contact) {
                        if (!ContactAccountFilterAndGetTimeReminder.isEntityNeedFilter(contact)) {
                            contactList.add(contact);
                        }
                        length += content.length();
                    }
                }

                // Moves to the next record. End of file or a rejected length ends the loop, and
                // the remaining batch is flushed below.
                if (in.read(temp) != -1) {
                    dataLength = StringUtil.bytesToInt(temp);
                    data = newRecordBuffer(in, dataLength);
                    if (null == data) {
                        break;
                    }
                } else {
                    break;
                }
            }
            if (!addContacts(contactList)) {
                return ITimeMachine.TimeMachineReturnValue.DATABASE_ERROR;
            }

            contactList.clear();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return ITimeMachine.TimeMachineReturnValue.ROLLBACK_TM_FAIL;
        } catch (IOException e) {
            e.printStackTrace();
            return ITimeMachine.TimeMachineReturnValue.ROLLBACK_TM_FAIL;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ITimeMachine.TimeMachineReturnValue.ROLLBACK_SUCCESS;
    }

    /**
     * Inserts a batch through the contact DAO, passing a fresh empty id list and an int array the
     * size of the batch. A null or empty batch returns true without touching the DAO.
     */
    private boolean addContacts(List<BackupItem> contactList) {
        if (null != contactList && contactList.size() != 0) {
            ContactDao dao = DaoFactory.createDao(1);
            return dao.add(contactList, new ArrayList<String>(), new int[contactList.size()]);
        }
        return true;
    }

    /**
     * Deletes the device contacts through the system contact DAO and returns the DAO's result.
     * Callers treat 2 as a database failure.
     */
    private int clearContactsAndGroups() {
        int result;
        SYSContactDao contactDao = (SYSContactDao) DaoFactory.createDao(1);
        result = contactDao.delAllContactNotFilterAccountAndName();
        SYSContactGroupDao.getInstance(context).getSize();
        return result;
    }

    /**
     * Checks that a regular file exists for the account hash. Id -999 looks only at external
     * storage and needs it mounted; any other id looks at the internal directory.
     */
    private boolean hasLocalTimeMachineFile(int timeMachineVersionID) {
        String account = Md5Utils.md5HexUtf8(this.account);
        if (account == null) {
            return false;
        }
        String fileName = account + ".timemachine";
        String filePath = "";
        if (timeMachineVersionID == -999) {
            if (FileUtils.isExternalStorageMounted()) {
                filePath = sdCardDir + "/" + fileName;
                File sdCardFile = new File(filePath);
                if (sdCardFile.exists() && sdCardFile.isFile()) {
                    return true;
                }
            }
            return false;
        } else {
            filePath = internalDir + "/" + fileName;
            File internalFile = new File(filePath);
            if (internalFile.exists() && internalFile.isFile()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Removes both snapshot directories recursively. The external one is touched only while
     * storage is mounted.
     */
    @Override
    public void deleteLocalTimeMachine() {
        if (FileUtils.isExternalStorageMounted()) {
            FileUtils.deleteRecursively(sdCardDir);
        }
        FileUtils.deleteRecursively(internalDir);
    }

    /**
     * Creates a new local snapshot for the logged-in account. It starts from 2, so an exception in
     * the writer maps to GENERATE_LOCAL_TM_FAIL.
     */
    @Override
    public ITimeMachine.TimeMachineReturnValue generateLocalTimeMachine() {
        FileLog.logInfo(TAG, "generateLocalTimeMachine(), enter");
        int returnValue = 2;
        AccountInfoApi account = AccountApiProvider.getAccount();
        this.account = account.getAccount();
        // The account is cached before the login check, so later file naming uses the current
        // account even when this returns early.
        if (!account.isLogined()) {
            FileLog.logInfo(TAG, "generateLocalTimeMachine(), not login");
            return ITimeMachine.TimeMachineReturnValue.GENERATE_LOCAL_TM_NOT_LOGIN;
        }
        // The old snapshot is deleted first, so a failed write leaves no local snapshot behind.
        deleteLocalTimeMachine();
        try {
            returnValue = writeLocalTimeMachine();
        } catch (Exception e) {
            // Writer exceptions, including the RuntimeException from appendVCardsToFile, are
            // logged and the partial file is removed.
            FileLog.logError(TAG, e.toString());
            deleteLocalTimeMachine();
        }

        // Maps the writer codes: 1 means written, -1 means there were no contacts, and anything
        // else means failure.
        if (returnValue == 1) {
            return ITimeMachine.TimeMachineReturnValue.GENERATE_LOCAL_TM_SUCCESS;
        } else if (returnValue == -1) {
            return ITimeMachine.TimeMachineReturnValue.GENERATE_LOCAL_TM_CONTACT_IS_EMPTY;
        } else {
            return ITimeMachine.TimeMachineReturnValue.GENERATE_LOCAL_TM_FAIL;
        }
    }

    /**
     * Writes the snapshot into internalDir with id -1000, creating the directory if needed. When
     * external storage is mounted, a first attempt is made; a result of 2 falls through to a
     * second attempt, which also runs directly when storage is not mounted.
     */
    private int writeLocalTimeMachine() {
        String path;
        File file;
        int result;
        if (FileUtils.isExternalStorageMounted()) {
            FileLog.logInfo(TAG, "generateLocalTimeMachineFile(),has sd card");
            path = internalDir;
            file = new File(path);
            if (!(file.exists() && file.isDirectory())) {
                file.mkdirs();
            }
            result = writeTimeMachineFile(path, -1000);
            // Results 1 and -1 both end here. Only the failure code 2 leads to a retry.
            if (result != 2) {
                FileLog.logInfo(TAG, "WriteTimeMachineIntoFile(dir, contactFileInSDCard) succ");
                return result;
            }
        }
        path = internalDir;
        file = new File(path);
        if (!(file.exists() && file.isDirectory())) {
            file.mkdirs();
        }
        result = writeTimeMachineFile(path, -1000);
        return result;
    }

    /**
     * Returns 2 when the account hash or the DAO is missing or the header write fails, -1 when
     * there are no contacts, and 1 after the contacts have been written. Failures while writing
     * contacts surface only as exceptions.
     */
    private int writeTimeMachineFile(String dir, int id) {
        String md5Account = Md5Utils.md5HexUtf8(account);
        if (null == md5Account) {
            return 2;
        }
        String fileName = md5Account + ".timemachine";
        String filePath = dir + "/" + fileName;

        ContactDao dao = DaoFactory.createDao(1);
        if (null == dao) {
            return 2;
        }
        // The id list fixes the CONTACT_COUNT written in the header, even if some contacts later
        // fail to be written.
        List<String> allContactIds = dao.getAllEntityId(null, true);
        if (null != allContactIds && allContactIds.size() != 0) {
            int contactCount = allContactIds.size();
            FileLog.logInfo(TAG, "WriteTimeMachineIntoFile(),contactCount=" + contactCount);
            // The header has to be on disk first; the record writer appends after it.
            if (!writeTimeMachineHeader(contactCount, filePath, id)) {
                return 2;
            }
            writeContactsToFile(allContactIds, filePath);
            return 1;
        } else {
            FileLog.logInfo(TAG, "WriteTimeMachineIntoFile(),allIDs.size()=0");
            return -1;
        }
    }

    /**
     * Reads contacts by id in slices of 250 and appends each batch to the file as it goes, so at
     * most one slice of full contacts is held in memory at a time.
     */
    private void writeContactsToFile(List<String> ids, String filePath) {
        if (null == ids || ids.size() == 0) {
            return;
        }
        FileLog.logInfo(TAG, "writeContactInfoIntoFile begin");
        int contactCount = ids.size();
        // For example, 620 ids give pieceCount 2 and remain 120, so piece is 3 with slices
        // [0,250), [250,500) and [500,620).
        int pieceCount = contactCount / 250;
        int remain = contactCount % 250;
        int piece = pieceCount + (remain == 0 ? 0 : 1);
        SYSContactDao dao = (SYSContactDao) DaoFactory.createDao(1);
        int start;
        int stop;
        List<String> tmpIds;
        LinkedList<BackupItem> list;
        AtomicInteger success = new AtomicInteger(0);
        for (int i = 1; i <= piece; i++) {
            start = (i - 1) * 250;
            // The last slice takes the remainder, or a full 250 when the count divides evenly.
            stop = i == piece ? (remain == 0 ? 250 : remain) : 250;
            tmpIds = ids.subList(start, start + stop);
            if (null == tmpIds || tmpIds.size() == 0) {
                continue;
            }
            // success is an out-parameter for queryBatch: the number of ids from the front of
            // tmpIds that the query covered.
            success.set(0);
            do {
                // When the last query covered only part of the slice, the covered prefix is
                // dropped. For example, 180 of 250 leaves 70 ids for the next query.
                if (success.intValue() != 0) {
                    tmpIds = tmpIds.subList(success.intValue(), tmpIds.size());
                    success.set(0);
                }
                list = dao.queryBatch(tmpIds, BackupItem.FilterType.FILTER_CONTACT_ALL_ITEMS, success);
                // An empty result ends this slice and moves on to the next one.
                if (null == list || list.size() <= 0) {
                    break;
                }
                appendVCardsToFile(filePath, list);
            } while (tmpIds.size() != success.intValue());
        }
    }

    /**
     * Appends one record per contact to the existing file, which already holds the header. Each
     * contact is taken with poll(), so the list is emptied. Any exception is rethrown as a
     * RuntimeException for generateLocalTimeMachine to handle.
     */
    private void appendVCardsToFile(String filePath, LinkedList<BackupItem> contacts) {
        if (null == contacts || contacts.size() <= 0) {
            return;
        }
        VCardCodec vCardCodec = VCardCodec.getVCard(1);
        int size = contacts.size();
        FileLog.logInfo(TAG, "generateVCardAndWrite2File(),contacts=" + size);
        FileOutputStream fos = null;
        try {
            File file = new File(filePath);
            // Append mode keeps the header and any records written by earlier batches.
            fos = new FileOutputStream(file, true);
            // each record: 4-byte length followed by the encrypted vcard
            for (int i = 0; i < size; i++) {
                byte[] vcardBytes = encodeBytes(vCardCodec.composeVcard4LocalSync(contacts.poll()));
                // Contacts whose encrypted vCard is null or empty are dropped without writing a
                // length prefix.
                if (null == vcardBytes || vcardBytes.length == 0) {
                    continue;
                }
                fos.write(StringUtil.intToBytes(vcardBytes.length));
                fos.write(vcardBytes);
            }
        } catch (Exception e) {

            e.printStackTrace();
            // Wrapped so the failure reaches generateLocalTimeMachine's catch, which deletes the
            // partial snapshot.
            throw new RuntimeException(e);
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the plain-text header with \r\n-separated KEY:value fields, encrypts it, turns the
     * result into a string and appends that string as the file's first line. It returns false if
     * encoding fails or the string is blank.
     */
    private boolean writeTimeMachineHeader(int contactCount, String filePath, int id) {
        // Seconds since the epoch, cast to int to match the timestamp type in the version info.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        RecordStore groupDao = SYSContactGroupDao.getInstance(context);
        int groupCount = groupDao.count();
        String manufactor = PlatformInfo.getManufacturer();
        String model = PlatformInfo.getModel();
        String imei = PlatformInfo.getImei();
        StringBuilder builder = new StringBuilder(160);
        // VERSION is fixed at 2, so files written here are restored with the length-prefixed
        // reader.
        builder.append("ID:" + id + "\r\n" + "TIMESTAMP:" + timestamp + "\r\n" + "CONTACT_COUNT:" + contactCount +
                "\r\n" + "GROUP_COUNT:" + groupCount + "\r\n" + "MANUFACTOR:" + manufactor + "\r\n" + "MODEL:" +
                model + "\r\n" + "IMEI:" + imei + "\r\n" + "VERSION:" + "2" + "\r\n");
        byte[] buffer;
        try {
            buffer = builder.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        byte[] encodeBuffer = encodeBytes(buffer);
        if (null == encodeBuffer) {
            return false;
        }
        // The encrypted bytes must become one line of text, because readVersionFile reads the
        // header back with readLine.
        String content = CodecUtils.decryptBytesToString(encodeBuffer);
        if (StringUtil.isBlank(content)) {
            return false;
        }
        return FileUtils.appendLine(filePath, content);
    }

    /**
     * Encrypts with EncryptTool's default key; both the header and the vCard records go through
     * this.
     */
    public static byte[] encodeBytes(byte[] bytes) {
        return EncryptTool.encryptBytesWithDefaultKey(bytes);
    }

    /**
     * Decrypts with EncryptTool's default key into a string. The callers treat a null result as an
     * undecodable record.
     */
    public static String decodeToString(byte[] decodeBuffer) {
        return EncryptTool.decryptBytesToStringWithDefaultKey(decodeBuffer);
    }

    /**
     * Guards the record length taken from the file. A negative value, or a value larger than the
     * bytes available() reports as remaining, returns null and ends reading. For example, a length
     * of 5000 with 1200 bytes left is rejected.
     */
    private static byte[] newRecordBuffer(FileInputStream in, int dataLength) throws IOException {
        if (dataLength < 0 || dataLength > in.available()) {
            return null;
        }
        return new byte[dataLength];
    }


    /**
     * Gives a preview of up to 1000 name and first-phone summaries from the length-prefixed
     * snapshot file, without changing any contacts. It returns null on a missing account hash, an
     * open or read failure, or a bad first record.
     */
    @Override
    public List<ContactSummary> getDetalFromLocalTimeMachine(int timeMachineVersionID) {
        // Called for its side effects: it refreshes headerLength and contactCount, which the
        // reader below depends on.
        getLocalTimeMachine();
        // The account is read fresh from the provider here, not from the cached field.
        String account = Md5Utils.md5HexUtf8(AccountApiProvider.getAccount().getAccount());
        if (account == null) {
            return null;
        }
        String fileName = account + ".timemachine";
        String path = "";
        String filePath = "";
        if (timeMachineVersionID == -999) {
            path = sdCardDir;
            filePath = path + "/" + fileName;
        } else {
            path = internalDir;
            filePath = path + "/" + fileName;
        }

        FileInputStream in = null;
        int count = 0;
        byte[] temp = new byte[4];
        VCardCodec vCardCodec = VCardCodec.getVCard(1);
        BackupItem contact;
        List<ContactSummary> contactgetthree = new ArrayList<ContactSummary>();

        try {
            in = new FileInputStream(filePath);

        /* 读取版本号，掠过 */
            byte[] idBuffer = new byte[headerLength];
            // Skips the header using the byte count recorded by getLocalTimeMachine.
            if (in.read(idBuffer) == -1) {
                return null;
            }

        /* 获取联系人数据 */
            if (in.read(temp) == -1) {
                return null;
            }
            // As in the binary restore, a rejected first length returns null.
            int dataLength = StringUtil.bytesToInt(temp);
            byte[] data = newRecordBuffer(in, dataLength);
            if (null == data) {
                return null;
            }

            // Record loop: decrypt, summarise valid vCards, then read the next length prefix. End
            // of file or a rejected length ends the loop and returns what has been collected.
            while (in.read(data) != -1) {
                String content = decodeToString(data);
                if (null == content) {
                    if (in.read(temp) != -1) {
                        dataLength = StringUtil.bytesToInt(temp);
                        data = newRecordBuffer(in, dataLength);
                        if (null == data) {
                            break;
                        }
                        continue;
                    } else {
                        break;
                    }
                }

                // A header that declares zero contacts gives an empty list.
                if (contactCount == 0) {
                    break;
                }

                // The cap is checked before a record is handled, so exactly 1000 summaries are the
                // most returned.
                if (count == 1000) {
                    break;
                }

                // count rises before parsing, so records that fail to parse still use up part of
                // the 1000 limit.
                if (content.startsWith("BEGIN:VCARD") && content.endsWith("END:VCARD\r\n")) {
                    count++;
                    try {
                        contact = vCardCodec.parseVcard(content.getBytes("UTF-8"));
                    } catch (Exception e) {
                        FileLog.logError(TAG, "restoreContactsFromLocalTimeMachine(),parse vcard" + e.getMessage());
                        if (in.read(temp) != -1) {
                            dataLength = StringUtil.bytesToInt(temp);
                            data = newRecordBuffer(in, dataLength);
                            if (null == data) {
                                break;
                            }
                            continue;
                        } else {
                            break;
                        }
                    }

                    // Only the display name and the first phone number are taken from each parsed
                    // contact.
                    ContactSummary summary = new ContactSummary();
                    summary.name = ContactHelper.getDisplayName(contact);
                    summary.phone = ContactHelper.getFirstPhone(contact);
                    contactgetthree.add(summary);
                }

                if (in.read(temp) != -1) {
                    dataLength = StringUtil.bytesToInt(temp);
                    data = newRecordBuffer(in, dataLength);
                    if (null == data) {
                        break;
                    }
                } else {
                    break;
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Returns the list even when the loop ended on a rejected length, so a truncated file
        // still gives its leading summaries.
        return contactgetthree;
    }

    /**
     * Handles three sync events: overall progress, photo progress, and completion. Any other
     * message id is ignored.
     */
    @Override
    public void onSyncStateChanged(PMessage pMessage) {
        switch (pMessage.msgId) {
            case 8195: {
                int progress = pMessage.arg1;
                // after a local restore the sync fills the second half of the progress
                if (rollingBack) {
                    // For example, sync progress 40 becomes 40/2+50 = 70, after the 50 reported by
                    // the local restore.
                    progress = progress / 2 + 50;
                }
                if (observer != null) {
                    observer.onRollBackProgressChanged(progress);
                }
                break;
            }
            // Photo progress is passed through unchanged with its three arguments.
            case 8210:
                if (observer != null) {
                    observer.onRollBackPhotoProgressChanged(pMessage.arg1, pMessage.arg2, pMessage.arg3);
                }
                break;
            // Completion: progress is forced to 100, the result is taken from the first
            // ProtocolConfig in obj1, and statistics are uploaded.
            case 8216: {
                int progress = 100;
                SyncLogUtil.setLatestOperationType(4);
                if (observer != null) {
                    observer.onRollBackProgressChanged(progress);
                }
                // A completion event without a result list is treated as a rollback failure.
                if (pMessage.obj1 == null) {
                    if (null != observer) {
                        observer.onRollBackVersionFinish(ITimeMachine.TimeMachineReturnValue.ROLLBACK_TM_FAIL, null, 0);
                    }
                    break;
                }
                List<ProtocolConfig> list = (List<ProtocolConfig>) pMessage.obj1;
                if (null != observer) {
                    // State 0 on the first config means success. Any other state is reported as
                    // ROLLBACK_SYNC_ERROR, and that config is passed on to the observer.
                    if (list.get(0).getState() == 0) {
                        UseStateTracker.getInstance().finishWithCode(list.get(0).getProtocolId());
                        observer.onRollBackVersionFinish(ITimeMachine.TimeMachineReturnValue.ROLLBACK_SUCCESS, null,
                                0);
                    } else {
                        UseStateTracker.getInstance().handleResult(list.get(0).getProtocolId(), list.get(0).getRetries());
                        observer.onRollBackVersionFinish(ITimeMachine.TimeMachineReturnValue.ROLLBACK_SYNC_ERROR,
                                list.get(0), 0);
                    }
                }
                // 统计部分
                if (pMessage.obj1 != null) {
                    // Statistics are uploaded whether or not an observer is attached, using the
                    // first config's retries, state and protocol id.
                    TimeMachineUpload timeMachineUpload = new TimeMachineUpload();
                    ProtocolConfig ps = ((List<ProtocolConfig>) pMessage.obj1).get(0);
                    if (ps != null) {
                        timeMachineUpload.setErrorCode(ps.getRetries());
                        timeMachineUpload.setSuccessCode(ps.getState());
                        timeMachineUpload.setSyncType(ps.getProtocolId());
                        timeMachineUpload.upload();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sends rollback command 7157 for the chosen version id with the device identity and account
     * block. The reply is handled by RollBackRequestCallback, which starts polling when the
     * request is accepted.
     */
    private void requestRollBack(int backupId, String deviceType, RollBackResultCallback callback) {
        FileLog.logInfo(TAG, "netContactRollbackRequest timeMachineVersionID : " + Integer.toString(backupId));
        RollBackRequest request = new RollBackRequest();
        request.identity = buildRollBackRequest(deviceType);
        request.versionId = backupId;
        request.accountProto = AccountInfo2.getInstance().toProto();
        // The reply is parsed into a ReportPushRequest instance, and RollBackRequestCallback
        // expects exactly that type.
        SharkNetworkManager.getInstance().sendRequestWithCallback(7157, 0, request, new
                ReportPushRequest(), new RollBackRequestCallback(callback));
    }

    /**
     * Single-method result sink for the remote rollback chain. 0 means the server finished the
     * rollback; other values are error codes reported by handleRollBackResult.
     */
    interface RollBackResultCallback {
        void onResult(int errorcode);
    }

    /**
     * Checks the answer to the rollback request. A transport failure or an unexpected response
     * type gives 602, result 0 starts polling, and result 1 gives 701. Other result values call
     * nothing.
     */
    class RollBackRequestCallback implements ResponseCallback {
        RollBackResultCallback callback;

        RollBackRequestCallback(RollBackResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFinish(int requestId, int cmd, int result, int retCode, PrileLia resp) {
            if (result != 0 || null == resp || !(resp instanceof ReportPushRequest)) {
                if (null != callback) {
                    callback.onResult(602);
                }
                return;
            }

            ReportPushRequest reportPushRequest = (ReportPushRequest) resp;
            if (null != callback) {
                if (reportPushRequest.result == 0) { // 请求回滚结果成功
                    startPollingRollBack(callback);
                } else if (reportPushRequest.result == 1) { // 请求回滚结果失败
                    callback.onResult(701);
                }
            }
        }
    }

    /**
     * Records the start time before the first poll, so the 15-second limit covers every poll,
     * including the waits between them.
     */
    private void startPollingRollBack(RollBackResultCallback callback) {
        FileLog.logInfo(TAG, "startGetRollBackResult");
        rollBackStartTime = System.currentTimeMillis();
        pollRollBackResult(callback);
    }

    /**
     * Sends one status query (command 7158) unless more than 15000 ms have passed since polling
     * began, in which case the result is 705. Each reply re-enters here through
     * RollBackPollCallback.
     */
    private void pollRollBackResult(RollBackResultCallback callback) {
        FileLog.logInfo(TAG, "getRollBackResult");
        if (System.currentTimeMillis() - rollBackStartTime > 15000L) {
            FileLog.logInfo(TAG, "ROLL_BACK_RESULT_REQUEST_TIME_LIMIT return");
            // 时间超过上限
            callback.onResult(705);
            return;
        }
        FileLog.logInfo(TAG, "to get result");
        GetRollBackResultRequest request = new GetRollBackResultRequest();
        request.accountProto = AccountInfo2.getInstance().toProto();
        SharkNetworkManager.getInstance().sendRequestWithCallback(7158, 0,
                request, new GetRollBackResultResponse(), new RollBackPollCallback(callback));
    }

    /**
     * Maps the poll status to a result: 1 gives 702, 2 gives 0, 3 gives 703, 5 gives 705, and 4
     * waits one second and polls again. A transport failure gives 602; unknown statuses call
     * nothing.
     */
    class RollBackPollCallback implements ResponseCallback {
        RollBackResultCallback callback;

        RollBackPollCallback(RollBackResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFinish(int requestId, int cmd, int result, int retCode, PrileLia resp) {
            if (result != 0 || null == resp || !(resp instanceof GetRollBackResultResponse)) {
                if (null != callback) {
                    callback.onResult(602);
                }
                return;
            }
            GetRollBackResultResponse getRollBackResultResponse = (GetRollBackResultResponse) resp;
            if (null != callback) {
                // Status values are matched against the labels the code logs for them.
                switch (getRollBackResultResponse.status) {
                    case 1:
                        FileLog.logInfo(TAG, "_ROLL_FAIL");
                        callback.onResult(702);
                        break;
                    case 2:
                        FileLog.logInfo(TAG, "_ROLL_COMPELTE");
                        callback.onResult(0);
                        break;
                    case 3:
                        FileLog.logInfo(TAG, "_ROLL_OPFAIL");
                        callback.onResult(703);
                        break;
                    case 4:
                        FileLog.logInfo(TAG, "_ROLL_WAIT");
                        // 休眠1秒执行下次请求
                        try {
                            // The wait blocks the thread that delivered this callback before the
                            // next request is sent. An interrupt ends polling with 706.
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            callback.onResult(706);
                            return;
                        }
                        // Recursion through the network callback. Ending depends on a final status
                        // or on the 15-second check in pollRollBackResult.
                        pollRollBackResult(callback);
                        break;
                    case 5:
                        FileLog.logInfo(TAG, "_ROLL_TIMEOUT");
                        callback.onResult(705);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Turns the snapshot list reply into a PMessage for the merging listener in getTimeMachines.
     */
    class GetTimeMachinesCallback implements ResponseCallback {
        IGetTimeMachinesListener listener;

        GetTimeMachinesCallback(IGetTimeMachinesListener getTimeMachinesListener) {
            listener = getTimeMachinesListener;
        }

        @Override
        public void onFinish(int requestId, int cmd, int result, int retCode, PrileLia resp) {

            PMessage pMessage = new PMessage();
            // A transport failure or an unexpected type gives msgId 602 with no list and no count.
            if (result != 0 || null == resp || !(resp instanceof GetTimeMachinesResponse)) {
                pMessage.msgId = 602;
                pMessage.obj1 = null;
            } else {
                GetTimeMachinesResponse getTimeMachinesResponse = (GetTimeMachinesResponse) resp;
                // The server's result code becomes msgId. The converted list is attached only when
                // that code is 0, while the count in arg1 is copied either way.
                pMessage.msgId = getTimeMachinesResponse.resultCode;
                if (getTimeMachinesResponse.resultCode != 0) {
                    pMessage.obj1 = null;
                } else {
                    pMessage.obj1 = convertToVersionInfos(getTimeMachinesResponse.list);
                }
                pMessage.arg1 = getTimeMachinesResponse.count;
            }
            if (null != listener) {
                listener.result(pMessage);
            }
        }
    }

    /**
     * Implemented for the observer interface; it returns null whatever block or data is passed in.
     */
    @Override
    public byte[] onPostSyncData(String block, byte[] data,
                                 AtomicInteger countToRead) {
        return null;
    }
}
