package com.tencent.belnonor.sdk.accesslayer.def;

/**
 * A snapshot of the logged-in account that the account requests carry: account type, account,
 * login key, the client's LC string and the language id. AccountObjectFactory fills it from the
 * current account; callers copy it into the request's AccountInfo.
 */
public class AccInfoObject {

    private int accType;
    private String loginedAccount;
    private String loginKey;
    private String lcString;
    private short language;

    public int getAccType() {
        return accType;
    }

    public void setAccType(int accType) {
        this.accType = accType;
    }

    public String getLoginedAccount() {
        return loginedAccount;
    }

    public void setLoginedAccount(String loginedAccount) {
        this.loginedAccount = loginedAccount;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public String getLcString() {
        return lcString;
    }

    public void setLcString(String lcString) {
        this.lcString = lcString;
    }

    public short getLanguageID() {
        return language;
    }

    public void setLanguage(short language) {
        this.language = language;
    }
}
