/*
 * Connects one transfer sub-model's data source to the protocol service looked up by name:
 * outgoing commands become encoded packages, and received bytes become a ProtocolCommand. To send,
 * getPackage maps the command to a package type. Data commands then pull a SendData from the
 * SubModelData built on the given queue; other commands ask the service for a package with no
 * payload. To receive, writeBack decodes the bytes and maps the package type back to a command,
 * then either hands the payload to SubModelData.writeBack or copies command arguments out through
 * handleReceiveCom. The setNeedStop flag only suppresses writing received data; end and cancel
 * commands still reach SubModelData.
 */
package com.tencent.transfer.services.transfer.sub;

import android.content.Context;

import com.tencent.transfer.services.dataprovider.access.IDataProvider;
import com.tencent.transfer.services.dataprovider.access.SendData;
import com.tencent.transfer.services.dataprovider.access.ResultStatus;
import com.tencent.transfer.services.protocolsrv.BasePackage;
import com.tencent.transfer.services.protocolsrv.IProtocolService;
import com.tencent.transfer.services.protocolsrv.ProtocolSettingObj;
import com.tencent.transfer.services.protocolsrv.object.CommandObject;
import com.tencent.transfer.services.protocolsrv.object.ReceivePackage;
import com.tencent.transfer.services.protocolsrv.object.SendPackage;
import com.tencent.transfer.services.transfer.command.CommandHelp;
import com.tencent.transfer.services.transfer.command.ITCommandDef;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.access.WsServiceContext;

import java.util.Queue;
import com.tencent.wscl.common.util.DebugLogUtil;

/**
 * Each instance holds one SubModelData and the service fetched at construction; the stop flag may
 * be changed at any time and is read once per received data package.
 */
public class SubModelProtocol implements ISubModelProtocol {
    private final static String TAG = "SubModelProtocol";

    /**
     * @see ISubModelData
     */
    private ISubModelData mISubModelData;

    /**
     * @see IProtocolService
     */
    private IProtocolService mIProtocolService;

    /**
     * @see ISubModelProtocol
     */
    private boolean isNeedStop = false;

    /**
     * Constructor
     *
     * @param context
     * @param setting
     * @param dataQue
     */
    public SubModelProtocol(Context context, ProtocolSettingObj setting, Queue dataQue) {
        mISubModelData = new SubModelData(context, dataQue);
        mIProtocolService = (IProtocolService) WsServiceContext
                .getService("WsProtocolService");

        // The sequence counter is reset before the setting is installed, so numbering for this
        // instance starts afresh; both calls act on the service object returned for the name
        // above.
        mIProtocolService.resetSeqNo();
        LogUtil.i(TAG, "setting.getSyncType() = " + setting.getSyncType());
        mIProtocolService.setmSetting(setting);
    }

    /**
     * Get protocol package by ETCommand
     *
     * @param command command
     * @return protocol package
     * @see ProtocolPackage
     * @see ISubModelProtocol
     */
    @Override
    public ProtocolPackage getPackage(ITCommandDef.ETCommand command) {
        ProtocolPackage pack = null;
        SendPackage netPack = null;
        // A type of 0 means the command has no package mapping; the caller gets an error package
        // with last error 10001 and no sequence number or bytes.
        int packageType = PackageTypeConvert.ETCommand2ProtocolPackageType(command);if (packageType == 0) {
            pack = new ProtocolPackage();
            pack.setStatusCode(ISubModelProtocol.PROTOCOL_STATUS_CODE.STATUS_ERROR);
            pack.setLastError(10001);
            return pack;
        }

        // Data commands go through getDataPackage. Procedure commands are marked as data packs
        // and, if the service returns null, come back without a sequence number or bytes. Every
        // other command yields null when the service returns null, so callers must handle a null
        // result.
        if (ITCommandDef.ECmdType.CMD_TYPE_DATA == command.getCmdType()) {
            return getDataPackage(command, packageType);
        } else if (ITCommandDef.ECmdType.CMD_TYPE_PROCEDURE == command.getCmdType()) {
            pack = new ProtocolPackage();
            netPack = mIProtocolService.createPackage(packageType, null);
            pack.setIsDataPack(true);
        } else {
            pack = new ProtocolPackage();
            netPack = mIProtocolService.createPackage(packageType, null);
            if (netPack == null) {
                return null;
            }
            pack.setIsDataPack(false);
        }

        // Only the assigned sequence number and encoded bytes are copied into the result; the
        // SendPackage itself is not kept.
        if (netPack != null) {
            pack.setSeqNo(netPack.seqNo);
            pack.setData(netPack.packageData);
        }
        return pack;
    }

    /**
     * A missing SendData, an error status or null data each return a package with
     * STATUS_DATA_ERROR and no bytes before the service is ever called.
     */
    private ProtocolPackage getDataPackage(ITCommandDef.ETCommand command, int packageType) {
        ProtocolPackage pack = new ProtocolPackage();
        SendData providerData = mISubModelData.getData(command);
        if (providerData == null) {
            pack.setStatusCode(ISubModelProtocol.PROTOCOL_STATUS_CODE.STATUS_DATA_ERROR);
            return pack;
        }
        ResultStatus status = providerData.getResultStatus();
        if (status.getStatus() == IDataProvider.DataStatus.DATA_STATUS_ERROR) {
            pack.setStatusCode(ISubModelProtocol.PROTOCOL_STATUS_CODE.STATUS_DATA_ERROR);
            return pack;
        }
        if (providerData.getData() == null) {
            pack.setStatusCode(ISubModelProtocol.PROTOCOL_STATUS_CODE.STATUS_DATA_ERROR);
            return pack;
        }

        SendPackage netPack = null;
        netPack = mIProtocolService.createPackage(packageType, providerData);

        // END is recorded before the null check, so when encoding fails the next block replaces it
        // with STATUS_DATA_ERROR, and a last chunk that fails to encode reports an error rather
        // than the end.
        if (status.getStatus() == IDataProvider.DataStatus.DATA_STATUS_END) {
            pack.setStatusCode(ISubModelProtocol.PROTOCOL_STATUS_CODE.STATUS_DATA_END);
        }

        if (netPack == null) {
            pack.setStatusCode(ISubModelProtocol.PROTOCOL_STATUS_CODE.STATUS_DATA_ERROR);
            return pack;
        }
        pack.setSeqNo(netPack.seqNo);
        pack.setData(netPack.packageData);

        // Data-operation commands are flagged as such and not as data packs; all other data
        // commands are marked as data packs.
        if (CommandHelp.isDataOpret(command)) {
            pack.setIsDataPack(false);
            pack.setDataOpret(true);
        } else {
            pack.setIsDataPack(true);
        }
        return pack;
    }

    /**
     * writeback package data
     *
     * @param command command
     * @param pack protocol package
     * @return protocol command
     * @see ProtocolPackage
     * @see ISubModelProtocol
     */
    @Override
    public ProtocolCommand writeBack(ITCommandDef.ETCommand command, ProtocolPackage pack) {
        // Each early return below leaves the command field unset and fills only the status and,
        // for decode failures, a last error code.
        ProtocolCommand protocolCommand = new ProtocolCommand();

        ReceivePackage receivePackage = mIProtocolService.receiveResp(pack.getData());

        if (receivePackage == null) {
            LogUtil.e(TAG, "writeBack() recv null");
            protocolCommand.setmStatusCode(ISubModelProtocol.PROTOCOL_STATUS_CODE.STATUS_ERROR);
            protocolCommand.setLastError(10003);
            return protocolCommand;
        }

        // An unknown package type returns STATUS_ERROR with last error 10001, the same code
        // getPackage uses for an unmapped command.
        ITCommandDef.ETCommand receiveCmd = PackageTypeConvert.ProtocolPackageType2ETCommand(receivePackage.dataType);

        if (receiveCmd == null) {
            LogUtil.e(TAG, "writeBack() com null");
            protocolCommand.setmStatusCode(ISubModelProtocol.PROTOCOL_STATUS_CODE.STATUS_ERROR);
            protocolCommand.setLastError(10001);
            return protocolCommand;
        }

        // While waiting for the server-side reconnect, any other incoming command is rejected with
        // STATUS_ERROR_CMD, and neither the end/cancel handling nor the payload is processed.
        if ((command == ITCommandDef.ETCommand.CMD_COMMAND_WAIT_SCRECONNECT)
                && (receiveCmd != ITCommandDef.ETCommand.CMD_COMMAND_SCRECONNECT)) {
            LogUtil.e(TAG, "writeBack() NO SCRECONNECT");
            DebugLogUtil.log(TAG, "writeBack() NO SCRECONNECT receiveCmd = " + receiveCmd);
            protocolCommand.setmStatusCode(ISubModelProtocol.PROTOCOL_STATUS_CODE.STATUS_ERROR_CMD);
            return protocolCommand;
        }

        // 处理同步过程中结束命令和取消命令
        if ((receiveCmd == ITCommandDef.ETCommand.CMD_COMMAND_CSStreamDataEnd)
                || (receiveCmd == ITCommandDef.ETCommand.CMD_COMMAND_SCStreamDataEnd)) {
            // End and cancel notices reach SubModelData before the payload is looked at and
            // regardless of the stop flag.
            LogUtil.i(TAG, "writeBack() end com = " + receiveCmd);
            mISubModelData.dataEnd();
        } else if ((receiveCmd == ITCommandDef.ETCommand.CMD_COMMAND_CSSyncCancel)
                || (receiveCmd == ITCommandDef.ETCommand.CMD_COMMAND_SCSyncCancel)) {
            LogUtil.i(TAG, "writeBack() cancle com = " + receiveCmd);
            mISubModelData.dataCancel();
        }

        // Because this is set here, the 10005 return below still tells the caller which command
        // arrived.
        protocolCommand.setmCommand(receiveCmd);

        if (receivePackage.packageType == BasePackage.PackageType.TYPE_PACKAGE_DATA) {
            // With the stop flag set, the received data is dropped and no status is set for it.
            if (isNeedStop()) {
                LogUtil.i(TAG, "writeBack() has Cancle no write ");
            } else {
                LogUtil.i(TAG, "writeBack() receive data cmd = " + receiveCmd);
                ResultStatus status = mISubModelData.writeBack(receivePackage.packageObject, receiveCmd);
                // A null status is treated like DATA_STATUS_ERROR; on success only DATA_STATUS_END
                // changes the result's status.
                if (status == null || status.getStatus() == IDataProvider.DataStatus.DATA_STATUS_ERROR) {
                    LogUtil.e(TAG, "writeBack() status null or status transfer_error");
                    protocolCommand.setmStatusCode(ISubModelProtocol.PROTOCOL_STATUS_CODE.STATUS_ERROR);
                    protocolCommand.setLastError(10005);
                    return protocolCommand;
                }
                if (status.getStatus() == IDataProvider.DataStatus.DATA_STATUS_END) {
                    protocolCommand.setmStatusCode(ISubModelProtocol.PROTOCOL_STATUS_CODE.STATUS_DATA_END);
                }
            }
        } else {
            LogUtil.i(TAG, "writeBack() receive cmd");
            // Non-data packages are expected to carry a CommandObject; any other object makes this
            // cast throw ClassCastException.
            handleReceiveCom((CommandObject) receivePackage.packageObject,
                    protocolCommand, receiveCmd);
        }

        return protocolCommand;
    }

    /**
     * Process of receive command
     *
     * @param reCmd
     * @param protocolCommand
     * @param receiveCmd
     */
    private void handleReceiveCom(CommandObject reCmd, ProtocolCommand protocolCommand,
            ITCommandDef.ETCommand receiveCmd) {
        // Both sync-init directions copy the sync type. The get-stuff command passes stuffInfoNo
        // as getStuffSeqNo, and both reconnect directions pass the sequence number to resend from.
        // Other commands set no args.
        if (receiveCmd == ITCommandDef.ETCommand.CMD_COMMAND_CSSyncInit) {
            protocolCommand.setSyncType(reCmd.sync_Type);
            if (reCmd.terminalInfo != null) {
                DebugLogUtil.log(TAG, "receive imei = " + reCmd.terminalInfo.imei);
            }
        } else if (receiveCmd == ITCommandDef.ETCommand.CMD_COMMAND_SCSyncInit) {
            protocolCommand.setSyncType(reCmd.sync_Type);
            if (reCmd.terminalInfo != null) {
                DebugLogUtil.log(TAG, "receive imei = " + reCmd.terminalInfo.imei);
            }
        } else if (receiveCmd == ITCommandDef.ETCommand.CMD_COMMAND_SCGetStuff) {
            ProtocolArgs args = new ProtocolArgs();
            args.setGetStuffSeqNo(reCmd.stuffInfoNo);
            protocolCommand.setArgs(args);
        } else if (receiveCmd == ITCommandDef.ETCommand.CMD_COMMAND_CSRECONNECT
                || receiveCmd == ITCommandDef.ETCommand.CMD_COMMAND_SCRECONNECT) {
            ProtocolArgs args = new ProtocolArgs();
            args.setReSendSeqNo(reCmd.reconnectSeqNo);
            protocolCommand.setArgs(args);
        }
    }

    /**
     * @param linstener status of data
     * @see ISubModelDataLinstener
     * @see ISubModelProtocol
     */
    @Override
    public void setLinstener(ISubModelDataLinstener linstener) {
        // The listener is stored on SubModelData, which reports data status through it.
        mISubModelData.setDataStatusLinstener(linstener);
    }

    @Override
    public void clear() {
        mISubModelData.clear();
    }

    private boolean isNeedStop() {
        return isNeedStop;
    }

    @Override
    public void setNeedStop(boolean isNeedStop) {
        // writeBack reads this on each received data package; true stops later data from being
        // written but does not stop getPackage from building packages.
        this.isNeedStop = isNeedStop;
    }

    @Override
    public void fail() {
        // Cancels the data side in the same way a received CSSyncCancel or SCSyncCancel command
        // does.
        if (null != mISubModelData)
            mISubModelData.dataCancel();
    }
}
