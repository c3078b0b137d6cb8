/*
 * Serializable base for the per-transfer arguments handed to IDataProvider.init; subclasses add
 * client- or server-side fields.
 */
package com.tencent.belnonor.transfer.services.data.dataprovider.access;

import java.io.Serializable;

public class DataTransferArgs implements Serializable {

    private static final long serialVersionUID = -2277503058347644876L;

    public DataTransferArgs() {
    }
}
