/*
 * Wraps the AccountInfo so it serializes under an info field.
 */
package com.tencent.belnonor.flutter.service.account;

public class GetAccountInfoRespInfo {
    AccountInfo info;

    public GetAccountInfoRespInfo(AccountInfo info) {
        this.info = info;
    }
}
