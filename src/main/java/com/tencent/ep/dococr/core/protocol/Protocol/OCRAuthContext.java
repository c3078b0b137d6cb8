/*
 * Wraps an optional AccountInfo as Jce tag 0 so that OCRRecognizeReq can carry authentication
 * details inside its own tag 0.
 */
package com.tencent.ep.dococr.core.protocol.Protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import app.model.AccountInfo;

/**
 *  认证相关信息
 *
 */
public final class OCRAuthContext extends PrileLia {

    /**
     * Template instance passed to the stream so that tag 0 is decoded as an AccountInfo.
     */
    static AccountInfo cache_belnonorAuthInfo = new AccountInfo();
    // 用户认证信息，可为空
    public AccountInfo belnonorAuthInfo = null;

    public OCRAuthContext() {
    }

    public OCRAuthContext(AccountInfo belnonorAuthInfo) {
        this.belnonorAuthInfo = belnonorAuthInfo;
    }

    @Override
    public void writeTo(JceOutputStream paramJceOutputStream) {
        // A null account is left out of the output entirely, and readFrom marks tag 0 optional so
        // the gap is tolerated.
        if (belnonorAuthInfo != null) {
            paramJceOutputStream.write(belnonorAuthInfo, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream paramJceInputStream) {
        belnonorAuthInfo = (AccountInfo) paramJceInputStream.read(cache_belnonorAuthInfo, 0, false);
    }
}
