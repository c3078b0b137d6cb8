package com.tencent.qqpim.UI.util;

/**
 * Remembers which page sent the user to the account screen (16: the data upgrade) until the login
 * there succeeds.
 */
public final class AccountHelper {

    private static int fromPage = 0;

    private AccountHelper() {
    }

    public static void setFromPage(int page) {
        fromPage = page;
    }

    public static void clearFromPage() {
        fromPage = 0;
    }
}
