/*
 * Account details returned for getAccountInfo; accountType holds the AccountType code from
 * wrapAccountType, for example 2 for WeChat, not the raw account type.
 */
package com.tencent.flutter_core.service.account;

public class AccountInfo {

    String currentAccount;
    String nickName;
    String openId;
    String unionId;
    String avatarURL;
    int accountType;

    public AccountInfo(String currentAccount, String nickName, String openId,
                       String unionId, String avatarURL, int accountType) {
        this.currentAccount = currentAccount;
        this.nickName = nickName;
        this.openId = openId;
        this.unionId = unionId;
        this.avatarURL = avatarURL;
        this.accountType = accountType;
    }
}
