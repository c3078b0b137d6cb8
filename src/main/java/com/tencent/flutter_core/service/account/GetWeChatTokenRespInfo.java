/*
 * Token body for getWeChatToken: URL-encoded on success, empty on failure.
 */
package com.tencent.flutter_core.service.account;

public class GetWeChatTokenRespInfo {

    String token;

    public GetWeChatTokenRespInfo(String token) {
        this.token = token;
    }
}
