/*
 * Drives the client side of a transfer session by turning each command into protocol and network
 * work. The constructor builds a protocol setting from the device arguments and the task queue. It
 * then wires up a protocol sub-model, which reports back to this consumer as its listener, and a
 * client network sub-model. action routes each command to sending, receiving or both, through
 * base-class helpers that share one reused result object, mRet.
 */
package com.tencent.transfer.services.transfer.command;

import android.content.Context;

import com.tencent.transfer.services.protocolsrv.ProtocolSettingObj;
import com.tencent.transfer.services.transfer.object.TransferProtocolArgs;
import com.tencent.transfer.services.transfer.sub.ISubModelNet;
import com.tencent.transfer.services.transfer.sub.ISubModelProtocol;
import com.tencent.transfer.services.transfer.sub.SubModelNetClient;
import com.tencent.transfer.services.transfer.sub.SubModelProtocol;
import com.tencent.wscl.common.util.LogUtil;

import java.util.Queue;
import com.tencent.wscl.common.util.DebugLogUtil;

public class ClientCommandConsumer extends BaseCommandConsumer {
	private static final String TAG = "ClientCommandConsumer";

	private ISubModelProtocol mSubModelProtocol = null;
	private ISubModelNet mSubModelNet = null;

	public ClientCommandConsumer(Context context,
			TransferProtocolArgs protocolArgs, Queue transferTasks) {
		LogUtil.i(TAG, "new ProtocolSettingObj from client");
		// The inherited setting must be fully filled before the protocol sub-model is built from
		// it below.
		setting = new ProtocolSettingObj();
		setting.setLc(protocolArgs.getLc());
		setting.setImsi(protocolArgs.getImsi());
		setting.setImei(protocolArgs.getImei());
		setting.setChannelId(protocolArgs.getChannelId());

		setting.setManufactor(protocolArgs.getManufactor());
		setting.setModel(protocolArgs.getModel());
		setting.setSystemVersion(protocolArgs.getSystemVersion());
		setting.setLanguage(protocolArgs.getLanguage());
		setting.setProductType(protocolArgs.getProductType());

		setting.setNetworkType(protocolArgs.getNetworkType());

		setting.setSyncType(SyncTypeConvert.transferTask2ProtocolType(transferTasks));
		// The sync key is the current time in whole seconds, truncated to int; for example,
		// 12345678 ms gives 12345.
		int key = (int) (System.currentTimeMillis() / 1000L);
		setting.setSynckey(key);
		LogUtil.i(TAG, "setting.getSyncType()= " + setting.getSyncType());
		DebugLogUtil.log(TAG, "setting.getSyncType()= " + setting.getSyncType());

		mSubModelProtocol = new SubModelProtocol(context, setting, transferTasks);
		mSubModelProtocol.setLinstener(this);
		mSubModelNet = new SubModelNetClient();
	}

	@Override
	public ICommandConsumer.CommandRet action(ITCommandDef.ETCommand cmd) {
		LogUtil.i(TAG, "action() cmd = " + cmd);
		// mRet is reused across calls, so it is reset before every command, and a result returned
		// earlier changes with it.
		mRet.init();
		mRet.execCmd = cmd;

		// Data commands send their pack and then read the reply within the same call.
		if (cmd.getCmdType() == ITCommandDef.ECmdType.CMD_TYPE_DATA) {
			handleSendPack(cmd, mSubModelProtocol, mSubModelNet, mRet);
			handleGetRecv(mSubModelProtocol, mSubModelNet, mRet);
		} else {
			switch (cmd) {
			case CMD_COMMAND_CSSyncInit:
			case CMD_COMMAND_CSSyncEnd:
			case CMD_COMMAND_CSSyncCancel:
			case CMD_COMMAND_CSGetStuff:
			case CMD_COMMAND_CSStreamDataEnd:
			case CMD_COMMAND_CSRECONNECT:
			case CMD_COMMAND_SCSyncInit:
			case CMD_COMMAND_SCSyncEnd:
			case CMD_COMMAND_SCSyncCancel:
			case CMD_COMMAND_SCGetStuff:
			case CMD_COMMAND_SCStreamDataEnd:
				handleSendPack(cmd, mSubModelProtocol, mSubModelNet, mRet);
				break;
			// Server-side reconnect sends its own pack and then also resends through
			// reSendPackage.
			case CMD_COMMAND_SCRECONNECT:
				handleSendPack(cmd, mSubModelProtocol, mSubModelNet, mRet);
				reSendPackage(mSubModelNet);
				break;
			case CMD_COMMAND_RESEND_CSSyncInit:
				handleSendPack(cmd, mSubModelProtocol, mSubModelNet, mRet);
				break;

			case CMD_COMMAND_WAIT_CSSyncInit:
			case CMD_COMMAND_WAIT_CSSyncEnd:
			case CMD_COMMAND_WAIT_CSSyncCancel:
			case CMD_COMMAND_WAIT_CSGetStuff:
			case CMD_COMMAND_WAIT_CSStreamDataEnd:
			case CMD_COMMAND_WAIT_SCSyncInit:
			case CMD_COMMAND_WAIT_SCSyncEnd:
			case CMD_COMMAND_WAIT_SCSyncCancel:
			case CMD_COMMAND_WAIT_SCGetStuff:
			case CMD_COMMAND_WAIT_SCStreamDataEnd:
			case CMD_COMMAND_WAIT_SCRECONNECT:
				// Wait commands only receive. When handleRecvPack returns false, the return state
				// is replaced with a receive error.
				if (!handleRecvPack(cmd, mSubModelProtocol, mSubModelNet, mRet)) 
				{
					// the expected package was not received
					mRet.retState = ICommandConsumer.CmdRetState.RET_RECEIVE_ERROR_CMD;
				}
				break;
			// Any other command returns the freshly reset result, with only execCmd set.
			default:
				break;
			}
		}

		LogUtil.i(TAG, "ret = " + mRet.retState);
		return mRet;
	}

	@Override
	public void clear() {
		mSubModelProtocol.clear();
		mSubModelNet.clear();
	}

    @Override
    protected void updateSmsAllThreadTime()
    {
        return;
    }
    
    @Override
    public void fail()
    {
        // Only the protocol sub-model is told of the failure; the network sub-model is left as is.
        if(mSubModelProtocol != null)
            mSubModelProtocol.fail();
    }
}
