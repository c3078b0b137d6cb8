/*
 * Builds each outgoing sync package for a numbered package type and decodes each incoming package
 * by its command number, reporting decoded fields to the SyncListener. Outgoing headers come from
 * PackageConverter.buildHeader on the account object, then get a revision, a retries value, a
 * token or the session id, and usually the send sequence number. Bodies are deflated then
 * encrypted, with the default key for client-map and sync-state requests and the session key for
 * most others; handlers reverse this. Shared state comes from cancelPackage, retryPackage,
 * setDeviceProfile, setFileList and the SyncInit response, which sets the session id later
 * packages carry.
 */
package app.sync.session;

import app.sync3.PackageQueue;
import app.sync3.SyncListener;
import app.data2.AccountInfo2;
import app.data2.DeviceProfile;
import app.data2.StreamStats;
import app.data2.TransferCounters;
import app.util.ZipUtils;

import app.protocol.ReConnectRet;
import app.protocol.ResetStreamRet;
import app.protocol.ServerAbnormalRet;
import app.protocol.StreamDataEndRet;
import app.protocol.SyncEndRet;
import app.protocol.SyncInitRet;
import app.protocol.SyncSetting;
import app.protocol.SeqInfo;
import app.protocol.CallLogSyncDef;
import app.protocol.SyncDataAudio;
import app.protocol.SyncInitData;
import app.protocol.SyncInfoHead;
import app.protocol.SyncDataTime;
import app.protocol.SyncStatusInfo;
import app.protocol.GetClientMapReq;
import app.protocol.SyncCheckReq;
import app.protocol.GetStuffReq;
import app.protocol.ReConnectReq;
import app.protocol.DataListReq;
import app.protocol.SyncEndReq;
import app.protocol.SyncDataReq;
import app.protocol.SyncStartReq;
import app.protocol.SyncInitReq;
import app.messages.ConfigMessage;
import app.messages.Bundle2;
import app.protocol.SyncInitInfo;
import app.protocol.SyncServerInfo;
import app.protocol.GetClientMapRet;
import app.protocol.GetStuffRet;

import com.qq.taf.jce.JceInputStream;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;

public class SyncProtocolProcessor implements PackageQueue {
    private static final String TAG = "d";
    /**
     * Account source for tokens, the session key, profile fields and the server port that picks
     * the SyncInit payload; it must be non-null, since every builder and most handlers call it.
     */
    private AccountInfo2 packHelper = null;
    /**
     * Receives every decoded result and abort code, and supplies the other sequence number that
     * buildReConnectPack and buildGetStuffRetPack compare with receiveSeqNo.
     */
    private SyncListener listener = null;
    /**
     * Null until setDeviceProfile runs; SyncData and SyncEnd requests put it in their field a, so
     * before a profile is set they carry null there.
     */
    private SyncSetting syncSetting = null;
    private PackageConverter headerFactory;
    /**
     * Set only by cancelPackage; the reconnect and get-stuff-ret builders send the larger of this
     * and the listener's value.
     */
    private int receiveSeqNo = 0;
    /**
     * Set only by retryPackage and copied into header.versionCode of init, sync-state, client-map,
     * sync-data, sync-start, empty and data packages; the other four builders do not set
     * versionCode at all.
     */
    private int sendSeqNo = 0;
    /**
     * Null until a SyncInit response arrives; getSessionId turns null into an empty string.
     */
    private String sessionId = null;
    /**
     * Set by setFileList and read only when building a data package for module 1.
     */
    private ArrayList<String> dataIdList = null;

    public SyncProtocolProcessor(AccountInfo2 packHelper, SyncListener listener) {
        this.packHelper = packHelper;
        this.listener = listener;
        this.headerFactory = new PackageConverter();
    }

    @Override
    public void cancelPackage(int seqNo) {
        this.receiveSeqNo = seqNo;
    }

    @Override
    public void retryPackage(int seqNo) {
        this.sendSeqNo = seqNo;
    }

    @Override
    public void setDeviceProfile(DeviceProfile profile) {
        // Created on first use and reused afterwards, so later profiles overwrite the same object;
        // a null profile still leaves an empty, non-null SyncSetting behind.
        if(this.syncSetting == null) {
            this.syncSetting = new SyncSetting();
        }

        // Every listed field is overwritten on each call, so the latest profile replaces all of
        // them at once.
        if(profile != null) {
            this.syncSetting.e = profile.getScreenHeight();
            this.syncSetting.r = profile.getCpuLoad();
            this.syncSetting.s = profile.getDiskFreeMb();
            this.syncSetting.q = profile.getProtocolVersion();
            this.syncSetting.t = profile.getRamFreeMb();
            this.syncSetting.a = profile.getSdkVersion();
            this.syncSetting.g = profile.getCpuCores();
            this.syncSetting.b = profile.getOsType();
            this.syncSetting.p = profile.getProductName();
            this.syncSetting.n = profile.getDeviceId();
            this.syncSetting.f = profile.getDpi();
            this.syncSetting.o = profile.getOsVersion();
            this.syncSetting.k = profile.getSignalLevel();
            this.syncSetting.m = profile.getSimType();
            this.syncSetting.l = profile.getBatteryState();
            this.syncSetting.c = profile.getNetType();
            this.syncSetting.i = profile.getMemoryMb();
            this.syncSetting.h = profile.getBatteryLevel();
            this.syncSetting.j = profile.getStorageMb();
            this.syncSetting.d = profile.getScreenWidth();
            this.syncSetting.u = profile.getThreadCount();
            this.syncSetting.v = profile.getLastError();
            this.syncSetting.w = profile.getRetryDelay();
        }

    }

    private void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    private String getSessionId() {
        // A null id is replaced by, and stored as, the empty string, so header.nickname never
        // receives null from here.
        if(this.sessionId == null) {
            this.sessionId = "";
        }

        return this.sessionId;
    }

    @Override
    public Bundle2 getPackage(int packageType) {
        Bundle2 pack;
        // Types 5, 6, 7, 25, 26 and 28 give a revision-12 empty pack whose retries is the module
        // (1, 2, 1001, 1007, 4, 6); types 8, 9, 10 and 27 give a revision-13 data pack for modules
        // 1, 2, 1001 and 4. Any other type, such as 2 or 3, returns null.
        switch(packageType) {
            case 1:
                FileLog.logInfo(TAG, "ISyncProtocolProcessor.PACKAGE_TYPE_CSSyncInit");
                pack = this.buildSyncInitPack();
                break;
            case 4:
                pack = this.buildSyncDataPack();
                break;
            case 5:
                FileLog.logInfo(TAG, "获取终端发送数据结果包");
                pack = this.buildEmptyPack(1);
                break;
            case 6:
                pack = this.buildEmptyPack(2);
                break;
            case 7:
                pack = this.buildEmptyPack(1001);
                break;
            case 8:
                pack = this.buildDataPack(1);
                break;
            case 9:
                pack = this.buildDataPack(2);
                break;
            case 10:
                pack = this.buildDataPack(1001);
                break;
            case 11:
                pack = this.buildGetStuffPack();
                break;
            case 12:
                FileLog.logInfo(TAG, "ISyncProtocolProcessor.PACKAGE_TYPE_CSReConnet");
                pack = this.buildReConnectPack();
                break;
            case 13:
                pack = this.buildSyncEndPack();
                break;
            case 14:
                pack = this.buildSyncStartPack();
                break;
            case 19:
                pack = this.buildGetStuffRetPack();
                break;
            case 22:
                pack = this.buildClientMapPack();
                break;
            case 23:
                pack = this.buildSyncStatePack();
                break;
            case 25:
                pack = this.buildEmptyPack(1007);
                break;
            case 26:
                pack = this.buildEmptyPack(4);
                break;
            case 27:
                pack = this.buildDataPack(4);
                break;
            case 28:
                FileLog.logInfo(TAG, "PACKAGE_TYPE_CSStreamDataEnd_Calllog");
                pack = this.buildEmptyPack(6);
                break;
            default:
                pack = null;
        }

        return pack;
    }

    @Override
    public void enqueuePackage(Bundle2 command) {
        // Null commands and null blobs are dropped silently; the header itself must be non-null,
        // because its revision is read without a check.
        if(command == null) {
            return;
        }
        ConfigMessage header = command.config;
        int cmd = header.revision;
        byte[] data = command.blob;
        if(data == null) {
            return;
        }
        // Codes not listed here are ignored. Codes 1011, 1013 and 1014 only need the header: 1011
        // calls onFinish, 1013 and 1014 pass header.retries on, and the blob, though required
        // non-null above, is never decoded for them.
        switch(cmd) {
            case 1003:
                FileLog.logInfo(TAG, "CMD._SC_ReConnect");
                this.handleReConnectRet(data);
                break;
            case 1004:
                FileLog.logInfo(TAG, "CMD._SC_SyncInit");
                // The response header's nickname becomes the session id that later packages send.
                this.handleSyncInitRet(data, header.nickname);
                break;
            case 1005:
                this.handleSyncEndRet(data);
                break;
            case 1008:
                this.handleGetStuffRet(data);
                break;
            case 1009:
                FileLog.logInfo(TAG, "CMD._SC_ResetStream");
                this.handleResetStreamRet(data);
                break;
            case 1011:
                this.clearCache();
                break;
            case 1012:
                // The header's retries value is passed on as the module number.
                this.handleStreamDataEndRet(header.retries, data);
                break;
            case 1013:
                FileLog.logInfo(TAG, "处理云端响应除备份数据结束命令字");
                this.reportError(header.retries);
                break;
            case 1014:
                this.notifySyncDone(header.retries);
                break;
            case 1017:
                FileLog.logInfo(TAG, "CMD._SC_GetClientMapRet");
                this.handleClientMapRet(data);
                break;
            case 2001:
                this.handleServerAbnormalRet(data);
        }
    }

    private Bundle2 buildClientMapPack() {
        Bundle2 pack = new Bundle2();
        ConfigMessage header = this.headerFactory.buildHeader(this.packHelper);
        header.nickname = "";
        header.revision = 17;
        header.retries = 1006;
        header.token = this.packHelper.getToken();
        header.versionCode = this.sendSeqNo;
        GetClientMapReq request = new GetClientMapReq();
        request.a = this.packHelper.getCountryCode();
        request.b = this.packHelper.getDisplayName();
        request.c = PackageConverter.mapPackageType(this.packHelper.getScore());
        if(this.packHelper.isOnline()) {
            FileLog.logInfo(TAG, "mSetting.isMapExist()");
            request.d = 162;
        } else {
            FileLog.logInfo(TAG, "mSetting.isMapExist() NOT !");
            request.d = 161;
        }

        request.e = this.packHelper.getVipLevel();
        request.f = this.packHelper.getCoins();
        // Unlike encodePack, this body is encrypted with the default key rather than the session
        // key, matching handleClientMapRet; if encryption returns null the method returns null
        // instead of a package.
        byte[] body = EncryptTool.encryptBytesWithDefaultKey(ZipUtils.deflate(request.toByteArray()));
        if(body == null) {
            return null;
        } else {
            pack.config = header;
            pack.blob = body;
            return pack;
        }
    }

    private Bundle2 buildSyncStatePack() {
        Bundle2 pack = new Bundle2();
        ConfigMessage header = this.headerFactory.buildHeader(this.packHelper);
        header.nickname = "";
        header.revision = 18;
        header.retries = 1006;
        header.token = this.packHelper.getToken();
        header.versionCode = this.sendSeqNo;
        SyncCheckReq request = new SyncCheckReq();
        request.a = 1;
        // Same default-key path as the client-map request, and a null encryption result likewise
        // gives a null package.
        byte[] body = EncryptTool.encryptBytesWithDefaultKey(ZipUtils.deflate(request.toByteArray()));
        if(body == null) {
            return null;
        } else {
            pack.config = header;
            pack.blob = body;
            return pack;
        }
    }

    private Bundle2 buildSyncInitPack() {
        FileLog.logInfo(TAG, "getCSSyncInitPackage()");
        Bundle2 pack = new Bundle2();
        ConfigMessage header = this.headerFactory.buildHeader(this.packHelper);
        header.nickname = "";
        header.revision = 4;
        header.retries = 1006;
        header.token = this.packHelper.getToken();
        header.versionCode = this.sendSeqNo;
        SyncInitData initData = new SyncInitData();
        SyncInfoHead infoHead = new SyncInfoHead();
        infoHead.a = this.packHelper.getDisplayName();
        initData.a = infoHead;
        initData.b = this.packHelper.getRank();
        SyncServerInfo serverInfo = new SyncServerInfo();
        serverInfo.a = this.packHelper.getVideoWidth();
        serverInfo.b = this.packHelper.getVideoHeight();
        serverInfo.c = this.packHelper.getConnectTimeout();
        SyncStatusInfo statusInfo = new SyncStatusInfo();
        statusInfo.c = this.packHelper.getLastLoginTime();
        statusInfo.b = this.packHelper.getEmail();
        statusInfo.h = this.packHelper.getGender();
        statusInfo.a = this.packHelper.getPhoneNumber();
        statusInfo.d = this.packHelper.getAvatarUrl();
        statusInfo.e = this.packHelper.getRegion();
        // Score goes through the same mapPackageType conversion used by the client-map and
        // reconnect requests.
        statusInfo.k = PackageConverter.mapPackageType(this.packHelper.getScore());
        statusInfo.j = this.packHelper.getLevel();
        statusInfo.i = this.packHelper.getAge();
        statusInfo.f = this.packHelper.getSignature();
        statusInfo.g = this.packHelper.getFriendIds();
        statusInfo.m = 3;
        statusInfo.l = 2;
        SyncInitReq initReq = new SyncInitReq();
        initReq.a = initData;
        initReq.b = this.packHelper.getCountryCode();
        initReq.c = serverInfo;
        initReq.d = statusInfo;
        // The boolean autoLogin is sent as 1 or 0.
        initReq.g = this.packHelper.autoLogin?1:0;
        // f starts at 1 and e is not assigned; port 1 keeps f at 1 and puts an audio payload in e,
        // port 4 with stats sets f to 4 with a time payload, port 16 sets f to 6 with a call-log
        // payload, and port 4 without stats or any other port leaves e unassigned.
        initReq.f = 1;
        if(this.packHelper.getServerPort() == 1) {
            SyncDataAudio audio = new SyncDataAudio();
            audio.a = this.packHelper.getBindStatus();
            initReq.e = audio.toByteArray();
        }

        if(this.packHelper.getServerPort() == 4) {
            StreamStats stats = this.packHelper.getStats();
            if(stats != null) {
                SyncDataTime dataTime = new SyncDataTime();
                // Bytes become whole thousands, truncated before the int cast, so 2,500 gives 2
                // and 999 gives 0.
                dataTime.b = (int)(stats.getTotalBytes() / 1000L);
                dataTime.c = stats.getFileNames();
                dataTime.a = PackageConverter.mapStateType(stats.getCount());
                initReq.e = dataTime.toByteArray();
                initReq.f = 4;
            }
        }

        if(this.packHelper.getServerPort() == 16) {
            FileLog.logInfo(TAG, "ISyncDef.SYNC_DATA_CALLLOG");
            CallLogSyncDef callLog = new CallLogSyncDef();
            callLog.a = 0;
            initReq.f = 6;
            initReq.e = callLog.toByteArray();
        }

        // Unlike the client-map request, the init body goes through encodePack and so depends on
        // getSessionKey at build time; a null result makes the method return null.
        byte[] body = this.encodePack(initReq.toByteArray());
        if(body == null) {
            return null;
        } else {
            pack.config = header;
            pack.blob = body;
            return pack;
        }
    }

    private Bundle2 buildEmptyPack(int module) {
        Bundle2 pack = new Bundle2();
        ConfigMessage header = this.headerFactory.buildHeader(this.packHelper);
        header.nickname = this.getSessionId();
        header.versionCode = this.sendSeqNo;
        // Revision 12 is fixed and only retries varies, so for example package type 28 yields
        // retries 6.
        header.revision = 12;
        header.retries = module;
        pack.config = header;
        // The body is a single zero byte, neither deflated nor encrypted.
        pack.blob = new byte[1];
        return pack;
    }

    private Bundle2 buildDataPack(int module) {
        Bundle2 pack = new Bundle2();
        ConfigMessage header = this.headerFactory.buildHeader(this.packHelper);
        header.nickname = this.getSessionId();
        header.revision = 13;
        header.retries = module;
        header.versionCode = this.sendSeqNo;
        pack.config = header;
        DataListReq request = new DataListReq();
        // The id list is only attached for module 1
        if(module == 1 && this.dataIdList != null) {
            // When the list is null, field a keeps whatever DataListReq holds by default.
            request.a = this.dataIdList;
        }

        byte[] body = this.encodePack(request.toByteArray());
        pack.blob = body;
        return pack;
    }

    private Bundle2 buildSyncDataPack() {
        Bundle2 pack = new Bundle2();
        ConfigMessage header = this.headerFactory.buildHeader(this.packHelper);
        header.nickname = this.getSessionId();
        header.revision = 5;
        header.retries = 1006;
        header.versionCode = this.sendSeqNo;
        SyncDataReq request = new SyncDataReq();
        // This is null here if setDeviceProfile was never called.
        request.a = this.syncSetting;
        byte[] body = this.encodePack(request.toByteArray());
        pack.config = header;
        pack.blob = body;
        return pack;
    }

    private Bundle2 buildGetStuffPack() {
        Bundle2 pack = new Bundle2();
        ConfigMessage header = this.headerFactory.buildHeader(this.packHelper);
        header.nickname = this.getSessionId();
        header.revision = 14;
        header.retries = 1005;
        // The body is a SyncEndReq carrying the device settings, as SyncDataReq does in
        // buildSyncDataPack, and no versionCode is assigned to this header.
        SyncEndReq request = new SyncEndReq();
        request.a = this.syncSetting;
        byte[] body = this.encodePack(request.toByteArray());
        pack.config = header;
        pack.blob = body;
        return pack;
    }

    private Bundle2 buildReConnectPack() {
        int netLatestSeqNo = this.listener.getResultCode2();
        // Sends the larger of the locally stored sequence number and the listener's; receiveSeqNo
        // 7 against 9 from the listener gives 9.
        int seqNo = this.receiveSeqNo >= netLatestSeqNo ? this.receiveSeqNo : netLatestSeqNo;

        FileLog.logVerbose(TAG, "getReConnetPackage() mReceiveSeqNo = " + this.receiveSeqNo + " netLatesSeqNo = " + netLatestSeqNo);
        Bundle2 pack = new Bundle2();
        ConfigMessage header = this.headerFactory.buildHeader(this.packHelper);
        header.nickname = this.getSessionId();
        header.revision = 3;
        header.retries = 1005;
        ReConnectReq request = new ReConnectReq();
        SeqInfo seqInfo = new SeqInfo();
        seqInfo.a = seqNo;
        request.b = PackageConverter.mapPackageType(this.packHelper.getScore());
        request.a = seqInfo;
        byte[] body = this.encodePack(request.toByteArray());
        pack.config = header;
        pack.blob = body;
        return pack;
    }

    private Bundle2 buildSyncEndPack() {
        Bundle2 pack = new Bundle2();
        ConfigMessage header = this.headerFactory.buildHeader(this.packHelper);
        header.nickname = this.getSessionId();
        header.revision = 8;
        header.retries = 1005;
        pack.config = header;
        // Like buildEmptyPack the body is one zero byte, but with revision 8, retries 1005 and no
        // versionCode.
        pack.blob = new byte[1];
        return pack;
    }

    private Bundle2 buildGetStuffRetPack() {
        int seqNo = this.listener.getResultCode2();
        // Same max rule as buildReConnectPack, written as an overwrite: 12 stored locally against
        // 10 from the listener sends 12.
        if(this.receiveSeqNo >= seqNo) {
            seqNo = this.receiveSeqNo;
        }

        FileLog.logVerbose(TAG, "getCSGetStuffRetPackage:" + seqNo);
        Bundle2 pack = new Bundle2();
        ConfigMessage header = this.headerFactory.buildHeader(this.packHelper);
        header.nickname = this.getSessionId();
        header.revision = 11;
        header.retries = 1005;
        GetStuffReq request = new GetStuffReq();
        SeqInfo seqInfo = new SeqInfo();
        seqInfo.a = seqNo;
        request.a = seqInfo;
        byte[] body = this.encodePack(request.toByteArray());
        pack.config = header;
        pack.blob = body;
        return pack;
    }

    private Bundle2 buildSyncStartPack() {
        Bundle2 pack = new Bundle2();
        ConfigMessage header = this.headerFactory.buildHeader(this.packHelper);
        header.nickname = this.getSessionId();
        header.revision = 16;
        header.retries = 1006;
        header.versionCode = this.sendSeqNo;
        SyncStartReq request = new SyncStartReq();
        request.a = 1;
        byte[] body = this.encodePack(request.toByteArray());
        pack.config = header;
        pack.blob = body;
        return pack;
    }

    /**
     * Decrypted with the default key, matching buildClientMapPack. Failures send abort 1017, as in
     * the other handlers.
     */
    private void handleClientMapRet(byte[] data) {
        FileLog.logInfo(TAG, "unPackageSCGetClientMapRet()");

        try {
            byte[] decrypted = EncryptTool.decryptBytesWithDefaultKey(data);
            // Decryption comes first, then inflation, the reverse of the deflate-then-encrypt
            // order used for outgoing bodies.
            byte[] plain = ZipUtils.inflate(decrypted);
            JceInputStream stream = new JceInputStream(plain);
            GetClientMapRet ret = new GetClientMapRet();
            ret.readFrom(stream);
            // Fields a and b go to the listener as a code and a message.
            this.listener.notifyCodeMessage(ret.a, ret.b);
        } catch (Throwable e) {
            this.listener.notifyAbort(1017);
            FileLog.logError(TAG, "unPackageSCGetClientMapRet() error = " + e.toString());
        }

    }

    private void handleSyncInitRet(byte[] data, String sessionId) {
        FileLog.logInfo(TAG, "unPackageSCSyncInit()");

        try {
            // The id is stored before decryption, so it stays set and later packages carry it even
            // if decoding below fails and abort 1004 is sent.
            this.setSessionId(sessionId);
            byte[] key = this.packHelper.getSessionKey();
            // Session-key decryption followed by inflation reverses encodePack.
            byte[] decrypted = EncryptTool.decryptBytes(data, key);
            byte[] plain = ZipUtils.inflate(decrypted);
            JceInputStream stream = new JceInputStream(plain);
            SyncInitRet ret = new SyncInitRet();
            ret.readFrom(stream);
            SyncInitInfo info = ret.c;
            // If the response has no info block, all three values reach the listener as 0.
            int dataListNum = 0;
            int streamDataSize = 0;
            int getStuffFrequency = 0;
            if(info != null) {
                dataListNum = info.a;
                streamDataSize = info.b;
                getStuffFrequency = info.c;
                FileLog.logInfo(TAG, "info.dataListNum : info.streamDataSize : info.getStuffFrequency = " + info.a + " : " + info.b + " : " + info.c);
            }

            this.listener.notifyTransfer(ret.a, ret.b, sessionId, dataListNum, streamDataSize, getStuffFrequency);
        } catch (Throwable e) {
            // Any failure, from decryption to readFrom, reports abort 1004, the same number as the
            // command handled.
            this.listener.notifyAbort(1004);
            FileLog.logError(TAG, "unPackageSCSyncInit() error = " + e.toString());
        }

    }

    /**
     * Only forwards the module number taken from header.retries; no body is read.
     */
    private void reportError(int module) {
        this.listener.notifyProgress(module);
    }

    /**
     * module comes from the response header's retries field and is passed through unchanged with
     * the three decoded fields.
     */
    private void handleStreamDataEndRet(int module, byte[] data) {
        try {
            byte[] key = this.packHelper.getSessionKey();
            byte[] decrypted = EncryptTool.decryptBytes(data, key);
            byte[] plain = ZipUtils.inflate(decrypted);
            JceInputStream stream = new JceInputStream(plain);
            StreamDataEndRet ret = new StreamDataEndRet();
            ret.readFrom(stream);
            if(this.listener != null) {
                this.listener.notifyFileList(module, ret.a, ret.b, ret.c);
            }
        } catch (Throwable e) {
            // Decode failures report abort 1012, the command's own number.
            this.listener.notifyAbort(1012);
            FileLog.logError(TAG, "handleSCStreamDataEndRet() error = " + e.toString());
        }

    }

    private void handleSyncEndRet(byte[] data) {
        try {
            byte[] key = this.packHelper.getSessionKey();
            byte[] decrypted = EncryptTool.decryptBytes(data, key);
            byte[] plain = ZipUtils.inflate(decrypted);
            JceInputStream stream = new JceInputStream(plain);
            SyncEndRet ret = new SyncEndRet();
            ret.readFrom(stream);
            // A null info head throws at infoHead.a inside the try and is reported as abort 1005.
            SyncInfoHead infoHead = ret.a;
            // Fields b to g are copied into the counters object in order, and the log line below
            // prints the same six values.
            TransferCounters stats = new TransferCounters();
            stats.setDuplicates(ret.b);
            stats.setResends(ret.c);
            stats.setSkipped(ret.d);
            stats.setChunks(ret.e);
            stats.setFiles(ret.f);
            stats.setDirs(ret.g);
            String message = "Server log add=" + ret.b + " mod=" + ret.c + " del=" + ret.d + " total=" + ret.g + " invalid=" + ret.f + " fail=" + ret.e;
            FileLog.logInfo(TAG, message);
            this.listener.notifyCounters(infoHead.a, stats);
        } catch (Throwable e) {
            this.listener.notifyAbort(1005);
            FileLog.logError(TAG, "unPackageSCSyncEnd() error = " + e.toString());
        }

    }

    /**
     * Forwards the module number only; no body is decoded.
     */
    private void notifySyncDone(int module) {
        this.listener.notifyRetry(module);
    }

    private void handleReConnectRet(byte[] data) {
        try {
            byte[] key = this.packHelper.getSessionKey();
            byte[] decrypted = EncryptTool.decryptBytes(data, key);
            byte[] plain = ZipUtils.inflate(decrypted);
            JceInputStream stream = new JceInputStream(plain);
            ReConnectRet ret = new ReConnectRet();
            ret.readFrom(stream);
            // A null seqInfo throws only when the listener is non-null, since it is read inside
            // that check; the throw leads to abort 1003.
            SeqInfo seqInfo = ret.b;
            if(this.listener != null) {
                this.listener.notifyDataBlock(ret.a, ret.d, seqInfo.a, ret.c);
            }
        } catch (Throwable e) {
            this.listener.notifyAbort(1003);
            FileLog.logError(TAG, "unPackageSCReConnet() error = " + e.toString());
            // This handler alone also prints the stack trace.
            e.printStackTrace();
        }

    }

    private void handleResetStreamRet(byte[] data) {
        try {
            byte[] key = this.packHelper.getSessionKey();
            byte[] decrypted = EncryptTool.decryptBytes(data, key);
            byte[] plain = ZipUtils.inflate(decrypted);
            JceInputStream stream = new JceInputStream(plain);
            ResetStreamRet ret = new ResetStreamRet();
            ret.readFrom(stream);
            SeqInfo seqInfo = ret.a;
            if(this.listener != null) {
                // Only the sequence number from the reset response reaches the listener.
                this.listener.notifyCode(seqInfo.a);
            }
        } catch (Throwable e) {
            this.listener.notifyAbort(1009);
            FileLog.logError(TAG, "unPackageSCResetStream() error = " + e.toString());
        }

    }

    private void clearCache() {
        if(this.listener != null) {
            // Command 1011 carries nothing to decode; only the finish callback fires.
            this.listener.onFinish();
        }

    }

    private void handleGetStuffRet(byte[] data) {
        try {
            byte[] key = this.packHelper.getSessionKey();
            byte[] decrypted = EncryptTool.decryptBytes(data, key);
            byte[] plain = ZipUtils.inflate(decrypted);
            JceInputStream stream = new JceInputStream(plain);
            GetStuffRet ret = new GetStuffRet();
            ret.readFrom(stream);
            SeqInfo seqInfo = ret.a;
            if(this.listener != null) {
                // A null seqInfo here throws inside the try and becomes abort 1008.
                this.listener.notifyError(seqInfo.a);
            }
        } catch (Throwable e) {
            this.listener.notifyAbort(1008);
            FileLog.logError(TAG, "unPackageSCGetStuffRet() error = " + e.toString());
        }

    }

    private void handleServerAbnormalRet(byte[] data) {
        try {
            // Decrypted with the default key rather than the session key, like client-map
            // responses; any failure reports abort 2001.
            byte[] plain = ZipUtils.inflate(EncryptTool.decryptBytesWithDefaultKey(data));
            JceInputStream stream = new JceInputStream(plain);
            ServerAbnormalRet ret = new ServerAbnormalRet();
            ret.readFrom(stream);
            if(this.listener != null) {
                this.listener.notifyMessage(ret.a, ret.b);
            }
        } catch (Throwable e) {
            this.listener.notifyAbort(2001);
            FileLog.logError(TAG, "unPackageSCServerAbnormal() error = " + e.toString());
        }

    }

    // Compresses the body, then encrypts it with the session key
    private byte[] encodePack(byte[] data) {
        // The body is deflated before encryption, and every session-key handler above decrypts
        // before inflating to undo this order.
        byte[] compressed = ZipUtils.deflate(data);
        byte[] key = this.packHelper.getSessionKey();
        return EncryptTool.encryptBytes(compressed, key);
    }

    @Override
    public void setFileList(ArrayList<String> fileList) {
        // The list is kept by reference, so later changes by the caller show up in the next
        // module-1 data pack.
        this.dataIdList = fileList;
    }
}
