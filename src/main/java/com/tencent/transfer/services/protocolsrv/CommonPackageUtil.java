/*
 * Builds the header fields that outgoing packages share from the protocol settings.
 */
package com.tencent.transfer.services.protocolsrv;

import QQShiftTransfer.Header;

public class CommonPackageUtil {
	
    public static boolean isDataPack(int seqNo) {
        return false;
    }

    public static Header getHeader(ProtocolSettingObj protocolSetting) {
        Header header = new Header();
        // A null setting leaves lc and imei unset; seqNo, recSeqNo and cmd are always left for the
        // caller to fill.
        if (protocolSetting != null) {
            header.lc = protocolSetting.getLc();

            header.imei = protocolSetting.getImei();
        }
        return header;
    }
}
