/*
 * Carries the account fields returned for getAccountInfo; accountType holds an AccountType flag
 * from 0 to 3 as remapped by AccountService, not the raw API code.
 */
package com.tencent.belnonor.flutter.service.account;

public class AccountInfo {
   String currentAccount;//当前账号 微信openId/QQuid/手机号
   String nickName;//昵称
   String openId;
   String unionId;//微信uid
   String avatarURL;//头像url
   int accountType;//账号类型，见enum AccountType说明
   public AccountInfo(String currentAccount,String nickName, String openId, String unionId, String avatarURL,int accountType) {
      this.currentAccount = currentAccount;
      this.nickName = nickName;
      this.openId = openId;
      this.unionId = unionId;
      this.avatarURL = avatarURL;
      this.accountType = accountType;
   }
}
