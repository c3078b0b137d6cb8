/*
 * Declares the cross-process sync operations: two take plain integer arguments, and syncData and
 * readSyncLog return nothing, reporting their outcome through the supplied callback.
 */
package com.tencent.qqpimlite.sync;

import android.os.IInterface;
import android.os.RemoteException;

import com.tencent.qqpimlite.commom.ShareCallback;

public abstract interface IShareSync extends IInterface {

	public abstract void initSyncSettingsForSDK(int appid) throws RemoteException;

	public abstract void addSyncTask(int appid, int flag) throws RemoteException;

	public abstract void syncData(ShareCallback cb) throws RemoteException;

	public abstract void readSyncLog(ShareCallback cb) throws RemoteException;

}
