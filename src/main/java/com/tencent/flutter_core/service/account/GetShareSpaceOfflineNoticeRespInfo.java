/*
 * Response body holding the offline notice; its constructor is package-private, so only this
 * package builds it.
 */
package com.tencent.flutter_core.service.account;

public class GetShareSpaceOfflineNoticeRespInfo {

    OfflineNotice offlineNotice;

    GetShareSpaceOfflineNoticeRespInfo(OfflineNotice offlineNotice) {
        this.offlineNotice = offlineNotice;
    }

}
