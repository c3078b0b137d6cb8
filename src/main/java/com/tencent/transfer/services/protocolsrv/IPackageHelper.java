/*
 * Contract for a helper that turns a type code and payload into a package and turns a received
 * package back into an object.
 */
package com.tencent.transfer.services.protocolsrv;

import QQShiftTransfer.Package;

import com.tencent.transfer.services.protocolsrv.object.ReceivePackage;

public interface IPackageHelper {

    /**
     * As ProtocolService passes them, seqNo is this side's send number and recSeqNo is the last
     * number received from the peer.
     */
    Package getPackage(int dataType, Object object, int seqNo, int recSeqNo);

    Object writeBack(Package pkg, ReceivePackage receivePackageObject);
}
