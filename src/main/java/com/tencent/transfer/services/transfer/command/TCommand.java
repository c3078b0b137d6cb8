package com.tencent.transfer.services.transfer.command;

import com.tencent.transfer.services.transfer.command.ICommandConsumer.CommandRet;
import com.tencent.transfer.services.transfer.command.ITCommandDef.ETCommand;

/**
 * \brief TCommand实现
 */
public class TCommand implements ITCommand {
    /**
     * \brief 构造函数
     * 
     * \param[in] comsumer 激励接收器
     * \param[in] cmd      激励类型
     */
    public TCommand(ICommandConsumer comsumer, ETCommand cmd) {
        // The consumer passed here receives every execute() call on this command.
        this.mComsumer = comsumer;
        this.mCmd = cmd;
    }

    /**
     * \brief 设置激励类型
     * 
     * \param[in] cmd      激励类型
     */
    public void setCommand(ETCommand cmd) {
        this.mCmd = cmd;
    }

    /**
     * \brief 执行操作
     * 
     * \param[in] NONE
     * \return CommandRet 处理结果
     * \see ICommandConsumer接口
     */
    @Override
    public CommandRet execute() {
        // The command does no work itself. The result is whatever the consumer's action returns
        // for the current mCmd.
        return mComsumer.action(mCmd);
    }

    /**
     * \brief 返回命令的类型
     * 
     * \param[in] none
     * \return ETCommand 命令类型
     * \see ITCommand接口
     */
    @Override
    public ETCommand getCmd() {
        return this.mCmd;
    }

    private ICommandConsumer mComsumer = null; ///< 激励的接收器

    private ETCommand        mCmd      = ETCommand.CMD_PROCEDURE_START; ///< 激励的类型
}
