/*
 * Response body for getAccountInfo, wrapping a single AccountInfo under the field info.
 */
package com.tencent.flutter_core.service.account;

public class GetAccountInfoRespInfo {

    AccountInfo info;

    public GetAccountInfoRespInfo(AccountInfo info) {
        this.info = info;
    }
}
