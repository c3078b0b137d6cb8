package com.tencent.transfer.services.transfer.sub;

/**
 * The state of package
 */
public enum TNetPackage$EPackState {

    /**
     * The state is None
     */
    EStateNone,

    /**
     * NetClose
     */
    EStateNetClose,

    /**
     * Data err
     */
    EStateDataErr,

    /**
     * Data sended
     */
    EStateDataSended
}
