/*
 * Carries one transfer's context, engine type, transfer info and task list from the client to the
 * server thread, which reads them back through the package-private getters.
 */
package com.tencent.transfer.background.transfer;

import android.content.Context;

import com.tencent.transfer.apps.transfer.ITransfer;
import com.tencent.transfer.apps.transfer.TransferInfo;
import com.tencent.transfer.apps.transfer.TransferTask;

import java.util.ArrayList;
import java.util.List;

public class TransferClientArgs
{

    public TransferClientArgs()
    {
        // The list starts empty and is never replaced, so getTask never returns null; addTask
        // appends without checking for duplicates.
        taskList = new ArrayList();
    }

    Context getContext()
    {
        return context;
    }

    void setContext(Context context)
    {
        this.context = context;
    }

    ITransfer.ETransferType getType()
    {
        return type;
    }

    void setType(ITransfer.ETransferType type)
    {
        this.type = type;
    }

    TransferInfo getArgs()
    {
        return args;
    }

    void setArgs(TransferInfo args)
    {
        this.args = args;
    }

    List getTask()
    {
        return taskList;
    }

    void addTask(TransferTask task)
    {
        taskList.add(task);
    }

    private Context context;
    private ITransfer.ETransferType type;
    private TransferInfo args;
    private List taskList;
}
