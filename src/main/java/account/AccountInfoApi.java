/*
 * Defines the contract for the current account: credential and profile getters and setters, save()
 * and refreshAccount() for persistence, and isLogined() and toProto() for callers that send
 * requests. AccountInfo3 implements it, and the storage code reads the current account through
 * AccountApiProvider.getAccount().
 */
package account;

import com.tencent.belnonor.sdk.apps.account.Gender;

import protocol.AccountInfo2;

public interface AccountInfoApi {
    String getAccount();

    String getLoginKey();

    String getLoginRefreshKey();

    int getAccountType();

    long getUin();

    /**
     * In AccountInfo3, false means the login key could not be encoded and nothing was written.
     */
    boolean save();

    void setAccount(String account);

    void setLoginKey(String loginKey);

    void setLoginRefreshKey2(String loginRefreshKey);

    void setAccountType(int accountType);

    void setUin(long uin);

    void setOpenId(String openId);

    void setWxRefreshToken(String wxRefreshToken);

    String getWxRefreshToken();


    String getOpenId();

    String getNickname();

    void setNickname(String nickname);

    void setAvatarUrl(String url);

    String getAvatarUrl();


    void clear();

    void logout();

    /**
     * Reads the stored account again, dropping what is held in memory.
     */
    void refreshAccount();

    void setSecondaryId(String secondaryId);

    String getSecondaryId();

    boolean isLogined();

    Gender getBindInfo();

    public void setUserToken(String userToken);

    public String getUserToken();

    String getSecret();

    void setSecret(String secret);

    AccountInfo2 toProto();
}
