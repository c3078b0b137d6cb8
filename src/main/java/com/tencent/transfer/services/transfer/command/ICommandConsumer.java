/*
 * Declares an executor that runs one transfer command through action and reports the outcome as a
 * CommandRet. It also declares fail, clear, getException and getResult. CmdRetState lists the
 * outcome kinds, and CommandRet carries the state, error code, received command and a progress
 * record.
 */
package com.tencent.transfer.services.transfer.command;

import java.util.List;

public interface ICommandConsumer {

    /**
     * 发送（执行）指令
     */
    public CommandRet action(ITCommandDef.ETCommand command);

    public void fail();

    public void clear();

    public String getException();

    public List getResult();

    public enum CmdRetState {
        RET_SUCCESS,
        RET_FAILED,
        RET_DATA_ERROR,
        RET_SOCKET_CLOSE,
        RET_SOCKET_UNREACHABLE,
        RET_NET_ERROR,
        RET_RECONNECT,
        RET_SEND_RECONNECT,
        RET_UNPACK_ERROR,
        RET_CLENT_DATAEND,
        RET_RECEIVE_SYNCINIT,
        RET_RECEIVE_ERROR_CMD,
        RET_RECEIVE_DATAEND,
        RET_RECEIVE_GETSTUFF,
        RET_RECEIVE_CANCEL,
        RET_RECEIVE_RECONNECT,
        RET_RECEIVE_SCGETSTUFF,
        RET_RECEIVE_SYNCEND,
        RET_WAIT_SCCANCEL_NET_CLOSE;

        private CmdRetState() {
        }

    }

    /**
     * init resets execCmd, retState, errCode and progress only. receiveCmd, syncType and
     * receivePackageCount keep whatever values they held before, so a reused instance carries them
     * over.
     */
    public class CommandRet {
        /**
         * Package-private, so only code in this package can read or set it directly.
         */
        ITCommandDef.ETCommand execCmd;
        public ITCommandDef.ETCommand receiveCmd;
        public CmdRetState retState;
        public int errCode;
        public int syncType;
        public int receivePackageCount;
        public CommandProgress progress;

        public void init() {
            execCmd = ITCommandDef.ETCommand.CMD_TRANSITION_NONE;
            retState = CmdRetState.RET_SUCCESS;
            errCode = 0;
            // A new CommandProgress is built on each init instead of resetting the old one, so a
            // progress object handed out earlier keeps its previous counts.
            progress = new CommandProgress(this);
            progress.isDataProgress = false;
            progress.currentIndex = 0;
            progress.total = 0;
        }

        /**
         * Holds a final back-reference to the CommandRet that created it. fileName is not set by
         * init and stays null until assigned.
         */
        public static class CommandProgress {
            public boolean isDataProgress;

            public int currentIndex;

            public int total;

            public String fileName;

            final CommandRet owner;

            public CommandProgress(CommandRet owner) {
                super();
                this.owner = owner;
                isDataProgress = false;
            }
        }

    }

}
