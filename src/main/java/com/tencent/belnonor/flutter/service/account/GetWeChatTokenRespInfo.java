/*
 * Holds the URL-encoded token, or an empty string when the request failed.
 */
package com.tencent.belnonor.flutter.service.account;

public class GetWeChatTokenRespInfo {
    public GetWeChatTokenRespInfo(String token){
        this.token = token;
    }
    String token;
}
