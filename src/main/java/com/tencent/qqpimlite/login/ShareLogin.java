/*
 * Declares the login service that ShareLoginStub serves over Binder. Its wire codes do not follow
 * the order here: register 1, login 2, unregister 3, bindAccount 4, refresh 5, loginWithAccount 6,
 * checkLogin 7.
 */
package com.tencent.qqpimlite.login;

import android.os.IInterface;
import android.os.RemoteException;

import com.tencent.qqpimlite.commom.ShareCallback;

public interface ShareLogin extends IInterface {

    void register(ShareCallback cb) throws RemoteException;

    void unregister(ShareCallback cb) throws RemoteException;

    void login(int account_type, String user_name, String token, ShareCallback cb) throws RemoteException;

    void refresh(ShareCallback cb) throws RemoteException;

    void bindAccount(String user_name, String password, ShareCallback cb) throws RemoteException;

    void loginWithAccount(String user_name, String password, ShareCallback cb) throws RemoteException;

    void checkLogin(ShareCallback cb) throws RemoteException;
}
