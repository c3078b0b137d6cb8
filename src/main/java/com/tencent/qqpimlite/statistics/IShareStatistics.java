/*
 * Declares three cross-process statistics queries; none returns a value, so each result must come
 * back through the supplied callback.
 */
package com.tencent.qqpimlite.statistics;

import android.os.IInterface;
import android.os.RemoteException;

import com.tencent.qqpimlite.commom.ShareCallback;

public abstract interface IShareStatistics extends IInterface {

	public abstract void getLocalContactNum(ShareCallback cb) throws RemoteException;

	public abstract void getNetContactNum(ShareCallback cb) throws RemoteException;

	public abstract void getContactChange(ShareCallback cb) throws RemoteException;

}
