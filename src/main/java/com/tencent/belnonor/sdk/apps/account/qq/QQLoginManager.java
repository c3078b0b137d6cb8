/*
 * Holds one process-wide i_2, created from the application context, and wraps its calls for
 * password login, intent-driven quick login, ticket lookups and signature checks. The account
 * field, set by setAccount or loginWithPassword, is what the ticket getters and isSigValid read.
 * Quick login takes two steps: loginWithIntent stores the handler and gives the caller an Intent
 * for QuickQQLoginActivity, whose onCreate then calls quickLogin, which registers that stored
 * handler with the client. So loginWithIntent must run before the activity starts.
 */
package com.tencent.belnonor.sdk.apps.account.qq;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.ab_2;
import oicq.wlogin_sdk.request.i_2;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

import app.AppContext;

/**
 * Login QQ helper.
 * 
 * <p>
 * quick login QQ.
 * </p>
 * 
 */
@Deprecated
public class QQLoginManager {
    
    private static volatile QQLoginManager instance = null;
    
    /**
     * Static and public so QuickQQLoginActivity can reach it directly; it is assigned in the
     * constructor, which the singleton runs once.
     */
    public static i_2 wloginInstance = null;
    
    private QQLoginIntentHandler callback = null;
    
    private String account;
    
    /**
     * Double-checked creation on the volatile field yields one manager even when first called from
     * several threads.
     */
    public static QQLoginManager getInstance() {
        if (instance == null) {
            synchronized (QQLoginManager.class) {
                if (instance == null) {
                    instance = new QQLoginManager();
                }
            }
        }
        return instance;
    }
    
    private QQLoginManager() {
        wloginInstance = new i_2(AppContext.context);
    }
    
    public void setAccount(String account) {
        this.account = account;
    }
    
    public byte[] getTicket64() {
        // Returns field b of the ticket for the stored account, or an empty array when none comes
        // back; getTicket32 and getTicketFor follow the same pattern with 32 and 4096.
        Ticket ticket = wloginInstance.a(account, 1600000082L, 64);
        if (ticket == null)
            return new byte[0];
        return ticket.b;
    }
    
    public byte[] getEmptyKey() {
        return new byte[0];
    }
    
    public byte[] getTicket32() {
        Ticket ticket = wloginInstance.a(account, 1600000082L, 32);
        if (ticket == null)
            return new byte[0];
        return ticket.b;
    }
    
    public byte[] getTicketFor(String appId) {
        // Passes appId where the other ticket getters pass the stored account.
        Ticket ticket = wloginInstance.a(appId, 1600000082L, 4096);
        if (ticket == null)
            return new byte[0];
        return ticket.b;
    }
    
    public byte[] getEmptyTicket() {
        return new byte[0];
    }
    
    public int loginWithPassword(String accountNum, String password, ab_2 resultListener) {
        // Stores the account first so later ticket and signature lookups refer to it.
        account = accountNum;
        wloginInstance.a(resultListener);
        wloginInstance.a(4);
        WUserSigInfo sigInfo = new WUserSigInfo();
        // The code goes back to QQLoginModel.login, where -1001 is the only value not reported at
        // once.
        return wloginInstance.a(accountNum, 1600000082L, 1L, 1085664, password, sigInfo);
    }
    
    public void loginWithIntent(QQLoginIntentHandler callback) {
        this.callback = callback;
        Intent launchIntent = new Intent();
        launchIntent.setClass(AppContext.context, QuickQQLoginActivity.class);
        // Only builds the Intent; starting QuickQQLoginActivity is left to the handler.
        callback.onLaunchIntent(launchIntent);
    }
    
    protected void quickLogin(Activity activity) {
        wloginInstance.a(callback);
        wloginInstance.a(4);
        // Version sent when the package lookup throws.
        String versionName = "0.0.0";
        try {
            PackageManager pm = AppContext.context.getPackageManager();
            PackageInfo info = pm.getPackageInfo("com.tencent.belnonor", PackageManager.GET_CONFIGURATIONS);
            versionName = info.versionName;
        } catch (Exception e) {
            // nothing
        }
        try {
            // Any Throwable is printed and swallowed, so the caller gets no failure signal from
            // this method.
            wloginInstance.a(activity, 1600000082L, 1L, versionName, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    public void onActivityIntent(Intent intent) {
    }
    
    public byte[] getTicketBytes(String accountNum) {
        return wloginInstance.a(accountNum);
    }
    
    public String getTicketString(String accountNum) {
        return wloginInstance.b(accountNum);
    }
    
    public boolean checkSigInfo(String user, WloginSimpleInfo sigInfo) {
        return wloginInstance.a(user, sigInfo);
    }
    
    public boolean isSigValid() {
        WUserSigInfo sigInfo = new WUserSigInfo();
        int retCode = wloginInstance.a(account, sigInfo);
        // Only a return of -1001 counts as valid; any other code yields false.
        if (retCode == -1001) {
            return true;
        }
        return false;
    }
    
    public boolean checkPassword(String user, String password) {
        WUserSigInfo sigInfo = new WUserSigInfo();
        // The password bytes use the platform default charset.
        int retCode = wloginInstance.a(user, password.getBytes(), sigInfo);
        if (retCode == -1001) {
            return true;
        }
        return false;
    }
    
    /**
     * Builds a fresh config with the same numeric constants as the login calls and replaces the
     * config.e.g list with two fixed host names.
     */
    public static i_2.b_2 createLoginConfig() {
        i_2.b_2 config = new i_2.b_2();
        config.a = 1600000082L;
        config.b = 1L;
        config.d = 1085664;
        config.e.g.clear();
        config.e.g.add("bangbang.qq.com");
        config.e.g.add("game.qq.com");
        return config;
    }
    
}
