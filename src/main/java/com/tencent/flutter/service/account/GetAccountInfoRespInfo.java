/*
 * Wraps the AccountInfo as the body of the getAccountInfo reply.
 */
package com.tencent.flutter.service.account;

public class GetAccountInfoRespInfo {
    AccountInfo info;

    public GetAccountInfoRespInfo(AccountInfo info) {
        this.info = info;
    }
}
