/*
 * Builds a login-style request for a contact mapping table, opens a transfer channel and runs the
 * map download through MapProtocolProcessor, which calls back into this class as its
 * PackageProcessor. fillRequest must run before checkAndDownloadMap2, which reads the request it
 * builds. Each download call replaces packetChannel, and the packet callbacks forward to it with
 * small retry rules. The outcome is mapped to one of three static result codes.
 */
package com.tencent.belnonor.ui.accesslayer;

import java.io.UnsupportedEncodingException;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import app.device.ConfigFacade;
import contactsync2.ContactMapSyncer;
import crypto.DynamicKey;
import app.data2.AccountInfo2;
import app.data2.Packet;
import app.report2.SoftUseUploadController;
import app.sync.session.MapProtocolProcessor;
import session.SyncSession;
import sync2.PackageProcessor;
import sync2.TransferController;

/**
 * 映射表下载模块
 */
public class MapShareModel implements PackageProcessor {

    /**
     * Built by fillRequest; it stays null until then.
     */
    private AccountInfo2 request = null;
    private TransferController packetChannel = null;

    /**
     * Has no initializer, so it holds Java's default 0 unless something assigns it.
     */
    public static int RESULT_SUCCESS;
    public static int RESULT_SERVER_BUSY = 2;
    private static int RESULT_FAILURE = 1;

    /**
     * Login method and client type are fixed at 1; the session key string is stored as the
     * password.
     */
    public void fillRequest(String account, int appId, String countryCode, int localContactNum, String sessionKey) {
        request = new AccountInfo2();
        request.setAccount2(account);
        request.setAppId(AccountInfo2.toAccountType(appId).toInt());
        request.setCountryCode(countryCode);
        request.setLoginMethod((byte) 1);
        request.setClientType((byte) 1);
        request.setPhoneNumber(ConfigFacade.getSyncedText());
        request.setPassword(sessionKey);
        byte[] token = null;
        try {
            // T3 is sent as UTF-8 bytes; a null T3 leaves the token null, and so does the encoding
            // exception, which is only logged.
            String T3 = DynamicKey.getT3();
            token = (T3 == null ? null : T3.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request.setToken(token);
        byte[] key = DynamicKey.getKeyR2();
        request.setSessionKey(key);
        // Records the local contact count under status code 39.
        request.updateStatus((short) 39, localContactNum);
    }

    public int checkAndDownloadMap2() {
        FileLog.logInfo("MapShareModel", "checkAndDownloadMap()");
        // A new channel is made on each call. The packet callbacks below use it and would fail
        // before this point, except setWindowSize, which checks for null.
        packetChannel = new TransferController();
        // The syncer is keyed by the account name stored by fillRequest.
        ContactMapSyncer syncer = new ContactMapSyncer(request.getAccount());
        // Online tells the server whether a valid local map exists; when it does, the entity and
        // meta map sizes are carried in the vip-level and coins fields.
        request.setOnline(false);
        if (syncer.isValid()) {
            FileLog.logInfo("MapShareModel", "checkAndDownloadMap() map avail");
            request.setOnline(true);
            request.setVipLevel(syncer.getEntityMap().size());
            request.setCoins(syncer.getMetaMap().size());
        }
        // The last stored map id is sent as the display name; a successful download replaces it
        // below.
        String id = syncer.getLastId();
        request.setDisplayName(id);
        request.updateProfile(PlatformInfo.getDeviceId(), PlatformInfo.getModel(), PlatformInfo.getManufacturer(),
                PlatformInfo.getOsVersion(), Integer.toString(PlatformInfo.getSdkVersion()), packetChannel.getNetType());

        // 连接失败
        if (packetChannel.connect() != 0) {
            FileLog.logInfo("MapShareModel", "checkAndDownloadMap() connect fail");
            return RESULT_FAILURE;
        }
        SyncSession session = new SyncSession(request, syncer, null);
        MapProtocolProcessor processor = new MapProtocolProcessor(session, this);
        // 0 means downloaded, 26000 means the server is busy, and every other code is a failure;
        // the two outcomes are counted under separate usage ids.
        int code = processor.downloadMap2();
        // 下载成功
        if (code == 0) {
            FileLog.logInfo("MapShareModel", "checkAndDownloadMap() download succ");
            syncer.setLastId(processor.getMapKey());
            SoftUseUploadController.reportCount(31420, false);
            // Even after a successful download, failure is returned if the stored map is still not
            // valid.
            if (syncer.isValid()) {
                return RESULT_SUCCESS;
            } else {
                return RESULT_FAILURE;
            }
        } else if (code == 26000) {
            return RESULT_SERVER_BUSY;
        } else {
            SoftUseUploadController.reportCount(31421, false);
            return RESULT_FAILURE;
        }
    }

    @Override
    public void setParams(int state, int offset, int count, Object obj, Object param) {
    }

    @Override
    public void ackRecvPackage(int seq) {
        int ret = packetChannel.ackRecvPackage(seq);
        // Logged at error level for every acknowledgement, together with the count the channel
        // returns.
        FileLog.logError("MapShareModel", "onPackageRecvAck seqNo=" + seq + " count=" + ret);
    }

    @Override
    public boolean sendPackage(Packet pkg) {
        // A null packet is rejected here without reaching the channel.
        if (pkg == null) {
            return false;
        }
        return packetChannel.sendPackage(pkg);
    }

    @Override
    public boolean sendPackageWithRes(Packet pkg) {
        return packetChannel.sendPackageWithRes(pkg);
    }

    @Override
    public Packet blockingGetRecvPackage2() {
        Packet pkg = null;
        // Reads at most 3 times. It stops early on a packet that is not a procedure packet or when
        // getNetType, which calls connect(), returns non-zero. The last read is returned even if
        // it is null or a procedure packet.
        int retryTimes = 3;
        for (int i = 0; i < retryTimes; i++) {
            pkg = packetChannel.blockingGetRecvPackage2();
            if ((pkg != null && pkg.packetType != Packet.PacketType.TYPE_PACKAGE_PROCEDUE)
                    || i + 1 >= retryTimes
                    || getNetType() != 0) {
                break;
            }
        }
        return pkg;
    }

    @Override
    public Packet getRecvPackage() {
        // Reads once more only for a procedure packet whose offset is not 4099 while getNetType
        // returns 0; the second read is returned as is, even if null.
        Packet pkg = packetChannel.getRecvPackage();
        if (pkg != null
                && pkg.packetType == Packet.PacketType.TYPE_PACKAGE_PROCEDUE
                && pkg.offset != 4099
                && getNetType() == 0) {
            pkg = packetChannel.getRecvPackage();
        }
        return pkg;
    }

    @Override
    public Packet scheduleAndTakeLast() {
        // The same blocking read as blockingGetRecvPackage2, but with no retry.
        return packetChannel.blockingGetRecvPackage2();
    }

    @Override
    public int resendFromSeqNo(int type) {
        // The type is ignored; the result is the return code of connect().
        return packetChannel.connect();
    }

    @Override
    public int getNetType() {
        // Returns connect()'s result, so each call runs connect() instead of reading a stored
        // network type.
        return packetChannel.connect();
    }

    @Override
    public boolean isUploadFinished() {
        return packetChannel.isUploadFinished();
    }

    @Override
    public void setWindowSize(int pkgFrequency) {
        FileLog.logVerbose("MapShareModel", "setGetStuffFrequency:" + pkgFrequency);
        // packetChannel is null until the first checkAndDownloadMap2 call, so calls made before it
        // are only logged.
        if (packetChannel != null) {
            packetChannel.setWindowSize(pkgFrequency);
        }
    }

}
