package com.tencent.transfer.apps.serverinteract;

import com.tencent.transfer.tool.ReleaseUtil;

/**
 * Addresses of the transfer's servers: the sync (NorvaNo) server that answers the new-phone check
 * and the software server; ReleaseUtil.WSYNC_URL_RELEASE picks the release or the test one.
 */
public class ServerConst {

    private static final String NORVANO_URL_RELEASE = "http://sync.transfer.example/";
    private static final String NORVANO_URL_TEST = "http://sync-test.transfer.example/";
    private static final String SOFT_URL_RELEASE = "http://soft.transfer.example/";
    private static final String SOFT_URL_TEST = "http://soft-test.transfer.example/";

    public static String getNorvaNoUrl() {
        return ReleaseUtil.WSYNC_URL_RELEASE ? NORVANO_URL_RELEASE : NORVANO_URL_TEST;
    }

    public static String getSoftUrl() {
        return ReleaseUtil.IS_GET_RECOMMEND_SOFT_RELEASE ? SOFT_URL_RELEASE : SOFT_URL_TEST;
    }
}
