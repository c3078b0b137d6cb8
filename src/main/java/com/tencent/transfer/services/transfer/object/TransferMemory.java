/*
 * Serializable holder of four memory readings taken around a transfer; every field is public and
 * stays 0 until the caller sets it.
 */
package com.tencent.transfer.services.transfer.object;

import java.io.Serializable;

public class TransferMemory implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 迁移开始时内存值
     */
    public long memortTransferBegin = 0;

    /**
     * 迁移过程中平均使用内存
     */
    public long memortTransferAverageUse = 0;

    /**
     * 迁移过程中最大使用内存
     */
    public long memortTransferMaxUse = 0;

    /**
     * 最大内存
     */
    public long memortMax = 0;
}
