package com.tencent.qqpimlite.statistics;

import android.os.IInterface;
import android.os.RemoteException;

import com.tencent.qqpimlite.commom.IShareCallback;

/**
 * Binder interface for contact counts; each result comes back through the callback rather than as
 * a return value.
 */
public abstract interface IShareStatistics extends IInterface {

	public abstract void getLocalContactNum(IShareCallback cb) throws RemoteException;

	public abstract void getNetContactNum(IShareCallback cb) throws RemoteException;

	public abstract void getContactChange(IShareCallback cb) throws RemoteException;

}
