package com.tencent.transfer.sdk.access;

import com.tencent.transfer.services.dataprovider.access.ClientDataTransferArgs;
import com.tencent.transfer.services.dataprovider.access.DataTransferArgs;
import com.tencent.transfer.services.dataprovider.access.ServerDataTransferArgs;

import java.util.List;

/**
 * One data type of a transfer and how its data provider is to treat it: on the sending side which
 * items go (all, or those listed), on the receiving side whether duplicates are dropped and where
 * files are stored.
 */
public class TransferArgs {

    private final UTransferDataType dataType;

    private DataTransferArgs dataTransferArgs = null;

    public TransferArgs(UTransferDataType dataType) {
        this.dataType = dataType;
    }

    public UTransferDataType getDataType() {
        return dataType;
    }

    /**
     * Null until setServerArgs or setClientArgs.
     */
    public DataTransferArgs getDataTransferArgs() {
        return dataTransferArgs;
    }

    /**
     * Receiving side: drop items the phone has already, and keep files in storePath when
     * isStoreAssigned (else the type's default folder).
     */
    public void setServerArgs(boolean isRemoveDuplicate, boolean isStoreAssigned, String storePath) {
        ServerDataTransferArgs args = new ServerDataTransferArgs();
        args.mIsRemoveDuplicate = isRemoveDuplicate;
        args.mIsStoreAssigned = isStoreAssigned;
        args.mStorePath = storePath;
        dataTransferArgs = args;
    }

    /**
     * Sending side: with isIdAssigned only the items of dataObjList go, else all of the type.
     */
    public void setClientArgs(boolean isIdAssigned, List dataObjList) {
        ClientDataTransferArgs args = new ClientDataTransferArgs();
        args.mIsIdAssigned = isIdAssigned;
        args.mDataObjList = dataObjList;
        dataTransferArgs = args;
    }
}
