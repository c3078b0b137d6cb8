/*
 * Client-side transfer arguments: a raw list describing the objects to transfer, plus a flag
 * recording whether their IDs are already assigned.
 */
package com.tencent.belnonor.transfer.services.data.dataprovider.access;

import java.util.List;

public class ClientDataTransferArgs extends DataTransferArgs {

    /**
     * 传输对象描述
     */
    public List mDataObjList;

    /**
     * 需要转移的对象，已经分配过ID
     */
    public boolean mIsIdAssigned = false;

}
