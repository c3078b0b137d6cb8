/*
 * Builds and parses the signalling packets of a transfer session: sync init, sync end, reconnect,
 * stuff sequence-number requests and cancel, each in a client-to-server (CS) and a
 * server-to-client (SC) form. getPackage turns an internal command id into a Header with a wire
 * cmd code and a body that is JCE-serialized, deflated and encrypted. writeBack reverses this: it
 * maps a received wire cmd back to the internal id and decodes the body into a CommandObject.
 * Header defaults and terminal fields come from the inherited mSetting. The only state kept here
 * is mSessionId, learned when an SC sync-init is decoded and stamped on later non-init packets.
 */
package com.tencent.transfer.services.protocolsrv;

import QQShiftTransfer.CSReConnect;
import QQShiftTransfer.CSSyncCancel;
import QQShiftTransfer.CSSyncEnd;
import QQShiftTransfer.CSSyncInit;
import QQShiftTransfer.Header;
import QQShiftTransfer.SCReConnect;
import QQShiftTransfer.SCSyncEnd;
import QQShiftTransfer.SCSyncInit;
import QQShiftTransfer.StuffInfo;
import QQShiftTransfer.TerminalInfo;

import com.qq.taf.jce.JceInputStream;
import com.tencent.transfer.services.protocolsrv.object.CommandObject;
import com.tencent.transfer.services.protocolsrv.object.ProtocolTerminalInfo;
import com.tencent.transfer.services.protocolsrv.object.ReceivePackage;
import app.util.ZipUtils;
import com.tencent.wscl.common.util.CryptoUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.common.util.LogUtil;

class SignalPackageHelper extends AbstractPackageHelper
{
    private static final String TAG = "SignalPackageHelper";

    /**
     * Starts empty, so every packet built before an SC init reply has been decoded carries "" as
     * its session id.
     */
    private String              mSessionId = "";

    /**
     * Internal ids map to wire codes as 112→1, 113→3, 114→13, 115→2 and 116→6 on the CS side, and
     * 118→1001, 120→1003, 121→1013, 122→1002 and 123→1006 on the SC side. Any other cmd returns
     * null. seqNo and ackNo reach only the init and end packets.
     */
    @Override
    public QQShiftTransfer.Package getPackage(int cmd, Object data, int seqNo,int ackNo)
    {
        QQShiftTransfer.Package pack = null;
        switch (cmd)
        {
        case 112:
        {
            pack = getCSSyncInitPackage(seqNo, ackNo);
        }
        break;
        case 118:
        {

            pack = getSCSyncInitPackage(seqNo, ackNo);
        }
        break;
        case 113:
        {
            pack = getCSSyncEndPackage(seqNo, ackNo);
        }
        break;
        case 120:
        {
            pack = getSCSyncEndPackage(seqNo, ackNo);
        }
        break;
        // For the reconnect and stuff commands, data must be an Integer: a null throws a
        // NullPointerException on unboxing, and another type throws ClassCastException.
        case 115:
        {
            pack = getCSReConnetPackage((Integer) data);
        }
        break;
        case 122:
        {
            pack = getSCReConnetPackage((Integer) data);
        }
        break;
        case 116:
        {
            pack = getCSGetStuffPackage((Integer) data);
        }
        break;
        case 123:
        {
            pack = getSCGetStuffRetPackage((Integer) data);
        }
        break;
        case 114:
        {
            // Cancel packets take no data and no sequence numbers.
            pack = getCSCancelPackage();
        }
        break;
        case 121:
        {
            pack = getSCCancelPackage();
        }
        break;
        }
        return pack;
    }

    /**
     * Wraps the given seqNo in a bare StuffInfo under wire cmd 1006, the SC counterpart of cmd 6.
     * Header seqNo and recSeqNo stay as getHeader set them.
     */
    private QQShiftTransfer.Package getSCGetStuffRetPackage(int stuffSeqNo)
    {
        QQShiftTransfer.Package pack = new QQShiftTransfer.Package();
        // getHeader supplies the shared header defaults from mSetting; each builder then
        // overwrites sessionID, cmd and dataType, and dataType is 2001 on every packet built here.
        Header header = CommonPackageUtil.getHeader(mSetting);
        header.sessionID = getSessionId();
        header.cmd = 1006;
        header.dataType = 2001;

        StuffInfo stuffInfo = new StuffInfo();
        stuffInfo.seqNo = stuffSeqNo;
        byte[] bData = compressEncryp(stuffInfo.toByteArray());
        pack.header = header;
        pack.data = bData;

        return pack;
    }

    /**
     * The SC reconnect reply carries only the last sequence number in its StuffInfo, with no
     * network type, unlike the CS form.
     */
    private QQShiftTransfer.Package getSCReConnetPackage(int lastSeqNo)
    {
        LogUtil.i("SignalPackageHelper", "getSCReConnetPackage() lastSeqNo = " + lastSeqNo);
        QQShiftTransfer.Package pack = new QQShiftTransfer.Package();
        Header header = CommonPackageUtil.getHeader(mSetting);
        header.sessionID = getSessionId();
        header.cmd = 1002;
        header.dataType = 2001;

        SCReConnect reconnect = new SCReConnect();
        StuffInfo stufInfo = new StuffInfo();
        stufInfo.seqNo = lastSeqNo;
        reconnect.stuff = stufInfo;
        byte[] bData = compressEncryp(reconnect.toByteArray());
        pack.header = header;
        pack.data = bData;
        return pack;
    }

    private QQShiftTransfer.Package getSCCancelPackage()
    {
        QQShiftTransfer.Package pack = new QQShiftTransfer.Package();
        Header header = CommonPackageUtil.getHeader(mSetting);
        header.sessionID = getSessionId();
        header.cmd = 1013;
        header.dataType = 2001;
        // The SC cancel body is also built from CSSyncCancel, so both cancel directions send the
        // same payload and differ only in header cmd (13 vs 1013).
        CSSyncCancel synccancel = new CSSyncCancel();
        byte[] bData = compressEncryp(synccancel.toByteArray());
        pack.header = header;
        pack.data = bData;
        return pack;
    }

    private QQShiftTransfer.Package getSCSyncEndPackage(int seqNo, int ackNo)
    {
        QQShiftTransfer.Package pack = new QQShiftTransfer.Package();
        Header header = CommonPackageUtil.getHeader(mSetting);
        header.sessionID = getSessionId();
        header.cmd = 1003;
        header.dataType = 2001;
        // Sequence and acknowledgement numbers are written only in end and init headers; the other
        // packets leave them at the getHeader values.
        header.seqNo = seqNo;
        header.recSeqNo = ackNo;

        CSSyncEnd syncend = new CSSyncEnd();
        byte[] bData = compressEncryp(syncend.toByteArray());
        pack.header = header;
        pack.data = bData;
        return pack;
    }

    private QQShiftTransfer.Package getCSGetStuffPackage(int stuffSeqNo)
    {
        QQShiftTransfer.Package pack = new QQShiftTransfer.Package();
        Header header = CommonPackageUtil.getHeader(mSetting);
        header.sessionID = getSessionId();
        header.cmd = 6;
        header.dataType = 2001;
        StuffInfo stuffInfo = new StuffInfo();
        stuffInfo.seqNo = stuffSeqNo;
        byte[] bData = compressEncryp(stuffInfo.toByteArray());
        pack.header = header;
        pack.data = bData;
        return pack;
    }

    private QQShiftTransfer.Package getCSCancelPackage()
    {
        QQShiftTransfer.Package pack = new QQShiftTransfer.Package();
        Header header = CommonPackageUtil.getHeader(mSetting);
        header.sessionID = getSessionId();
        header.cmd = 13;
        header.dataType = 2001;
        CSSyncCancel syncCancel = new CSSyncCancel();
        byte[] bData = compressEncryp(syncCancel.toByteArray());
        pack.header = header;
        pack.data = bData;
        return pack;
    }

    private QQShiftTransfer.Package getCSSyncEndPackage(int seqNo, int ackNo)
    {
        QQShiftTransfer.Package pack = new QQShiftTransfer.Package();
        Header header = CommonPackageUtil.getHeader(mSetting);
        header.sessionID = getSessionId();
        header.cmd = 3;
        header.dataType = 2001;
        header.seqNo = seqNo;
        header.recSeqNo = ackNo;

        CSSyncEnd csSyncEnd = new CSSyncEnd();
        byte[] bdata = compressEncryp(csSyncEnd.toByteArray());
        pack.header = header;
        pack.data = bdata;

        return pack;
    }

    /**
     * The client reconnect body sends the last sequence number plus the current network type,
     * converted from mSetting's local code by PackageUtil.convertNetWorkType.
     */
    private QQShiftTransfer.Package getCSReConnetPackage(int lastSeqNo)
    {
        LogUtil.i("SignalPackageHelper", "getCSReConnetPackage() lastSeqNo = " + lastSeqNo);
        QQShiftTransfer.Package pack = new QQShiftTransfer.Package();
        Header header = CommonPackageUtil.getHeader(mSetting);
        header.sessionID = getSessionId();
        header.cmd = 2;
        header.dataType = 2001;

        CSReConnect reconnet = new CSReConnect();
        StuffInfo stuff = new StuffInfo();
        stuff.seqNo = lastSeqNo;
        reconnet.networkType = PackageUtil.convertNetWorkType(mSetting.getNetworkType());
        reconnet.stuff = stuff;
        byte[] bData = compressEncryp(reconnet.toByteArray());
        pack.header = header;
        pack.data = bData;
        return pack;
    }

    private QQShiftTransfer.Package getSCSyncInitPackage(int seqNo, int ackNo)
    {
        QQShiftTransfer.Package pack = new QQShiftTransfer.Package();
        Header header = CommonPackageUtil.getHeader(mSetting);
        // Init headers always get an empty session id, whatever mSessionId holds. The SC init body
        // still carries mSessionId, which is "" unless an SC init was decoded earlier.
        header.sessionID = "";
        header.cmd = 1001;
        header.dataType = 2001;
        header.seqNo = seqNo;
        header.recSeqNo = ackNo;

        // Terminal fields are copied one by one from mSetting; platformType is fixed at 2 in both
        // init builders.
        TerminalInfo tinfo = new TerminalInfo();
        tinfo.channelId = mSetting.getChannelId();
        tinfo.imsi = mSetting.getImsi();
        tinfo.imei = mSetting.getImei();
        tinfo.language = mSetting.getLanguage();
        tinfo.lc = mSetting.getLc();
        tinfo.manufactor = mSetting.getManufactor();
        tinfo.model = mSetting.getModel();
        tinfo.networkType = PackageUtil.convertNetWorkType(mSetting.getNetworkType());
        tinfo.productType = mSetting.getProductType();
        tinfo.systemVersion = mSetting.getSystemVersion();
        tinfo.platformType = 2;

        SCSyncInit scsyncInit = new SCSyncInit();
        scsyncInit.terminalInfo = tinfo;
        scsyncInit.sessionID = this.mSessionId;
        // status is always 1 in SC init replies built here.
        scsyncInit.status = 1;
        scsyncInit.sync_Type = mSetting.getSyncType();

        byte[] bData = compressEncryp(scsyncInit.toByteArray());
        // If encryption returns null, this returns null instead of a package with no body; the
        // non-init builders attach whatever compressEncryp returns.
        if (null == bData)
        {
            pack = null;
        }
        else
        {
            pack.header = header;
            pack.data = bData;
        }
        return pack;
    }

    /**
     * Carries the same terminal block as the SC init, plus the sync key from mSetting. It puts no
     * session id in the body.
     */
    private QQShiftTransfer.Package getCSSyncInitPackage(int seqNo, int ackNo)
    {
        QQShiftTransfer.Package pack = new QQShiftTransfer.Package();
        Header header = CommonPackageUtil.getHeader(mSetting);
        header.sessionID = "";
        header.cmd = 1;
        header.dataType = 2001;
        header.seqNo = seqNo;
        header.recSeqNo = ackNo;

        TerminalInfo tinfo = new TerminalInfo();
        tinfo.channelId = mSetting.getChannelId();
        tinfo.imsi = mSetting.getImsi();
        tinfo.imei = mSetting.getImei();
        tinfo.language = mSetting.getLanguage(); 
        tinfo.lc = mSetting.getLc();
        tinfo.manufactor = mSetting.getManufactor();
        tinfo.model = mSetting.getModel();
        tinfo.networkType = PackageUtil.convertNetWorkType(mSetting.getNetworkType());
        tinfo.productType = mSetting.getProductType();
        tinfo.systemVersion = mSetting.getSystemVersion();
        tinfo.platformType = 2;

        CSSyncInit csSyncInit = new CSSyncInit();
        csSyncInit.terminalInfo = tinfo;
        csSyncInit.sync_Type = mSetting.getSyncType();
        csSyncInit.sync_key = mSetting.getSynckey();
        LogUtil.i(TAG, "send csSyncInit.sync_Type = "+csSyncInit.sync_Type);
        byte[] bData = compressEncryp(csSyncInit.toByteArray());
        if (null == bData)
        {
            pack = null;
        }
        else
        {
            pack.header = header;
            pack.data = bData;
        }
        return pack;
    }

    private void setSessionId(String seesionId)
    {
        mSessionId = seesionId;
    }

    /**
     * Replaces a null id with "" and stores it, so headers filled through this getter never get a
     * null sessionID.
     */
    private String getSessionId()
    {
        if (mSessionId == null)
        {
            mSessionId = "";
        }
        return mSessionId;
    }

    // 先压缩再加密
    private byte[] compressEncryp(byte[] in)
    {
        // The decoders undo this in reverse, decrypting first and then inflating, so the two steps
        // must stay in this order on both sides. The key comes from CryptoUtil.getKey() on every
        // call, so sender and receiver must return the same key.
        return EncryptTool.encryptBytes(ZipUtils.deflate(in), CryptoUtil.getKey());
    }

    /**
     * Returns null, without touching recPack, when pack or its data is null or the wire cmd is
     * unknown. Otherwise it sets recPack.dataType to the internal id from getPackage's table, so
     * recPack must not be null then. The result can still be null when decoding the body fails.
     */
    @Override
    public CommandObject writeBack(QQShiftTransfer.Package pack, ReceivePackage recPack)
    {
        CommandObject commobj =null;
        if (null!= pack) 
        {
            // pack.header is used without a check, so a package with a null header throws here.
            int cmd = pack.header.cmd;
            byte [] data = pack.data;
            if (null!= data) 
            {
                switch(cmd)
                {
                case 1:
                {
                    commobj = unPackageCSSyncInit(data);
                    recPack.dataType = 112;
                }
                break;
                // CS end and both cancel packets are recognized by cmd alone; their bodies are not
                // decoded.
                case 3:
                {
                    commobj = unPackageCSSyncEnd();
                    recPack.dataType = 113;
                }
                break;
                case 1001:
                {
                    commobj = unPackageSCSyncInit(data);
                    recPack.dataType = 118;
                }
                break;
                case 1003:
                {
                    commobj = unPackageSCSyncEnd(data);
                    recPack.dataType = 120;
                }
                break;
                case 6:
                {
                    commobj = unPackageCSGetStuff(data);
                    recPack.dataType = 116;
                }
                break;
                case 1006:
                {
                    commobj = unPackageSCGetStuff(data);
                    recPack.dataType = 123;

                }
                break;
                case 2:
                {
                    commobj = unPackageCSReConnet(data);
                    recPack.dataType = 115;

                }
                break;
                case 1002:
                {
                    commobj = unPackageSCReConnet(data);
                    recPack.dataType = 122;
                }
                break;
                // Both cancel codes give a CommandObject with commandType 121; only
                // recPack.dataType (114 for 13, 121 for 1013) shows which side sent it.
                case 13:
                {
                    commobj = unPackageSCSyncCancel();
                    recPack.dataType = 114;
                }
                break;
                case 1013:
                {
                    commobj = unPackageSCSyncCancel();
                    recPack.dataType = 121;
                }
                break;
                }
            }
           
        }
     
        
        return commobj;
    }

    /**
     * Decodes in the reverse order of compressEncryp: decrypt, inflate, then JCE readFrom, passing
     * the end status on as STATUS. Any Throwable, such as from corrupt bytes or a wrong key, is
     * logged and turns the result into null.
     */
    private CommandObject unPackageSCSyncEnd(byte[] data)
    {
        CommandObject cmdobj = null;
        try
        {
            byte[] rcvData = EncryptTool.decryptBytes(data, CryptoUtil.getKey());
            byte[] encrptData = ZipUtils.inflate(rcvData);

            JceInputStream encoder = new JceInputStream(encrptData);
            SCSyncEnd scend = new SCSyncEnd();
            scend.readFrom(encoder);
            cmdobj = new CommandObject();
            cmdobj.commandType = 120;
            cmdobj.STATUS = scend.status;
        }
        catch (Throwable transfer_error)
        {
          LogUtil.e(TAG, "unPackageSCReConnet() transfer_error = " + transfer_error.toString());
          transfer_error.printStackTrace();
          cmdobj = null;
        }
        return cmdobj;
    }

    /**
     * Yields the peer's last sequence number in reconnectSeqNo; a null stuff field throws inside
     * the try and gives null.
     */
    private CommandObject unPackageSCReConnet(byte[] data)
    {
        CommandObject cmdobj = null;
        try
        {
            byte[] rcvData = EncryptTool.decryptBytes(data, CryptoUtil.getKey());
            byte[] encrptData = ZipUtils.inflate(rcvData);

            JceInputStream encoder = new JceInputStream(encrptData);
            SCReConnect screconn = new SCReConnect();
            screconn.readFrom(encoder);
            cmdobj = new CommandObject();
            cmdobj.commandType = 122;
            cmdobj.reconnectSeqNo = screconn.stuff.seqNo;
            LogUtil.i(TAG, "unPackageSCReConnet() co.reconnectSeqNo = " + cmdobj.reconnectSeqNo);
        }
        catch (Throwable transfer_error)
        {
          LogUtil.e(TAG, "unPackageSCReConnet() transfer_error = " + transfer_error.toString());
          transfer_error.printStackTrace();
          cmdobj = null;
        }
        return cmdobj;
    }

    /**
     * The network type in the client reconnect body is read but not copied into the CommandObject.
     */
    private CommandObject unPackageCSReConnet(byte[] data)
    {
        CommandObject cmdobj = null;
        try
        {
            byte[] rcvData = EncryptTool.decryptBytes(data, CryptoUtil.getKey());
            byte[] encrptData = ZipUtils.inflate(rcvData);

            JceInputStream encoder = new JceInputStream(encrptData);
            CSReConnect reconn = new CSReConnect();
            reconn.readFrom(encoder);
            cmdobj = new CommandObject();
            cmdobj.commandType = 115;
            cmdobj.reconnectSeqNo = reconn.stuff.seqNo;
            LogUtil.i("SignalPackageHelper", "unPackageCSReConnet() reconnectSeqNo = " + cmdobj.reconnectSeqNo);
        }
        catch (Throwable transfer_error)
        {
          LogUtil.e(TAG, "unPackageSCReConnet() transfer_error = " + transfer_error.toString());
          transfer_error.printStackTrace();
          cmdobj = null;
        }
        return cmdobj;
    }

    /**
     * Both stuff decoders read a bare StuffInfo and put its seqNo in stuffInfoNo; they differ only
     * in commandType (123 here, 116 for the CS form).
     */
    private CommandObject unPackageSCGetStuff(byte[] data)
    {
        CommandObject cmdobj = null;
        try
        {
            byte[] rcvData = EncryptTool.decryptBytes(data, CryptoUtil.getKey());
            byte[] encrptData = ZipUtils.inflate(rcvData);

            JceInputStream encoder = new JceInputStream(encrptData);
            StuffInfo csgetstuff = new StuffInfo();
            csgetstuff.readFrom(encoder);
            cmdobj = new CommandObject();
            cmdobj.commandType = 123;
            cmdobj.stuffInfoNo = csgetstuff.seqNo;
        }
        catch (Throwable transfer_error)
        {
            LogUtil.e(TAG, "unPackageSCGetStuff() transfer_error = " + transfer_error.toString());
            transfer_error.printStackTrace();
            cmdobj = null;
        }
        return cmdobj;
    }

    private CommandObject unPackageCSGetStuff(byte[] data)
    {
        CommandObject cmdobj = null;
        try
        {
            byte[] rcvData = EncryptTool.decryptBytes(data, CryptoUtil.getKey());
            byte[] encrptData = ZipUtils.inflate(rcvData);

            JceInputStream encoder = new JceInputStream(encrptData);
            StuffInfo csgetstuff = new StuffInfo();
            csgetstuff.readFrom(encoder);
            cmdobj = new CommandObject();
            cmdobj.commandType = 116;
            cmdobj.stuffInfoNo = csgetstuff.seqNo;
        }
        catch (Throwable transfer_error)
        {
            LogUtil.e(TAG, "unPackageCSGetStuff() transfer_error = " + transfer_error.toString());
            transfer_error.printStackTrace();
            cmdobj = null;
        }
        return cmdobj;
    }

    /**
     * Takes no data: the end body is ignored and only the command type is reported.
     */
    private CommandObject unPackageCSSyncEnd()
    {
        CommandObject cmdobj = new CommandObject();
        cmdobj.commandType = 113;
        return cmdobj;
    }

    private CommandObject unPackageSCSyncCancel()
    {
        CommandObject cmdobj = new CommandObject();
        cmdobj.commandType = 121;
        return cmdobj;
    }

    /**
     * This is the only place mSessionId is set, so an SC init must decode here before later
     * packets carry a session id. Terminal info is copied only when present. Unlike most decoders
     * here, a failure is not logged; it just returns null.
     */
    private CommandObject unPackageSCSyncInit(byte[] data)
    {
        CommandObject cmdobj = null;
        try
        {
            byte[] rcvData = EncryptTool.decryptBytes(data, CryptoUtil.getKey());
            byte[] encrptData = ZipUtils.inflate(rcvData);

            JceInputStream encoder = new JceInputStream(encrptData);
            SCSyncInit scsyncinit = new SCSyncInit();
            scsyncinit.readFrom(encoder);
            cmdobj = new CommandObject();
            cmdobj.session = scsyncinit.sessionID;
            setSessionId(scsyncinit.sessionID);
            cmdobj.commandType = 118;
            cmdobj.sync_Type = scsyncinit.sync_Type;
            if (null != scsyncinit.terminalInfo)
            {
                ProtocolTerminalInfo terminalinfo = new ProtocolTerminalInfo();
                terminalinfo.imsi = scsyncinit.terminalInfo.imsi;
                terminalinfo.imei = scsyncinit.terminalInfo.imei;
                terminalinfo.language = scsyncinit.terminalInfo.language;
                terminalinfo.lc = scsyncinit.terminalInfo.lc;
                terminalinfo.manufactor = scsyncinit.terminalInfo.manufactor;
                terminalinfo.model = scsyncinit.terminalInfo.model;
                terminalinfo.networkType = scsyncinit.terminalInfo.networkType;
                terminalinfo.productType = scsyncinit.terminalInfo.productType;
                terminalinfo.systemVersion = scsyncinit.terminalInfo.systemVersion;
                cmdobj.terminalInfo = terminalinfo;
            }
        }
        catch (Throwable transfer_error)
        {
            cmdobj = null;
        }
        return cmdobj;
    }

    /**
     * Copies the sync type, sync key and every terminal field except channelId and platformType.
     * terminalInfo is read without a null check, so a body without it throws, and the catch
     * returns null.
     */
    private CommandObject unPackageCSSyncInit(byte[] data)
    {
        CommandObject cmdobj = null;
        try
        {
            byte[] rcvData = EncryptTool.decryptBytes(data, CryptoUtil.getKey());
            byte[] encrptData = ZipUtils.inflate(rcvData);

            JceInputStream encoder = new JceInputStream(encrptData);
            QQShiftTransfer.CSSyncInit csSyncInit = new QQShiftTransfer.CSSyncInit();
            csSyncInit.readFrom(encoder);
            cmdobj = new CommandObject();
            cmdobj.commandType = 112;
            cmdobj.sync_Type = csSyncInit.sync_Type;
            LogUtil.i(TAG, "receive cssyncInit.sync_Type = " + csSyncInit.sync_Type);
            ProtocolTerminalInfo terminalinfo = new ProtocolTerminalInfo();
            terminalinfo.imsi = csSyncInit.terminalInfo.imsi;
            terminalinfo.imei = csSyncInit.terminalInfo.imei;
            terminalinfo.language = csSyncInit.terminalInfo.language;
            terminalinfo.lc = csSyncInit.terminalInfo.lc;
            terminalinfo.manufactor = csSyncInit.terminalInfo.manufactor;
            terminalinfo.model = csSyncInit.terminalInfo.model;
            terminalinfo.networkType = csSyncInit.terminalInfo.networkType;
            terminalinfo.productType = csSyncInit.terminalInfo.productType;
            terminalinfo.systemVersion = csSyncInit.terminalInfo.systemVersion;
            cmdobj.terminalInfo = terminalinfo;
            cmdobj.synckey = csSyncInit.sync_key;
          
        }
        catch (Throwable transfer_errot)
        {
            transfer_errot.printStackTrace();
            cmdobj = null;
        }

        return cmdobj;
    }
}
