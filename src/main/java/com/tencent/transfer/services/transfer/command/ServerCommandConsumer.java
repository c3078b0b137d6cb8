/*
 * Acts as the server-side consumer of ETCommand values for a transfer session. The constructor
 * copies device and session fields from TransferProtocolArgs into a ProtocolSettingObj, builds a
 * SubModelProtocol over that setting and the shared queue, and pairs it with a SubModelNetServer.
 * action() then routes each command to the inherited handleSendPack or handleRecvPack with both
 * sub-models. It records the outcome in the inherited mRet, which is reset at the start of every
 * call and returned as the same object each time. fail and clear delegate to the protocol
 * sub-model.
 */
package com.tencent.transfer.services.transfer.command;

import android.content.Context;

import com.tencent.transfer.services.dataprovider.access.DataProviderFactory;
import com.tencent.transfer.services.dataprovider.access.DataTypeDef;
import com.tencent.transfer.services.dataprovider.access.IDataProvider;
import com.tencent.transfer.services.dataprovider.access.ISmsUpdateHelper;
import com.tencent.transfer.services.protocolsrv.ProtocolSettingObj;
import com.tencent.transfer.services.transfer.object.TransferProtocolArgs;
import com.tencent.transfer.services.transfer.sub.ISubModelNet;
import com.tencent.transfer.services.transfer.sub.ISubModelProtocol;
import com.tencent.transfer.services.transfer.sub.SubModelNetServer;
import com.tencent.transfer.services.transfer.sub.SubModelProtocol;
import com.tencent.wscl.common.util.LogUtil;

import java.util.Queue;

public class ServerCommandConsumer extends BaseCommandConsumer {
    private final static String TAG = "ServerCommandConsumer";

    /**
     * Both sub-models are created once in the constructor and are shared by every call to action.
     */
    private ISubModelProtocol mSubModelProtocol = null;
    private ISubModelNet mSubModelNet = null;

    /**
     * The queue is handed unchanged to SubModelProtocol, and this consumer registers itself as
     * that model's listener.
     */
    public ServerCommandConsumer(Context context, TransferProtocolArgs arg, Queue queue) {
        LogUtil.i(TAG, "new ProtocolSettingObj from server");

        mContext = context;
        setting = new ProtocolSettingObj();
        setting.setLc(arg.getLc());
        setting.setImsi(arg.getImsi());
        setting.setImei(arg.getImei());
        setting.setChannelId(arg.getChannelId());
        setting.setManufactor(arg.getManufactor());
        setting.setModel(arg.getModel());
        setting.setSystemVersion(arg.getSystemVersion());
        setting.setLanguage(arg.getLanguage());
        setting.setProductType(arg.getProductType());
        setting.setNetworkType(arg.getNetworkType());

        // Built only after all ten setting fields are copied, because the model receives this
        // setting object.
        mSubModelProtocol = new SubModelProtocol(mContext, setting, queue);
        mSubModelProtocol.setLinstener(this);
        mSubModelNet = new SubModelNetServer();
    }

    @Override
    public ICommandConsumer.CommandRet action(ITCommandDef.ETCommand command) {
        LogUtil.i(TAG, "action() cmd = " + command);
        // mRet is reused across calls, so a caller must read the returned result before the next
        // action() call overwrites it.
        mRet.init();

        if (command.getCmdType() == ITCommandDef.ECmdType.CMD_TYPE_DATA) {
            // A data command counts as outgoing when CommandHelp.isDataOpret accepts it; otherwise
            // a packet is received, and the boolean returned by handleRecvPack is ignored on this
            // path.
            if (CommandHelp.isDataOpret(command)) {
                handleSendPack(command, mSubModelProtocol, mSubModelNet, mRet);
            } else {
                handleRecvPack(command, mSubModelProtocol, mSubModelNet, mRet);
            }
        } else {
            switch (command) {

            case CMD_COMMAND_CSSyncInit:
            case CMD_COMMAND_CSSyncEnd:
            case CMD_COMMAND_CSSyncCancel:
            case CMD_COMMAND_CSGetStuff:
            case CMD_COMMAND_CSStreamDataEnd:
            case CMD_COMMAND_SCSyncInit:
            case CMD_COMMAND_SCSyncEnd:
            case CMD_COMMAND_SCSyncCancel:
            case CMD_COMMAND_SCGetStuff:
            case CMD_COMMAND_SCStreamDataEnd:
            case CMD_COMMAND_CSRECONNECT:
                handleSendPack(command, mSubModelProtocol, mSubModelNet, mRet);
                break;

            case CMD_COMMAND_SCRECONNECT:
                // After sending the reconnect packet, the network sub-model is asked to resend
                // pending packages.
                handleSendPack(command, mSubModelProtocol, mSubModelNet, mRet);
                reSendPackage(mSubModelNet);
                break;

            case CMD_COMMAND_WAIT_CSSyncInit:
            case CMD_COMMAND_WAIT_CSSyncEnd:
            case CMD_COMMAND_WAIT_CSSyncCancel:
            case CMD_COMMAND_WAIT_CSGetStuff:
            case CMD_COMMAND_WAIT_CSStreamDataEnd:
            case CMD_COMMAND_WAIT_CSRECONNECT:
            case CMD_COMMAND_WAIT_SCSyncInit:
            case CMD_COMMAND_WAIT_SCSyncEnd:
            case CMD_COMMAND_WAIT_SCGetStuff:
            case CMD_COMMAND_WAIT_SCStreamDataEnd:
            case CMD_COMMAND_WAIT_SCSyncEnd_SENDED:
            case CMD_COMMAND_WAIT_SCRECONNECT:
                // A failed receive forces RET_RECEIVE_ERROR_CMD, replacing whatever state
                // handleRecvPack left in mRet.
                if (!handleRecvPack(command, mSubModelProtocol, mSubModelNet, mRet)) {
                    mRet.retState = CmdRetState.RET_RECEIVE_ERROR_CMD;
                }
                break;
            case CMD_COMMAND_WAIT_SCSyncCancel:
                // The stop flag is set before receiving, so the protocol model already knows a
                // cancel is in progress while it processes the reply.
                mSubModelProtocol.setNeedStop(true);
                if (!handleRecvPack(command, mSubModelProtocol, mSubModelNet, mRet)) {
                    mRet.retState = CmdRetState.RET_RECEIVE_ERROR_CMD;
                }
                break;
            // Covers CMD_PROCEDURE_START, CMD_TRANSITION_NONE, both RESEND entries and
            // CMD_COMMAND_WAIT_SCCancel_SENDED, which return mRet as init() left it.
            default:
                break;
            }
        }
        LogUtil.i(TAG, "ret = " + mRet.retState);
        return mRet;
    }

    @Override
    public void fail() {
        if (null != mSubModelProtocol) {
            mSubModelProtocol.fail();
        }
    }

    @Override
    protected void updateSmsAllThreadTime() {
        // Runs on a new thread and returns at once, so callers cannot tell when the update
        // finishes. When no SMS provider is available the update is skipped, and the cast requires
        // that provider to implement ISmsUpdateHelper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                IDataProvider smsDataProvider = DataProviderFactory.getDataProvider(DataTypeDef.DATA_SMS, mContext);
                if (smsDataProvider != null) {
                    ISmsUpdateHelper smsUpdateHelper = (ISmsUpdateHelper) smsDataProvider;
                    smsUpdateHelper.updateAllThreadTime();
                }
            }
        }).start();
    }

    @Override
    public void clear() {
        // Unlike fail(), this call does not check for null and relies on the constructor having
        // created the model.
        mSubModelProtocol.clear();
    }

}
