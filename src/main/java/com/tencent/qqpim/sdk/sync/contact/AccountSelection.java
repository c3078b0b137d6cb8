/*
 * Mutable holder for an account name, account type, sync flag and optional extra text.
 */
package com.tencent.qqpim.sdk.sync.contact;

public class AccountSelection {
    public String accountName = "";
    public String accountType = "";
    public int syncFlag = 0;

    public String extraInfo = null;

    public AccountSelection() {
    }
}
