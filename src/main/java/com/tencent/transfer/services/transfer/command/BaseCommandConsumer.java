/*
 * Base class for command consumers that run one step of a transfer protocol: a subclass's action
 * either packs and sends a command through the protocol and network models, or blocks on the
 * network until a reply arrives. Each reply is unpacked by the protocol model, checked against the
 * command being waited for, and recorded in a CommandRet as a CmdRetState, sync type, received
 * command and waiting-packet count. When the connection drops, one reconnect is tried; if that
 * fails, packets that arrived while waiting to reconnect are examined before the caller is told to
 * send a reconnect. Progress callbacks update mRet, and each data type's import statistics are
 * added to the list that getResult returns.
 */
package com.tencent.transfer.services.transfer.command;

import android.content.Context;

import com.tencent.transfer.services.dataprovider.access.DataTypeDef;
import com.tencent.transfer.services.dataprovider.access.LocalOperateDetail;
import com.tencent.transfer.services.protocolsrv.ProtocolSettingObj;
import com.tencent.transfer.services.transfer.ITransferDef;
import com.tencent.transfer.services.transfer.ITransferDef.ETransDataType;
import com.tencent.transfer.services.transfer.ITransferEngineObsrv;
import com.tencent.transfer.services.transfer.ITransferEngineObsrv.TransEngineStateResult;
import com.tencent.transfer.services.transfer.command.ITCommandDef.ECmdType;
import com.tencent.transfer.services.transfer.command.ITCommandDef.ETCommand;
import com.tencent.transfer.services.transfer.sub.ISubModelDataLinstener;
import com.tencent.transfer.services.transfer.sub.ISubModelNet;
import com.tencent.transfer.services.transfer.sub.ISubModelProtocol;
import com.tencent.transfer.services.transfer.sub.ProtocolCommand;
import com.tencent.transfer.services.transfer.sub.ProtocolPackage;
import com.tencent.transfer.services.transfer.sub.TNetPackage;
import com.tencent.wscl.common.util.FeatureUtil;
import com.tencent.wscl.common.util.LogUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import com.tencent.wscl.common.util.DebugLogUtil;

/**
 * 命令消费者基类
 * 
 */
public abstract class BaseCommandConsumer implements ICommandConsumer, ISubModelDataLinstener
{
    private static final String TAG = "BaseCommandConsumer";
    protected Context mContext = null;

    // 每个消费者自己的命令结果
    ICommandConsumer.CommandRet mRet = new ICommandConsumer.CommandRet();
    // 保存单个数据类型的导数据结果。
    private final List mResults = new ArrayList();
    /**
     * Protocol settings. When non-null, they receive the sync type agreed on CSSyncInit. Nothing
     * in this class assigns it.
     */
    ProtocolSettingObj setting;
    // 发送重连之后，本地需要重发的最新SeqNo，默认为0
    private int mReSendNo = 0;

    /**
     * Last error text copied from a data-error or net-close packet. A null packet leaves the
     * previous value in place.
     */
    private String exception;

    /**
     * Package-private, so only classes in this package can extend it.
     */
    BaseCommandConsumer()
    {

    }

    /*
     * 执行发送包的动作，结果写入content.retState。
     */
    void handleSendPack(ETCommand cmd, ISubModelProtocol protocol, ISubModelNet net,
            ICommandConsumer.CommandRet content)
    {
        // The outcome goes only into content.retState. The method returns nothing, and it never
        // reconnects on its own.
        LogUtil.i(TAG, "handleSendPack() execute cmd = " + cmd);
        DebugLogUtil.log(TAG, "handleSendPack() execute cmd = " + cmd);

        // A null package counts as a data error, so RET_DATA_ERROR (bad local data) is kept apart
        // from RET_FAILED, which is used for a generic protocol error.
        ProtocolPackage pack = protocol.getPackage(cmd);
        if (pack == null || pack.getStatusCode() == ISubModelProtocol.PROTOCOL_STATUS_CODE.STATUS_DATA_ERROR)
        {
            LogUtil.i(TAG, "handleSendPack() STATUS_DATA_ERROR");
            DebugLogUtil.log(TAG, "handleSendPack() STATUS_DATA_ERROR");
            content.retState = CmdRetState.RET_DATA_ERROR;
            return;
        }
        else if (pack.getStatusCode() == ISubModelProtocol.PROTOCOL_STATUS_CODE.STATUS_ERROR)
        {
            LogUtil.i(TAG, "handleSendPack() STATUS_ERROR");
            DebugLogUtil.log(TAG, "handleSendPack() STATUS_ERROR");
            content.retState = CmdRetState.RET_FAILED;
            return;
        }

        // The network layer gets the sequence number and payload, plus the data-pack and
        // data-opret flags carried over from the protocol package.
        TNetPackage netPack = new TNetPackage(pack.getSeqNo(), pack.getData());
        netPack.setIsDataPack(pack.isDataPack());
        netPack.setDataOpret(pack.isDataOpret());
        // For end and cancel, the network is switched to report send completion. handleRecvPack
        // consumes that report when waiting with a _SENDED command and then switches it off again.
        if (cmd == ETCommand.CMD_COMMAND_SCSyncEnd || cmd == ETCommand.CMD_COMMAND_SCSyncCancel)
        {
            net.sendedAckSwitch(true);

        }
        // A failed send returns RET_NET_ERROR without reconnecting, so the caller decides what
        // happens next.
        if (!net.sendPackage(netPack))
        {
            LogUtil.i(TAG, "handleSendPack() send fail");
            content.retState = CmdRetState.RET_NET_ERROR;
            // 发送失败，不进行重连操作
            return;
        }
        LogUtil.i(TAG, "handleSendPack() send succ");
        // STATUS_DATA_END is only reported after a successful send, so the last data package still
        // goes out before RET_CLENT_DATAEND tells the caller no local data remains.
        if (pack.getStatusCode() == ISubModelProtocol.PROTOCOL_STATUS_CODE.STATUS_DATA_END)
        {
            content.retState = CmdRetState.RET_CLENT_DATAEND;
        }
        else
        {
            content.retState = CmdRetState.RET_SUCCESS;
        }
    }

    /**
     * 非阻塞地取出一个接收包并处理，跳过发送完成的确认包
     */
    void handleGetRecv(ISubModelProtocol protocol, ISubModelNet net, CommandRet content)
    {
        // Does not block. With nothing queued it returns at once and leaves content untouched, so
        // retState keeps its earlier value.
        LogUtil.i(TAG, "handleGetRecv() pollRecvPack");
        TNetPackage pack = net.pollRecvPack();
        if (pack != null)
        {
            // Send-completion acks carry no command and are skipped by polling again recursively;
            // a run of n queued acks uses n nested calls.
            if (pack.getPackState() == TNetPackage.EPackState.EStateDataSended)
            {
                handleGetRecv(protocol, net, content);
            }
            else
            {
                // A null expected command makes isComMatch accept anything. The match result is
                // discarded, so callers read only content.
                handReceivePackage(null, pack, protocol, net, content);
            }
        }
    }

    /**
     * Blocks for one packet. It returns true when the wait should end: the awaited command
     * arrived, an overriding cancel or peer reconnect arrived, or a network failure set retState.
     * It returns false when the awaited command has not yet arrived: another command came, a
     * package could not be unpacked, or a duplicate was dropped.
     */
    boolean handleRecvPack(ETCommand cmd, ISubModelProtocol protocol, ISubModelNet net,
            ICommandConsumer.CommandRet content)
    {
        LogUtil.i(TAG, "handleRecvPack() execute cmd = " + cmd);
        DebugLogUtil.log(TAG, "handleRecvPack() execute cmd = " + cmd);
        // 先接收数据
        TNetPackage pack = net.blockingPollRecvPack();
        // A null packet and a data-error packet take the same path, which checks the connection
        // before anything else.
        if (pack == null || pack.getPackState() == TNetPackage.EPackState.EStateDataErr)
        {
            return handleReceivePackageNullOrDataError(pack, cmd, protocol, net, content);
        }
        else if (pack.getPackState() == TNetPackage.EPackState.EStateNetClose)
        { // 网络断开
            return handleReceivePackageStateNetClose(pack, cmd, protocol, net, content);
        }
        else if (pack.getPackState() == TNetPackage.EPackState.EStateDataSended)
        {
            // 收到发送完成的确认
            // 如果正在等待该确认，则直接返回
            if (cmd == ETCommand.CMD_COMMAND_WAIT_SCSyncEnd_SENDED
                    || cmd == ETCommand.CMD_COMMAND_WAIT_SCCancel_SENDED)
            {
                // Turns off the send-completion reporting that handleSendPack switched on for end
                // and cancel.
                net.sendedAckSwitch(false);

                return true;
            }

            // An ack nobody is waiting for is skipped by blocking again for the next packet.
            return handleRecvPack(cmd, protocol, net, content);
        }
        else
        { // 有有效的数据输入
            return handReceivePackage(cmd, pack, protocol, net, content);
        }
    }

    /**
     * Returns true on every path except when it hands off to handleWaitReconnectRecvPackage, whose
     * result it returns instead.
     */
    private boolean handleReceivePackageNullOrDataError(TNetPackage pack, ETCommand cmd,
            ISubModelProtocol protocol, ISubModelNet net, CommandRet content)
    {
        LogUtil.i(TAG, "handleReceivePackageNullOrDataError() receive " + (pack == null ? "pack == null" : "StateDataErr"));
        DebugLogUtil.log(TAG, "handleReceivePackageNullOrDataError() receive "
                + (pack == null ? "pack == null" : "StateDataErr"));
        // If the connection still tests as up, the failure is reported as RET_NET_ERROR and no
        // reconnect is tried.
        if (net.testIsConnecting())
        { // 网络正常
            content.retState = CmdRetState.RET_NET_ERROR;
        }
        else
        { // 网络断开
            LogUtil.i(TAG, "testIsConnecting false");
            DebugLogUtil.log(TAG, "testIsConnecting false");
            // reConnect returning 0 means success. Any other value falls through to packets queued
            // while waiting, or else to RET_SOCKET_UNREACHABLE.
            if (net.reConnect() == 0)
            { // reconnect
                LogUtil.i(TAG, "reconnect succ");
                DebugLogUtil.log(TAG, "reconnect succ");
                content.retState = CmdRetState.RET_RECONNECT;
            }
            else
            { // 重连失败
                if (net.isReceivePackageWaitReconnect())
                { // 处理等待重连期间收到的包
                    return handleWaitReconnectRecvPackage(cmd, protocol, net, content);
                }
                LogUtil.i(TAG, "reconnect fail");
                DebugLogUtil.log(TAG, "reconnect fail");
                content.retState = CmdRetState.RET_SOCKET_UNREACHABLE; // 重连接失败，则结束行为
            }
        }
        // Only a real data-error packet carries error text to copy.
        if (pack != null)
        {
            setException(pack.getException());
        }
        // 中断接受包
        return true;
    }

    /**
     * Same reconnect handling as the data-error case, except the connection is not tested first
     * and a failed reconnect reports RET_SOCKET_CLOSE.
     */
    private boolean handleReceivePackageStateNetClose(TNetPackage pack, ETCommand cmd,
            ISubModelProtocol protocol, ISubModelNet net, CommandRet content)
    {
        LogUtil.i(TAG, "handleReceivePackageStateNetClose() receive pack EStateNetClose");
        DebugLogUtil.log(TAG, "handleReceivePackageStateNetClose() receive pack EStateNetClose");
        if (cmd == ETCommand.CMD_COMMAND_WAIT_SCSyncCancel)
        { // 等待取消确认时网络断开，视为正常，不再重连。
            content.retState = CmdRetState.RET_WAIT_SCCANCEL_NET_CLOSE;
            return true;
        }

        // 0 means the reconnect succeeded. Any other value counts as failure.
        int reconnectRet = net.reConnect();
        if (reconnectRet == 0)
        {
            LogUtil.i(TAG, "reconnect succ");
            DebugLogUtil.log(TAG, "reconnect succ");
            content.retState = CmdRetState.RET_RECONNECT;
        }
        else
        {
            if (net.isReceivePackageWaitReconnect())
            { // 处理等待重连期间收到的包
                return handleWaitReconnectRecvPackage(cmd, protocol, net, content);
            }
            LogUtil.i(TAG, "reconnect fail");
            DebugLogUtil.log(TAG, "reconnect fail");
            content.retState = CmdRetState.RET_SOCKET_CLOSE; // 重连接失败，则结束行为
        }
        // pack is non-null here, because handleRecvPack has already read its state.
        setException(pack.getException());
        // 中断接受包
        return true;
    }

    /**
     * 重连失败后，检查已收到的包中是否有重连、SyncInit或期望的命令，否则要求发送重连
     */
    private boolean handleWaitReconnectRecvPackage(ETCommand cmd, ISubModelProtocol protocol,
            ISubModelNet net, CommandRet content)
    {
        LogUtil.i(TAG, "handleWaitReconnectRecvPackage() begin");
        LogUtil.i(TAG, "handleWaitReconnectRecvPackage() begin");
        // Polls without blocking, so only a packet already queued is examined. An empty queue, a
        // data error or a net close all ask the caller to send a reconnect.
        TNetPackage pack = net.pollRecvPack();
        if (pack == null || pack.getPackState() == TNetPackage.EPackState.EStateDataErr
                || pack.getPackState() == TNetPackage.EPackState.EStateNetClose)
        {
            LogUtil.i(TAG, "handleWaitReconnectRecvPackage pack null or transfer_error");
            DebugLogUtil.log(TAG, "handleWaitReconnectRecvPackage pack or transfer_error");
            content.retState = CmdRetState.RET_SEND_RECONNECT;
            return true;
        }
        // A null result covers both unpack errors and unknown commands. RET_SEND_RECONNECT
        // overwrites any RET_UNPACK_ERROR, and this is the only exit here that returns false.
        ProtocolCommand procmd = writeBackPackage(cmd, pack, protocol, content);
        if (procmd == null)
        {
            LogUtil.i(TAG, "handleWaitReconnectRecvPackage writeBackPackage() procmd null");
            DebugLogUtil.log(TAG, "handleWaitReconnectRecvPackage writeBackPackage() procmd null");
            content.retState = CmdRetState.RET_SEND_RECONNECT;
            return false;
        }
        // A peer reconnect or sync-init is processed even when it is not the awaited command.
        // handleExeResult forces a match for CSRECONNECT but not for CSSyncInit.
        if (procmd.getmCommand() == ETCommand.CMD_COMMAND_CSRECONNECT
                || procmd.getmCommand() == ETCommand.CMD_COMMAND_CSSyncInit)
        {
            LogUtil.i(TAG, "handleWaitReconnectRecvPackage receive cmd = " + procmd.getmCommand());
            DebugLogUtil.log(TAG, "handleWaitReconnectRecvPackage receive cmd = " + procmd.getmCommand());
            return handleExeResult(cmd, net, content, procmd);
        }
        if (isComMatch(cmd, procmd.getmCommand()))
        {
            LogUtil.i(TAG, "handleWaitReconnectRecvPackage procmd match cmd = " + procmd.getmCommand());
            DebugLogUtil.log(TAG, "handleWaitReconnectRecvPackage procmd match cmd = " + procmd.getmCommand());
            return handleExeResult(cmd, net, content, procmd);
        }
        LogUtil.i(TAG, "handleWaitReconnectRecvPackage procmd no match");
        DebugLogUtil.log(TAG, "handleWaitReconnectRecvPackage procmd no match");
        // A valid but unrelated command is dropped, and the caller is told to send a reconnect.
        content.retState = CmdRetState.RET_SEND_RECONNECT;
        return true;
    }

    /**
     * 收到有效的包，但是包并不一定是期望的命令，需要判断是什么命令，做特殊处理
     */
    private boolean handReceivePackage(ETCommand cmd, TNetPackage pack,
            ISubModelProtocol protocol, ISubModelNet net, CommandRet content)
    {

        // Stays false when the package cannot be unpacked, is an unknown command, or is a dropped
        // duplicate.
        boolean isExecuteOK = false;
        ProtocolCommand procmd = writeBackPackage(cmd, pack, protocol, content);

        if (procmd != null)
        {
            // Duplicate filter: a CSRECONNECT, CSSyncInit or CSGetStuff equal to the previous
            // handled command within 1000 ms is ignored. For example, CSSyncInit handled at 5000
            // ms and again at 5600 ms gives 600 < 1000, so the second is dropped, while one at
            // 6100 ms is handled. A dropped duplicate does not update the time, so the window
            // counts from the last handled command.
            if (mLastReceiveCmd != null
                    && (mLastReceiveCmd == ETCommand.CMD_COMMAND_CSRECONNECT
                            && procmd.getmCommand() == ETCommand.CMD_COMMAND_CSRECONNECT
                            || mLastReceiveCmd == ETCommand.CMD_COMMAND_CSSyncInit
                            && procmd.getmCommand() == ETCommand.CMD_COMMAND_CSSyncInit
                            || mLastReceiveCmd == ETCommand.CMD_COMMAND_CSGetStuff
                            && procmd.getmCommand() == ETCommand.CMD_COMMAND_CSGetStuff)
                    && System.currentTimeMillis() - mLastReceiveCmdTime < 1000)
            {
                // 1秒内重复收到的命令按重复处理，直接不处理命令返回
                LogUtil.i(TAG, "handleExeResult() repeat cmd return false" + " receive = " + procmd.getmCommand());
                DebugLogUtil
                        .log(TAG, "handleExeResult() repeat cmd return false" + " receive = " + procmd.getmCommand());
            }
            else
            {
                // 返回true表明当前阶段是想要的结果
                isExecuteOK = handleExeResult(cmd, net, content, procmd);
            }
        }

        return isExecuteOK;
    }

    /**
     * Gives the raw sequence number and data to the protocol model to parse. A null return means
     * the caller must not act on the package.
     */
    private ProtocolCommand writeBackPackage(ETCommand cmd, TNetPackage pack, ISubModelProtocol protocol, CommandRet content)
    {
        ProtocolCommand procmd = protocol.writeBack(cmd, new ProtocolPackage(pack.getSeqNo(), pack.getData()));
        // Only a parse failure sets RET_UNPACK_ERROR. An unknown command (STATUS_ERROR_CMD)
        // returns null and leaves content unchanged.
        if (procmd.getmStatusCode() == ISubModelProtocol.PROTOCOL_STATUS_CODE.STATUS_ERROR)
        {
            LogUtil.i(TAG, "handReceivePackage() unpack transfer_error !");
            DebugLogUtil.log(TAG, "handReceivePackage() unpack transfer_error !");
            content.retState = CmdRetState.RET_UNPACK_ERROR;
            return null;
        }
        if (procmd.getmStatusCode() == ISubModelProtocol.PROTOCOL_STATUS_CODE.STATUS_ERROR_CMD)
        {
            LogUtil.i(TAG, "handReceivePackage() STATUS_ERROR_CMD !");
            DebugLogUtil.log(TAG, "handReceivePackage() STATUS_ERROR_CMD !");
            return null;
        }
        return procmd;
    }

    /**
     * 处理收到的命令，返回是否与期望的命令匹配
     */
    private boolean handleExeResult(ETCommand cmd, ISubModelNet net, CommandRet content,
            ProtocolCommand procmd)
    {
        LogUtil.i(TAG, "handReceivePackage() receive cmd = " + procmd.getmCommand());
        DebugLogUtil.log(TAG, "handReceivePackage() receive cmd = " + procmd.getmCommand());
        // Saved before the switch, for the duplicate filter in handReceivePackage.
        mLastReceiveCmd = procmd.getmCommand();
        mLastReceiveCmdTime = System.currentTimeMillis();
        // The match is worked out first. Cancel and peer reconnect then force it to true, so
        // either one ends any wait.
        boolean isComMatch = isComMatch(cmd, procmd.getmCommand());
        switch (procmd.getmCommand())
        {
        case CMD_COMMAND_CSSyncInit:
            // The sync type the peer asked for is narrowed to the data types this device can
            // accept. Both content and setting get the narrowed value.
            int originalSyncType = procmd.getSyncType();
            int realSyncType = handleInitSyncType(originalSyncType);
            LogUtil.i(TAG, "CMD_COMMAND_CSSyncInit "+" original synctype = "+originalSyncType + "real synctype = "+realSyncType);
            DebugLogUtil.log(TAG, "CMD_COMMAND_CSSyncInit "+" original synctype = "+originalSyncType + "real synctype = "+realSyncType);
            content.syncType = realSyncType;
            if (setting != null)
            {
                setting.setSyncType(realSyncType);
            }
            // Only while a data command is running does a sync-init change retState, which signals
            // a new sync. Otherwise retState keeps its earlier value.
            if (cmd != null && cmd.getCmdType() == ECmdType.CMD_TYPE_DATA)
            {
                content.retState = CmdRetState.RET_RECEIVE_SYNCINIT;
            }
            break;
        case CMD_COMMAND_CSSyncCancel:
            content.retState = CmdRetState.RET_RECEIVE_CANCEL;
            isComMatch = true;
            break;
        case CMD_COMMAND_CSStreamDataEnd:
            content.retState = CmdRetState.RET_RECEIVE_DATAEND;
            break;
        case CMD_COMMAND_CSSyncEnd:
            content.retState = CmdRetState.RET_RECEIVE_SYNCEND;
            break;
        case CMD_COMMAND_CSGetStuff:
            content.retState = CmdRetState.RET_RECEIVE_GETSTUFF;
            break;
        case CMD_COMMAND_SCGetStuff:
            // The GetStuff sequence number is acknowledged only when args are present. retState is
            // set either way.
            if (procmd.getArgs() != null)
            {
                handleGetStuff(net, procmd.getArgs().getGetStuffSeqNo());
            }
            content.retState = CmdRetState.RET_RECEIVE_SCGETSTUFF;
            break;

        case CMD_COMMAND_CSRECONNECT: // 被动接收重连包,设置重连SeqNo =服务端返回的SeqNo + 1
            content.retState = CmdRetState.RET_RECEIVE_RECONNECT;
            // For example, a returned sequence number of 41 stores 42 as the resend starting
            // point.
            setReSendNo(procmd.getArgs().getReSendSeqNo() + 1);
            isComMatch = true;
            break;

        case CMD_COMMAND_SCRECONNECT:
            // 设置重连SeqNo =服务端返回的SeqNo + 1，并本地重发SeqNo之后的包
            setReSendNo(procmd.getArgs().getReSendSeqNo() + 1);
            // Unlike the CS variant, the server-side reconnect resends queued packages from the
            // stored number straight away.
            reSendPackage(net);
            break;

        // The server's sync type is taken as given, without the narrowing used for CSSyncInit.
        case CMD_COMMAND_SCSyncInit:
            content.syncType = procmd.getSyncType();
            LogUtil.i(TAG, "CMD_COMMAND_SCSyncInit  synctype = " + content.syncType);
            DebugLogUtil.log(TAG, "CMD_COMMAND_SCSyncInit  synctype = " + content.syncType);
            break;
        default:
            break;
        }

        LogUtil.i(TAG, "handReceivePackage() getWaitingPacksCount size = " + net.getWaitingPacksCount());
        DebugLogUtil.log(TAG, "handReceivePackage() getWaitingPacksCount size = " + net.getWaitingPacksCount());
        // Records how many received packets the network still holds, read after this command was
        // handled.
        content.receivePackageCount = net.getWaitingPacksCount();
        content.receiveCmd = procmd.getmCommand();
        return isComMatch;
    }

    /**
     * Converts the protocol value into a queue of transfer types, keeps those isCanTransfer allows
     * in their original order, and converts back. For example, if photo and contact are requested
     * but media is unsupported, only contact remains. A null conversion result is treated as an
     * empty queue.
     */
    private int handleInitSyncType(int originalSyncType)
    {
        Queue<ITransferDef.ETransDataType> temp = 
                SyncTypeConvert.protocolType2TransferType(originalSyncType);
        Queue<ITransferDef.ETransDataType> queueWanted = new LinkedList<ITransferDef.ETransDataType>();
        if(temp != null)
        {
            for(ITransferDef.ETransDataType pmwtype: temp )
            {
            	if(isCanTransfer(pmwtype))
            	{
                    queueWanted.add(pmwtype);
            	}
            }
        }
        return SyncTypeConvert.transferType2ProtocolType(queueWanted);
    }
    
    /**
     * Media types depend on FeatureUtil.isMediaSupported(), which is read on every call. The
     * listed personal-data types always pass, and any type not listed is rejected.
     */
    private static boolean isCanTransfer(ITransferDef.ETransDataType dataType)
    {
        boolean bIsMediaSupport = FeatureUtil.isMediaSupported();
        boolean isCanTransfer = true;
        switch(dataType)
        {
            case DATATYPE_PHOTO:
            case DATATYPE_PHOTO_LIST:
            case DATATYPE_VIDEO:
            case DATATYPE_VIDEO_LIST:
            case DATATYPE_MUSIC:
            case DATATYPE_MUSIC_LIST:
            case DATATYPE_SOFTWARE:
            case DATATYPE_SOFTWARE_LIST:
                isCanTransfer = bIsMediaSupport;
                break;
            case DATATYPE_CONTACT:
            case DATATYPE_CONTACT_PHOTO:
            case DATATYPE_CONTACT_GROUP:        	
            case DATATYPE_SMS:            	
            case DATATYPE_BOOKMARK:           	
            case DATATYPE_CALENDAR:           	
            case DATATYPE_CALLLOG:
                isCanTransfer = true;
                break;
            default:
            	isCanTransfer = false;
            	
        }
        return isCanTransfer;
    }
    
    /**
     * 判断收到的命令是否与期待的命令匹配；未指定期待命令时视为匹配
     */
    private boolean isComMatch(ETCommand exceptCmd, ETCommand procmd)
    {
        // With no expected command, anything matches. This is how the non-blocking handleGetRecv
        // accepts any packet.
        if (exceptCmd == null)
        {
            return true;
        }
        if (procmd == null)
        {
            return false;
        }
        // While a data command runs, the same command value, CSStreamDataEnd or CSGetStuff all
        // count as matches, so a stream end or a fetch request from the peer ends the wait.
        if (exceptCmd.getCmdType() == ECmdType.CMD_TYPE_DATA)
        {
            if(exceptCmd.toIntValue() ==procmd.toIntValue() ||
                procmd.toIntValue() == ETCommand.CMD_COMMAND_CSStreamDataEnd.toIntValue() ||
                procmd.toIntValue() == ETCommand.CMD_COMMAND_CSGetStuff.toIntValue())
            {
                return true;
            }
            return false;
        }

        boolean isOK = false;
        // Each WAIT_ command accepts only its single counterpart. An expected command with no case
        // here never matches.
        switch (exceptCmd)
        { // 进行逻辑验证
        case CMD_COMMAND_WAIT_CSRECONNECT:
            if (procmd == ETCommand.CMD_COMMAND_CSRECONNECT)
            {
                isOK = true;
            }
            break;
        case CMD_COMMAND_WAIT_CSSyncInit:
            if (procmd == ETCommand.CMD_COMMAND_CSSyncInit)
            {
                isOK = true;
            }
            break;
        case CMD_COMMAND_WAIT_CSSyncEnd: // 等待CSSyncEnd
            if (procmd == ETCommand.CMD_COMMAND_CSSyncEnd)
            {
                isOK = true;
            }
            break;
        case CMD_COMMAND_WAIT_CSSyncCancel:
            if (procmd == ETCommand.CMD_COMMAND_CSSyncCancel)
            {
                isOK = true;
            }
            break;
        case CMD_COMMAND_WAIT_CSGetStuff: // 等待CSGetStuff
            if (procmd == ETCommand.CMD_COMMAND_CSGetStuff)
            {
                isOK = true;
            }
            break;
        case CMD_COMMAND_WAIT_CSStreamDataEnd:
            if (procmd == ETCommand.CMD_COMMAND_CSStreamDataEnd)
            {
                isOK = true;
            }
            break;
        case CMD_COMMAND_WAIT_SCRECONNECT:
            if (procmd == ETCommand.CMD_COMMAND_SCRECONNECT)
            {
                isOK = true;
            }
            break;
        case CMD_COMMAND_WAIT_SCSyncInit:
            if (procmd == ETCommand.CMD_COMMAND_SCSyncInit)
            {
                isOK = true;
            }
            break;
        case CMD_COMMAND_WAIT_SCSyncEnd: // 等待SCSyncEnd
            if (procmd == ETCommand.CMD_COMMAND_SCSyncEnd)
            {
                isOK = true;
            }
            break;
        case CMD_COMMAND_WAIT_SCSyncCancel: // 等待SCSyncCancel
            if (procmd == ETCommand.CMD_COMMAND_SCSyncCancel)
            {
                isOK = true;
            }
            break;
        case CMD_COMMAND_WAIT_SCGetStuff:
            if (procmd == ETCommand.CMD_COMMAND_SCGetStuff)
            {
                isOK = true;
            }
            break;
        case CMD_COMMAND_WAIT_SCStreamDataEnd:
            if (procmd == ETCommand.CMD_COMMAND_SCStreamDataEnd)
            {
                isOK = true;
            }
            break;
        default:
            break;
        }

        return isOK;
    }

    /**
     * Acknowledges the peer's GetStuff sequence number to the network model. A null net is
     * ignored.
     */
    private void handleGetStuff(ISubModelNet net, int getStuffSeqNo)
    {
        if (net != null)
        {
            net.recvAck(getStuffSeqNo);
        }
    }

    /**
     * Returns the field itself rather than a copy, so entries that writeOperateDetail adds later
     * show up in it.
     */
    @Override
    public List getResult()
    {
        return mResults;
    }

    /**
     * Read progress is ignored. Only write progress and received-opret progress update mRet.
     */
    @Override
    public void readDbStatusChange(DataTypeDef datatype, int count, int total, Object mlParam, String progressStr)
    {

    }

    /**
     * Overwrites mRet's progress with the latest count and total, and stores the progress text as
     * the file name.
     */
    @Override
    public void writeDbStatusChange(DataTypeDef datatype, int count, int total, Object mlParam, String progressStr)
    {
        mRet.progress.isDataProgress = true;
        mRet.progress.currentIndex = count;
        mRet.progress.total = total;
        mRet.progress.fileName = progressStr;
    }

    /**
     * Updates the same progress fields as writeDbStatusChange, so whichever callback runs last
     * decides what the caller sees.
     */
    @Override
    public void receiveOpretStatusChange(DataTypeDef datatype, int count, int total, Object mlParam, String progressStr)
    {
        mRet.progress.isDataProgress = true;
        mRet.progress.currentIndex = count;
        mRet.progress.total = total;
        mRet.progress.fileName = progressStr;
    }

    /**
     * 写入每种数据类型的导数据结果的统计数据
     */
    @Override
    public void writeOperateDetail(DataTypeDef dataType, TransEngineStateResult.ETransEngineRes enumRes,
            LocalOperateDetail oper)
    {
        // A null detail records nothing, and the SMS hook does not run.
        if (oper != null)
        {
            ITransferEngineObsrv.TransEngineStateResult result = new ITransferEngineObsrv.TransEngineStateResult();
            // Maps the data-provider type to the transfer type. A type with no case here leaves
            // result.dataType unassigned by this method.
            switch (dataType)
            {
            case DATA_CONTACT:
                result.dataType = ETransDataType.DATATYPE_CONTACT;
                break;
            case DATA_GROUP:
                result.dataType = ETransDataType.DATATYPE_CONTACT_GROUP;
                break;
            case DATA_CALENDAR:
                result.dataType = ETransDataType.DATATYPE_CALENDAR;
                break;
            case DATA_CALLLOG:
                result.dataType = ETransDataType.DATATYPE_CALLLOG;
                break;
            case DATA_BOOKMARK:
                result.dataType = ETransDataType.DATATYPE_BOOKMARK;
                break;
            case DATA_SMS:
                result.dataType = ETransDataType.DATATYPE_SMS;
                break;
            case DATA_TRANS_STREAM_HEAD:
                result.dataType = ETransDataType.DATATYPE_CONTACT_PHOTO;
                break;
            case DATA_PICTURE_STREAM:
                result.dataType = ETransDataType.DATATYPE_PHOTO;
                break;
            case DATA_VIDEO_STREAM:
                result.dataType = ETransDataType.DATATYPE_VIDEO;
                break;
            case DATA_AUDIO_STREAM:
                result.dataType = ETransDataType.DATATYPE_MUSIC;
                break;
            case DATA_SOFTWARE_STREAM:
                result.dataType = ETransDataType.DATATYPE_SOFTWARE;
                break;
            case DATA_PICTURE_LIST:
                result.dataType = ETransDataType.DATATYPE_PHOTO_LIST;
                break;
            case DATA_VIDEO_LIST:
                result.dataType = ETransDataType.DATATYPE_VIDEO_LIST;
                break;
            case DATA_AUDIO_LIST:
                result.dataType = ETransDataType.DATATYPE_MUSIC_LIST;
                break;
            case DATA_SOFTWARE_LIST:
                result.dataType = ETransDataType.DATATYPE_SOFTWARE_LIST;
                break;

            }
            result.result = enumRes;
            // 新增、修改和重复都计为已传输
            result.transferredCount = oper.getAddSuccCount() + oper.getMdfSuccCount() + oper.getRepeatNum();
            result.addCount = oper.getAddSuccCount();
            result.updateCount = oper.getMdfSuccCount();
            result.repeatCount = oper.getRepeatNum();
            // total is the transfer count reported by the detail, separate from transferredCount.
            // For example, 20 total with 10 added, 3 modified and 2 repeated reports 15
            // transferred.
            result.total = oper.getTransferNum();
            result.flow = oper.getFlow();
            result.totalFlow = oper.getTotalflow();
            result.localDataRecore = oper.getLocalDataRecord();
            LogUtil.i(TAG, "writeOperateDetail() datetype = " + result.dataType + " result = " + result.result
                    + " transfer count = " + result.transferredCount + " flow = " + result.flow);
            // Adds one entry per call, so writing the same data type twice produces two entries.
            mResults.add(result);

            ifSmsSuccUpdateSmsThread(result, oper);
        }
    }

    /*
     * 短信成功导入后，更新所有短信会话的时间
     */
    protected abstract void updateSmsAllThreadTime();

    /**
     * Calls the subclass hook only for SMS with a success result and at least one added message.
     * Modified or repeated messages alone do not trigger it.
     */
    private void ifSmsSuccUpdateSmsThread(TransEngineStateResult result, LocalOperateDetail oper)
    {
        if (result.dataType == ETransDataType.DATATYPE_SMS
                && result.result == TransEngineStateResult.ETransEngineRes.ETRANSENGINE_SUCC
                && oper.getAddSuccCount() > 0)
        {
            updateSmsAllThreadTime();
        }
    }

    /*
     * 获取报错信息
     */
    @Override
    public String getException()
    {
        // Returns null until a failed packet supplies error text or setException is called.
        return exception;
    }

    /**
     * Public, so callers can overwrite or clear the text that the receive handlers set.
     */
    public void setException(String exception)
    {
        this.exception = exception;
    }

    /**
     * Time in milliseconds when the last command was handled, used for the 1000 ms duplicate
     * window. It is 0 until a command is handled.
     */
    private long mLastReceiveCmdTime;
    /**
     * Last command handled by handleExeResult. While it is null, the duplicate filter never drops
     * a packet.
     */
    private ETCommand mLastReceiveCmd;

    /**
     * Subclasses carry out one command step. The helpers above write its outcome into a
     * CommandRet.
     */
    @Override
    public abstract CommandRet action(ETCommand cmd);

    /**
     * 设置重连之后需要发送pack的最新SeqNo
     * 
     * @param reSendNo
     */
    private void setReSendNo(int reSendNo)
    {
        // Stored value is the peer's returned sequence number plus one. It is read only by
        // reSendPackage.
        mReSendNo = reSendNo;
    }

    /**
     * 发送重连之后。 本地需要重发最新的包。
     * 
     * @param net
     */
    void reSendPackage(ISubModelNet net)
    {
        // Asks the network to resend from mReSendNo, which stays 0 until a CSRECONNECT or
        // SCRECONNECT reply sets it.
        net.reSendPack(mReSendNo);
    }
}
