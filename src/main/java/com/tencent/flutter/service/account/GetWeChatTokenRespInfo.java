/*
 * Holds the URL-encoded token, or an empty string on failure.
 */
package com.tencent.flutter.service.account;

public class GetWeChatTokenRespInfo {
    String token;

    public GetWeChatTokenRespInfo(String token) {
        this.token = token;
    }
}
