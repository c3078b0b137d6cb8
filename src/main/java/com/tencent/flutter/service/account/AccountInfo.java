/*
 * Account snapshot serialized into the getAccountInfo reply. accountType holds an AccountType code
 * from 0 to 3 produced by wrapAccountType, not the provider's raw value.
 */
package com.tencent.flutter.service.account;

public class AccountInfo {
    String currentAccount;
    String nickName;
    String openId;
    String unionId;
    String avatarURL;
    int accountType;

    public AccountInfo(String currentAccount, String nickName, String openId, String unionId, String avatarURL, int accountType) {
        this.currentAccount = currentAccount;
        this.nickName = nickName;
        this.openId = openId;
        this.unionId = unionId;
        this.avatarURL = avatarURL;
        this.accountType = accountType;
    }
}
